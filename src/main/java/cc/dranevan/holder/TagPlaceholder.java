package cc.dranevan.holder;

/**
 * Declares nothing, so all instances hold identical (empty) state.
 */
public class TagPlaceholder {
}
