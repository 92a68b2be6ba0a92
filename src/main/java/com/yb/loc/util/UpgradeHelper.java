/*
 * Checks the server for a newer build and guides the user through installing it. checkUpdate sends
 * package, version code, channel and os; a reply with r 0 and status 1 opens a dialog whose
 * confirm button calls startUpdate with the returned path, while other statuses only toast desc
 * when not silent. startUpdate and startSilentUpdate either download a path ending in .apk into
 * the app's external files directory and pass it to ApkInstaller, or open any other path in
 * WebActivity. The loading dialog is dismissed in each request's onFinished.
 */
package com.yb.loc.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.RequestCallback;
import com.yb.loc.net.UserManager;
import com.yb.loc.ui.WebActivity;
import com.yb.loc.view.ProgressDialogHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Description: 检测更新工具
 */
public class UpgradeHelper {

	/**
	 * Returns 0 if the package lookup fails; checkUpdate sends this value as v.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pkg.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * Returns an empty string, not null, if the lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pkg.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * Linear scan for an exact package-name match; a null list gives false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				if (pinfo.get(i).packageName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * isSilent skips the checking toast and loader and the desc toast, but an available update
	 * still shows the dialog.
	 */
	public static void checkUpdate(final Context context,boolean isSilent) {
		if(!isSilent) DialogUtils.showToastAndLoading(context,context.getResources().getString(R.string.text_upgrade_checking));
		int versionCode = getVersionCode(context);
		String channel = UserManager.getInstance().getChannel();
		Map<String, String> params = new HashMap<String, String>();
		// Fixed package name, not taken from context.getPackageName().
		params.put("pkg", "com.mapvr.wxjj");
		params.put("v", String.valueOf(versionCode));
		params.put("channel", channel);
		params.put("os", "android");
		ApiClient.getInstance(context).checkUpdate(params, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					if(StringUtil.isNotEmpty(result)){
						JSONObject object = new JSONObject(result);
						// Only r equal to 0 is acted on; a different r is ignored, and unparseable
						// JSON or a missing status ends in the empty catch, all without feedback.
						if(object.has("r")&&object.getInt("r")==0){
							if(1==object.getInt("status")){
								final String path = object.getString("path");
								String desc = object.getString("desc");
								final Dialog dlg = new Dialog(context);
								View view = View
										.inflate(context, R.layout.custom_upgrade_dlg, null);
								TextView message = (TextView) view
										.findViewById(R.id.upgrade_dlg_message);
								TextView positiveBtn = (TextView) view
										.findViewById(R.id.upgrade_dlg_positive);
								TextView negativeBtn = (TextView) view
										.findViewById(R.id.upgrade_dlg_negative);
								// 设置界面的值
								message.setText(desc);
								positiveBtn
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (dlg != null) {
													try {
														dlg.dismiss();
													} catch (Exception e) {
													}
												}
												startUpdate(context,path);
											}
										});
								negativeBtn
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (dlg != null) {
													try {
														dlg.dismiss();
													} catch (Exception e) {
													}
												}
											}
										});
								// Consuming every key, Back included, means only the two buttons
								// close the dialog, since outside touches are also disabled below.
								dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										return true;
									}
								});

								dlg.setContentView(view);
								Window window = dlg.getWindow();
								if (window != null) {
									window.setBackgroundDrawableResource(android.R.color.transparent);
									Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
									WindowManager.LayoutParams lp = window.getAttributes();
									// 80% of the display width, e.g. 864 px on a 1080 px wide
									// screen.
									lp.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕80%
									lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
									window.setAttributes(lp);
									window.setGravity(Gravity.CENTER);
								}
								dlg.setCancelable(true);
								dlg.setCanceledOnTouchOutside(false);
								dlg.show();
							}else{
								if(!isSilent){
									String desc = "";
									if(object.has("desc")){
										desc = object.getString("desc");
									}
									if(StringUtil.isNotEmpty(desc))DialogUtils.showToast(context,desc);
								}
							}

						}
					}
				}catch(Exception e){
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancel(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				ProgressDialogHelper.dismissProgress();
			}
		});

	}

	/**
	 * Logs an "update" analytics event first, even when the path is empty and nothing else
	 * happens. The .apk suffix check ignores case; the download shows a loader and installs on
	 * success, and any other path opens in WebActivity under the upgrade title.
	 */
	public static void startUpdate(final Context context,String path){
		MobclickAgent.onEvent(context, "update");
		if (StringUtil.isNotEmpty(path)) {
			if (path.toLowerCase().endsWith(".apk")) {
				final RequestParams requestParams = new RequestParams(path);
				String downloadPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
				// The file name is the text after the last slash, so a/b/app.apk is saved as
				// app.apk.
				String[] pathPiece = path.split("/");
				String fileName = pathPiece[pathPiece.length - 1];
				downloadPath = downloadPath + fileName;

				File file = new File(downloadPath);
				file.deleteOnExit();

				requestParams.setSaveFilePath(downloadPath);
				// Auto-resume lets the download continue a partial file already at the same path.
				requestParams.setAutoResume(true);
				DialogUtils.showToastAndLoading(context, context.getResources().getString(R.string.text_upgrade_downloading));
				// Errors and cancels are silent; onFinished dismisses the loader in every case.
				x.http().get(requestParams, new Callback.CommonCallback<File>() {

					@Override
					public void onSuccess(File result) {
						DialogUtils.showToast(context, context.getResources().getString(R.string.text_upgrade_download_success));
						ApkInstaller.install(context, result);
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {
						ProgressDialogHelper.dismissProgress();
					}
				});
			} else {
				Intent webIntent = new Intent(context, WebActivity.class);
				webIntent.putExtra("title", context.getResources().getString(R.string.text_upgrade));
				webIntent.putExtra("url", path);
				context.startActivity(webIntent);
			}
		}
	}

	/**
	 * Same download-or-web flow as startUpdate, but with no analytics event and no downloading
	 * loader, and the web page gets an empty title; the success toast still appears before
	 * install.
	 */
	public static void startSilentUpdate(final Context context,String path){
		if (StringUtil.isNotEmpty(path)) {
			if (path.toLowerCase().endsWith(".apk")) {
				final RequestParams requestParams = new RequestParams(path);
				String downloadPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
				String[] pathPiece = path.split("/");
				String fileName = pathPiece[pathPiece.length - 1];
				downloadPath = downloadPath + fileName;

				File file = new File(downloadPath);
				file.deleteOnExit();

				requestParams.setSaveFilePath(downloadPath);
				requestParams.setAutoResume(true);
				x.http().get(requestParams, new Callback.CommonCallback<File>() {

					@Override
					public void onSuccess(File result) {
						DialogUtils.showToast(context, context.getResources().getString(R.string.text_upgrade_download_success));
						ApkInstaller.install(context, result);
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {
						// Dismisses whatever progress dialog is showing, since this path shows
						// none of its own.
						ProgressDialogHelper.dismissProgress();
					}
				});
			} else {
				Intent webIntent = new Intent(context, WebActivity.class);
				webIntent.putExtra("title", "");
				webIntent.putExtra("url", path);
				context.startActivity(webIntent);
			}
		}
	}
}
