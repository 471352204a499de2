/*
 * Declares an empty generic class with no fields, methods or constructor of its own.
 */
package cc.dranevan.modle.homework.history;

public class Array<T> {
}
