/*
 * A Service that, on each start, runs the outer server exchange on a new thread and then stops
 * itself.
 */
package com.fenreren.atwpub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PubService extends Service {

	/**
	 * 服务系统调用接口
	 */
	private PubInterface pubInterface;
	/**
	 * 服务线程
	 * 
	 */
	private class ServiceThread extends Thread {
		public void run() {
			pubInterface.startOuterWork();
			// stopSelf follows the exchange, so the service ends once the blocking request and
			// reply handling finish.
			stopSelf();
		}

		public void startService() {
			this.start();
		}
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 启动服务线程
		ServiceThread serviceThread = new ServiceThread();
		serviceThread.startService();
	}

	/**
	 * pubInterface is built here on the main thread, so its Handler gets the main looper and is
	 * ready before onStart spawns a thread.
	 */
	public void onCreate() {
		super.onCreate();
		// 生成服务接口对象
		pubInterface = new PubInterface(this);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

}
