/*
 * Application subclass that publishes itself as a static instance and keeps three lists of live
 * activities, one for each screen group. Screens register through the matching add method, and
 * each exit method finishes the activities of its group and empties that list. The static
 * synchronized helpers make all three lists share one lock.
 */
package com.evdeto.jltpay.utils;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用类：保存实例，管理三组 Activity（普通、首页、注册），exit* 关闭对应一组（不结束进程）
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApplication instance;

    /**
     * Activities stay referenced here until the matching exit call clears the list, even after
     * they finish on their own.
     */
    private final List<Activity> activityList = new ArrayList<Activity>();
    private final List<Activity> homeActivityList = new ArrayList<Activity>();
    private final List<Activity> registerActivityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        add(activityList, activity);
    }

    public void exit() {
        finishAll(activityList);
    }

    public void addHomeActivity(Activity activity) {
        add(homeActivityList, activity);
    }

    public void exitHome() {
        finishAll(homeActivityList);
    }

    public void addRegisterActivity(Activity activity) {
        add(registerActivityList, activity);
    }

    public void exitRegister() {
        finishAll(registerActivityList);
    }

    private static synchronized void add(List<Activity> list, Activity activity) {
        // Duplicate registrations are ignored, so an activity that adds itself twice is finished
        // once.
        if (!list.contains(activity)) {
            list.add(activity);
        }
    }

    private static synchronized void finishAll(List<Activity> list) {
        for (Activity activity : list) {
            // Activities that are already finishing are left alone, so finish is not called on
            // them again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        list.clear();
    }
}
