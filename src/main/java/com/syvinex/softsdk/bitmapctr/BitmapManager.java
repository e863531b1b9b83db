/*
 * Loads remote images into ImageViews through tiers. loadBitmap also checks an in-memory cache of
 * soft references. Every load path checks a file under "fgsdk_bitmap" on external storage and
 * otherwise shows a placeholder while a five-thread pool downloads the image. The imageViews map
 * remembers the latest URL asked for each view, and each result handler drops images whose URL no
 * longer matches, so a reused view never shows an old result. The cut variant keeps strong
 * references in cutCache and can resize the view. The 3D variant draws a mirrored reflection. The
 * queue methods create Handlers on the calling thread's Looper, so they must be called from the
 * main thread.
 */
package com.syvinex.softsdk.bitmapctr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapManager {
	//保存缓存bitmap
	private static Map<String, SoftReference<Bitmap>> cache=Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	//固定大小线程池
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	//当前对象开启列表
	private static Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	//默认图片
	private Bitmap defaultBmp;
	/**
	 * Strong references to images shown by loadCutBitmap. It is not synchronized and is touched by
	 * loadCutBitmap, clearCutCache and the queueCutJob handler, but not by pool threads.
	 * clearCutCache sets it to null and loadCutBitmap recreates it.
	 */
	private static HashMap<String, Bitmap> cutCache=new HashMap<String, Bitmap>();
	
	public BitmapManager(){
	}
	
	public BitmapManager(Bitmap def){
		this.defaultBmp = def;
	}
	
	//设置默认bitmap
	public void setDefaultBmp(Bitmap bmp){
		this.defaultBmp = bmp;
	}
	//加载默认bitmap
	public void loadBitmap(String url, ImageView imageView){
		// A width and height of 0 mean the downloaded image is kept at its decoded size.
		loadBitmap(url, imageView, this.defaultBmp,0,0);
	}
	
	//展示默认bitmap
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp){
		loadBitmap(url, imageView, defaultBmp,0,0);
	}
	
	//加载bitmap
	public void loadBitmap(String url ,ImageView imageView,Bitmap defaultBmp,int width,int height){
		// Only URLs ending exactly in ".png" or ".jpg" are loaded. For example "a.PNG" or
		// "a.jpg?v=1" just shows the placeholder and nothing is queued.
		if(!url.endsWith(".png") && !url.endsWith(".jpg")){
			imageView.setImageBitmap(defaultBmp);
		}else{
			// The view's target URL is recorded before any lookup, so a download started earlier
			// for another URL is ignored when it finishes.
			imageViews.put(imageView, url);
			// This cache is filled only by downloadBitmap. A hit on the disk file below is decoded
			// but not stored in it, so it is read from storage again on the next call.
			Bitmap bitmap = getBitmapFromCache(url);
			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
			}else{
				if(android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)){
					String filename = FileUtils.getFileName(url);
					// The file name alone comes from the URL, so two URLs with the same file name
					// share one cached file.
					String filepath = android.os.Environment.getExternalStorageDirectory()+"/fgsdk_bitmap/"+filename;
					File file = new File(filepath);
					if(file.exists()){
						Bitmap bmp = ImageUtils.getBitmapByPath(filepath);
						imageView.setImageBitmap(bmp);
					}else{
						imageView.setImageBitmap(defaultBmp);
						// The placeholder is set before the job is queued, so the view shows
						// something until the handler replaces it.
						queueJob(url, imageView,width,height);
					}
				}else{
					imageView.setImageBitmap(defaultBmp);
					queueJob(url, imageView,width,height);
				}
			}
		}
	}
	
	//清除缓存
	public static void clearCutCache(){
		// Recycles every bitmap, then clears the map and sets it to null. A later loadCutBitmap
		// starts with an empty map, and a pending queueCutJob result is neither cached nor saved
		// while the map is null.
		if(cutCache!=null){
			Iterator<String> iter = cutCache.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Bitmap val = cutCache.get(key);
				if(val!=null && !val.isRecycled()){
					val.recycle();
				}
			}
			Runtime.getRuntime().gc();
			cutCache.clear();
			cutCache = null;
		}
	}
	
	/**
	 * With fullshow false, every shown image resizes the view through scaleWH. It does not read
	 * the soft-reference cache.
	 */
	public void loadCutBitmap(String url ,ImageView imageView,boolean fullshow){
		if(!url.endsWith(".png") && !url.endsWith(".jpg")){
			imageView.setImageBitmap(defaultBmp);
		}else{
			if(cutCache==null){
				cutCache=new HashMap<String, Bitmap>();
			}
			imageViews.put(imageView, url);
			Bitmap bitmap = cutCache.get(url);
			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
				if(!fullshow){
					scaleWH(imageView,bitmap);
				}
			}	
			else{
					if(android.os.Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED)){
						String filename = FileUtils.getFileName(url);
						String filepath = android.os.Environment.getExternalStorageDirectory()+"/fgsdk_bitmap/"+filename;
						File file = new File(filepath);
						if(file.exists()){
							Bitmap bmp = ImageUtils.getBitmapByPath(filepath);
							imageView.setImageBitmap(bmp);					
							if(!fullshow){
								scaleWH(imageView,bmp);
							}
							// Unlike loadBitmap, a disk hit is kept in cutCache, so repeat calls
							// skip decoding the file.
							cutCache.put(url, bmp);
						}else{
							imageView.setImageBitmap(defaultBmp);
							queueCutJob(url, imageView, fullshow);
						}
					}else{
						imageView.setImageBitmap(defaultBmp);
						queueCutJob(url, imageView, fullshow);
					}
			}
		}
	}
	
	public void queueCutJob(final String url, final ImageView imageView,final boolean fullshow){
		//创建任务队列
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String tag=imageViews.get(imageView);
				if(tag!=null && tag.equals(url)){
					if(msg.obj!=null){
						imageView.setImageBitmap((Bitmap)msg.obj);
						if(!fullshow){
							scaleWH(imageView,(Bitmap)msg.obj);
						}
						// The save to storage is nested inside this check, so a result that
						// arrives after clearCutCache is shown but neither cached nor written to
						// disk. Saving uses quality 80.
						if(cutCache!=null){
							cutCache.put(url, (Bitmap)msg.obj);
							if(android.os.Environment.getExternalStorageState().equals(
									android.os.Environment.MEDIA_MOUNTED)){
								try {
									String filename = FileUtils.getFileName(url);
									String filepath = android.os.Environment.getExternalStorageDirectory()+"/fgsdk_bitmap/"+filename;
									ImageUtils.saveImageToSD(filepath, (Bitmap)msg.obj,80);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} 
						}	
					}
				}
			}
		};
		//加入线程池
		pool.execute(new Runnable(){
			public void run() {
				Message message = Message.obtain();
				// Downloaded at full size, and downloadBitmap also puts it in the soft cache. A
				// null result sends no message, so the placeholder stays.
				message.obj = downloadBitmap(url, 0, 0);
				
				if(message.obj!=null){
					handler.sendMessage(message);
				}
			}
		});
	}
	/**
	 * 缩放图片
	 */
	private	void scaleWH(ImageView imageView ,Bitmap bitmap){
		if(bitmap!=null)
		{
			// The height is fixed at 170 dp and the width keeps the image's aspect ratio. For
			// example, at density 2 a 300x200 bitmap gives a height of 340 and a width of 340 ×
			// 1.5 = 510 pixels.
			float scale = imageView.getContext().getResources().getDisplayMetrics().density;
			ViewGroup.LayoutParams param = imageView.getLayoutParams();
			param.height = (int)(170*scale);
			param.width = (int)(170*scale * ((double)bitmap.getWidth()/bitmap.getHeight()));
			imageView.setLayoutParams(param);
		}
	}
	/**
	 * 加载3dbitmap
	 * @param url
	 * @param imageView
	 */
	public void load3DBitmap(String url , ImageView imageView){
		// Unlike the other loaders, this one has no suffix check and no memory cache: it goes
		// straight to the disk file or the download.
		imageViews.put(imageView, url);
		if(android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)){
			String filename = FileUtils.getFileName(url);
			String filepath = android.os.Environment.getExternalStorageDirectory()+"/fgsdk_bitmap/"+filename;
			File file = new File(filepath);
			if(file.exists()){
				Bitmap bmp = ImageUtils.getBitmapByPath(filepath);
				imageView.setImageBitmap(createReflection(bmp));
				((BitmapDrawable)imageView.getDrawable()).setAntiAlias(true);
			}else{
				imageView.setImageBitmap(defaultBmp);
				queue3DJob(url, imageView, 0, 0);
			}
		}else{
			imageView.setImageBitmap(defaultBmp);
			queue3DJob(url, imageView, 0, 0);
		}
	}
	/**
	 * 任务队列
	 * @param url
	 * @param imageView
	 */
	public void queue3DJob(final String url, final ImageView imageView,final int width,final int height){
		//创建任务队列
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String tag=imageViews.get(imageView);
				if(tag!=null && tag.equals(url)){
					if(msg.obj!=null){
						Bitmap bitmap = (Bitmap)msg.obj;
						// The view shows the reflected version, while the unreflected bitmap is
						// what gets saved at quality 100. A disk hit is reflected again on every
						// load.
						imageView.setImageBitmap(createReflection(bitmap));
						((BitmapDrawable)imageView.getDrawable()).setAntiAlias(true);
						try {
							if(android.os.Environment.getExternalStorageState().equals(
									android.os.Environment.MEDIA_MOUNTED)){
								String filename = FileUtils.getFileName(url);
								ImageUtils.saveImageToSD(android.os.Environment.getExternalStorageDirectory()+"/fgsdk_bitmap/"+filename, bitmap, 100);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		//加入线程队列
		pool.execute(new Runnable(){
			public void run() {
				Message message = Message.obtain();
				message.obj = downloadBitmap(url,width,height);
				if(message.obj!=null){
					handler.sendMessage(message);
				}
			}
		});
	}
	
	/**
	 * 生成带倒影的图片
	 */
	private  Bitmap createReflection(Bitmap bitmap){
		// The output is the original plus one fifth of its height. The lower half is flipped and
		// drawn below a 1-pixel line, then clipped by the canvas. For example, 100x200 gives a
		// 100x240 result: the line spans rows 200–201 and the reflection starts at row 201. The
		// gradient shader with DST_IN scales the destination alpha from 0x70 at row 200 down to 0,
		// so the reflection fades out.
		if(null == bitmap){
			return null;
		}
		Bitmap reflectionBitmap;
		//图片宽
		int width = bitmap.getWidth();
		//图片高
		int height = bitmap.getHeight();
		//图片变换矩阵
		Matrix matrix = new Matrix();
		//图片上下颠倒
		matrix.preScale(1, -1);
		//生成反射图片
		Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, height / 2, width, height / 2, matrix, false);
		
		//创建反射图片
		reflectionBitmap = Bitmap.createBitmap(width, height + (height/ 5), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(reflectionBitmap);
		//绘制原图
		canvas.drawBitmap(bitmap, 0, 0, null);
		
		Paint defaultPaint = new Paint();
		//绘制分割线
		canvas.drawRect(0, height,width,height + 1, defaultPaint);
		
		//绘制反射图片
		canvas.drawBitmap(reflectionImage, 0, height + 1, null);
		
		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0, reflectionBitmap.getHeight() + 1,
				0x70ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
		paint.setShader(shader);
		//修改混合模式
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, reflectionBitmap.getHeight() + 1, paint);
		return reflectionBitmap;
	}
	
	//取本地cache bitmap
	public Bitmap getBitmapFromCache(String url){
		// A cleared soft reference returns null, which callers treat the same as a cache miss and
		// answer by reloading.
		Bitmap bitmap=null;
		if(cache.containsKey(url)){
			bitmap=cache.get(url).get();
		}
		return bitmap;
	}
	
	//任务队列
	public void queueJob(final String url,final ImageView imageView,final int width,final int height){
		//创建任务队列
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String tag=imageViews.get(imageView);
				if(tag!=null && tag.equals(url)){
					if(msg.obj!=null){
						imageView.setImageBitmap((Bitmap)msg.obj);
						try {
							if(android.os.Environment.getExternalStorageState().equals(
									android.os.Environment.MEDIA_MOUNTED)){
								String filename = FileUtils.getFileName(url);
								String filepath = android.os.Environment.getExternalStorageDirectory()+"/fgsdk_bitmap/"+filename;
								ImageUtils.saveImageToSD(filepath, (Bitmap)msg.obj,100);
								
							} 
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		//加入线程池
		pool.execute(new Runnable(){
			public void run() {
				Message message = Message.obtain();
				
				message.obj = downloadBitmap(url,width,height);
				
				if(message.obj!=null){
					handler.sendMessage(message);
				}
			}
		});
	}
	
	//下载bitmap
	private Bitmap downloadBitmap(String url,int width,int height){
		// Scaling happens only when both sizes are positive. The cache stores the scaled bitmap
		// under the URL, so a later unscaled request reuses the scaled copy.
		Bitmap bitmap = getNetBitmap(url);
		if(bitmap != null){
			//缩放bitmap
			if(width>0&&height>0){
				bitmap=Bitmap.createScaledBitmap(bitmap,width,height,true);
			}
			cache.put(url, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}
	
	/**
	 * The connect timeout is 8 seconds. An OutOfMemoryError triggers a gc request and any other
	 * exception is swallowed; both return null, as does data that BitmapFactory cannot decode. The
	 * connection is always disconnected in finally.
	 */
	private Bitmap getNetBitmap(String urlStr){
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url
					.openConnection();
			conn.setConnectTimeout(8000);
			// 获取输入流
			InputStream inStream = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(inStream);
			
			inStream.close();
		} catch (OutOfMemoryError e){
			// 内存不够解不出这张图：回收内存，不再重下，显示默认图
			Runtime.getRuntime().gc();
		} catch (Exception e) {
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}


}
