/*
 * Declares an empty class with no state or behaviour of its own.
 */
package cc.dranevan.event.homework;

public class ItemSlotGamma {
}
