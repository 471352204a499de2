/*
 * An event holding one phone number string, set at construction and never checked for null or
 * emptiness.
 */
package cc.dranevan.holder;

/**
 * Posted when the account's phone number was changed: it carries the new number.
 */
public class PhoneChangedEvent {

    private String phone;

    public PhoneChangedEvent(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
