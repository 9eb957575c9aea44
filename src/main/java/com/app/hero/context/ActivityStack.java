/*
 * Tracks live activities in a static stack. push records each new one and finishActivity finishes
 * one and drops it. Both finish-all loops keep finishing the top entry from peekTop until the
 * stack is empty. The stack is created by the first push.
 */
package com.app.hero.context;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {
	private static Stack stack;
	private static ActivityStack instance;

	private ActivityStack() {

	}

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public static void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			stack.remove(activity);
		}
	}

	public static void finishAll() {
		while (true) {
			Activity a = peekTop();
			if (a != null && !a.getClass().equals(null)) {
				finishActivity(a);
				continue;
			}
			break;
		}
	}

	public static void push(Activity activity) {
		if (stack == null) {
			stack = new Stack();
		}
		stack.add(activity);
	}

	/**
	 * Returns null when nothing has been pushed yet or the stack is empty, and that null is what
	 * ends both finish-all loops.
	 */
	private static Activity peekTop() {
		Activity a = null;
		if (stack != null && !stack.empty()) {
			a = (Activity) stack.lastElement();
		}
		return a;
	}

	public static void finishAllActivities() {
		while (true) {
			Activity a = peekTop();
			if (a != null) {
				finishActivity(a);
				continue;
			}
			break;
		}
	}
}
