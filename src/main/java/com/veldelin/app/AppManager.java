/*
 * Keeps a static stack of activities, each added at most once. finishAllActivity, which AppExit
 * calls, finishes every stacked activity and then empties the stack. The stack is created lazily
 * by the first addActivity call.
 */
package com.veldelin.app;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities, so that leaving the app can finish them all.
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public void finishAllActivity() {
		if (activityStack == null) {
			return;
		}
		for (Activity activity : activityStack) {
			if (activity != null) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/** 退出应用程序 */
	public void AppExit() {
		finishAllActivity();
	}
}
