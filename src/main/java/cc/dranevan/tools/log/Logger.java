package cc.dranevan.tools.log;

import android.util.Log;

/**
 * Only warn(tag, msg, tr) reaches logcat. Every other overload has an empty body, so verbose,
 * debug, info, error and the two-argument warn produce no output.
 */
public class Logger {

    /**
     * Verbose priority log; output is disabled.
     *
     * @param tag The tag of log.
     * @param msg The message you would like log.
     */
    public static void verbose(String tag, String msg) {
    }

    /**
     * Verbose priority log; output is disabled.
     *
     * @param tag The tag of log.
     * @param msg The message you would like log.
     * @param tr  A tr throwable can be used to catch tr.
     */
    public static void verbose(String tag, String msg, Throwable tr) {
    }

    /**
     * Debug priority log; output is disabled.
     *
     * @param tag The tag of log.
     * @param msg The message you would like log.
     */
    public static void debug(String tag, String msg) {
    }

    /**
     * Debug priority log; output is disabled.
     *
     * @param tag The tag of log.
     * @param msg The message you would like log.
     * @param tr  A tr throwable can be used to catch tr.
     */
    public static void debug(String tag, String msg, Throwable tr) {
    }

    /**
     * Info priority log; output is disabled.
     *
     * @param tag The tag of log.
     * @param msg The message you would like log.
     */
    public static void info(String tag, String msg) {
    }

    /**
     * Info priority log; output is disabled.
     *
     * @param tag The tag of log.
     * @param msg The message you would like log.
     * @param tr  A tr throwable can be used to catch tr.
     */
    public static void info(String tag, String msg, Throwable tr) {
    }

    /**
     * Warn priority log; output is disabled.
     *
     * @param tag The tag of log.
     * @param msg The message you would like log.
     */
    public static void warn(String tag, String msg) {
    }

    /**
     * Print log in warn priority.
     *
     * @param tag The tag of log.
     * @param msg The message you would like log.
     * @param tr  A tr throwable can be used to catch tr.
     */
    public static void warn(String tag, String msg, Throwable tr) {
        // The single overload that actually writes, at warn priority.
        Log.w(tag, msg, tr);
    }

    /**
     * Error priority log; output is disabled.
     *
     * @param tag The tag of log.
     * @param msg The message you would like log.
     */
    public static void error(String tag, String msg) {
    }

    /**
     * Error priority log; output is disabled.
     *
     * @param tag The tag of log.
     * @param msg The message you would like log.
     * @param tr  A tr throwable can be used to catch tr.
     */
    public static void error(String tag, String msg, Throwable tr) {
    }
}
