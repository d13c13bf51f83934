/*
 * Wraps MediaStore and RingtoneManager for local audio: it lists on-device tracks longer than one
 * second, marks a given file as the ringtone, notification or alarm sound, and starts a media scan
 * with a blocking dialog. setRingtong, setNotification and setAlarm follow the same path: look up
 * the file's media row by path, update its flags or insert a new row, then pass the resulting item
 * URI to RingtoneManager as the new default. The three differ only in which IS_* flag is true and
 * which RingtoneManager type they set. Scanning needs an instance from getInstance, because
 * ScanSdReceiver is an inner class; the receiver removes itself and runs the caller's Callback
 * when the scan ends.
 */
package solrano.ring.util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 此类对应为搜索系统本地音乐的搜索类
 * */
public class RingTongDB {

    /**
     * Created lazily by getInstance; only scanSdCard needs an instance, since the other methods
     * are static.
     */
    private static RingTongDB ringTongDB = null;

    /**
     * Holds the cursor from the most recent getAllMusic call; each call replaces it, so it always
     * refers to the latest result.
     */
    private static Cursor    mCursor;
    private static Uri       MUSIC_URL        = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Projection order fixes the cursor's column indexes: 0 is _ID, 1 is DATA (file path), 2 is
     * DISPLAY_NAME.
     */
    private static String[]  mCursorCols      =
                                              new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                                                      MediaStore.Audio.Media.DISPLAY_NAME };

    /*****************************************************************
     * public
     *****************************************************************/
    public static RingTongDB getInstance() {
        if (ringTongDB == null) {
            ringTongDB = new RingTongDB();
        }
        return ringTongDB;
    }

    /**
     * 搜索本地所有时长超过1000的音乐
     * 
     * @param context
     *            : activity
     * @return Cursor
     * @throws Exception
     */
    public static Cursor getAllMusic(Context context) throws Exception {
        // MediaStore durations are in milliseconds, so "> 1000" keeps tracks longer than one
        // second; for example, a 900 ms click sound is excluded.
        String selection = MediaStore.Audio.Media.DURATION + " > ? ";
        String durationArgument = "1000";
        // COLLATE LOCALIZED sorts display names by the device locale's rules rather than by raw
        // code points.
        String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        String[] selectionArgs = new String[] { durationArgument };

        mCursor = context.getContentResolver().query(MUSIC_URL, mCursorCols, selection, selectionArgs, sortOrder);
        // The cursor comes back already on its first row, so a caller that calls moveToNext before
        // reading anything starts at the second row.
        mCursor.moveToFirst();

        return mCursor;
    }

    public static void setRingtong(Context context, Context dialogShowContext, String path) {
        // 更新相关设置
        ContentValues cv = new ContentValues();
        // getContentUriForPath chooses the internal or external audio table depending on where the
        // path lives, and the same URI is used for both the query and the write.
        Uri newUri = MediaStore.Audio.Media.getContentUriForPath(path);
        try {
            Cursor c = context.getContentResolver().query(newUri, null, MediaStore.MediaColumns.DATA + "=?",
                    new String[] { path }, null);
            // A row is found when the file is already indexed; only its role flags are then
            // changed, and its path and name stay as they are.
            if (c.moveToFirst() && c.getCount() > 0) // 存在
            {// 在media资源中
                // Column 0 of the full-row query is read as the row id; Long.valueOf throws on a
                // non-numeric value, which ends in the failure toast.
                String id = c.getString(0);
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                context.getContentResolver().update(newUri, cv,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[] { path });
                // Appending the id turns the table URI into the single-item URI that
                // RingtoneManager stores as the default.
                newUri = ContentUris.withAppendedId(newUri, Long.valueOf(id));
            } else { // 不存在,就插入
                cv.put(MediaStore.MediaColumns.DATA, path);
                // For "/sdcard/ring/song.mp3", DISPLAY_NAME becomes "song.mp3" and TITLE becomes
                // "song". A file name with no '.' makes the TITLE substring throw, and control
                // goes to the catch.
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
                cv.put(MediaStore.MediaColumns.TITLE, path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, true); 
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                // insert returns the new row's URI, or null, in which case the default is left
                // unchanged.
                newUri = context.getContentResolver().insert(newUri, cv);
            }
            c.close();
            if (newUri != null)
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            // The success toast appears whenever no exception was thrown, even if newUri was null
            // and no default was set. The toast uses dialogShowContext, while the resolver and
            // settings use context.
            MyUtil.showToast(dialogShowContext, "设置成功");
        } catch (Exception e) {
            MyUtil.showToast(dialogShowContext, "设置失败");
        }
    }

    /**
     * 设置通知音
     * @param context
     * @param path
     */
    public static void setNotification(Context context,Context dialogShowContext, String path) {
        // 更新相关设置
        ContentValues cv = new ContentValues();
        Uri newUri = MediaStore.Audio.Media.getContentUriForPath(path);
        try {
            Cursor c = context.getContentResolver().query(newUri, null, MediaStore.MediaColumns.DATA + "=?",
                    new String[] { path }, null);
            // Same lookup as setRingtong; only IS_NOTIFICATION is set to true here.
            if (c.moveToFirst() && c.getCount() > 0) // 存在
            {// 在media资源中
                String id = c.getString(0);
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                context.getContentResolver().update(newUri, cv,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[] { path });
                newUri = ContentUris.withAppendedId(newUri, Long.valueOf(id));
            } else { // 不存在,就插入
                cv.put(MediaStore.MediaColumns.DATA, path);
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
                cv.put(MediaStore.MediaColumns.TITLE, path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                newUri = context.getContentResolver().insert(newUri, cv);
            }
            c.close();
            if (newUri != null)
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
            MyUtil.showToast(dialogShowContext, "设置成功");
        } catch (Exception e) {
            MyUtil.showToast(dialogShowContext, "设置失败");
        }
    }
    
    /**
     * 设置闹钟铃声
     * @param context
     * @param path
     */
    public static void setAlarm(Context context, Context dialogShowContext, String path) {
        // 更新相关设置
        ContentValues cv = new ContentValues();
        Uri newUri = MediaStore.Audio.Media.getContentUriForPath(path);
        try {
            Cursor c = context.getContentResolver().query(newUri, null, MediaStore.MediaColumns.DATA + "=?",
                    new String[] { path }, null);
            // Same lookup as setRingtong; only IS_ALARM is set to true here.
            if (c.moveToFirst() && c.getCount() > 0) // 存在
            {// 在media资源中
                String id = c.getString(0);
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                context.getContentResolver().update(newUri, cv,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[] { path });
                newUri = ContentUris.withAppendedId(newUri, Long.valueOf(id));
            } else { // 不存在,就插入
                cv.put(MediaStore.MediaColumns.DATA, path);
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
                cv.put(MediaStore.MediaColumns.TITLE, path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                newUri = context.getContentResolver().insert(newUri, cv);
            }
            c.close();
            if (newUri != null)
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
            MyUtil.showToast(dialogShowContext, "设置成功");
        } catch (Exception e) {
            MyUtil.showToast(dialogShowContext, "设置失败");
        }
    }

    
    /**
     * 扫描SD卡的回调接口
     */
    public interface Callback {
        /**
         * Called once, after the scan has finished, the progress dialog has been dismissed and the
         * receiver has been unregistered.
         */
        void callback();
    };

    /**
     * Registers the receiver before sending the mount broadcast so the scanner's STARTED event is
     * not missed. The receiver unregisters itself when the scan has finished.
     */
    public void scanSdCard(Context context,  Callback callback) throws Exception {
        // 注册接收扫描SD卡广播
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addDataScheme("file");

        ScanSdReceiver scanSdReceiver = new ScanSdReceiver(context, callback);
        context.registerReceiver(scanSdReceiver, intentFilter);

        // 发出扫描SD卡广播
        Intent sdIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                + Environment.getExternalStorageDirectory().getAbsolutePath()));
        // Announcing the external storage root as mounted makes the media scanner rescan that
        // volume, which produces the STARTED and FINISHED broadcasts received below.
        context.sendBroadcast(sdIntent);

    }

    /**
     * 扫描SD卡广播接收器
     */
    public class ScanSdReceiver extends BroadcastReceiver {
        private AlertDialog.Builder builder      = null;
        /**
         * Kept between broadcasts so that the FINISHED branch can dismiss the dialog created in
         * the STARTED branch.
         */
        private AlertDialog ad                   = null;
        private Context dialogShowContext        = null;
        private Callback callback                = null;

        /**
         * The given context shows the dialog and unregisters this receiver, so it needs to be the
         * Activity context that registered it.
         */
        public ScanSdReceiver(Context context, Callback callback) {
            this.dialogShowContext = context;
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("myLog", "action = " + action);
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                // The dialog is built on dialogShowContext, not on the broadcast's context,
                // because showing a dialog needs a window-owning context.
                builder = new AlertDialog.Builder(dialogShowContext);
                builder.setMessage("正在检索本地数据...");
                ad = builder.create();
                try {
                    ad.show();
                    // setCancelable(false) keeps the user from dismissing the dialog, so it stays
                    // up until the scan finishes.
                    ad.setCancelable(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("myLog", "onReceive ad.show()..");
                }

            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                // ad is null if FINISHED arrives without a prior STARTED on this receiver; in that
                // case only the unregister and callback steps run.
                if (ad != null) {
                    ad.dismiss();
                }
                // Unregistering through dialogShowContext matches the context used in scanSdCard's
                // registerReceiver call.
                dialogShowContext.unregisterReceiver(this);
                callback.callback();
            }
        }

    };

}
