/*
 * Shows a small, title-less, dialog-like screen that offers an app update and, on confirmation,
 * hands the download address received in the launching Intent to Downloader. onCreate builds the
 * whole view tree in code. getTopView makes a title bar with a close icon and divider, a centred
 * message sits below it, and getBelowView adds a confirm/cancel row below the message. The pieces
 * are stacked by RelativeLayout BELOW rules that reference fixed view ids, so those ids must stay
 * matched across the methods. The path field set in onCreate is read later by the confirm button's
 * click handler.
 */
package com.syvinex.softsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talvodex.down.Downloader;
import com.syvinex.softsdk.Util;

public class UpDateActivity extends Activity {
	private DisplayMetrics displayMetrics;
	private BGRelativeLayout parent;
	/**
	 * Download address taken from the "path" Intent extra. It stays null when the extra is missing
	 * and is passed as is to Downloader when confirm is tapped.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra("path") != null)
			path = intent.getStringExtra("path");
		// Must run before setContentView, which comes at the end of onCreate, because Android
		// rejects window feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		displayMetrics = getResources().getDisplayMetrics();
		// Shrinks the window to wrap its content, so the screen is only as large as the panel
		// built below rather than full size.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);
		parent = new BGRelativeLayout(this);
		TextView textView = new TextView(this);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textParams.setMargins(Util.DipToPixels(this, 5), Util.DipToPixels(this, 5), Util.DipToPixels(this, 5), Util.DipToPixels(this, 5));
		// Places the message under the top bar, which getTopView gives id 10001. The message
		// itself takes id 10010 so getBelowView can anchor the buttons under it.
		textParams.addRule(RelativeLayout.BELOW,10001);
		textView.setPadding(0, Util.DipToPixels(this, 10), 0,  Util.DipToPixels(this, 10));
		textView.setId(10010);
		textView.setText("哇噻！居然有新版本，马上升级。");
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(17f);
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(textParams);
		// Children are added as top bar, message, buttons, but their vertical placement comes from
		// the BELOW rules, not from this order.
		parent.addView(getTopView(this, "升级提示"));
		parent.addView(textView);
		// Below 480, the message text shrinks to 16 and the padding widens to 30dp on three sides
		// and 34dp on the right. Otherwise the padding is 20dp and 24dp.
		if (Util.getDisplay(this) < 480) {
			textView.setTextSize(16f);
			parent.setPadding(Util.DipToPixels(this, 30),Util.DipToPixels(this, 30),Util.DipToPixels(this, 34),Util.DipToPixels(this, 30));
		} else
			parent.setPadding(Util.DipToPixels(this, 20),Util.DipToPixels(this, 20),Util.DipToPixels(this, 24),Util.DipToPixels(this, 20));
		// Passing 10010 makes the button row sit below the message view.
		parent.addView(getBelowView(this, 10010));
		setContentView(parent);
	}

	@Override
	protected void onResume() {
		// StatService is told of resume here and of pause in onPause, keeping the two calls paired
		// around the superclass calls.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * Builds the title bar: topString centred, a close icon at the right edge that finishes the
	 * activity, and a horizontal divider under the title. The bar's id 10001 and the title's id
	 * 10002 are what the message and the divider use for their BELOW rules.
	 */
	private RelativeLayout getTopView(Context context, String topString) {
		RelativeLayout top = new RelativeLayout(context);
		TextView textView = new TextView(context);
		ImageView imageView = new ImageView(context);
		LineImageView line = new LineImageView(context);
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		top.setLayoutParams(topParams);
		top.setId(10001);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textParams.setMargins(Util.DipToPixels(this, 10), Util.DipToPixels(this, 30), Util.DipToPixels(this, 10), Util.DipToPixels(this, 10));
		textView.setText(topString);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(22f);
		textView.setLayoutParams(textParams);
		textView.setId(10002);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView.setImageBitmap(Util.getImageFromAssetsFile(context,
				"fgsdk_delete.png"));
		imageView.setLayoutParams(imageParams);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing through the icon only finishes the activity, with no download, the same
				// as cancel.
				finish();
			}
		});
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The divider hangs under the title text, id 10002.
		lineParams.addRule(RelativeLayout.BELOW, 10002);
		line.setImageBitmap(Util.getImageFromAssetsFile(context,
				"fgsdk_hline.9.png"));
		line.setLayoutParams(lineParams);
		top.addView(line);
		top.addView(textView);
		top.addView(imageView);
		return top;
	}

	/**
	 * Builds the bottom block below the view with the given id: a one-pixel horizontal line, then
	 * a row of confirm, a one-pixel vertical divider and cancel. Confirm and cancel both have
	 * weight 1, so they split the row width left over after the divider equally.
	 */
	private LinearLayout getBelowView(final Context context, int id) {
		final LinearLayout parent = new LinearLayout(context);
		final LinearLayout linearLayout = new LinearLayout(context);
		final Button confirm = new Button(context);
		final Button cancel = new Button(context);
		VerticalLine imageView = new VerticalLine(context);
		LineImageView lineImageView = new LineImageView(context);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		parentParams.addRule(RelativeLayout.BELOW, id);
		LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				1, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		lineImageView.setLayoutParams(lineParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The 2dp bottom margin stops the vertical divider short of the row's bottom edge.
		imageParams.setMargins(0, 0, 0, Util.DipToPixels(context, 2));
		imageView.setLayoutParams(imageParams);
		imageView.setImageBitmap(Util.getImageFromAssetsFile(context,
				"fgsdk_vline.9.png"));
		confirm.setText("确定");
		confirm.setTextColor(Color.WHITE);
		confirm.setTextSize(18f);
		confirm.setBackgroundColor(Color.TRANSPARENT);
		cancel.setText("取消");
		cancel.setTextSize(18f);
		cancel.setBackgroundColor(Color.TRANSPARENT);
		cancel.setTextColor(Color.WHITE);
		
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setLayoutParams(parentParams);
		// Press highlighting is attached only when getDisplay reports 480 or more. Below that, the
		// buttons stay transparent while pressed.
		if (Util.getDisplay(context) >= 480) {
			confirm.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On press, the background becomes a bitmap loaded fresh from assets, and on
					// release it goes back to transparent. Returning false lets the event
					// continue, so the click listener below still fires.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						confirm.setBackgroundDrawable(new BitmapDrawable(
								Util.getImageFromAssetsFile(context,
										"fgsdk_select.9.png")));
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						confirm.setBackgroundColor(Color.TRANSPARENT);
					}
					return false;
				}
			});
			cancel.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						cancel.setBackgroundDrawable(new BitmapDrawable(
								Util.getImageFromAssetsFile(context,
										"fgsdk_select.9.png")));
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						cancel.setBackgroundColor(Color.TRANSPARENT);
					}
					return false;
				}
			});
		}
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs a StatService event labelled with the app name, asks Downloader for path as
				// type "apk" named after the app, then closes the screen.
				StatService.onEvent(UpDateActivity.this, "9", Util.AppName(UpDateActivity.this), 1);
				Downloader downloader = new Downloader(UpDateActivity.this);
				downloader.download(path, "apk",
						Util.AppName(UpDateActivity.this));
				finish();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		linearLayout.setLayoutParams(linearParams);
		confirm.setLayoutParams(confirmParams);
		cancel.setLayoutParams(cancelParams);
		linearLayout.addView(confirm);
		linearLayout.addView(imageView);
		linearLayout.addView(cancel);
		// The horizontal line is added first, so it sits above the button row in this vertical
		// layout.
		parent.addView(lineImageView);
		parent.addView(linearLayout);
		return parent;
	}

}
