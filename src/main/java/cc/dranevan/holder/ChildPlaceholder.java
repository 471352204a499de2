package cc.dranevan.holder;

/**
 * Has no fields or methods, so every instance is interchangeable.
 */
public class ChildPlaceholder {
}
