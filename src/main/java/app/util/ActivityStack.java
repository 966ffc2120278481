/*
 * Tracks the app's open activities in one static stack that callers reach through a lazily built
 * singleton. Activities are pushed with addActivity, and the last one added counts as the current
 * one. The finish methods remove entries and call finish on them. logoutToRegister and
 * restartToSplash finish and clear every entry, then start an entry activity from the given
 * Context. The stack exists only after the first addActivity, and several methods use it
 * unchecked, so that call must come first. Static pause and resume counters sit alongside and are
 * only ever incremented.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.garmelix.doorbell.activity.RegisterOrLogin;
import com.garmelix.doorbell.activity.SplashAsdActivity;

import java.util.Stack;

/**
 * Activity的堆栈管理
 * 
 */
public class ActivityStack {
	/**
	 * Static, so it is shared by every caller; it stays null until the first addActivity.
	 */
	private static Stack<Activity> activityStack;
	private static ActivityStack instance;
	private final String logTag = ">>>ActManager:";

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	/**
	 * 重启App
	 */
	public void restartApp(Context mContext) {
		try {
			// Tracked activities, if any are registered, are finished before the process is
			// killed. Any exception is swallowed.
			if (activityStack != null) {
				finishAllActivities();
			}
			ActivityManager activityMgr = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(mContext.getPackageName());
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}

	}

	/**
	 * 增加一个Activity到堆栈
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		DebugLog.logDebug(logTag, "addActivity:" + activity.getLocalClassName());
		// Appended at the end, so lastElement is the newest entry; the same activity can be added
		// twice.
		activityStack.add(activity);
	}

	public void add(Activity activity) {
		addActivity(activity);
	}

	/**
	 * Each counter goes up by one per call and is never reset here.
	 */
	private static int pausedCount = 0, resumedCount = 0;

	/**
	 * 增加暂停次数
	 */
	public void incrementPausedCount() {
		pausedCount++;
	}

	/**
	 * 增加恢复次数
	 */
	public void incrementResumedCount() {
		resumedCount++;
	}

	/**
	 * 返回顶部Activity，即当前Activity
	 * 
	 * @return
	 */
	public Activity getTopActivity() {
		Activity activity = null;
		try {
			// An empty stack or a null one throws, and the catch turns either case into a null
			// result.
			activity = activityStack.lastElement();
		} catch (Exception e) {
		}
		return activity;
	}

	public Activity getCurrentActivity() {
		return getTopActivity();
	}

	/**
	 * 结束指定的 Activity实例
	 * 
	 * @param activity
	 *            要结束的 Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			DebugLog.logDebug(logTag, "finishActivity 指定:"
					+ activity.getLocalClassName());
			activity.finish();
		}
	}

	public void finishActivity(Class<?> clazz) {
		finishActivitiesOfClass(clazz);
	}

	/**
	 * 结束所有指定 class的Activity实例，
	 * 
	 * @param clazz
	 */
	public void finishActivitiesOfClass(Class<?> clazz) {
		if (activityStack != null && activityStack.size() > 0) {
			for (int i = 0; i < activityStack.size(); i++) {
				// Classes must match exactly, so subclasses are skipped; with [A, B, A] and class
				// A, both A entries are finished, leaving [B].
				if (activityStack.get(i).getClass().equals(clazz)) {
					finishActivity(activityStack.get(i));
					// the removed entry's successor now sits at index i
					i--;
				}
			}
		}
	}

	/**
	 * 结束/关闭所有Activity
	 */
	public void finishAllActivities() {
		// The size is read once; entries are finished from bottom to top, and then all references
		// are dropped.
		for (int i = 0, size = activityStack.size(); i < size; i++) {
			if (null != activityStack.get(i)) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	public void logoutToRegister(Context mContext) {
		for (int i = 0, size = activityStack.size(); i < size; i++) {
			if (null != activityStack.get(i)) {
				activityStack.get(i).finish();
			}
		}
		
		activityStack.clear();
		Intent intent = new Intent(mContext, RegisterOrLogin.class);
		mContext.startActivity(intent);
	}
	
	
	
	public void restartToSplash(Context context) {
		// If the stack was never created, the exception is printed and the splash activity still
		// starts.
		try {

			for (int i = 0, size = activityStack.size(); i < size; i++) {
				if (null != activityStack.get(i)) {
					activityStack.get(i).finish();
				}
			}
			activityStack.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(context, SplashAsdActivity.class);
		context.startActivity(intent);

	}

	/**
	 * 获取 pause 计数
	 * 
	 */
	public int getPausedCount() {
		return pausedCount;
	}

	public int getResumedCount() {
		return resumedCount;
	}

	/**
	 * 指定Class 的 Activity 数量
	 * 
	 * @param clazz
	 * @return
	 */
	public int countActivitiesOfClass(Class clazz) {
		int mCount = 0;
		if (activityStack != null && activityStack.size() > 0) {
			for (int i = 0; i < activityStack.size(); i++) {
				if (activityStack.get(i).getClass().equals(clazz)) {
					mCount++;
				}
			}
		}
		return mCount;
	}

	/**
	 * 从堆栈移除指定Activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		// Drops only the first matching entry; unlike finishActivity, it does not call finish.
		if (activity != null) {
			activityStack.remove(activity);
			DebugLog.logDebug(logTag, "finishActivity 指定:"
					+ activity.getLocalClassName());
		}
	}

}
