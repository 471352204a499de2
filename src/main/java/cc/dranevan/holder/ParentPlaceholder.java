package cc.dranevan.holder;

/**
 * Holds no state; any two instances carry the same information.
 */
public class ParentPlaceholder {
}
