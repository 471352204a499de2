/*
 * Application subclass that exposes itself as a static instance and tracks whether any activity is
 * started. The instance is set in the constructor, so static lookups work even before onCreate;
 * onCreate initializes Hawk and registers a lifecycle tracker whose counter backs isInBackground.
 */
package cc.dranevan.basemoudle.app.baseApplication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.orhanobut.hawk.Hawk;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    private int startedActivityCount = 0;


    public BaseApplication() {
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * A null argument falls back to the stored instance; any other must be a BaseApplication or
     * the cast throws.
     */
    public static BaseApplication wrap(Application application) {
        return (application == null ? instance : (BaseApplication) application);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Hawk must be initialized before the disk cache reads or writes through it.
        Hawk.init(this).build();
        registerActivityLifecycleCallbacks(new ActivityTracker());

    }


    public boolean isInBackground() {
        return startedActivityCount == 0;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Started minus stopped: starting A then B gives 2, stopping A leaves 1, so the app is
            // still in the foreground.
            startedActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
