package cc.dranevan.holder.account;

/**
 * Holds nothing; the class declares no members at all.
 */
public class CredentialSlot {
}
