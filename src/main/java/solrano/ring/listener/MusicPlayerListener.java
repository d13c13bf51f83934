/*
 * Plays a ring preview through one shared MediaPlayer and mirrors its state into the current
 * PhoneRingInfoVO and a status-bar notification. play records the context, path and VO, then posts
 * a delayed MUSIC_START message. The handler resets and prepares the player asynchronously, and
 * onPrepared starts playback and a one-second polling runnable. The runnable redraws the
 * notification until playback ends on its own; the isStop flag, set by pause and stop and cleared
 * by resume, tells a deliberate pause apart from a natural end. A tap on the notification
 * broadcasts to PlayStateReceiver, which toggles play and pause, and destory tears everything down
 * and clears the singleton.
 */
package solrano.ring.listener;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.app.common.config.BasePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import solrano.ring.R;
import solrano.ring.util.MyUtil;
import solrano.ring.util.StaticData;
import solrano.ring.vo.PhoneRingInfoVO;

public class MusicPlayerListener {
	
	/**
	 * Lazily created by getInstance and set back to null by destory, so the next getInstance
	 * builds a fresh player.
	 */
	private static MusicPlayerListener playerListener = null;

	private MediaPlayer mediaPlayer = null;// 创建mediaPlayer对象
	private Context context = null;
	/**
	 * These codes are written into the VO through setPlayState; MUSIC_START (0) is also the
	 * handler message code matched by case 0.
	 */
	private int MUSIC_START = 0;
	private int MUSIC_STOP = 1;
	private int MUSIC_PAUSE = 2;
	private String path = null;
	private String tmpPath = null;// 临时文件（格式）路径
	private PhoneRingInfoVO priVo = null;
	/**
	 * Also written into the notification intent as "playState", so a tap resumes when this is true
	 * and pauses otherwise.
	 */
	private boolean isStop = false;// 通知前台是否暂停或停止
	/**
	 * Lets the runnable post the paused notification once instead of every second while stopped.
	 */
	private boolean isShowNotification = false;// 停止后通知是否显示

