package cc.dranevan.event.homework;

/**
 * Carries no data; only the type itself distinguishes it.
 */
public class ItemSlotBeta {
}
