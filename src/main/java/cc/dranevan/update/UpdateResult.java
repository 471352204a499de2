/*
 * Pairs a result code with an optional message to show. getMessage prefers the given message and
 * otherwise maps the code to fixed text, so any code without its own case falls back to a generic
 * text that carries the number.
 */
package cc.dranevan.update;

/**
 * The outcome of a check or a download that ended without an update being installed: a code and a
 * message to show.
 */
public class UpdateResult {

    public static final int UPDATE_NO_NEWER = 1002;
    public static final int CHECK_NETWORK_IO = 2004;
    public static final int CHECK_PARSE = 2006;
    public static final int DOWNLOAD_NETWORK_IO = 3004;

    private final int code;
    private final String message;

    public UpdateResult(int code) {
        this(code, null);
    }

    public UpdateResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * The message given with the result, or the text of its code.
     */
    public String getMessage() {
        // An empty message counts as none, so new UpdateResult(CHECK_PARSE, "") still shows the
        // parse-failure text for its code.
        if (message != null && message.length() > 0) {
            return message;
        }
        switch (code) {
            case UPDATE_NO_NEWER:
                return "当前已是最新版本";
            case CHECK_PARSE:
                return "版本信息解析失败";
            case DOWNLOAD_NETWORK_IO:
                return "下载失败，请检查网络后重试";
            // CHECK_NETWORK_IO and every code without a case end up here; for example, 2004 gives
            // the generic text ending in "(2004)".
            default:
                return "检查更新失败 (" + code + ")";
        }
    }
}
