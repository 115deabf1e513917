/*
 * Shows toasts so that only the latest stays on screen. Each show call builds the new toast,
 * cancels the one kept in the static field, stores the new one and shows it. Toast creation goes
 * to UIAction, and show failures are logged rather than thrown.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	/** 当前显示的Toast, 显示新的Toast前会取消它 */
	private static Toast toast;

	/** 短时间显示Toast */
	public static void showShort(Context context, CharSequence message) {
		// The new toast is built before the old one is cancelled, so if building throws, the
		// previous toast stays as it was.
		Toast tem = makeToast(context, message, Toast.LENGTH_SHORT);
		if (toast != null) {
			toast.cancel();
		}
		toast = tem;
		showCurrentToast();
	}

	/** 短时间显示Toast */
	public static void showShort(Context context, int message) {
		Toast tem = makeToast(context, message, Toast.LENGTH_SHORT);
		if (toast != null) {
			toast.cancel();
		}
		toast = tem;
		showCurrentToast();
	}

	/** 长时间显示Toast */
	public static void showLong(Context context, CharSequence message) {
		Toast tem = makeToast(context, message, Toast.LENGTH_LONG);
		if (toast != null) {
			toast.cancel();
		}
		toast = tem;
		showCurrentToast();
	}

	/** 长时间显示Toast */
	public static void showLong(Context context, int message) {
		Toast tem = makeToast(context, message, Toast.LENGTH_LONG);
		if (toast != null) {
			toast.cancel();
		}
		toast = tem;
		showCurrentToast();
	}

	/** 短时间显示Toast */
	public static void showShort(Context context, String message) {
		Toast tem = makeToast(context, message, Toast.LENGTH_SHORT);
		if (toast != null) {
			toast.cancel();
		}
		toast = tem;
		showCurrentToast();
	}

	/** 长时间显示Toast */
	public static void showLong(Context context, String message) {
		Toast tem = makeToast(context, message, Toast.LENGTH_LONG);
		if (toast != null) {
			toast.cancel();
		}
		toast = tem;
		showCurrentToast();
	}

	private static void showCurrentToast() {
		// Static synchronized methods lock the class, so this block shares a monitor with the
		// makeToast methods.
		synchronized (ToastUtil.class) {
			try {
				if (toast != null) {
					toast.show();
				}
			} catch (Exception e) {
				// Only the exception message is logged, appended directly after the text.
				FileLogger.error("ToastUtil", "toast show error" + e.getMessage());
			}
		}
	}

	/**
	 * A String argument picks this overload over the CharSequence one, because String is the more
	 * specific type.
	 */
	public static synchronized Toast makeToast(Context context, String msg, int timeout) {
		return UIAction.makeToast(context, msg, timeout);
	}

	public static synchronized Toast makeToast(Context context, int resId, int timeout) {
		return UIAction.makeToast(context, resId, timeout);
	}

	public static synchronized Toast makeToast(Context context, CharSequence text, int duration) {
		return UIAction.makeToast(context, text, duration);
	}

	// The names below are the other forms the callers use for a short toast.

	public static void show(Context context, String message) {
		// Same as showShort with a short duration.
		showShort(context, message);
	}

	public static void show(Context context, int message) {
		showShort(context, message);
	}

	public static void showToast(Context context, int message) {
		showShort(context, message);
	}
}
