/*
 * Declares an empty class with no fields, methods or explicit constructor.
 */
package cc.dranevan.holder;

public class SlotPlaceholder {
}
