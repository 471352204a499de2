package cc.dranevan.base;

/**
 * FEEDBACK_APP_KEY is passed to FeedbackAPI.initAnnoy in MyApplication.onCreate.
 */
public class AppConfig {
    // 阿里意见反馈 app key
    public static final String FEEDBACK_APP_KEY = "YOUR_FEEDBACK_APP_KEY";

}
