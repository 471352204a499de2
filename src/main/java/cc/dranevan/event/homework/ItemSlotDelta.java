/*
 * An empty class that carries no data, so instances differ only by type.
 */
package cc.dranevan.event.homework;

public class ItemSlotDelta {
}
