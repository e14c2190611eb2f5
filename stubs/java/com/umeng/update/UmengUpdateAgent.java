// Stand-in for the Umeng update SDK: asks the app's back end for the latest version, compares its
// versionCode with the installed one and reports status 0 (newer, with the response), 1 (none
// newer) or 3 (server unreachable / failed) on the main thread.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UmengUpdateAgent {
	private static final String URL = "http://203.0.113.10/longfor/service/getLatestVersion.action";
	private static UmengUpdateListener updateListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		check(context);
	}

	public static void forceUpdate(Context context) {
		check(context);
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本" + response.version)
				.setMessage(response.updatelog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.path));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private static void check(final Context context) {
		new Thread() {
			@Override
			public void run() {
				UpdateResponse response = null;
				int status;
				try {
					response = fetch(context);
					status = response.hasUpdate ? 0 : 1;
				} catch (Exception e) {
					e.printStackTrace();
					status = 3;
				}
				final int updateStatus = status;
				final UpdateResponse updateInfo = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (updateListener != null) {
							updateListener.onUpdateReturned(updateStatus, updateInfo);
						} else if (updateStatus == 0) {
							showUpdateDialog(context, updateInfo);
						}
					}
				});
			}
		}.start();
	}

	/** Throws when the server can't be reached or answers with a failure. */
	private static UpdateResponse fetch(Context context) throws Exception {
		Log.d("url", URL);
		HttpURLConnection conn = (HttpURLConnection) new URL(URL).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			String body = bytes.toString("UTF-8");
			Log.d("response:", body);
			JSONObject json = new JSONObject(body);
			if (!"0".equals(json.getString("code"))) {
				throw new Exception(json.optString("message"));
			}
			int installed = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
			UpdateResponse response = new UpdateResponse();
			response.version = json.getString("versionName");
			response.updatelog = json.optString("updateLog");
			response.path = json.optString("downloadUrl");
			response.hasUpdate = json.getInt("versionCode") > installed;
			return response;
		} finally {
			conn.disconnect();
		}
	}
}
