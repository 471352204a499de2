/*
 * Holds the API version number as a single shared string constant.
 */
package cc.dranevan.config;

public class ApiVersion {
    public static final String VERSION = "8"; // API版本号
}
