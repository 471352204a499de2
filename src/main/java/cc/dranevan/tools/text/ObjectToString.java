/*
 * Converts any object to text, giving an empty string for null.
 */
package cc.dranevan.tools.text;

/**
 * Object 转 字符串
 */
public class ObjectToString {

    public static String toStringOrEmpty(Object source) {
        return source != null ? source.toString() : "";
    }
}
