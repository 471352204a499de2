/*
 * Turns raw response text into UpdateInfo; implementations may throw any exception.
 */
package cc.dranevan.update;

/**
 * 【数据解析者】处理请求结果的数据解析
 *
 */

public interface UpdateParser {
    UpdateInfo parse(String response) throws Exception;
}
