/*
 * Collects a feedback text and a contact string, checks them, and stores them locally through
 * ClientDao, accepting no new entry once five are stored. onCreate shows the app name and the
 * installed version name and wires the back and submit buttons. onClick either pops the screen or
 * validates and saves the input.
 */
package com.fenreren.atwpub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenreren.atwpub.PubUtils;
import com.fenreren.atwpub.model.client.ClientDao;
import com.fenreren.atwpub.model.client.Feedback;
import com.fenreren.ctrl.ActivityManager;
import com.fenreren.ctrl.ViewController;
import com.fenreren.rootuninstall.R;

import java.util.List;

public class AtwFeedBack extends Activity implements View.OnClickListener{
	
	private ImageButton backBtn;
	
	private TextView appName;
	private TextView appVersion;

	private EditText fbContent;
	private EditText fbContact;
	private Button commitBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atwfeedback);
		ActivityManager.getScreenManager().pushActivity(this);	
		
		appName=(TextView) findViewById(R.id.appname);
		appVersion=(TextView) findViewById(R.id.appversion);
		
		appName.setText(R.string.app_name);
		// The version name is looked up for this app's own package.
		appVersion.setText(PubUtils.getApkVersionName(this, getApplication().getPackageName()));
		
		fbContent=(EditText) findViewById(R.id.fbcontent);
		fbContact = (EditText) findViewById(R.id.fbuser);
		
		backBtn=(ImageButton) findViewById(R.id.backBtn);
		commitBtn=(Button) findViewById(R.id.fbBtn);
		
		backBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backBtn:{
				ActivityManager.getScreenManager().popActivity();
				break;
			}
			case R.id.fbBtn:{
				String content=fbContent.getText().toString().trim();
				String contact=fbContact.getText().toString().trim();
				
				// Both fields are trimmed first; content must be non-empty and contact must have
				// at least 5 characters, so "abcd" is rejected while "abcde" passes.
				if(content==null || content.equals("") || (contact==null || contact.equals("") || contact.length()<5)){
					ViewController.showToast(this, R.string.atwfeedback_input_format);
				}else {
					ClientDao clientDao=new ClientDao(this);
					List<Feedback> feedbacks=clientDao.fetchFeedbacks();
					// Once five or more feedbacks are stored, no more are accepted; the DAO is
					// closed and break leaves the switch before anything is saved.
					if (feedbacks!=null && feedbacks.size()>=5) {
						ViewController.showToast(this, R.string.atwfeedback_moretimes);
						clientDao.close();
						break;
					}
					
					Feedback feedback=new Feedback();
					if (contact==null) {
						contact="";
					}
					feedback.setContact(contact);
					feedback.setContent(content);
					clientDao.addFeedback(feedback);
					clientDao.close();
					
					// Fields are cleared only after a successful save, so rejected input stays on
					// screen for editing.
					fbContent.setText("");
					fbContact.setText("");
					
					ViewController.showToast(this, R.string.atwfeedback_success);
				}	
				break;
			}
				
			default:
				break;
		}
		
	}
}
