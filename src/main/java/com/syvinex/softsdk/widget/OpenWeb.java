/*
 * Full-screen Activity that shows a web page, starting from the "path" string in the launching
 * intent. It builds its layout in code: a title bar, the WebView below it, and a spinner overlay
 * added last. The WebViewClient hides the spinner when a page finishes and keeps link navigation
 * inside this WebView. The chrome client copies each page title into the bar's text view. The back
 * key walks the WebView history, and any download start hands the URL to Downloader and closes the
 * activity.
 */
package com.syvinex.softsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talvodex.down.Downloader;
import com.syvinex.softsdk.Util;

/**
 * 打开网页
 */
public class OpenWeb extends Activity implements DownloadListener{
	private BGRelativeLayout parent;
	private WebView webView;
	private String path;
	/**
	 * Centered spinner covering the WebView; it stays visible until the first onPageFinished
	 * callback.
	 */
	private LinearLayout loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		if (intent != null) {
			 // Only type "2" records a StatService event, labelled with the intent's title; type
			 // "1" and any other type record nothing.
			 if ("1".equals(intent.getStringExtra("type"))) {
			} else if ("2".equals(intent.getStringExtra("type"))) {
				StatService.onEvent(this, "6",
						"wap页面(" + intent.getStringExtra("title") + ")", 1);
			} 
			path = intent.getStringExtra("path");
			if (!path.regionMatches(true, 0, "http://", 0, 7)
					&& !path.regionMatches(true, 0, "https://", 0, 8)) {
				path = "http://" + path;
			}
		}
		RelativeLayout.LayoutParams parentParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 创建父布局
		parent = new BGRelativeLayout(this);
		parent.setLayoutParams(parentParams);
		// Padding is chosen by comparing Util.getDisplay with 480. Below 480 gives 29/30/33/30
		// dip, exactly 480 gives 19/20/23/20, and above gives 16/17/20/17.
		if (Util.getDisplay(this) < 480) {
			parent.setPadding(Util.DipToPixels(this, 29),
					Util.DipToPixels(this, 30), Util.DipToPixels(this, 33),
					Util.DipToPixels(this, 30));// 29 30 33
		} else if (Util.getDisplay(this) == 480) {
			parent.setPadding(Util.DipToPixels(this, 19),
					Util.DipToPixels(this, 20), Util.DipToPixels(this, 23),
					Util.DipToPixels(this, 20));
		} else if (Util.getDisplay(this) > 480) {
			parent.setPadding(Util.DipToPixels(this, 16),
					Util.DipToPixels(this, 17), Util.DipToPixels(this, 20),
					Util.DipToPixels(this, 17));
		}
		parent.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// 10001 is the id getTopView gives the title bar, so the WebView sits under the bar with a
		// 2 dip gap.
		layoutParams.addRule(RelativeLayout.BELOW, 10001);
		layoutParams
				.setMargins(0, Util.DipToPixels(this, 2), 0, 0);
		webView = new WebView(this);
		webView.setLayoutParams(layoutParams);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setBuiltInZoomControls(true);
		final RelativeLayout top = getTopView(this, "铛哩个铛～");
		// Added after the WebView, so the spinner is drawn above the page while it loads.
		loading = getProgressBar(this);
		parent.addView(top);
		parent.addView(webView);
		parent.addView(loading);
		setContentView(parent);
		// 设置JavaScript可执行(缺省情况下，JavaScript是禁用的)
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(path);
		webView.setDownloadListener(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links in this WebView
				// instead of passing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
		
		/**
		 * 设置顶部标题
		 */
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Index 1 is the title TextView because getTopView adds the line, the text and
				// then the close button in that order; reordering those calls breaks this cast.
				TextView titleView = (TextView) top.getChildAt(1);
				titleView.setText(title);
				super.onReceivedTitle(view, title);
			}
		});

	}
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	/**
	 * 网页顶部
	 */
	private RelativeLayout getTopView(Context context, String topString) {
		// Title bar (id 10001) with the text centered (id 10002), a close image at the right (id
		// 10003) that finishes the activity, and a LineImageView placed below the text.
		RelativeLayout top = new RelativeLayout(context);
		TextView text = new TextView(context);
		ImageView delete = new ImageView(context);
		LineImageView line = new LineImageView(context);

		/**
		 * 父布局参数设置
		 */
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		top.setLayoutParams(topParams);

		/**
		 * 设置父布局id
		 */
		top.setId(10001);

		/**
		 * 文字布局参数设置
		 */
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textParams.setMargins(Util.DipToPixels(context, 10),
				Util.DipToPixels(context, 20),
				Util.DipToPixels(context, 0),
				Util.DipToPixels(context, 10));
		text.setText(topString);
		text.setSingleLine(true);
		text.setTextColor(Color.WHITE);
		text.setTextSize(22f);
		text.setLayoutParams(textParams);
		delete.setId(10003);
		text.setId(10002);
		text.setEllipsize(TruncateAt.END);

		// 获取分辨率
		int height = 0;
		int width = 0;

		// All three branches yield 30 dip, so the close button is 30×30 dip whatever getDisplay
		// returns.
		if (Util.getDisplay(context) < 480) {
			width = Util.DipToPixels(context, 30);
			height = Util.DipToPixels(context, 30);
		} else if (Util.getDisplay(context) == 480) {
			width = Util.DipToPixels(context, 30);
			height = Util.DipToPixels(context, 30);
		} else if (Util.getDisplay(context) > 480) {
			width = Util.DipToPixels(context, 30);
			height = Util.DipToPixels(context, 30);
		}

		/**
		 * 关闭按钮
		 */
		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
				width, height);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		deleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
		deleteParams.setMargins(Util.DipToPixels(context, 10),
				Util.DipToPixels(context, 20),
				Util.DipToPixels(context, 15),
				Util.DipToPixels(context, 10));
		delete.setImageBitmap(Util.getImageFromAssetsFile(context,
				"fgsdk_delete.png"));
		delete.setLayoutParams(deleteParams);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**
		 * 底部横线布局参数设置
		 */

		RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		vParams.addRule(RelativeLayout.BELOW, 10002);
		line.setImageBitmap(Util.getImageFromAssetsFile(context,
				"fgsdk_hline.9.png"));
		line.setLayoutParams(vParams);
		// 添加布局
		top.addView(line);
		top.addView(text);
		top.addView(delete);
		return top;
	}
	/* 
	 * 监听后退键 
	 */  
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean flag = true;
		// Back steps through page history while there is any, and consumes the key; otherwise the
		// Activity default runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  
			 webView.goBack();//返回上一页面  
			 flag = true;  
		} else {
			flag = super.onKeyDown(keyCode, event);  
		}
		return flag;  
	}
	/* 
	 * 下载文件  
	 */  
	@Override  
	public void onDownloadStart(String url, String userAgent,  
			String contentDisposition, String mimetype, long contentLength) {
			// Every download is passed on with the fixed arguments "apk" and "name", ignoring the
			// mimetype and content disposition, and the activity is then closed.
			Downloader downloader =new Downloader(this);
			downloader.download(url, "apk", "name");
			this.finish();
	}
	
	private LinearLayout getProgressBar(Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		ImageView progressBar = new ImageView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		LinearLayout.LayoutParams progressparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER); 
		linearLayout.setLayoutParams(layoutParams);
		progressBar.setLayoutParams(progressparams);
		
		progressBar.setImageBitmap(Util.getImageFromAssetsFile(context, "fgsdk_loading.png"));
        // Spins the loading image about its own center, one full turn per 1000 ms, repeating with
        // no end.
        Animation am = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        am.setDuration(1000);
        am.setRepeatCount(Animation.INFINITE);
        progressBar.setAnimation(am);
        am.startNow();
		linearLayout.addView(progressBar);
		return linearLayout;
	}

}
