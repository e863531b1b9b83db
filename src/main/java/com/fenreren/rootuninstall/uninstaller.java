/*
 * Confirms and carries out the root removal of one system app whose label, icon bytes, apk path,
 * data directory and list position arrive as intent extras. The OK button opens a second
 * confirmation dialog; accepting it disables both buttons and starts UpdateThread, which runs rm
 * commands through RmCmd and posts progress steps to the handler created on the UI thread. Only
 * the handler touches views: a negative step closes the screen with a failure toast, and step 100
 * opens uninstallerok with the app name. Each way out, cancel included, goes through
 * ActivityManager's popActivity.
 */
package com.fenreren.rootuninstall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ctrl.ActivityManager;
import com.fenreren.util.RmCmd;

import java.io.File;

public class uninstaller extends Activity implements View.OnClickListener {

	private Intent intent;
	private Button okbt,cancelbt;
	
	private String appname;
	
	private ProgressBar pgBar = null;
	private TextView sysappname, showText;
	private ImageView icon;
	
	private Bitmap appicon;
	private String pkgName,
	               dataDir,
	               sourceDir;
	/**
	 * Index of this app in Home.sysapps; that row is removed there only after the apk's rm
	 * succeeds.
	 */
	private int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert);
		ActivityManager.getScreenManager().pushActivity(this);
		
		intent =this.getIntent();
		icon =(ImageView) findViewById(R.id.icon);
		// The caller must supply the icon as a byte array extra; without it buff is null and
		// buff.length throws.
		byte[] buff=intent.getByteArrayExtra("appicon");    
		appicon=BitmapFactory.decodeByteArray(buff,0,buff.length);    
        BitmapDrawable mBitmapDrawable =new BitmapDrawable(appicon);
        icon.setBackgroundDrawable(mBitmapDrawable);
		
		sysappname =(TextView) findViewById(R.id.sysappname);
    	appname =intent.getStringExtra("appname");
		sysappname.setText(appname);
    	sysappname.setTextSize(20);
		
		showText =(TextView) findViewById(R.id.show);
		pgBar = (ProgressBar) findViewById(R.id.pgBar);
		
		pkgName =intent.getStringExtra("pkgName");
    	dataDir =intent.getStringExtra("dataDir");
        sourceDir =intent.getStringExtra("sourceDir");
		
        okbt =(Button) findViewById(R.id.OkBt);
        cancelbt =(Button) findViewById(R.id.CancelBt);
        okbt.setOnClickListener(this);
        cancelbt.setOnClickListener(this);
        
        // Defaults to 0 when the extra is missing, so a successful removal would then drop the
        // first row of Home.sysapps.
        position =intent.getIntExtra("position", 0);
	
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.OkBt:
        	// The OK button only asks again; nothing is removed until this dialog's positive
        	// button is pressed.
        	new AlertDialog.Builder(this).setTitle("再次温馨提示").setMessage("系统应用，卸载需谨慎！")
  		  .setPositiveButton("确定卸载", new DialogInterface.OnClickListener() {
  			  public void onClick(DialogInterface dialog, int which) {
  				  showText.setVisibility(View.VISIBLE);
  		    	  pgBar.setVisibility(View.VISIBLE);
  		    	  // Both buttons become unclickable so the removal cannot be started twice or the
  		    	  // screen dismissed while the worker runs.
  		    	  okbt.setClickable(false);
  		      	  cancelbt.setClickable(false);
  		      	  UpdateThread thread=new UpdateThread();
  		      	  thread.start();
  	              }
  	             }
  		        )
  		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
  		            public void onClick(DialogInterface dialog, int which) {
  		            	// Declining the second prompt closes the whole screen rather than
  		            	// returning to the first one.
  		            	ActivityManager.getScreenManager().popActivity();
  		             }
  		            
  		            }
  		        )
  		        .show();
        	break;
        case R.id.CancelBt:
        	ActivityManager.getScreenManager().popActivity();
        	break;

		}
	}
	
	/**
	 * Created on the UI thread, so view and adapter updates from the worker go through here.
	 * Reaching 100 hides progress, opens the result screen and closes this one; a negative step
	 * means the apk was not removed, so this screen closes with a failure toast instead.
	 */
	Handler handler=new Handler(){
     @Override
     public void handleMessage(Message msg) {
     if (msg.what<0){
     Toast.makeText(uninstaller.this, "卸载失败", Toast.LENGTH_SHORT).show();
     ActivityManager.getScreenManager().popActivity();
     return;
     }
     if (msg.what>=100){
     pgBar.setVisibility(View.GONE);
     showText.setVisibility(View.GONE);
	 Intent intent =new Intent(uninstaller.this,uninstallerok.class);
	 intent.putExtra("appname", appname);
	 startActivity(intent);
     ActivityManager.getScreenManager().popActivity();
     Home.appAdapter.notifyDataSetChanged();
    }
    // Steps from 0 to 99 only move the bar here; step 100 also reaches this line after the result
    // screen has been started.
    pgBar.setProgress(msg.what);
   super.handleMessage(msg);
     
  }
  };
  
  class UpdateThread extends Thread{
	  @Override
	  public void run() {
  		  // The steps sent are 0, 10, 20 and so on up to 100. The pauses only pace the bar.
  		  handler.sendEmptyMessage(0);
  		try {
  			sleep(1000);
  			handler.sendEmptyMessage(10);
  			sleep(1000);
  			handler.sendEmptyMessage(20);
  			sleep(1000);
  			handler.sendEmptyMessage(30);
  			sleep(1000);
  			handler.sendEmptyMessage(40);
  			
  			
  			String command_rmapp;
  			String command_rmdata;
  			// Single quoting keeps spaces or shell characters in a path inside one rm argument.
  			command_rmapp ="rm -r " +shellQuote(sourceDir);
  			command_rmdata ="rm -r "+shellQuote(dataDir);
  			File sourceDirFile_odex;
  			// The extension after the last dot is swapped, e.g. "/system/app/Foo.apk" gives
  			// "/system/app/Foo.odex"; a path without a dot just gets ".odex".
  			int dot =sourceDir.lastIndexOf(".");
  			String sbsourceDir =dot<0 ? sourceDir : sourceDir.substring(0, dot);
  			String sourceDir_odex =sbsourceDir+".odex";
  			String sbcacheDir_data =sourceDir.substring(10);
  			String cacheDir_data ="/data/dalvik-cache/data@app@"+sbcacheDir_data+"@classes.dex";
  			String sbcacheDir_system =sourceDir.substring(12);
  			String cacheDir_system ="/data/dalvik-cache/system@app@"+sbcacheDir_system+"@classes.dex";
  			sourceDirFile_odex =new File(sourceDir_odex);
  			// The odex and cache removals run before the apk's, only for files that exist, and
  			// their results are ignored.
  			if (sourceDirFile_odex.exists()){
    		String command_rmodex ="rm -r " +shellQuote(sourceDir_odex);
    		RmCmd.execRootCmdSilent(command_rmodex);
    		}
  			File sourceDirFile_cache =new File(cacheDir_data);
  			if (sourceDirFile_cache.exists()){
  				String command_rmcache ="rm -r "+shellQuote(cacheDir_data);
  				RmCmd.execRootCmdSilent(command_rmcache);
  			}
  			sourceDirFile_cache =new File(cacheDir_system);
  			if (sourceDirFile_cache.exists()){
  				String command_rmcache ="rm -r "+shellQuote(cacheDir_system);
  				RmCmd.execRootCmdSilent(command_rmcache);
  			}
  			
            // Only the apk's exit status decides success; the data directory is removed either way
            // and its status is not checked.
            int result_rmapp = RmCmd.execRootCmdSilent(command_rmapp);
  		    RmCmd.execRootCmdSilent(command_rmdata);
  		    if(result_rmapp==0){
  		        handler.sendEmptyMessage(50);
  		    	// The list row is dropped only when rm returned 0; otherwise the steps stop here and
  		    	// the failure is shown.
  		    	Home.sysapps.remove(position);
  		    }else{
  		    	// -1 makes the handler show the failure toast and close the screen; returning
  		    	// skips steps 60 to 100.
  		    	handler.sendEmptyMessage(-1);
  		    	return;
  		    }
  		    	handler.sendEmptyMessage(60);
  			sleep(2000);
  			handler.sendEmptyMessage(70);
  			sleep(200);
  			handler.sendEmptyMessage(80);
  			sleep(2000);
  			handler.sendEmptyMessage(100);
  		} catch (InterruptedException e) {
  			// An interrupt ends the steps with no further message, leaving the bar where it was.
  			e.printStackTrace();
  		}

  	}
  }
  
  	

  	
  	/**
  	 * Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
  	 * sees one word, e.g. it's becomes 'it'\''s'; a null argument becomes the text 'null'.
  	 */
  	private static String shellQuote(String arg) {
  		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
  	}
  	
  	/**
  	 * Returning false for back and the d-pad keys without calling super keeps them from the
  	 * default handling, so back does not close this screen; every other key goes to Activity as
  	 * usual.
  	 */
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    case KeyEvent.KEYCODE_DPAD_LEFT:
	    case KeyEvent.KEYCODE_DPAD_RIGHT:
	    case KeyEvent.KEYCODE_DPAD_UP:
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    case KeyEvent.KEYCODE_DPAD_CENTER:
	    	ret =false;
	    	break;
	    default:
	    	ret =super.onKeyDown(keyCode, event);
	    	break;
		}
		return ret;
	}
}
