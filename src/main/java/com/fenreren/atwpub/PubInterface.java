/*
 * Runs the client side of an app-update and recommendation exchange. startInnerWork starts a
 * worker thread that writes a log row to the client database and compares this app's version code
 * with the cached server entry. If the cached entry is newer, it posts to a Handler that shows the
 * update dialog, and the dialog's positive button starts a PubNotification download.
 * startOuterWork runs on the caller's thread: it serializes the client entity to JSON, encodes it
 * with Translater, sends it to the "atwapi" web method and dispatches on the reply. A reply can
 * store an "important" app id through Recommend, and a later "none" reply turns that stored id
 * into a notification.
 */
package com.fenreren.atwpub;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenreren.atwpub.activity.AtwApp;
import com.fenreren.atwpub.model.client.ClientDao;
import com.fenreren.atwpub.model.client.ClientEntity;
import com.fenreren.atwpub.model.client.Feedback;
import com.fenreren.atwpub.model.client.Request;
import com.fenreren.atwpub.model.server.App;
import com.fenreren.atwpub.model.server.Recommend;
import com.fenreren.atwpub.model.server.ServerDao;
import com.fenreren.atwpub.model.server.ServerEntity;
import com.fenreren.atwpub.net.WebService;
import com.fenreren.atwpub.transfer.Serializable;
import com.fenreren.rootuninstall.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PubInterface implements Runnable {

	/**
	 * 标签，用于日志输出
	 */
	private static final String TAG = "PubInterface";

	/**
	 * 显示更新窗口
	 */
	private static final int SHOW_UPDATE_DIALOG = 2;

	/**
	 * 重要提示通知栏ID
	 */
	public static final int ATW_IMPORTANT_NOTIFICATION = 5;

	private Context context;

	/**
	 * Handler() binds to the looper of the thread running the constructor, so PubInterface must be
	 * built on a looper thread, such as the main thread in PubService.onCreate. That lets the
	 * worker thread's message show the dialog on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 弹出对话框，提示升级
			case SHOW_UPDATE_DIALOG:
				// Any failure while building or showing the dialog is swallowed, so the message
				// just has no visible effect.
				try {
					final App updateApp = (App) msg.obj;
					new AlertDialog.Builder(context)
							.setIcon(R.drawable.ic_launcher)
							.setTitle(updateApp.getName())
							.setMessage(
									String.format(
											context.getResources().getString(
													R.string.atwupdate_notice),
											updateApp.getVersionname()))
							.setPositiveButton(R.string.atwupdate_now,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// A new task is needed per click because an AsyncTask
											// instance can execute only once; PubNotification's
											// static flag turns a second concurrent click into a
											// "wait" toast.
											PubNotification downloadTask = new PubNotification();
											downloadTask
													.execute(context, updateApp);
										}
									})
							.setNegativeButton(R.string.atwupdate_nexttime,
									null).show();
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * 标准构造函数
	 * 
	 * @param context
	 */
	public PubInterface(Context context) {
		this.context = context;
	}

	/**
	 * 启动内部工作线程
	 */
	public void startInnerWork() {
		Log.i(TAG, "startInnerWork");
		new Thread(this).start();
	}

	/**
	 * 开始工作
	 */
	public void run() {
		// 获得数据库操作对象
		ClientDao clientDao = new ClientDao(this.context);
		clientDao.setResolution(PubUtils.getResolution(this.context));
		// 添加日志
		clientDao.addLog();
		clientDao.close();

		// The version check runs on this worker thread too, so the database reads stay off the
		// handler's thread.
		checkUpdateWork();
	}

	/**
	 * 检测更新
	 */
	private void checkUpdateWork() {
		// 获得当前应用的版本号
		int version = PubUtils.getApkVersion(this.context, this.context
				.getPackageName());
		// 获得数据库操作对象
		ServerDao serverDao = new ServerDao(this.context);
		App app = serverDao.fetchApp(PubUtils.getAppId(this.context));
		// 一定要关闭数据库
		serverDao.close();

		// No cached entry for this app id means no dialog, and only a strictly larger version code
		// triggers one.
		if (app != null && version < app.getVersion()) {
			Message msg = new Message();
			msg.what = PubInterface.SHOW_UPDATE_DIALOG;
			msg.obj = app;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 启动外部工作线程
	 */
	public void startOuterWork() {
		Log.i(TAG, "startOuterWork");
		// 获得数据库操作对象
		ClientDao clientDao = new ClientDao(this.context);
		// 如果日志为空，则添加新日志
		List<com.fenreren.atwpub.model.client.Log> logs = clientDao.fetchLogs();
		// A log row is added only when fetchLogs returns null; an empty list does not trigger it.
		if (logs == null)
			clientDao.addLog();

		// 获得客户端实体
		ClientEntity clientEntity = clientDao.fetchClientEntity();
		// 关闭数据库
		clientDao.close();

		// 向服务器发送信息
		String serializable = Serializable.digestSerializable(clientEntity
				.toString());
		// The digest of clientEntity.toString() is computed first and then stored in the request,
		// which is what travels inside the JSON.
		Request request = clientEntity.getRequest();
		request.setSerializable(serializable);
		clientEntity.setRequest(request);

		Gson gson = new Gson();
		String utfEntity = gson.toJson(clientEntity,
				new TypeToken<ClientEntity>() {
				}.getType());
		// The encoded form is an 80-character key followed by the substituted JSON.
		String entity = Translater.encode(utfEntity);

		// 获得反馈结果
		String methodName = "atwapi";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("entity", entity);
		// doRequest is called synchronously here, so startOuterWork must run off the main thread,
		// as PubService's thread does.
		String outerResult = WebService.doRequest(methodName, params);
		doOuterResult(outerResult);
	}

	/**
	 * 处理远程服务器操作结果
	 * 
	 * @param outerResult
	 */
	private void doOuterResult(String outerResult) {
		// null, "err" and "10001" all return without touching the database, so logs and feedback
		// stay for the next exchange.
		if (outerResult == null)
			return;
		if (outerResult.equals("err"))
			return;
		else if (outerResult.equals("10001"))
			return;
		else if (outerResult.equals("none")) {
			// On "none", local feedback and logs are cleared before the stored important id is
			// checked.
			cleanLocalDb();

			// The important id was stored by an earlier doOuterResultWork, and 0 means none is
			// pending.
			if (Recommend.getImportant(this.context) != 0) {
				// 获得数据库操作对象
				ServerDao serverDao = new ServerDao(this.context);
				App app = serverDao.fetchApp(Recommend
						.getImportant(this.context));
				// 一定要关闭数据库
				serverDao.close();

				// A notification is posted only when the app is cached and its package is not
				// installed.
				if (app != null
						&& !PubUtils.isApkInstalled(this.context,
								app.getPackagename())) {
					// 获得NotificationManager
					NotificationManager notificationManager = (NotificationManager) this.context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// 收到时间为当前时间
					long when = System.currentTimeMillis();
					// 新建一个通知，指定图标、概要、时间
					Notification notification = new Notification(
							android.R.drawable.stat_notify_sync_noanim,
							app.getIntro(), when);
					// FLAG_ONGOING_EVENT keeps the notification from being cleared by the user,
					// and the null sound keeps it silent.
					notification.flags = Notification.FLAG_ONGOING_EVENT;
					notification.sound = null;
					// 设置内容
					Intent softIntroIntent = new Intent(this.context,
							AtwApp.class);
					// The App goes in as an extra, so it must be Serializable or Parcelable; "cls"
					// carries the caller context's class name.
					softIntroIntent.putExtra("app", app);
					softIntroIntent.putExtra("cls", this.context.getClass()
							.getName());
					softIntroIntent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, replacing
					// its extras with this app.
					PendingIntent softIntroPendingIntent = PendingIntent
							.getActivity(this.context, 0, softIntroIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(this.context, app
							.getName(), app.getIntro(),
							softIntroPendingIntent);
					// 通知
					try {
						notificationManager.notify(
								ATW_IMPORTANT_NOTIFICATION, notification);
					} catch (Exception e) {
					}
				}
				// The id is reset even when no notification was shown, so each important id is
				// handled at most once.
				Recommend.setImportant(this.context, 0);
			}
		} else {
			doOuterResultWork(outerResult);
		}
	}

	/**
	 * 处理远程服务器操作结果
	 * 
	 * @param result
	 */
	private void doOuterResultWork(String result) {
		// "10002" only records a feedback row with contact SYSTEM and content such as "10002 "
		// plus the current date-time.
		if (result.equals("10002")) {
			// 获得数据库操作对象
			ClientDao clientDao = new ClientDao(this.context);
			Feedback feedback = new Feedback();
			feedback.setContact("SYSTEM");
			feedback.setContent(result + " " + PubUtils.getDateTime());
			clientDao.addFeedback(feedback);
			// 关闭数据库
			clientDao.close();
		} else {
			// Local logs and feedback are cleared before parsing, so they are gone even if the
			// JSON then fails to parse.
			result = Translater.decode(result);
			cleanLocalDb();

			// 生成json对象
			ServerEntity serverEntity;
			Gson gson = new Gson();
			try {
				serverEntity = gson.fromJson(result,
						new TypeToken<ServerEntity>() {
						}.getType());
			} catch (Exception e) {
				// On a parse failure the cached server tables keep their previous contents.
				return;
			}
			// 更新服务器上最新应用列表
			// 获得数据库操作对象
			ServerDao serverDao = new ServerDao(this.context);
			// Apps and screenshots are emptied and then refilled, so the cached list is replaced
			// wholesale, not merged.
			serverDao.emptyApps();
			serverDao.emptyScreenshots();
			List<App> apps = serverEntity.getApps();
			serverDao.addApps(apps);
			serverDao.updateMessage(serverEntity.getResponse().getMessage());
			// 一定要关闭数据库
			serverDao.close();

			// 更新最新应用版本号
			ClientDao dao = new ClientDao(this.context);
			// Only appsversion is set on this fresh Request before it is handed to updateRequest.
			Request request = new Request();
			request.setAppsversion(serverEntity.getResponse().getAppsversion());
			dao.updateRequest(request);
			dao.close();

			int recommend = serverEntity.getResponse().getRecommend();
			int important = serverEntity.getResponse().getImportant();

			// A zero id leaves the previously stored recommend or important id unchanged.
			if (recommend != 0)
				Recommend.setRecommendAppid(this.context, recommend);
			if (important != 0)
				Recommend.setImportant(this.context, important);
		}
	}

	/**
	 * 清除客户端本地数据库
	 */
	private void cleanLocalDb() {
		// 获得数据库操作对象
		ClientDao clientDao = new ClientDao(this.context);
		// 清除客户端数据库
		clientDao.emptyFeedback();
		clientDao.emptyLog();
		clientDao.close();
	}

	/**
	 * A character substitution keyed by a per-message shuffled alphabet, where encode and decode
	 * apply the same mapping.
	 */
	private static class Translater {
		
		/**
		 * 编码安全数据
		 * 
		 * @param unencoded 未编码数据
		 * @return 已转换数据
		 */
		static final String encode(String unencoded) {
			if (unencoded != null) {
				ArrayList<Character> chars = new ArrayList<Character>();
				// The alphabet is 80 characters, which matches the fixed 80-character key prefix
				// decode splits off. Shuffling on every call gives each message its own key.
				for (char c : "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ[]{}:()!@#$%&<>?/\"".toCharArray()) {
					chars.add(c);
				}
				Collections.shuffle(chars);
				StringBuilder s1 = new StringBuilder();
				
				for (Character c : chars) {
					s1.append(c);
				}
				
				String s = s1.toString();
				
				// 结果以80位密钥开头，后接编码数据
				for (char c : unencoded.toCharArray()) {
					// The character at key index i becomes the one at index 79 - i, so the mapping
					// undoes itself. For example, index 3 maps to 76 and 76 maps back to 3.
					int index = s.indexOf(c);
					if (index != -1)
						c = s.charAt(s.length() - 1 - index);
					// Characters not in the key, such as spaces, commas or non-ASCII text, are
					// copied unchanged.
					s1.append(c);
				}
				
				return s1.toString();
			}
			// A null input yields an empty string rather than a key.
			return "";
		}
		
		/**
		 * 解码安全数据
		 * 
		 * @param encoded 已编码数据
		 * @return 解码后数据
		 */
		static final String decode(String encoded) {
			if (encoded != null) {
				// The input must hold at least 80 characters, since the first 80 are taken as the
				// key; shorter input makes substring throw.
				String s = encoded.substring(0, 80);
				encoded = encoded.substring(80);
				
				StringBuilder result = new StringBuilder();
				for (char c : encoded.toCharArray()) {
					int index = s.indexOf(c);
					if (index != -1)
						c = s.charAt(s.length() - 1 - index);
					result.append(c);
				}
				
				return result.toString();
			}
			return "";
		}
	}
}