	private MusicPlayerListener() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// 注册一个监听器
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// After a natural end isStop is still false, so the runnable's next tick sees a
			// stopped player and removes the notification.
			public void onCompletion(MediaPlayer mp) {
				if (priVo != null) {
					priVo.setPlayState(MUSIC_STOP);
				}
			}
		});
	}

	public static MusicPlayerListener getInstance() {
		if (playerListener == null) {
			playerListener = new MusicPlayerListener();
		}
		return playerListener;
	}

	private void errorMethod() {
		MyUtil.showNotification(context, null, false);
		priVo.setSecondProgress(0);
		priVo.setTime(null);
		if (path.contains("http://") || path.contains("https://")) {
			MyUtil.showToastLong(context, "抱歉，您的手机暂不支持在线播放该类型铃声，请下载完成后再尝试播放");
		} else {
			// 使用系统播放，实现方法如下：
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 启动新的activity
			intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
			context.startActivity(intent);
		}
	}
	
	/**
	 * Steps run in this order: reset the old VO so its row stops showing progress, show
	 * "buffering" on the new one, stop any current sound, then start one second later through the
	 * handler.
	 */
	public void play(Context context, String path, PhoneRingInfoVO priVo) {
		this.context = context;
		this.path = path;
		if (this.priVo != null) {
			this.priVo.setPlayState(MUSIC_STOP);
			this.priVo.setSecondProgress(0);
			this.priVo.setTime(null);
		}
		this.priVo = priVo;
		this.priVo.setSecondProgress(0);
		this.priVo.setTime("正在缓冲...");
		if (mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.stop();
				// Setting isStop keeps a still-running poll from treating this stop as the end of
				// playback.
				isStop = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessageDelayed(MUSIC_START, 1000);// 1秒后开始播放
	}
	
	/**
	 * Exceptions from calling start in an invalid player state are only printed.
	 */
	public void resume() {
		try {
			mediaPlayer.start();
			isStop = false;// 取消停止通知
			isShowNotification = false;
			if (priVo != null) {
				priVo.setPlayState(MUSIC_START);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void pause() {
		if (mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.pause();
				isStop = true;// 开始停止通知
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (priVo != null) {
				priVo.setPlayState(MUSIC_PAUSE);
			}
		}
	}

	public void stop() {
		Log.v("myLog", "播放停止");
		if (mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.stop();
				isStop = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (priVo != null) {
				priVo.setPlayState(MUSIC_STOP);
			}
		}
	}

	/**
	 * Created with no Looper argument, so it delivers messages on the thread that built the
	 * singleton.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					if (!mediaPlayer.isPlaying()) {
						if (path != null) {
							Log.v("myLog", "path = " + path );
							try {
								// reset returns the player to its idle state, which setDataSource
								// requires even after an earlier track.
								mediaPlayer.reset();
								mediaPlayer.setDataSource(path);
								mediaPlayer.prepareAsync();
								if (priVo != null) {
									MyUtil.showNotification(context, priVo.getListViewTitle(), true);
								}
								// 设置准备事件的监听
								mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									public void onPrepared(MediaPlayer mp) {
										mp.start();
										if (priVo != null) {
											priVo.setPlayState(MUSIC_START);
										}
										showNotification(true);
										handler.postDelayed(runnable, 1000);// 每隔1秒钟通知一次
										isStop = false;
										isShowNotification = false;
									}
								});
								// 设置错误监听
								mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
									public boolean onError(MediaPlayer mp, int what, int extra) {
										// Only MEDIA_ERROR_UNKNOWN triggers the fallback;
										// returning false also makes MediaPlayer call the
										// completion listener.
										if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
											errorMethod();
										}
										return false;
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								errorMethod();
							}
						}
					}
					break;
			}
		}
	};

	private Runnable runnable = new Runnable() {
		public void run() {
			// Three cases: stopped without isStop means playback ended, so all progress and the
			// notification are cleared and polling stops; paused or stopped by request posts the
			// paused notification once; playing refreshes progress. The last two reschedule
			// themselves.
			if (!mediaPlayer.isPlaying() && !isStop) {
				priVo.setSecondProgress(0);
				priVo.setTime(null);
				handler.removeCallbacks(runnable);// 停止通知
				// Uses the same id 12345 that showNotification posts under.
				StaticData.mNotificationManager.cancel(12345);
				Log.v("myLog", "mNotificationManager.cancel(12345)");
				MyUtil.showNotification(context, null, false);
			} else {
				if (isStop) {
					if (!isShowNotification) {
						showNotification(false);
						isShowNotification = true;
					}
				} else {
					showNotification(true);
				}
				handler.postDelayed(runnable, 1000);// 每隔1秒钟通知一次
			}
		}
	};

	/**
	 * Formats milliseconds as m:ss, e.g. 65000 gives 65 s, which becomes "1:05", and 600000 gives
	 * "10:00".
	 */
	private String getMusicTime(int time) {
		String musicTime = null;
		int musicTime_second = time / 1000;
		int musicTime_mimute = musicTime_second / 60;
		if (musicTime_second % 60 < 10) {
			musicTime = musicTime_mimute + ":" + "0" + musicTime_second % 60;
		} else {
			musicTime = musicTime_mimute + ":" + musicTime_second % 60 + "";
		}
		return musicTime;
	}
	
	private void download(String url) throws Exception {
		// 获取文件后缀类型
		String type = url.substring(url.lastIndexOf('.'), url.length());
		Log.v("myLog", "download .. type = " + type );
		URL m_url = new URL(url);
		URLConnection conn = m_url.openConnection();
		InputStream in = conn.getInputStream();
		if (in == null) {
			throw new RuntimeException("stream is null");
		}
		// The same cache file is reused and overwritten by every download.
		File file = new File(BasePath.getCachePath() + "/music_cache.mp3");
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(file);
		// 每次读取128字节
		byte buf[] = new byte[128];
		do {
			int numread = in.read(buf);
			if (numread <= 0) {
				break;
			}
			fos.write(buf, 0, numread);
		} while (true);
		in.close();
		fos.close();
		// Pointing path at the local copy and sending MUSIC_START makes the handler play the
		// downloaded file; tmpPath is deleted later in destory.
		tmpPath = file.getAbsolutePath();
		path = tmpPath;
		Log.v("myLog", "download over .. tmpPath = " + tmpPath );
		handler.sendEmptyMessage(MUSIC_START);
	}
	
	private void showNotification(boolean isPlay) {
		String musicTime = null;
		String musicTime2 = null;
		int currentPosition = mediaPlayer.getCurrentPosition();
		int musicTotal = mediaPlayer.getDuration();
		// Substituting 1 avoids division by zero before the player knows the duration.
		if (musicTotal == 0) {
			musicTotal = 1;
		}
		musicTime = getMusicTime(currentPosition);
		musicTime2 = getMusicTime(musicTotal);
		if (isPlay) {
			// Percent played, e.g. 30000 of 120000 ms gives 25; when paused the VO keeps its last
			// values.
			priVo.setSecondProgress(currentPosition * 100 / musicTotal);
			priVo.setTime(musicTime + "/" + musicTime2);
		}
		int imageResource = isPlay ? R.drawable.btn2_stop : R.drawable.btn2_play;
		// Ongoing while playing so it cannot be swiped away; auto-cancel once paused.
		int notificationFlag = isPlay ? Notification.FLAG_ONGOING_EVENT : Notification.FLAG_AUTO_CANCEL;
		Notification notification = new Notification(R.drawable.icon_s, "试听铃声", System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.play_notify);
		notification.contentView.setImageViewResource(R.id.play_btn, imageResource);
		notification.contentView.setProgressBar(R.id.progress, 100, currentPosition * 100 / musicTotal, false);
		notification.contentView.setTextViewText(R.id.text_title, "发现更多更好的铃声");
		notification.contentView.setTextViewText(R.id.text1, musicTime + "/" + musicTime2);
		notification.flags |= notificationFlag;
		Intent intent = new Intent("com.solrano.myBroadcase");
		intent.putExtra("playState", isStop);
		// FLAG_UPDATE_CURRENT replaces the extra in the existing PendingIntent, so a tap always
		// carries the latest isStop.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		StaticData.mNotificationManager.notify(12345, notification);
	}
	
	/**
	 * Callbacks are removed before runnable is set to null so the pending tick can still be
	 * matched, and the player is released before the singleton is cleared.
	 */
	public void destory() {
		stop();
		handler.removeCallbacks(runnable);// 停止通知
		handler.removeMessages(MUSIC_START);// 未开始的播放也取消
		if (runnable != null) {
			runnable = null;
		}
		if (StaticData.mNotificationManager != null) {
			StaticData.mNotificationManager.cancelAll();
		}
		if (tmpPath != null) {
			deleteFile(tmpPath);
		}
		mediaPlayer.release();
		mediaPlayer = null;
		playerListener = null;
	}

	private void deleteFile(String strPath) {
		// 删除已下载的临时文件
		File file = new File(strPath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	public PhoneRingInfoVO getPriVo() {
		return priVo;
	}

	/**
	 * 点击试听通知时收到的广播：已暂停的继续播放，正在播放的暂停
	 */
	public static class PlayStateReceiver extends BroadcastReceiver {
		/**
		 * A true playState, meaning playback was stopped or paused, resumes it; otherwise it
		 * pauses.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("playState", false)) {
				getInstance().resume();
			} else {
				getInstance().pause();
			}
		}
	}

}
