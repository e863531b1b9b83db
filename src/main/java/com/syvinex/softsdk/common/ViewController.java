/*
 * Static helpers that inflate a layout without a parent and show a short toast centred on the
 * screen.
 */
package com.syvinex.softsdk.common;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class ViewController {

	/**
	 * 从资源文件获取view
	 */
	public static View inflate(Activity activity,int id){
	    LayoutInflater li = activity.getLayoutInflater();
	    View view = li.inflate(id, null);
	    return view;
	}
	
	/**
	 * 从资源文件获取view
	 */
	public static View inflate(Context context,int id){
	    // The Context must really be an Activity; anything else makes this cast throw
	    // ClassCastException.
	    LayoutInflater li = ((Activity) context).getLayoutInflater();
	    View view = li.inflate(id, null);
	    return view;
	}
	
	public  static void showToast(Context context,String words) { 
		Toast toast = Toast.makeText(context, words, Toast.LENGTH_SHORT); 
		toast.setGravity(Gravity.CENTER, 0, 0); 
		toast.show();
	} 
	
}
