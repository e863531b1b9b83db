/*
 * Checks for a newer build of this app and offers to download it, and opens the recommendation
 * screen. checkUpdate first validates the app id and shows the optional wait dialog. It then asks
 * the update service for version data on a background thread and reports the outcome to a Handler
 * as a message code (1, 0, -1 or -2). The Handler dismisses the dialog and shows either an upgrade
 * prompt or a toast. Passing a null wait dialog makes the check quiet: only an available update,
 * or a failure while reading its data, produces any visible output.
 */
package com.syvinex.softsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talvodex.down.Downloader;
import com.syvinex.softsdk.common.AppUtils;
import com.syvinex.softsdk.widget.Recommend;

import org.json.JSONObject;

public class Softsdk {

    /**
     * 检测更新.
     */
    public static void checkUpdate(final Context context ,  final ProgressDialog waitDialog) {
        // Without an app id no request is made; the configuration-error toast appears only when a
        // wait dialog was passed.
        String appid = Util.getAppid(context);
        if (appid == null || appid.equals("")) {
            if (waitDialog != null) {
                Toast.makeText(context, "应用配置信息错误.", Toast.LENGTH_SHORT).show();
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
            return;
        }

        if (waitDialog != null && !waitDialog.isShowing()) {
            waitDialog.show();
        }

        // Created without an explicit Looper, so it binds to the calling thread's Looper.
        // checkUpdate must therefore run on a thread that has one, normally the main thread, where
        // the dialogs and toasts are shown.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissing here, before the switch, closes the wait dialog for every result
                // code, including ones that show nothing else.
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }

                switch (msg.what) {
                    // 有更新,弹出升级提示对话框
                    case 1:

                        try {
                            JSONObject jsonObj = (JSONObject) msg.obj;
                            final String packageUrl = jsonObj.getString("package_url");
                            PackageInfo packageInfo = AppUtils.getPackageInfo(context, context.getPackageName());
                            // Upgrade only when the installed code is lower, e.g. installed 5 and
                            // server 6 shows the prompt, while 6 and 6 falls to the up-to-date
                            // toast. A missing "version_code" or "package_url" throws a
                            // JSONException, which lands in the catch below and shows the network
                            // toast.
                            if (packageInfo != null && packageInfo.versionCode < jsonObj.getInt("version_code")) {
                                Dialog alertDialog = new AlertDialog.Builder(context)
                                        .setTitle("升级提示")
                                        .setMessage("系统检测到有新版本，是否升级到新版本？")
                                        .setPositiveButton("升级", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Downloads from the package_url captured when the
                                                // prompt was built, passing "apk" and the app name
                                                // to the Downloader.
                                                new Downloader(context).download(packageUrl, "apk", Util.AppName(context));
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .setIcon(AppUtils.getPackIcon(context, context.getPackageName())). // 设置提示框的图标
                                        create();
                                alertDialog.show();
                            } else {

                                // 提示当前是最新版本
                                if (waitDialog != null) {
                                    Toast.makeText(context, "当前版本是最新版本，无需升级", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "网络异常，请稍后再试。", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case -1:
                        Toast.makeText(context, "网络异常，请稍后再试。", Toast.LENGTH_SHORT).show();
                        break;
                    // 服务器没有这个应用的升级
                    case 0:
                        Toast.makeText(context, "当前版本是最新版本，无需升级", Toast.LENGTH_SHORT).show();
                        break;
                    case -2:
                        Toast.makeText(context, "应用配置信息错误.", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            public void run() {
            	// The update id, not the app id checked earlier, is what the request sends. When
            	// it is missing, the -2 message is sent only when a wait dialog exists.
            	String updateId = Util.getUpdateId(context);
            	if (updateId == null || "".equals(updateId)) {
            		if (waitDialog != null) {
            			handler.sendEmptyMessage(-2);
            		}
            		return;
            	}
                Bundle params = new Bundle();
                params.putString("id", updateId);
                try {
                	// Any failure in the request or the JSON parsing, including a missing "state"
                	// or "data", goes to the catch and becomes code -1.
                	String result = Util.openUrl("https://api.softsdk.example:8688//apkUpdate/getUpadateApk.html", "get", params);
                	JSONObject jsonObj = new JSONObject(result);
                    int state = jsonObj.getInt("state");
                    // Only state 1 carries data. It is handed over as the message object, so the
                    // Handler does the version comparison on the main thread.
                    if (state == 1)
                    {
                    	JSONObject data = jsonObj.getJSONObject("data");
                    	Message msg = new Message();
                        msg.what = 1;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    } else if (waitDialog != null) {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    if (waitDialog != null) {
                        handler.sendEmptyMessage(-1);
                    }
                }
            }
        }).start();
    }


    /**
     * 跳转到推荐页面.
     */
    public static void toRecommendView(Context context) {
        Intent intent = new Intent(context, Recommend.class);
        context.startActivity(intent);
    }
}
