/*
 * Lazily created singleton holding a stack of activities that register themselves in onCreate;
 * popActivity finishes whichever activity is on top.
 */
package com.fenreren.ctrl;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理：每个界面打开时入栈，关闭时出栈并结束
 */
public class ActivityManager {

	private static ActivityManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	/**
	 * 获得唯一实例
	 */
	public static synchronized ActivityManager getScreenManager() {
		// Creation is guarded by the synchronized getter; the stack methods themselves are not
		// synchronized.
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * 界面入栈
	 */
	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/**
	 * 结束栈顶界面并出栈
	 */
	public void popActivity() {
		if (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
