package cc.dranevan.holder.account;

/**
 * Posted when physical records were submitted or changed: the body page loads again.
 */
public class PhysicalDataChangedEvent {
}
