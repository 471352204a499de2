package cc.dranevan.holder;

/**
 * No fields or methods; instances differ only by identity.
 */
public class GroupPlaceholder {
}
