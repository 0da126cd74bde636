/*
 * Checks the server for a newer release and installs it. checkUpdateInfo fetches the release
 * record and compares its version_code with the installed one. Accepting the notice starts a
 * thread that downloads the package, posts progress to the main thread through mHandler, then
 * dismisses the dialog and opens the installer. The dialog and progress bar fields are shared
 * between that thread's runnables and the main thread.
 */
package com.meldatro.andr.lib.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.doctor.andr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本检查: asks the server for the newest release and, when it is newer than the installed
 * version, offers to download and install it.
 */
public class UpdateManager {
	private Context mContext;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * Tied to the main looper, so the download thread changes views only through the runnables it
	 * posts here.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo() {
		NetUtil netUtil = new NetUtil();
		String url = netUtil.spellUrl(mContext, R.string.json_root, R.string.json_app_release,
				new HashMap<String, Object>());
		// Only a resultCode of 1000 with a strictly higher version_code shows the notice; every
		// other reply is silently ignored.
		netUtil.setCallBack(new INetCallBack() {
			@Override
			public void postExec(JsonModel _JsonModel) {
				if (_JsonModel.get_resultCode() == 1000) {
					// The data part is cast to a JSONObject. A missing version_code counts as 0,
					// which never triggers an update.
					JSONObject release = (JSONObject) _JsonModel.get_data();
					if (release.optInt("version_code", 0) > getVersionCode()) {
						showNoticeDialog(release.optString("url", ""));
					}
				}
			}
		});
		netUtil.setCallBack_Error(new INetCallBack_Error() {
			@Override
			public void postExec(String error) {
				LogTM.I("版本检查失败：" + error);
			}
		});
		netUtil.TransferData_Get(mContext, url);
	}

	/**
	 * Returns 0 when the package lookup fails, so any published version_code above 0 counts as
	 * newer.
	 */
	int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	void showNoticeDialog(final String apkUrl) {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("有最新的软件包，请下载！")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(apkUrl);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	void showDownloadDialog(final String apkUrl) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress_dialog, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("软件版本更新").setView(v).create();
		downloadDialog.show();
		// The fixed name update.apk means each download overwrites the previous one.
		final File apkFile = new File(mContext.getExternalFilesDir(null), "update.apk");
		new Thread() {
			@Override
			public void run() {
				boolean done = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// This is -1 when the server sends no length, and the progress then stays at
					// 0.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0;
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						count += n;
						// Percent done in integer math: 2,500,000 of 10,000,000 bytes gives 25.
						final int progress = length > 0 ? count * 100 / length : 0;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgress.setProgress(progress);
							}
						});
					}
					in.close();
					out.close();
					done = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// done is copied into a final local because the anonymous runnable can only read
				// effectively final variables.
				final boolean downloaded = done;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed on both paths, and only a finished download
						// reaches the installer.
						downloadDialog.dismiss();
						if (downloaded) {
							installApk(apkFile);
						} else {
							LogTM.I("下载失败：" + apkUrl);
						}
					}
				});
			}
		}.start();
	}

	void installApk(File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
