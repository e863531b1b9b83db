/*
 * A banner carousel that fetches its ad list over HTTP on a background thread and then builds an
 * AdGallery, a row of page indicators and a close button inside itself. The constructor starts the
 * fetch. The worker posts the raw body to handler, which calls getJson and then setData, so every
 * child view is created only after a response arrives. About one instance in five hides itself at
 * construction but still fetches and builds. Tapping an item opens a web page, fires an app intent
 * or starts a download, depending on the item's type.
 */
package com.syvinex.softsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.talvodex.down.Downloader;
import com.talvodex.notify.entity.Banner;
import com.talvodex.notify.entity.Data;
import com.talvodex.notify.entity.Result;
import com.syvinex.softsdk.Util;
import com.syvinex.softsdk.common.AppConfig;
import com.syvinex.softsdk.common.AsyncImageLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdView extends RelativeLayout implements View.OnClickListener{
	
	private Context mcontext;
	/**
	 * Item height in pixels, read by the adapter; setData sets it to 0 or 100 dp before the
	 * adapter creates any view.
	 */
	private int galleryHeight = 250;
	private AdGallery gallery;

	private float scale = 1;
	private LinearLayout indic;
	private Banner banner;
	private int number = 0;
	/**
	 * number <= 20 passes for 21 of the 100 possible values, 0 to 99.
	 */
	private static final int PERCENTAGE = 20;
	public AdView(Context context) {
		super(context);
		if(context!=null){
		 number = (int) (Math.random()*100);
		mcontext =context;
		if(number <= PERCENTAGE)
		this.setVisibility(View.GONE);
		startThread();
		}
	}


	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context!=null){
		 number = (int) (Math.random()*100);
		mcontext =context;
		if(number <= PERCENTAGE)
		this.setVisibility(View.GONE);
		startThread();
		
		}
	}
	
	/**
	 * The request runs off the main thread; view state is touched only later, through handler.
	 */
	private void startThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					String path = AppConfig.AD_BASE_URL + Util.getAppid(mcontext) ;
					URL url = new URL(path);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					// Both connect and read time out after 30 seconds.
					conn.setReadTimeout(30000);
					conn.setConnectTimeout(30000);
					conn.connect();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					String line = null;
					String sb = "";
					while ((line = reader.readLine()) != null) {
						// Lines are joined without separators, which does not change the meaning
						// of a JSON body.
						sb = sb + line;
					}
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("banner", sb);
					message.setData(bundle);
					message.what = 1;
					// Any failure, including an HTTP error status that makes getInputStream throw,
					// skips this message, so the view stays empty and only a stack trace is
					// printed.
					handler.sendMessage(message);
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 断开连接也关掉出错时没关的输入流
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
	
	/**
	 * The Handler is bound to the thread that constructs the view, normally the main thread, so
	 * handleMessage can build views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				// getJson never returns null, so setData always gets a Banner whose result list
				// exists, even if it is empty.
				banner = getJson(bundle.getString("banner"));
				setData();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	private void setData(){
		// Density converts dp to pixels; with density 1.5, 100 dp becomes 150 px.
		scale = mcontext.getResources().getDisplayMetrics().density;
		// An empty result list collapses both the items and the indicator row to zero height.
		if(banner.getData().getResults().size() == 0){
			galleryHeight = 0;
		}else{
			galleryHeight = (int) (100* scale);
		}
		
		final int size = banner.getData().getResults().size();
		final ImageView[] indics = new ImageView[size];
		gallery = new AdGallery(mcontext);
		LayoutParams galleryparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		gallery.setLayoutParams(galleryparams);
		ScreenCutItemAdapter screenCutAdapter = new ScreenCutItemAdapter((Activity)mcontext,
				banner.getData().getResults());
		gallery.setAdapter(screenCutAdapter);
		// Starts near the middle of the Integer.MAX_VALUE range so the user can scroll far in both
		// directions. 1073741823 % 3 = 0, so with three results the first item shown is result 0.
		gallery.setSelection(1073741823);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Feeds the gallery's auto-advance wrap check.
				gallery.position = position;
				for(int i=0;i<size;i++){
					// position % size maps the huge gallery index to a result. For example,
					// position 1073741825 with three results lights dot 2 and dims dots 0 and 1.
					indics[position % size]
							.setImageBitmap(Util.getImageFromAssetsFile(mcontext,
									"fgsdk_indicator_selected.png"));
					if(position % size != i){
						indics[i]
								.setImageBitmap(Util.getImageFromAssetsFile(mcontext,
										"fgsdk_indicator_indicator.png"));
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });
        
        
        indic = new LinearLayout(mcontext);
		// The indicator row has the gallery's height and bottom gravity, so the dots sit along the
		// banner's lower edge.
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, galleryHeight);
		indic.setLayoutParams(layout);
		indic.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		LinearLayout.LayoutParams indicLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, not dp.
		indicLayout.setMargins(5, 5, 5, 5);
		
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(mcontext);
			imageView.setLayoutParams(indicLayout);
			indics[i] = imageView;
			// The first dot starts selected; the listener corrects it once a selection is
			// reported.
			if (i == 0) {
				indics[i].setImageBitmap(Util.getImageFromAssetsFile(mcontext,
						"fgsdk_indicator_selected.png"));
			} else {
				indics[i].setImageBitmap(Util.getImageFromAssetsFile(mcontext,
						"fgsdk_indicator_indicator.png"));
			}
			indic.addView(indics[i]);
		}
		int w = 0,h = 0;
		// Every branch yields 30 dp, so the close button is a 30 dp square on all widths.
		if(Util.getDisplay(mcontext) < 480){
			w = Util.DipToPixels(mcontext,30);
			h = Util.DipToPixels(mcontext,30);
		}else if(Util.getDisplay(mcontext) == 480){
			w = Util.DipToPixels(mcontext,30);
			h = Util.DipToPixels(mcontext,30);
		}else if(Util.getDisplay(mcontext) > 480){
			w = Util.DipToPixels(mcontext,30);
			h = Util.DipToPixels(mcontext,30);
		}
		ImageView imageView = new ImageView(mcontext);
		LayoutParams imageParams = new LayoutParams(w,h);
		imageView.setLayoutParams(imageParams);
		// The rule is added after setLayoutParams, but it still applies because the view holds
		// this same params object.
		imageParams.addRule(ALIGN_PARENT_RIGHT);
		imageView.setImageBitmap(Util.getImageFromAssetsFile(mcontext,
				"fgsdk_delete.png"));
		imageView.setOnClickListener(this);
		
		// Children are drawn in the order they are added, so the indicator row, added last, is
		// drawn over the gallery and the close button.
		addViews(gallery);
		addView(imageView);
		super.addView(indic, layout);
	}
	
	
	
	// 以占满宽度、自适应高度的方式添加子控件
	public void addViews(View v) {
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		super.addView(v, layout);
	}
	
	
	/**
	 * 解析json
	 */
	private Banner getJson(String json) {
		// Data is attached first so getResults() works even when parsing fails partway.
		Banner bannerjson = new Banner();
		try {
			bannerjson.setData(new Data());
			JSONObject jsonObject = new JSONObject(json);
			bannerjson.setState(jsonObject.getInt("state"));
			bannerjson.setMessage(jsonObject.getString("message"));
			// "data" is read as a string and parsed again as an object.
			JSONObject data =  new JSONObject(jsonObject.getString("data"));
			bannerjson.getData().setUrl(data.getString("url"));
			JSONArray jsonResults= data.getJSONArray("result");
			for(int i = 0; i < jsonResults.length() ; i++){
				Result result = new Result();
				// Image paths in results are relative and get the data "url" value prefixed to
				// form the full address.
				result.setBanner_img(data.getString("url") + jsonResults.getJSONObject(i).getString("banner_img").trim());
				result.setBanner_name(jsonResults.getJSONObject(i).getString("banner_name").trim());
				result.setBanner_target(jsonResults.getJSONObject(i).getString("banner_target").trim());
				result.setBanner_type(jsonResults.getJSONObject(i).getString("banner_type").trim());
				result.setBanner_type_val(jsonResults.getJSONObject(i).getString("banner_type_val").trim());
				bannerjson.getData().getResults().add(result);
			}
			// "error" is read last, so if it is missing, the results already added remain in the
			// returned Banner.
			bannerjson.setError(jsonObject.getString("error"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bannerjson;
	}

	// 删除方法
	@Override
	public void onClick(View v) {
		// Hides the banner without removing it; its children and adapter stay in place.
		this.setVisibility(View.GONE);
		// Records statistics event "10", labelled with the app's name.
		StatService.onEvent(mcontext,"10", Util.AppName(mcontext), 1);
	}

	/**
	 * Maps the gallery's effectively endless index onto the result list by modulo, loading each
	 * banner image asynchronously and setting a tap action on it.
	 */
	class ScreenCutItemAdapter extends BaseAdapter{

		Context context;
		ArrayList<Result> newsList;
		private AsyncImageLoader imageLoader;
		int listsize = 0;
		
		public ScreenCutItemAdapter(Activity context,
				ArrayList<Result> newsList) {
			imageLoader = new AsyncImageLoader(this.context);
			this.context = context;
			this.newsList = newsList;
			listsize = newsList.size();
		}
		
		@Override
		public int getCount() {
			// Reports Integer.MAX_VALUE items so the gallery can loop; real positions are folded
			// back with % listsize.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// New views are plain ImageViews galleryHeight tall; recycled ones reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = new ImageView(context);
				
				viewHolder.screencut = (ImageView) convertView;
				viewHolder.screencut.setAdjustViewBounds(true);
				viewHolder.screencut.setScaleType(ImageView.ScaleType.FIT_XY);
				
				Gallery.LayoutParams params = new Gallery.LayoutParams(LayoutParams.MATCH_PARENT,galleryHeight);
				viewHolder.screencut.setLayoutParams(params);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The placeholder is set first so a recycled view never keeps showing the previous
			// banner while the new image loads.
			viewHolder.screencut.setImageBitmap(Util.getImageFromAssetsFile(context, "adview_default.jpg"));
			if(listsize != 0){
			// Uses the bitmap returned here when it is not null; otherwise the callback sets the
			// image on the same view later.
			Bitmap bitmap = imageLoader.loadDrawable(
					newsList.get(position % listsize ).getBanner_img(),
					viewHolder.screencut, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageBitmap(imageDrawable);
						}
					});
			if (bitmap != null) {
				viewHolder.screencut.setImageBitmap(bitmap);
			}
			
			final int id = position;
			viewHolder.screencut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (newsList.get(id % listsize).getBanner_type_val()
							.equals("1")) {
						if (newsList.get(id % listsize).getBanner_target()
								.contains("http://")) {
							StatService.onEvent(context,"12", "wap页面(" + newsList.get(id % listsize).getBanner_name() + ")", 1);
							Intent intent = new Intent(context, OpenWeb.class);
							intent.putExtra("path", newsList.get(id % listsize).getBanner_target());
							intent.putExtra("type", "1");
							context.startActivity(intent);
						} else {
							
							
							String[] parameters = newsList.get(id % listsize).getBanner_target().split("/");
							
							Intent intent = new Intent();
							if(parameters.length >= 4){
								intent.setAction(parameters[2]);
								intent.putExtra("ID",parameters[3]);
								intent.putExtra("banner_name", newsList.get(id % listsize).getBanner_name());//广告名称
								// Starts the intent only when the action equals this app's package
								// name plus ".fgdirect.to"; any other action is dropped.
								if((context.getPackageName() + ".fgdirect.to").equals(parameters[2]))
								context.startActivity(intent);
								}
							}
						} else if (newsList.get(id % listsize)
								.getBanner_type_val().equals("2")) {
							// Type "2" is a download: network mode 0 starts it at once, mode 1
							// opens DialogActivity first, and any other mode does nothing.
							StatService.onEvent(context,"11", "下载(" + newsList.get(id % listsize).getBanner_name() + ")", 1);
							if(Util.getNetworkMode(context) == 0){
								Downloader downloader = new Downloader(context);
								downloader.download(newsList.get(id % listsize).getBanner_target(),
										 "apk",newsList.get(id % listsize).getBanner_name());
							}else if(Util.getNetworkMode(context) == 1){
								Intent dialog = new Intent();
	                 	        dialog.setClass(context, DialogActivity.class);
	                 	        dialog.putExtra("name",newsList.get(id % listsize).getBanner_name());
	                 	        dialog.putExtra("path", newsList.get(id % listsize).getBanner_target());
	                 	       context.startActivity(dialog);
							}
						}
					}
				});
			}
			return convertView;
		}
		
		
		class ViewHolder {
			public ImageView screencut;
			public LinearLayout pointLayout;
			public RelativeLayout parent;
		}

	}
	
	
}
