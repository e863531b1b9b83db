/*
 * Loads bitmaps for ImageViews from three places in turn: a process-wide map of soft references,
 * then a file under /atw/ on external storage named after the url's last path segment without its
 * extension, then a download on a new thread that also writes that file when storage is mounted.
 * Each result reaches the caller's ImageCallback through a Handler made in loadDrawable, so the
 * callback runs on the thread that called it, which must have a Looper. Decode options are set per
 * instance from the screen width.
 */
package com.fenreren.atwpub.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.fenreren.atwpub.model.client.Resolution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：异步图片加载类，本地文件映射
 */
public class AsyncImageLoader {
	/**
	 * Static, so every instance shares it; the first constructor creates it, as a synchronized
	 * map.
	 */
	private static Map<String,SoftReference<Bitmap>> imageCache = null;
	private static final int HIGH = 1;
	/**
	 * With a sample size of 2 the image is decoded at half its width and height.
	 */
	private static final int LOW = 2;
	private BitmapFactory.Options option;
	public static final String cachedir = "/atw/";
	
	public AsyncImageLoader(Context context) {
		if (imageCache == null) {
			imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		}
		initOption(context);
	}
	
	private void initOption(Context context){
		option = new BitmapFactory.Options();
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		option.inPurgeable = true;
		option.inInputShareable = true;
		option.inJustDecodeBounds = false;
		// The text before the first '*' is parsed as the width: "480*800" gives 480, so images
		// decode at full size, while "320*480" gives half size; text that is not a number throws
		// NumberFormatException.
		if(Integer.parseInt(Resolution.getResolution(context).split("\\*")[0]) >= 480){
			option.inSampleSize = HIGH;
		}else{
			option.inSampleSize = LOW;
		}
	}
	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, ImageView imageView,String imageUrl);
	}
	/**
	 * 描述：异步加载网络图片，先从内存加载，内存没有，
	 * 再查询本地存储，如不存在，再异步线程从网络获取
	 * 同时本地映射该图片，以便下次使用；否则，图片将不会被加载并显示
	 * @param imageUrl
	 * @param imageView
	 * @param imagecallback
	 */
	public void loadDrawable(final String imageUrl,
			final ImageView imageView, final ImageCallback imagecallback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap bitmap = (Bitmap) msg.obj;
				imagecallback.imageLoaded(bitmap, imageView, imageUrl);
			}
		};
		// If the key exists but its soft reference was cleared, control skips the disk check and
		// goes straight to the download.
		if(imageCache.containsKey(imageUrl)){
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if(bitmap != null){
				Message msg = handler.obtainMessage(0, bitmap);
				handler.sendMessage(msg);
				return;
			}
		}else{
			if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
				String bitmapName = imageUrl.substring(imageUrl
						.lastIndexOf("/") + 1, imageUrl.lastIndexOf("."));
				File cacheDir = new File(Environment.getExternalStorageDirectory()
						.getPath() + cachedir);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				File[] cacheFiles = cacheDir.listFiles();
				int i = 0;
				for (; i < cacheFiles.length; i++) {
					if (bitmapName.equals(cacheFiles[i].getName())) {
						break;
					}
				}
				if (i < cacheFiles.length) {
					// A disk hit is not put into imageCache, so later calls read the file again;
					// decodeFile returns null for an undecodable file, and that null is delivered.
					Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
							.getPath() + cachedir + bitmapName, option);
					Message msg = handler.obtainMessage(0, bitmap);
					handler.sendMessage(msg);
					return;
				}
			}
		}
		// Each miss starts its own thread, so two requests for the same url both download it.
		new Thread(){
			@Override
			public void run() {
				Bitmap bitmap = null;
				File bitmapFile = null;
				HttpURLConnection conn = null;
				try {
					URL url = new URL(imageUrl);
					conn = (HttpURLConnection) url.openConnection();
					if(conn == null&&Proxy.getDefaultHost()!=null){
						String proxyUrl = imageUrl.replace(WebService.baseUrl.split("//")[1], Proxy.getDefaultHost());
						url = new URL(proxyUrl);
						conn = (HttpURLConnection)url.openConnection();
						
						conn.setRequestProperty("X-Online-Host", WebService.baseUrl.split("//")[1]);
					}
					// Only a connect timeout is set; reads can wait without limit.
					conn.setConnectTimeout(8000);
					if(conn.getResponseCode()==200){
						InputStream inStream = conn.getInputStream();
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File dir = new File(Environment
									.getExternalStorageDirectory().getPath() + cachedir);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							// The same naming as the lookup above, so a later call finds this
							// file.
							String bitmapName = imageUrl
									.substring(imageUrl.lastIndexOf("/") + 1,
											imageUrl.lastIndexOf("."));
							bitmapFile = new File(Environment
									.getExternalStorageDirectory().getPath()
									+ cachedir + bitmapName);
							FileOutputStream outStream = null;
							try {
								if (!bitmapFile.exists()) {
									bitmapFile.createNewFile();
								}
								outStream = new FileOutputStream(
										bitmapFile);
								byte[] buffer = new byte[1024];
								int len = 0;
								while ((len = inStream.read(buffer)) != -1) {
									outStream.write(buffer, 0, len);
								}
								outStream.flush();
								outStream.close();
								inStream.close();
								// Decoded from the saved file because the network stream has
								// already been read to its end.
								bitmap = BitmapFactory.decodeFile(Environment
										.getExternalStorageDirectory().getPath()
										+ cachedir + bitmapName, option);
							} catch (IOException e) {
								// a partly written cache file is closed and removed and nothing is delivered
								if (outStream != null) {
									outStream.close();
								}
								if (bitmapFile != null && bitmapFile.exists()) {
									bitmapFile.delete();
								}
								return;
							}
						} else {
							// Without mounted storage the image is decoded straight from the
							// stream and nothing is saved.
							bitmap = BitmapFactory.decodeStream(inStream, null, option);
							inStream.close();
						}
						
						Message msg = handler.obtainMessage(0, bitmap);
						handler.sendMessage(msg);
						// A failed decode caches a soft reference to null, which a later call
						// treats as a miss and downloads again.
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						return;
					}else{
						// Any status other than 200 delivers a null bitmap to the callback.
						Message msg = handler.obtainMessage(0, null);
						handler.sendMessage(msg);
						return;
					}
				}catch (IOException e) {
					// After an IOException no message is sent, so the callback never runs for this
					// request.
					if (bitmapFile != null && bitmapFile.exists()) {
						bitmapFile.delete();
					}
				} finally {
					// also closes the network stream that an error left open
					if (conn != null) {
						conn.disconnect();
					}
				}
				
			}
		}.start();
	}
}
