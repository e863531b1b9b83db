/*
 * Sends form posts to paths under the shared base address and turns each outcome into a Message
 * for the caller's Handler. On success the Message has what = 1 and the response body as obj. On
 * failure it has what = -1 and no payload. The two public methods behave identically, and a null
 * Handler simply receives nothing.
 */
package com.syvinex.softsdk.common;

import android.os.Handler;
import android.os.Message;

import com.syvinex.softsdk.http.AsyncHttpClient;
import com.syvinex.softsdk.http.AsyncHttpResponseHandler;
import com.syvinex.softsdk.http.RequestParams;

public class AppClient {
	
   /**
    * One static client is shared by every post call in the process, so requests from all callers
    * go through the same instance.
    */
   private static AsyncHttpClient client = new AsyncHttpClient(); 
   
    public static void post(String urlString, RequestParams params, final Handler handler) {  
    	client.post(getAbsoluteUrl(urlString), params, new AsyncHttpResponseHandler() {  
             @Override  
             public void onSuccess(String content) {  
                 super.onSuccess(content);  
                 Message msg = new Message();
                 msg.what = 1;
                 // A null body becomes "" so receivers can cast obj to String without checking for
                 // null.
                 msg.obj = content != null ? content : "";
                 if(handler != null) handler.sendMessage(msg);
             }  
             @Override  
             public void onFailure(Throwable error, String content) {  
                 super.onFailure(error, content);  
                 Message msg = new Message();
                 msg.what = -1;
                // Failure messages carry neither the error nor the body, so receivers can only
                // branch on what.
                if(handler != null) handler.sendMessage(msg);
             }  
         });  
     }  
      
     private static String getAbsoluteUrl(String relativeUrl) {  
        // The path is appended unchanged, so a path starting with "/" follows the base's own
        // trailing slash.
        return AppConfig.BASE_URL + relativeUrl;  
     }
     
     /**
      * Same request, same message codes and same null-handler rule as post.
      */
     public static void postdata(String urlString, RequestParams params,final Handler handler) {  
    	 client.post(getAbsoluteUrl(urlString), params, new AsyncHttpResponseHandler() {  
             @Override  
             public void onSuccess(String content) {  
                 super.onSuccess(content);  
                 Message msg = new Message();
                 msg.what = 1;
                 msg.obj = content != null ? content : "";
                 if(handler != null) handler.sendMessage(msg);
             }  
             @Override  
             public void onFailure(Throwable error, String content) {  
                 super.onFailure(error, content);   
                 Message msg = new Message();
                 msg.what = -1;
                if(handler != null) handler.sendMessage(msg);
             }  
         });  
     }  
      
   }
