package cc.dranevan.holder.account;

/**
 * No fields or methods; any instance equals any other in content.
 */
public class CredentialPlaceholder {
}
