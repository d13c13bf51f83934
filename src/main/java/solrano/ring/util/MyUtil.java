/*
 * Static helpers for URL encoding, sharing a download link, toasts, the preview notification and
 * reading the SDK level.
 */
package solrano.ring.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;

import solrano.ring.R;

/**
 * 工具类
 */
public class MyUtil {

	/**
	 * 把网址进行编码，先反编码以免重复编码。
	 */
	public static String encodeUrl(String url) {
		// Decoding first gives the same result for raw and already-encoded input: both "a%20b" and
		// "a b" come out as "a+b". A null URL gives an empty string rather than an exception.
		return url == null ? "" : URLEncoder.encode(decodeUrl(url));
	}

	/**
	 * 把网址先反编码
	 */
	public static String decodeUrl(String url) {
		return url == null ? "" : URLDecoder.decode(url);
	}
	
	/**
	 * 分享
	 * @param context
	 * @param url 下载的位置
	 */
	public static void share(Context context, String url){
		String str = "我刚刚下载了铃声，你也赶紧来下载吧！下载地址："+url;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, str);
		// The new-task flag lets a context that is not an activity start the chooser.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "分享"));
	}

	/**
	 * 显示Toast
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	 
	/**
	 * 显示Toast，显示较长
	 */
	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 在Notification中显示试听状态
	 * 
	 * @param context
	 * @param title
	 *            标题，为空时显示欢迎语
	 * @param loading
	 *            是否显示“正在缓冲”
	 */
	public static void showNotification(Context context, String title,
			boolean loading) {
		// The manager is fetched once and kept in the shared StaticData field, so later calls
		// reuse it.
		if (StaticData.mNotificationManager == null) {
			StaticData.mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Notification n = new Notification(R.drawable.icon_s,
				"试听铃声", System.currentTimeMillis());
		n.contentView = new RemoteViews(context.getPackageName(),
				R.layout.play_notify);
		n.contentView.setImageViewResource(R.id.play_btn, R.drawable.btn2_play);
		n.contentView.setProgressBar(R.id.progress, 100, 0, false);
		n.contentView.setTextViewText(R.id.text_title,
				title == null ? "欢迎使用手机铃声大全试听功能" : title);
		n.contentView.setTextViewText(R.id.text1, loading ? "正在缓冲..."
				: "0:00/0:00");
		// The ongoing flag keeps the notification from being removed by the user clearing
		// notifications.
		n.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 100,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = contentIntent;
		// The fixed id means each call replaces the previous preview notification instead of
		// adding another one.
		StaticData.mNotificationManager.notify(12345, n);
	}

	/**
	 * 获取系统SDK版本，解析失败时返回0
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			// VERSION.SDK is a string; if it does not parse, the catch leaves version at 0.
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}
}
