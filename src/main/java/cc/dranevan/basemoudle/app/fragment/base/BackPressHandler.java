/*
 * Lets a fragment report true when it has consumed a back press.
 */
package cc.dranevan.basemoudle.app.fragment.base;

public interface BackPressHandler {
    boolean handleBackPress();
}
