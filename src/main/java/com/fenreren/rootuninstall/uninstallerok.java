/*
 * Shows the removed app's name from the "appname" extra set by uninstaller on a result screen that
 * registers with ActivityManager on creation, and whose only button closes it again through
 * popActivity.
 */
package com.fenreren.rootuninstall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenreren.ctrl.ActivityManager;

public class uninstallerok extends Activity {
	
	private Intent intent;
	private Button okbt;
	private TextView sysappname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertok);
        ActivityManager.getScreenManager().pushActivity(this);
        
        intent =this.getIntent();
        sysappname =(TextView) findViewById(R.id.sysappname);
    	sysappname.setText(intent.getStringExtra("appname"));
    	sysappname.setTextSize(20);
        okbt =(Button) findViewById(R.id.OkBt);
        
        okbt.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0){
        		ActivityManager.getScreenManager().popActivity();
        		}
        	});
        
    }

}
