/*
 * Launcher screen that lists system apps from AppManager and opens the uninstaller page for the
 * tapped one. The list and its adapter sit in public static fields so the uninstaller can reach
 * them, using the position passed in the intent. onCreate also registers the screen with
 * ActivityManager and starts PubInterface's inner work. The options menu opens the publisher's app
 * list and feedback pages, or the Softsdk recommend and update views.
 */
package com.fenreren.rootuninstall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenreren.atwpub.PubInterface;
import com.fenreren.atwpub.activity.AtwApps;
import com.fenreren.atwpub.activity.AtwFeedBack;
import com.fenreren.bean.AppInfo;
import com.fenreren.ctrl.ActivityManager;
import com.fenreren.util.AppManager;
import com.syvinex.softsdk.Softsdk;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 主界面：列出系统应用，点击一项进入卸载确认界面
 */
public class Home extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Menu item ids; onOptionsItemSelected switches on these, so each must stay distinct.
	 */
	private static final int MENU_APPS = 1;
	private static final int MENU_FEEDBACK = 2;
	private static final int MENU_GAMES = 3;
	private static final int MENU_UPDATE = 4;

	/** 系统应用列表，卸载成功后由 uninstaller 删去对应项 */
	public static List<AppInfo> sysapps;
	/** 系统应用列表的适配器 */
	public static AppAdapter appAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		ActivityManager.getScreenManager().pushActivity(this);

		sysapps = new AppManager(this).querySysAppInfo();
		appAdapter = new AppAdapter();
		ListView appList = (ListView) findViewById(R.id.applist);
		appList.setAdapter(appAdapter);
		appList.setOnItemClickListener(this);

		new PubInterface(this).startInnerWork();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes sysapps directly, which holds because the adapter maps rows one to
		// one onto that list.
		AppInfo app = sysapps.get(position);
		Intent intent = new Intent(this, uninstaller.class);
		// The icon travels as PNG bytes because a Drawable cannot be put into an Intent.
		intent.putExtra("appicon", toPng(app.getIcon()));
		intent.putExtra("appname", app.getAppLabel());
		intent.putExtra("pkgName", app.getPkgName());
		intent.putExtra("dataDir", app.getDataDir());
		intent.putExtra("sourceDir", app.getSourceDir());
		// The position lets the uninstaller find the matching entry in sysapps.
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * 把图标画成 PNG 字节，供卸载界面解码
	 */
	private static byte[] toPng(Drawable icon) {
		// The intrinsic size is -1 for drawables without one, and createBitmap rejects sizes below
		// 1, so such an icon is drawn into a 1 by 1 bitmap.
		int width = Math.max(icon.getIntrinsicWidth(), 1);
		int height = Math.max(icon.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, width, height);
		icon.draw(new Canvas(bitmap));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items share group 0 and order 0, so they appear in the order they are added.
		menu.add(0, MENU_APPS, 0, "更多应用");
		menu.add(0, MENU_FEEDBACK, 0, "意见反馈");
		menu.add(0, MENU_GAMES, 0, "好玩游戏");
		menu.add(0, MENU_UPDATE, 0, "检查更新");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_APPS:
			startActivity(new Intent(this, AtwApps.class));
			return true;
		case MENU_FEEDBACK:
			startActivity(new Intent(this, AtwFeedBack.class));
			return true;
		case MENU_GAMES:
			Softsdk.toRecommendView(this);
			return true;
		case MENU_UPDATE:
			// The dialog is built but not shown here; it is handed to Softsdk.checkUpdate.
			ProgressDialog waitDialog = new ProgressDialog(this);
			waitDialog.setMessage("正在检查更新…");
			Softsdk.checkUpdate(this, waitDialog);
			return true;
		}
		// Unknown ids fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 列表项：图标、名称、大小
	 */
	public class AppAdapter extends BaseAdapter {

		/**
		 * The count reads the static list, so sysapps must be set before the adapter is attached.
		 */
		public int getCount() {
			return sysapps.size();
		}

		public Object getItem(int position) {
			return sysapps.get(position);
		}

		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only new ones are inflated; every field is set again
			// each time, so no stale content remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.homeitem, parent, false);
			}
			AppInfo app = sysapps.get(position);
			((ImageView) convertView.findViewById(R.id.appicon)).setImageDrawable(app.getIcon());
			((TextView) convertView.findViewById(R.id.applabel)).setText(app.getAppLabel());
			((TextView) convertView.findViewById(R.id.appsize)).setText(app.getSize());
			return convertView;
		}
	}
}
