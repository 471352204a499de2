/*
 * Declares an empty class with no fields and only the default constructor.
 */
package cc.dranevan.event.homework;

public class ItemSlotAlpha {
}
