/*
 * Shows a grid of apps read from the server-side store, loading them through a background task
 * that may first run the outer data fetch when no apps version has been recorded. onCreate wires
 * the grid, back and reload buttons and starts LoadApps through executeLoading.
 * LoadApps.onPostExecute fills the shared apps list that the adapter wraps, switches off the
 * progress and loading views or shows the reload view, and then fills the marquee message. onPause
 * cancels a running load and onResume restarts it, and tapping a cell opens AtwApp with that App.
 */
package com.fenreren.atwpub.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenreren.atwpub.PubInterface;
import com.fenreren.atwpub.model.client.ClientDao;
import com.fenreren.atwpub.model.server.App;
import com.fenreren.atwpub.model.server.Recommend;
import com.fenreren.atwpub.model.server.ServerDao;
import com.fenreren.atwpub.net.AsyncImageLoader;
import com.fenreren.atwpub.view.MarqueeTextView;
import com.fenreren.ctrl.ActivityManager;
import com.fenreren.ctrl.ViewController;
import com.fenreren.rootuninstall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtwApps extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{

	/**
	 * Backing list shared with appsGridAdapter; only LoadApps.onPostExecute adds to it, and item
	 * clicks index into it by grid position.
	 */
	private List<App> apps=new ArrayList<App>();
	private AppItemAdapter appsGridAdapter;
	private GridView appsView;
	
	private ImageButton backBtn;
	
	private ProgressBar progressView;
	private TextView loading;
	
	private LinearLayout reloadView;
	private ImageButton reloadBtn;
	
	/**
	 * The current load task; an AsyncTask can run only once, so each load creates a new instance
	 * here, and onPause and onResume inspect its state.
	 */
	private LoadApps loadApps;

	private MarqueeTextView message;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atwapps);
        // Registers the screen with the app-wide stack so the back button's popActivity can close
        // it.
        ActivityManager.getScreenManager().pushActivity(this);
        
        appsView=(GridView) findViewById(R.id.appsgrid);
        appsView.setOnItemClickListener(this);
        
        appsGridAdapter = new AppItemAdapter(this, apps);
        appsView.setAdapter(appsGridAdapter); 
        
        backBtn=(ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        
        progressView=(ProgressBar) findViewById(R.id.progress);
        loading=(TextView) findViewById(R.id.loading);
        reloadView=(LinearLayout) findViewById(R.id.reloadview);
        
        reloadBtn=(ImageButton) findViewById(R.id.reload);
        reloadBtn.setOnClickListener(this);
        
        executeLoading();
    }

    private void loadMessage(){
	    message=(MarqueeTextView) findViewById(R.id.message);
	    
		ServerDao serverDao=new ServerDao(this);
		String msg =serverDao.fetchMessage();
		serverDao.close();
		
		// An empty stored message leaves the marquee's layout text untouched; the database is
		// created with one empty message row.
		if (!msg.equals("")) {
			message.setText(msg);
		}
    }

	@Override
    protected void onPause() {
	    super.onPause();
	    // A still-running load is cancelled when the screen is left; its result is then never
	    // delivered, so onResume starts it again.
	    if(loadApps!=null && loadApps.getStatus()==AsyncTask.Status.RUNNING){
	    	loadApps.cancel(true);
	    }
    }

	@Override
    protected void onResume() {
	    super.onResume();
	    if(loadApps!=null && loadApps.isCancelled()){
	    	executeLoading();
	    }
    }

	@Override
    public void onDestroy() {
	    super.onDestroy();
	    
	    // Clears the thumbnail of each row still attached to the grid so those views no longer
	    // hold their bitmaps.
	    for (int i = 0; i < appsView.getChildCount(); i++) {
	    	View view=appsView.getChildAt(i);
	    	((ImageView) view.findViewById(R.id.image)).setImageDrawable(null);
	    }
	    progressView.setVisibility(View.GONE);
	    System.gc();
    }

	private void executeLoading(){
		// A pending or running task is cancelled before the new one replaces it, so the old task's
		// result is not delivered alongside the new one.
		if(loadApps!=null && loadApps.getStatus()!=AsyncTask.Status.FINISHED){
			loadApps.cancel(true);
		}
		reloadView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
		loadApps=new LoadApps();
		loadApps.execute();
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {	     
	    // The position indexes the shared apps list directly, and the selected App is handed to
	    // AtwApp.
	    ViewController.directTo(this,AtwApp.class,apps.get(position));
    }
	
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				ActivityManager.getScreenManager().popActivity();
				break;
			case R.id.reload:
				reloadView.setVisibility(View.GONE);
		        progressView.setVisibility(View.VISIBLE);
		        loading.setVisibility(View.VISIBLE);
				executeLoading();
				break;

			default:
				break;
		}
    }

	class AppItemAdapter  extends ArrayAdapter<App>{
		private AsyncImageLoader imageLoader;   
		/**
		 * Caches one inflated row per position; convertView is ignored, so each row is built and
		 * its thumbnail requested only once for the adapter's life.
		 */
		private Map<Integer, View> viewMap =new HashMap<Integer,View>(); 
		public AppItemAdapter(Activity context, List<App> objects) {
	        super(context, 0, objects); 
	        imageLoader=new AsyncImageLoader(AtwApps.this);
        }
		
		@Override
        public View getView(int position, View convertView,ViewGroup parent) {
		   View rowView = viewMap.get(position);
		   if (rowView == null) {
		    	rowView=ViewController.inflate(AtwApps.this, R.layout.atwappsitem);
		    	ImageView image=(ImageView) rowView.findViewById(R.id.image);
		    	ImageView newApp=(ImageView) rowView.findViewById(R.id.newapp);
		    	TextView name=(TextView) rowView.findViewById(R.id.name);
		    	
		    	App item=getItem(position);
		    	
		    	// The thumbnail arrives asynchronously; a null bitmap leaves the image view
		    	// showing its layout default.
		    	imageLoader.loadDrawable(item.getThumbnail(), image, new AsyncImageLoader.ImageCallback() {
					@Override
        			public void imageLoaded(Bitmap bitmap, ImageView image,String url) {
	                    if (bitmap != null) {
	                    	image.setImageBitmap(bitmap);
	                    }
                    }
                });

		    	// The new badge is shown only on the app whose id equals the recommended app id.
		    	if(item.getId()== Recommend.getRecommendAppid(AtwApps.this)){
		    		newApp.setVisibility(View.VISIBLE);
		    	}else {
		    		newApp.setVisibility(View.GONE);
				}
		    	
		    	name.setText(item.getName());
		
				viewMap.put(position, rowView);  				   
		   }
		   return rowView;
		}
    }
	
	private class LoadApps extends AsyncTask<Integer,Integer,Integer>{
		private static final int LOAD=1;
		private PubInterface pubInterface;
		public LoadApps() {
			pubInterface=new PubInterface(AtwApps.this);
		}
		
		@Override
        protected Integer doInBackground(Integer... params) {		
	        ClientDao clientDao=new ClientDao(AtwApps.this);
	        // Reads the locally recorded apps version, which DbHelper seeds as 0 when the database
	        // is created.
	        int appsversion=clientDao.fetchRequest().getAppsversion();
	        clientDao.close();
	        
	        // With no positive version the outer fetch runs first, so a first launch fills the
	        // store before onPostExecute reads it; a cancel noticed just before returns null
	        // instead.
	        if(appsversion<=0){
	        	if(isCancelled()){
	        		return null;
	        	}
	        	pubInterface.startOuterWork();
	        }
	        return LOAD;
        }
		@Override
        protected void onPostExecute(Integer execute) {		
			// Appends the stored apps to the shared list; if the list is still empty afterwards,
			// the reload view is shown instead of refreshing the grid.
			if(execute==LOAD){
				ServerDao serverDao=new ServerDao(AtwApps.this);
				apps.addAll(serverDao.fetchApps());
				serverDao.close();
				
				if(apps.size()>0){
					appsGridAdapter.notifyDataSetChanged();
				}else {
					reloadView.setVisibility(View.VISIBLE);
				}	        
			}

			// The progress and loading indicators are hidden after either outcome, then the
			// marquee message is read.
			progressView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			loadMessage(); 
        }		
	}
}
