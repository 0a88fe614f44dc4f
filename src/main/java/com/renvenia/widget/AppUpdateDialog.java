/*
 * Shows an upgrade prompt dialog and, when the user accepts, downloads the new APK and hands it to
 * the system installer. showUpdateDialog builds the prompt, and its accept button leads to one of
 * two downloads. One is downloadApk, which runs in the background and reports progress in a
 * status-bar notification. The other, used for a forced update with needIgnore set, is
 * downloadApkWithDialog, which shows a blocking progress dialog and closes the calling Activity.
 * Both downloads check that the package has the running app's name and signing certificates before
 * the installer is launched. The notification objects, the last posted percentage and the
 * downloadStarted flag are static, so every prompt and download in the process shares them.
 */
package com.renvenia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.PreferenceUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;

import org.apache.http.Header;

/**
 * 版本升级提示相关
 *
 */
public class AppUpdateDialog {

	private static final String TAG = AppUpdateDialog.class.getSimpleName();
	
	/**
	 * FORCE on its own makes any cancel finish the Activity. FORCE together with needIgnore also
	 * swaps the title, the negative button and the download mode. AUTO and MANUAL differ only in
	 * what the listener receives.
	 */
	public static enum Type {
		/**
		 * 自动检查
		 */
		AUTO,
		/**
		 * 手动检查
		 */
		MANUAL,
		/**
		 * 强制立即更新
		 */
		FORCE
	};

	/**
	 * One callback per button (accept, negative, skip), each fired after the dialog is cancelled
	 * and given the Type the dialog was shown with.
	 */
	public static interface OnCheckListener {
		public void onUpdate(Type type);

		public void onDismiss(Type type);

		public void onSkip(Type type);
	}

	/**
	 * Only static helpers, so the class is never instantiated.
	 */
	private AppUpdateDialog() {
	}

	/**
	 * Same as the full overload with no listener, so button presses only run the built-in actions.
	 */
	public static AlertDialog showUpdateDialog(final Context context, final Type type, final boolean needIgnore, final int versionCode, final String versionName, final String description, final String url) {
		return showUpdateDialog(context, type, needIgnore, versionCode, versionName, description, url, null);
	}

