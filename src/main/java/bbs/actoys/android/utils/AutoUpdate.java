/*
 * Downloads an update APK to external storage on a background thread, shows its progress in a
 * notification, and opens the system installer only when the file has this app's package name and
 * signatures. showUpdateDialog (after the user confirms) or downloadVersion starts the single
 * DownloadThread, which runs startDownload. That method reaches the UI only by posting messages to
 * mUpdateHandler, whose handleMessage builds, updates, finishes or cancels the notification and
 * shows toasts. setStrURL must be called before the thread starts, because the request is built
 * from strURL. Since a Thread starts only once, each instance downloads at most once.
 */
package bbs.actoys.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import bbs.actoys.android.R;
import bbs.actoys.android.api.net.MySslSocketFactory;
import bbs.actoys.android.dialog.BaseConfirmDialog;
import bbs.actoys.android.dialog.DialogBtnClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AutoUpdate {

	/**
	 * Both are set by setUpNotification on the start message. The progress and completion handlers
	 * dereference them, relying on the start message being sent first from the same thread, so it
	 * is handled first.
	 */
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Context context;
	private static final int HANDLER_MESSAGE_START_DOWNLOADING = 0;
	private static final int HANDLER_MESSAGE_IS_DOWNLOADING = 1;
	private static final int HANDLER_MESSAGE_DOWNLOAD_COMPLETE = 2;
	private static final int HANDLER_MESSAGE_INSTALL_COMPLETE = 3;
	private static final int CURRENT_NETWORK_ERROR = 10000;

	/**
	 * Read once by startDownload when it builds the request, so it must be set before the thread
	 * starts.
	 */
	private String strURL = "";
	/**
	 * Gates progress and completion messages, which are sent only while it is false.
	 */
	private boolean isStopDownload;
	/**
	 * One thread per instance: a second start throws IllegalThreadStateException, which both start
	 * paths catch and print.
	 */
	private DownloadThread thread = new DownloadThread();

	public AutoUpdate(Context context) {
		this.context = context;
	}

	public String getStrURL() {
		return strURL;
	}

	public void setStrURL(String strURL) {
		this.strURL = strURL;
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that built this object, and that
	 * thread must have a Looper. This is how the download thread hands work to the UI.
	 */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_START_DOWNLOADING:
				setUpNotification();
				break;
			case HANDLER_MESSAGE_IS_DOWNLOADING:
				setCurrentProgressInfo(msg.arg1, msg.arg2);
				break;
			case HANDLER_MESSAGE_DOWNLOAD_COMPLETE:
				setUpOkNotification();
				thread.interrupt();
				AppUtils.toastLong(context, R.string.download_complete);
				break;
			case HANDLER_MESSAGE_INSTALL_COMPLETE:
				break;
			// Posted both when the network drops mid-download and from the catch in startDownload.
			case CURRENT_NETWORK_ERROR:
				if (thread != null) {
					thread.interrupt();
				}
				// The ongoing progress notification can't be dismissed, so it goes with the error.
				if (mNotificationManager != null) {
					mNotificationManager.cancel(R.string.app_name);
				}
				AppUtils.toastLong(context, R.string.network_error);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Arguments are kilobytes. With 512 of 2048 Kb the bar shows (512*100)/2048 = 25 of 100. When
	 * the server gave no length, the total arrives as 0 and the bar stays at 0 instead of dividing
	 * by zero.
	 */
	private void setCurrentProgressInfo(int currentProgress, int totalSize) {

		RemoteViews contentView = mNotification.contentView;
		contentView.setTextViewText(R.id.download_file_tempsize,
				currentProgress + "Kb");
		contentView.setTextViewText(R.id.download_file_size,
				totalSize + "Kb");
		contentView.setProgressBar(R.id.download_file_progressBar, 100,
				totalSize > 0 ? (currentProgress * 100) / totalSize : 0, false);

		mNotificationManager.notify(R.string.app_name, mNotification);
	}

	/**
	 * Uses the app_name string id as the notification id. Every later notify and cancel uses the
	 * same id, so they replace or remove this entry.
	 */
	private void setUpNotification() {

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(R.drawable.ic_launcher,
				context.getString(R.string.downloading), System.currentTimeMillis());

		// 设置通知消息的标志：FLAG_ONGOING_EVENT 表明通知属于正在进行的事件
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.layout_download);
		mNotification.contentView = rv;

		// 凭借PendingIntent来包装用于启动新Activity的Intent对象
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 将contentIntent与通知对象关联
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(R.string.app_name, mNotification);
	}

	/**
	 * Runs on the completion message. Only when storage is mounted, the APK exists and
	 * isSignedAsThisApp accepts it does it open the installer and post a finished notification.
	 */
	private void setUpOkNotification() {
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.contentView = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(AppConstants.IMAGE_DOWNLOAD_PATH, "actoys.apk");

			if (file.exists() && isSignedAsThisApp(file)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						R.string.app_name, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.contentIntent = contentIntent;
				// Builds a new notification that keeps the progress icon. It uses the same id, so
				// it takes the progress entry's place; tapping reopens the installer intent and
				// then dismisses it.
				mNotification = new Notification.Builder(context).setSmallIcon(mNotification.icon).setAutoCancel(true)
						.setContentTitle(context.getString(R.string.download_complete))
						.setContentText(context.getString(R.string.file_download_complete)).setContentIntent(contentIntent).build();

				mNotificationManager.notify(R.string.app_name, mNotification);
			}

		}
	}

	/**
	 * Accepts the APK only if the system can parse it, it carries signatures, its package name
	 * equals this app's, and its signature array equals the installed app's element by element in
	 * the same order. Every other case, including the installed package not being found, gives
	 * false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Runs on DownloadThread. Every failure ends up in the outer catch, which shows the network
	 * error.
	 */
	private void startDownload() {

		// 发送普通消息
		Message msg = mUpdateHandler.obtainMessage();
		msg.what = HANDLER_MESSAGE_START_DOWNLOADING;
		msg.arg1 = 0;
		mUpdateHandler.sendMessage(msg);

		// 设置连接超时和 Socket 超时
		HttpParams httpParams = new BasicHttpParams();
		// Sixty-second limits on connecting, on each socket read, and on waiting for a pooled
		// connection.
		HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
		ConnManagerParams.setTimeout(httpParams, 60 * 1000);
		HttpGet httpGet = new HttpGet(strURL);

		try {
			// Plain sockets serve http on port 80, and https on 443 goes through
			// MySslSocketFactory.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
					MySslSocketFactory.getSSLSocketFactory(), 443));
			ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);

			HttpClient httpClient = new DefaultHttpClient(connectionManager,
					httpParams);
			HttpResponse response = httpClient.execute(httpGet);

			HttpEntity entity = response.getEntity();
			// Negative when the server sends no length. Dividing -1 by 1024 then gives a total of
			// 0 for the progress bar.
			long length = entity.getContentLength();
			Log.i("DownLoadNewAppSer", "length is " + length);
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			File file = new File(AppConstants.IMAGE_DOWNLOAD_PATH, "actoys.apk");

			if (is != null) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Creates the download folder on first use and removes a previous APK before
					// writing the new one.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}

					if (file.exists()) {
						file.delete();
					}

					fileOutputStream = new FileOutputStream(file);

					byte[] b = new byte[2048];
					int ch = 0;
					int count = 0;

					long preTime = System.currentTimeMillis();
					long curTime = preTime;

					// Checks the network before each 2048-byte chunk. When the network is gone it
					// closes the streams and the connections, posts an error and returns, leaving
					// a partial file.
					while ((ch = is.read(b)) != -1) {
						if (!AppUtils.isNetworkEnable(context)) {
							fileOutputStream.close();
							is.close();
							connectionManager.shutdown();
							msg = mUpdateHandler.obtainMessage();
							msg.what = CURRENT_NETWORK_ERROR;
							mUpdateHandler.sendMessage(msg);
							return;
						}
						curTime = System.currentTimeMillis();
						fileOutputStream.write(b, 0, ch);
						count += ch;
						if (!isStopDownload) {
							// Sends at most one progress message per second, in kilobytes: after
							// 1,536,000 bytes, arg1 is 1500.
							if (curTime - preTime > 1000) {
								// 发送普通消息
								msg = mUpdateHandler.obtainMessage();
								msg.what = HANDLER_MESSAGE_IS_DOWNLOADING;
								msg.arg1 = count / 1024;
								msg.arg2 = (int) (length / 1024);
								mUpdateHandler.sendMessage(msg);
								preTime = curTime;
							}
							isStopDownload = false;
						}

					}
				}
				// fileOutputStream is still null here when storage was unmounted. That throws, and
				// the outer catch reports it.
				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (!isStopDownload) {
					// 发送普通消息
					msg = mUpdateHandler.obtainMessage();
					msg.what = HANDLER_MESSAGE_DOWNLOAD_COMPLETE;
					mUpdateHandler.sendMessage(msg);
					isStopDownload = false;
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			mUpdateHandler.sendEmptyMessage(CURRENT_NETWORK_ERROR);
		}
	}

	/**
	 * OK starts the download only when external storage is mounted and otherwise shows a toast;
	 * cancel does nothing. A second OK on the same instance hits the one-start rule and is only
	 * logged.
	 */
	public void showUpdateDialog() {
		BaseConfirmDialog downLoadDialog = new BaseConfirmDialog(context);
		downLoadDialog.setTitleText(R.string.version_update);
		downLoadDialog.setContentText(R.string.new_version_check_update);
		downLoadDialog.setOkBtnText(R.string.download);
		downLoadDialog.setListener(new DialogBtnClickListener() {

			@Override
			public void onOKBtnClick() {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						thread.start();
					} catch (IllegalThreadStateException e) {
						e.printStackTrace();
					}
				} else {
					AppUtils.toastLong(context, R.string.sdCard_no_exits);
				}
			}

			@Override
			public void onCancelBtnClick() {
			}

		});
		downLoadDialog.show();
	}

	/**
	 * Same storage check and start as the dialog's OK button, without asking. It shares the
	 * thread, so it and showUpdateDialog together start at most one download per instance.
	 */
	public void downloadVersion() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				thread.start();
			} catch (IllegalThreadStateException e) {
				e.printStackTrace();
			}
		} else {
			AppUtils.toastLong(context, R.string.sdCard_no_exits);
		}
	}

	/**
	 * An inner, non-static class, so run can call startDownload on the enclosing instance.
	 */
	public class DownloadThread extends Thread {
		@Override
		public void run() {
			super.run();
			startDownload();
		}
	}

}
