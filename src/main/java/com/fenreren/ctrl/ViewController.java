/*
 * Static Android UI helpers. They inflate layouts without a parent, start activities (optionally
 * passing the caller's class name and an App), open another installed package's launch screen, and
 * show short centred toasts.
 */
package com.fenreren.ctrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.fenreren.atwpub.model.server.App;

public class ViewController {
	/**
	 * 转化layout(Activity方式)
	 * 
	 * @param activity
	 *            Activity
	 * @param viewId
	 *            资源文件id
	 * @return view
	 */
	public static View inflate(Activity activity, int viewId) {
		// A null root means the inflated view is attached to no parent.
		View view = activity.getLayoutInflater().inflate(viewId, null);
		return view;
	}

	/**
	 * 用LayoutInflater不需要setContentView
	 * 
	 * @param context
	 *            环境
	 * @param viewId
	 *            资源文件id
	 * @return 视图
	 */
	public static View inflate(Context context, int viewId) {
		// The cast throws ClassCastException unless the Context is actually an Activity.
		View view = ((Activity) context).getLayoutInflater().inflate(viewId,
				null);
		return view;
	}

	/**
	 * 直接由context上下文跳到新的Activity
	 */
	public static void directTo(Context context, Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		context.startActivity(intent);
	}

	/**
	 * 直接由context上下文跳到新的Activity
	 */
	public static void directTo(Context context, Class<?> clazz, App app) {
		Intent intent = new Intent(context, clazz);
		// The started activity can read the caller's class name under "cls" and the App under
		// "app".
		intent.putExtra("cls", context.getClass().getName());
		intent.putExtra("app", app);
		context.startActivity(intent);
	}

	/**
	 * 由程序的包名启动它的启动页面
	 */
	public static void startFromPackage(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		// getLaunchIntentForPackage yields null when the package is not installed or has no
		// launcher activity, and in that case nothing is started.
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * Toast提示
	 */
	public static void showToast(Context context, String words) {
		Toast toast = Toast.makeText(context, words, Toast.LENGTH_SHORT);
		// Zero offsets place the toast exactly in the centre.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Toast提示字符串id
	 */
	public static void showToast(Context context, int sid) {
		Toast toast = Toast.makeText(context, sid, Toast.LENGTH_SHORT);
		// 设置toast显示位置，参数一：toast显示位置，参数2与3为偏移值
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