	/**
	 * Context must be an Activity whenever type is FORCE, because those paths cast it to Activity
	 * to finish it. Literal backslash-n sequences in description become real line breaks. A null
	 * description throws inside the try, so nothing is shown and null is returned.
	 */
	public static AlertDialog showUpdateDialog(final Context context, final Type type, final boolean needIgnore, final int versionCode, final String versionName, final String description, final String url,
			final OnCheckListener listener) {
                // Stays null if anything throws before create(). Every exception is swallowed, so
                // callers must cope with a null return.
                AlertDialog ret = null;
                try{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    String updateTitleHint;
                    String cancelBtnHint;
                    // A forced update that may not be ignored gets a fixed urgent title and an
                    // "exit app" negative button. Every other combination uses the string
                    // resources.
                    if (type == Type.FORCE && needIgnore) {
                       cancelBtnHint = "退出应用";
                           updateTitleHint = "重要更新，请您先更新后再使用";
                    } else {
                        updateTitleHint = context.getString(R.string.new_update_found);
                        cancelBtnHint = context.getString(R.string.next_time);
                    }

                    // setCancelable(true) lets Back cancel the dialog; for FORCE that runs the
                    // cancel listener registered below.
                    builder.setTitle(updateTitleHint)
                        .setMessage("版本号: V"+versionName+"\n"+description.replace("\\n", "\n"))
                        .setCancelable(true)
                        .setPositiveButton(context.getString(R.string.update_version), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                String prefix;
                                // The switch is on a constant, so case 1 is taken. The file name
                                // becomes xiaotaiyang_v plus versionName plus .apk; for example,
                                // versionName 3.2.0 gives xiaotaiyang_v3.2.0.apk.
                                switch (1) {
                                    case 2:
                                        prefix = "tiantianxiaoyuan_v";
                                        break;
                                    case 1:
                                        prefix = "xiaotaiyang_v";
                                        break;
                                    default:
                                        prefix = "duxue_v";
                                        break;
                                }

                                // A blocking forced update uses the progress dialog and closes the
                                // Activity. All other updates download in the background with a
                                // notification.
                                if (type == Type.FORCE && needIgnore) {
                                    downloadApkWithDialog(context, url, prefix + versionName + ".apk");
                                } else {
                                    downloadApk(context, url, prefix + versionName + ".apk");
                                }
                                // Set before dialog.cancel() so the FORCE cancel listener, which
                                // runs from that cancel, sees a started download and does not
                                // finish the Activity.
                                downloadStarted = true;

                                dialog.cancel();

                                if (listener != null) {
                                    listener.onUpdate(type);
                                }
                            }
                        })
                        .setNegativeButton(cancelBtnHint, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // For FORCE this cancel also triggers the cancel listener below.
                                // With downloadStarted still false, that listener finishes the
                                // Activity too.
                                dialog.cancel();

                                if (type == Type.FORCE && needIgnore) {
                                    ((Activity) context).finish();
                                }

                                if (listener != null) {
                                    listener.onDismiss(type);
                                }
                            }
                        });

                    // The skip button appears only for updates that allow ignoring and are not
                    // FORCE.
                    if (needIgnore && type != Type.FORCE) {
                        builder.setNeutralButton(context.getString(R.string.skip_this_version), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Stored under the ignore_version_code preference. Only the latest
                                // skipped version is kept, since each skip overwrites it.
                                saveIgnoredVersion(context, versionCode);

                                dialog.cancel();

                                if (listener != null) {
                                    listener.onSkip(type);
                                }
                            }
                        });
                    }

                    ret = builder.create();
                    // For a forced update, any cancel (Back or the negative button) closes the
                    // Activity unless the accept button has already started a download.
                    if (type == Type.FORCE) {
                        ret.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                if (!downloadStarted) {
                                    ((Activity) context).finish();
                                    downloadStarted = false;
                                }
                            }
                        });
                    }
                    ret.show();
                } catch (NullPointerException e) {
                } catch (java.lang.IllegalStateException e) {
                } catch (Exception e) {
                }
		return ret;
	}

    private static void saveIgnoredVersion(final Context context, int versionCode) {
        PreferenceUtils.putInt(context, "ignore_version_code", versionCode);
    }

    /**
     * Returns true only if the APK parses, is signed, declares the running app's package name, and
     * has the same set of signing certificates as the installed app. Comparing HashSets makes the
     * check ignore certificate order and duplicates. A missing installed package returns false
     * instead of throwing.
     */
    private static boolean hasSameSignature(final Context ctx, final File apk) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !ctx.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens url with ACTION_VIEW only if java.net.URL accepts it. A malformed url returns silently
     * without starting anything.
     */
    private static void openUrl(final Context context, final String url) {
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            return;
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

	/**
	 * Posts a 0% notification, then saves the file into the public Downloads folder and updates
	 * the notification as the percentage changes. When external storage is not mounted, no request
	 * is made.
	 */
	private static void downloadApk(final Context ctx, final String url, final String fileName) {
                showUpdateNotification(ctx,0);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			LogUtil.error(TAG, "DIRECTORY_DOWNLOADS: " + Environment.DIRECTORY_DOWNLOADS + ", getExternalStoragePublicDirectory: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File f = new File(dir + File.separator + fileName);

			AsyncHttpClient client = FileTransferClient.getClient();
			client.get(ctx, url,
				new FileAsyncHttpResponseHandler(f) {
					@Override
					public void onProgress(final long currentBytes, final long totalBytes) {
						LogUtil.error(TAG, "onProgress: " + currentBytes + "/" + totalBytes);

                                            // The 100-byte guard skips early callbacks and a zero
                                            // total, which would otherwise divide by zero. For
                                            // example, 512000 of 2048000 bytes gives progress 25.
                                            if (currentBytes >= 100 && totalBytes >= 100) {
                                                    int progress = (int) (currentBytes * 100L / totalBytes);
                                                    int currentKB = (int) (currentBytes / 1024);
                                                    int totalKB = (int) (totalBytes / 1024);

                                                    // The notification is re-posted only when the whole
                                                    // percentage changes, so a large file posts once per
                                                    // percent rather than once per callback.
                                                    // downloadProgress is static and carries over to the
                                                    // next download.
                                                    if (downloadProgress != progress) {

                                                            showUpdateNotification(ctx, progress);

                                                            downloadProgress = progress;
                                                    }
                                            }

					}

					@Override
					public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final File file) {
						// Removes the progress notification and reports the failure with a toast.
						notificationManager.cancel(notificationId);
						Toast.makeText(ctx, R.string.download_failure, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(final int statusCode, final Header[] headers, final File file) {
                                                // The notification is removed before verification,
                                                // so it disappears whether or not the package is
                                                // accepted.
                                                notificationManager.cancel(notificationId);
						// A package with different certificates or another package name is deleted
						// and reported as a failed download instead of being installed.
						if (!hasSameSignature(ctx, file)) {
							file.delete();
							Toast.makeText(ctx, R.string.download_failure, Toast.LENGTH_SHORT).show();
							return;
						}
						// The installer is started from the application context, which has no task
						// of its own; that is why FLAG_ACTIVITY_NEW_TASK is set.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						MyApplication.getInstance().startActivity(i);

					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}
			);
		}
	}

        public static void showUpdateNotification(final Context ctx, int progress) {
          // Posts or replaces the single update notification, titled with the app name plus an
          // "updating" suffix and showing progress as a percentage.
          showNotification(ctx, progress, ctx.getResources().getString(R.string.app_name)+"正在更新", notificationId, null);

        }

        /**
         * The manager and builder are created on the first call and then reused. So the small
         * icon, the auto-cancel setting and the content intent all come from that first call, and
         * later intent arguments have no effect. Any progressColumnsID other than -1 adds a 0-100
         * progress bar and a percentage text. With -1 only the title changes, though a bar set
         * earlier stays on the shared builder.
         */
        public static void showNotification(Context ctx, int progress, String contentText, int notificationID, PendingIntent intent, int progressColumnsID){
            if(notificationManager == null){
                notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if(notificationBuilder == null){
                notificationBuilder = new Notification.Builder(ctx);
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setSmallIcon(ThemeUtils.resolveThemeAttribute(ctx,
                        R.attr.launcherIcon).resourceId);
                notificationBuilder.setContentIntent(intent);
            }

            notificationBuilder.setContentTitle(contentText);


            if(progressColumnsID != -1) {
                notificationBuilder.setProgress(100, progress, false);
                notificationBuilder.setContentText(progress + "%");
            }
            notificationManager.notify(notificationID, notificationBuilder.getNotification());
        }

        public static void showNotification(Context ctx, int progress, String contentText, int notificationID, PendingIntent intent){
            // Passes 1, so this overload always shows the progress bar.
            showNotification(ctx, progress, contentText, notificationID, intent, 1);
        }
	/**
	 * Shows a non-cancelable dialog with byte progress in KB, and finishes the calling Activity on
	 * success, on Cancel, or on any dialog cancel. On failure the dialog stays open with an error
	 * text until the user presses Cancel. Context must be an Activity.
	 */
	private static void downloadApkWithDialog(final Context context, final String url, final String fileName) {
		try {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                LogUtil.error(TAG, "DIRECTORY_DOWNLOADS: " + Environment.DIRECTORY_DOWNLOADS + ", getExternalStoragePublicDirectory: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                if (!dir.exists()) {
                                        dir.mkdirs();
                                }

                                final File f = new File(dir + File.separator + fileName);
                                final Dialog progressDialog = new Dialog(context, R.style.dialog);

                                LayoutInflater mInflaterr = LayoutInflater.from(context);
                                View view = mInflaterr.inflate(R.layout.dlg_download_progress, null);

                                progressDialog.setContentView(view);
                                progressDialog.show();

                                // Blocks Back and outside touches, so the dialog closes only
                                // through the Cancel button or a successful download.
                                progressDialog.setCancelable(false);

                                WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
                                Window dialogWindow = progressDialog.getWindow();
                                // Pads the window's decor view by 20 dp and sizes the window to
                                // full width and wrapped height. The attributes are copied first
                                // so the window's other settings are kept.
                                int space = BaseInfoUtil.dipToPx(MyApplication.getInstance(), 20.0F);
                                dialogWindow.getDecorView().setPadding(space, space, space, space);
                                mParams.copyFrom(dialogWindow.getAttributes());
                                mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                                mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialogWindow.setAttributes(mParams);

                                final TextView title = (TextView) view.findViewById(R.id.tv_title);
                                title.setText("正在下载升级包");
                                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
                                final TextView content = (TextView) view.findViewById(R.id.tv_content);
                                content.setText("连接服务器");
                                TextView buttonLeft = (TextView) view.findViewById(R.id.tv_left);
                                buttonLeft.setText("取消");
                                buttonLeft.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                                // Cancelling runs the OnCancelListener below, which
                                                // finishes the Activity. Requests tied to this
                                                // context are then cancelled, with interruption
                                                // allowed.
                                                progressDialog.cancel();
                                                AsyncHttpClient client = FileTransferClient.getClient();
                                                client.cancelRequests(context, true);
                                                ((Activity) context).finish();
                                        }
                                });

                                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                                ((Activity) context).finish();
                                        }
                                });

                                AsyncHttpClient client = FileTransferClient.getClient();
                                client.get(context, url,
                                        new FileAsyncHttpResponseHandler(f) {
                                                @Override
                                                public void onProgress(final long currentBytes, final long totalBytes) {
                                                        LogUtil.error(TAG, "onProgress: " + currentBytes + "/" + totalBytes);

                                                            if (currentBytes >= 100 && totalBytes >= 100) {
                                                                    // Same guard as the background download. For
                                                                    // example, 1536000 of 3072000 bytes puts the bar at
                                                                    // 50 and shows 1500KB/3000KB.
                                                                    int progress = (int) (currentBytes * 100L / totalBytes);
                                                                    int currentKB = (int) (currentBytes / 1024);
                                                                    int totalKB = (int) (totalBytes / 1024);

                                                                    progressBar.setProgress(progress);

                                                                    content.setText(currentKB + "KB/" + totalKB + "KB");
                                                            }

                                                }

                                                @Override
                                                public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final File file) {
                                                        // Only the texts change and nothing retries, so the
                                                        // user leaves through Cancel.
                                                        title.setText("下载升级包失败");
                                                        content.setText("请您检查网络连接或稍候重试");
                                                }

                                                @Override
                                                public void onSuccess(final int statusCode, final Header[] headers, final File file) {
                                                        // A mismatched package is deleted and shown with the
                                                        // same message as a network failure.
                                                        if (!hasSameSignature(context, file)) {
                                                                file.delete();
                                                                title.setText("下载升级包失败");
                                                                content.setText("请您检查网络连接或稍候重试");
                                                                return;
                                                        }
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                                        MyApplication.getInstance().startActivity(i);
                                                        // The dialog is cancelled only after the installer
                                                        // has been started; this cancel also runs the
                                                        // OnCancelListener, which finishes the Activity.
                                                        progressDialog.cancel();
                                                        ((Activity) context).finish();
                                                }

                                                @Override
                                                public void onCancel() {
                                                        super.onCancel();
                                                }
                                        }
                                );
                        } else {
                                // Without mounted external storage no download is attempted, and
                                // the user is told to get the new version from the website.
                                LogUtil.error(TAG, "downloadApk: !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)");
                                Toast.makeText(MyApplication.getInstance(), "无法写入下载文件，请前往网站下载新版", Toast.LENGTH_SHORT).show();
                        }
        } catch (Exception e) {
                // Any exception while setting up the dialog or the request is logged and reported
                // with a toast.
                LogUtil.error(TAG, "downloadApk: ", e);
                        Toast.makeText(MyApplication.getInstance(), "下载升级包失败，请前往网站下载新版", Toast.LENGTH_SHORT).show();
        }
	}

    /**
     * Created lazily by showNotification and shared by every notification this class posts.
     */
    private static NotificationManager notificationManager;
    private static Notification.Builder notificationBuilder;
    /**
     * A single fixed id, so each post replaces the same notification and cancel() removes it.
     */
    private static int notificationId = 858563;
	/**
	 * Last percentage posted by downloadApk; it is not reset between downloads.
	 */
	private static int downloadProgress = 0;
	/**
	 * Set once the accept button starts a download, and read by the FORCE cancel listener.
	 */
	private static boolean downloadStarted = false;
}
