// Stand-in for the Alibaba feedback SDK, which no registry serves: it only records the key given.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

public class FeedbackAPI {
    private static String appKey;

    public static void initAnnoy(Application application, String key) {
        appKey = key;
    }
}
