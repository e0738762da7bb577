/*
 * Tracks Integer IDs in three static stacks. appStack receives every push and pop, and Cloud and
 * Profile pushes and pops are also mirrored into their own stack. Callers pop with the same mStack
 * they pushed with, which keeps the stacks in step.
 */
package com.calvenex.isommelier.util;

import java.util.Stack;

/**
 * 存放Profile和Cloud中Activity的堆栈。
 */
public class AppStackManager {
	private static Stack<Integer> appCloudStack = new Stack<Integer>();
	private static Stack<Integer> appProfileStack = new Stack<Integer>();
	private static Stack<Integer> appStack = new Stack<Integer>();

	public enum mStack {
		AppStack, Cloud, Profile
	}

	public static void pop(mStack ms) {
		if (ms.equals(mStack.Cloud)) {
			appCloudStack.pop();
		} else if (ms.equals(mStack.Profile)) {
			appProfileStack.pop();
		}
		// Stack.pop throws EmptyStackException on an empty stack, so pop only after a matching
		// push.
		appStack.pop();
	}

	public static void push(Integer integer, mStack ms) {
		if (ms.equals(mStack.Cloud)) {
			appCloudStack.push(integer);
		} else if (ms.equals(mStack.Profile)) {
			appProfileStack.push(integer);
		}
		appStack.push(integer);
	}

	public static boolean empty(mStack ms) {
		if (ms.equals(mStack.Cloud)) {
			return appCloudStack.empty();
		} else if (ms.equals(mStack.Profile)) {
			return appProfileStack.empty();
		} else if (ms.equals(mStack.AppStack)) {
			return appStack.empty();
		} else {
			return true;
		}
	}

	public static int search(Integer object, mStack ms) {
		if (ms.equals(mStack.Cloud)) {
			return appCloudStack.search(object);
		} else if (ms.equals(mStack.Profile)) {
			return appProfileStack.search(object);
		} else if (ms.equals(mStack.AppStack)) {
			return appStack.search(object);
		} else {
			return -1;
		}
	}

	/**
	 * index is the value to find, not a position. search gives a 1-based distance from the top,
	 * which is converted to a bottom-based position: in [5, 7, 9] with 9 on top, 7 is at distance
	 * 2 and position 3 - 2 = 1. A value found in appStack is removed only there, and -1 means it
	 * was not found in either stack.
	 */
	public static Integer remove(int index, mStack ms) {
		Integer integer;
		int getIndex = search(index, mStack.AppStack);
		if (getIndex != -1) {
			integer = appStack.remove(appStack.size() - getIndex);
		} else {
			getIndex = search(index, ms);
			if (getIndex != -1) {
				if (ms.equals(mStack.Cloud)) {
					integer = appCloudStack
							.remove(appCloudStack.size() - getIndex);
				} else if (ms.equals(mStack.Profile)) {
					integer = appProfileStack.remove(appProfileStack.size()
							- getIndex);
				} else {
					integer = -1;
				}
			} else {
				integer = -1;
			}
		}
		return integer;
	}

	public static Integer peek(mStack ms) {
		if (ms.equals(mStack.Cloud)) {
			return appCloudStack.peek();
		} else if (ms.equals(mStack.Profile)) {
			return appProfileStack.peek();
		} else if (ms.equals(mStack.AppStack)) {
			return appStack.peek();
		} else {
			return -1;
		}
	}

}
