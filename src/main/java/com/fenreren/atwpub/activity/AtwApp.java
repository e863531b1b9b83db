/*
 * Detail page for one App passed in through the "app" intent extra. onCreate fills the text fields
 * and starts asynchronous logo and screenshot loads. onResume relabels the action button from the
 * current install state. onClick leaves the page, launches the installed package or hands the App
 * to PubNotification. The page registers with the shared ActivityManager stack so its back button
 * can finish it.
 */
package com.fenreren.atwpub.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenreren.atwpub.PubNotification;
import com.fenreren.atwpub.PubUtils;
import com.fenreren.atwpub.model.server.App;
import com.fenreren.atwpub.model.server.Screenshot;
import com.fenreren.atwpub.net.AsyncImageLoader;
import com.fenreren.ctrl.ActivityManager;
import com.fenreren.ctrl.ViewController;
import com.fenreren.rootuninstall.R;

/**
 * 单个应用的详情页：图标、名称、版本、大小、作者、简介、截图；
 * 未安装时按钮下载，已安装时按钮打开
 */
public class AtwApp extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate from the intent; the caller must supply a serialized App under "app",
	 * because every later step dereferences it.
	 */
	private App app;
	private Button actionBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atwapp);
		// Pushed here so that popActivity from the back button finishes this page while it is the
		// top of the stack.
		ActivityManager.getScreenManager().pushActivity(this);

		app = (App) getIntent().getSerializableExtra("app");

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		actionBtn = (Button) findViewById(R.id.actionBtn);
		actionBtn.setOnClickListener(this);

		((TextView) findViewById(R.id.name)).setText(app.getName());
		((TextView) findViewById(R.id.version)).setText(getString(R.string.atwapp_version,
				app.getVersionname()));
		((TextView) findViewById(R.id.size)).setText(getString(R.string.atwapp_size, app.getSize()));
		((TextView) findViewById(R.id.author)).setText(getString(R.string.atwapp_author,
				app.getAuthor()));
		((TextView) findViewById(R.id.intro)).setText(app.getIntro());

		AsyncImageLoader imageLoader = new AsyncImageLoader(this);
		// One callback serves the logo and every screenshot; it writes to the view it is given and
		// leaves that view unchanged when loading fails and the bitmap is null.
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, ImageView imageView, String imageUrl) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
		imageLoader.loadDrawable(app.getLogo(), (ImageView) findViewById(R.id.logo), callback);

		// 截图横向排开
		LinearLayout screenshotsView = (LinearLayout) findViewById(R.id.screenshots);
		// A null screenshot list shows no screenshots; each entry gets its own ImageView, added to
		// the row before its load starts.
		if (app.getScreenshots() != null) {
			for (Screenshot screenshot : app.getScreenshots()) {
				ImageView image = new ImageView(this);
				// With full height and wrap-content width, adjustViewBounds lets each screenshot's
				// width follow its aspect ratio.
				image.setAdjustViewBounds(true);
				image.setPadding(4, 0, 4, 0);
				screenshotsView.addView(image, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				imageLoader.loadDrawable(screenshot.getUrl(), image, callback);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到页面时按是否已安装刷新按钮
		actionBtn.setText(PubUtils.isApkInstalled(this, app.getPackagename()) ? R.string.atwapp_open
				: R.string.atwapp_download);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			ActivityManager.getScreenManager().popActivity();
			break;
		case R.id.actionBtn:
			// Installation is checked again at click time rather than trusting the button label,
			// since the package may have been installed or removed after onResume.
			if (PubUtils.isApkInstalled(this, app.getPackagename())) {
				ViewController.startFromPackage(this, app.getPackagename());
			} else {
				new PubNotification().execute(this, app);
			}
			break;
		default:
			break;
		}
	}
}
