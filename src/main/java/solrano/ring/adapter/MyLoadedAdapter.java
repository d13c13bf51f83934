/*
 * Lists the ringtone files found directly under WebViewAct.downdloadRoot, skipping names that end
 * in "apk". Each file becomes a PhoneRingInfoVO that wraps a FileSeed holding its name, size and
 * folder. The list is built once in the constructor; afterwards, only the delete action changes
 * it. Tapping a row or its button opens a MyDialog with these actions: set the file as call, SMS
 * or alarm tone through RingTongDB, play, pause or resume it through the MusicPlayerListener
 * singleton, or delete it. Rows register their progress bar and time view in the activity's
 * positionList, progressBarList and timeList, which the activity holds.
 */
package solrano.ring.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.download.bean.FileSeed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import solrano.ring.PhoneRingDownloadMainAct;
import solrano.ring.R;
import solrano.ring.WebViewAct;
import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.util.RingTongDB;
import solrano.ring.view.MyDialog;
import solrano.ring.vo.PhoneRingInfoVO;

public class MyLoadedAdapter extends BaseAdapter {
	/**
	 * Scratch reference used only inside getView and cleared before getView returns.
	 */
	private FileSeed fileSeed = null;
	private PhoneRingDownloadMainAct act = null;
	private LayoutInflater inflater = null;
	private List<PhoneRingInfoVO> list = new ArrayList<PhoneRingInfoVO>();//铃声集合
	
	public MyLoadedAdapter(PhoneRingDownloadMainAct act) {
		this.act = act;
		inflater = LayoutInflater.from(act.mContext);
		// The folder is scanned only here, so files added later appear only in a newly built
		// adapter.
		String path = WebViewAct.downdloadRoot;//获取铃声地址
		if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
			File f = new File(path);//新建文件f
			// listFiles returns null if the path is not a directory or cannot be read, so the null
			// check guards the loop.
			File[] fs = f.listFiles();//如果铃声文件存在，创建文件fs数组用来存放铃声文件。
			if (fs != null && fs.length > 0) {
				for (File ff : fs) {//循环将铃声文件放到子节点
					// Subfolders are skipped; only plain files directly in the folder are listed.
					if(ff.isFile() && !isApk(ff)){

						FileSeed fileSeed = new FileSeed("");
						fileSeed.setFileName(ff.getName());
						fileSeed.setFileSize(ff.length());
						// The save path ends with a separator, e.g. a file in /sdcard/ring gives
						// "/sdcard/ring/".
						fileSeed.setSavePath(ff.getParentFile()
								.getAbsolutePath() + File.separator);
						
						PhoneRingInfoVO pri = new PhoneRingInfoVO();
						pri.setPath(ff.getAbsolutePath());
						pri.setpathMp3(ff.getAbsolutePath());
						pri.setFileSeed(fileSeed);
						list.add(pri);
					}
				}
			}
		}
	}
	
	/*
	 * 判断是否是apk文件
	 */
	private boolean isApk(File f){
		try {
			if(f != null){
				String name = f.getName();
				if(!TextUtils.isEmpty(name)){
					// The match is on the bare suffix, so a name like "myapk" with no dot is also
					// excluded.
					if(name.endsWith("apk")){
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list == null || list.size() <= 0 ? null : list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Child views are looked up once per inflated row and kept in the Holder tag, which
			// recycled rows reuse.
			convertView = inflater.inflate(R.layout.list_view, null);
			holder.listViewTitle = (TextView) convertView.findViewById(R.id.listViewTitle);
			holder.listViewTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.listViewTitle.setSingleLine();
			holder.listViewInfo = (TextView) convertView.findViewById(R.id.listViewInfo);
			holder.buttonInfo = (TextView) convertView.findViewById(R.id.buttonInfo);
			holder.listViewLl = (LinearLayout) convertView.findViewById(R.id.listViewLl);
			holder.button = (Button) convertView.findViewById(R.id.listViewButton);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.downloading);
			holder.listViewTime = (TextView)convertView.findViewById(R.id.listViewTime);
			holder.listViewTime.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		fileSeed = list.get(position).getFileSeed();
		// A row whose seed is in state 2 or 8, or whose second progress is non-zero, registers its
		// progress bar and time view with the activity, once. A recycled row first drops what it
		// registered for its earlier position.
		int tracked = act.trackedAt(holder.progressBar, position);
		if (tracked < 0 && (fileSeed.isState(2) || fileSeed.isState(8) || list.get(position).getSecondProgress() != 0)) {
			act.positionList.add(new Integer(position));
			act.progressBarList.add(holder.progressBar);
			act.timeList.add(holder.listViewTime);
		}
			
		// The field is cleared here; the rest of the method reads the seed through the local f.
		fileSeed = null;	
		
		final FileSeed f = list.get(position).getFileSeed();
		holder.listViewTitle.setText(getNameByUrl(f.getFileName()));
		// Integer division gives whole kilobytes, e.g. 150000 bytes shows as "146kb".
		holder.listViewInfo.setText(""+f.getFileSize() / 1024 + "kb");
		holder.buttonInfo.setText("mp3");
		// A focusable button inside a ListView row would take focus from the row.
		holder.button.setFocusable(false);
		Log.v("ceshi", "position"+position);
		// The listeners are attached again on every getView call, so a recycled row always acts on
		// the position it now shows.
		final int index = position;
		holder.listViewLl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// listViewLl sits directly in the row root that carries the Holder tag.
				View tv = (View) v.getParent();//v的父控件
				Holder viewHolder = (Holder) tv.getTag();
				clickMethod(viewHolder,index);
			}
		});
		
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button sits two levels below the row root that carries the Holder tag; a
				// change to that nesting breaks this cast.
				View tv = (View) v.getParent().getParent();
				Holder viewHolder = (Holder) tv.getTag();
				clickMethod(viewHolder,index);
			}
		});
		return convertView;
	}
	
	private void clickMethod(final Holder holder, final int index){
		if (list == null)
			return;
		
		final String path = list.get(index).getpathMp3();//获取铃声路径
		Log.v("myLog", "path = " + path);
		final MyDialog dialog = new MyDialog(act.dialogShowContext);
		dialog.setCustomTitle("设置铃声").setCustomIcon(R.drawable.bi_mu)
				.setBackResource(R.color.bg);
		// This local list shadows the ringtone field, which is why the code below reaches the
		// ringtones through this.list or MyLoadedAdapter.this.list.
		final ListView list = dialog.getListView();
		list.setDivider(new ColorDrawable(Color.parseColor("#b3b6ba")));
		list.setDividerHeight(1);
		String[] title = { "设置为来电铃声", "设置为短信铃声", "设置为闹铃铃声", "试听铃声","删除铃声","取　　消" };//铃声列表

		// Play state 0 leads to pause, 1 to a fresh play and 2 to resume, so item 3 is relabelled
		// to match the action it will take.
		switch (this.list.get(index).getPlayState()) {//按播放状态设置试听项的文字
		case 0:
			title[3] = "暂停播放";
			break;
		case 1:
			title[3] = "试听铃声";
			break;
		case 2:
			title[3] = "继续播放";
			break;
		}		
	
		list.setAdapter(new ArrayAdapter<String>(act.dialogShowContext,
				R.layout.array_list_view_item, R.id.arrayListViewTextId, title));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dialog.dismiss();
				
				// Positions follow the title array: 0 to 2 set tones, 3 is play control, 4 deletes
				// and 5 cancels.
				switch (position) {
				case 0:
					RingTongDB.setRingtong(act,act.dialogShowContext, path);//设置铃声
					Log.v("path", path);
					break;
				case 1:
					RingTongDB.setNotification(act,act.dialogShowContext,path);
					break;
				case 2:
					RingTongDB.setAlarm(act,act.dialogShowContext,path);
					break;
				case 3:
					Log.v("bofang", ""+MyLoadedAdapter.this.list.get(index).getFileSeed().getSavePath());
					switch(MyLoadedAdapter.this.list.get(index).getPlayState()){
					case 0:
						MusicPlayerListener.getInstance().pause();
						break;
					case 1:
						// Before a fresh play, the row's bar and the VO's progress, time and
						// visibility are reset; the VO is then passed to the player together with
						// the file path.
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.progressBar.setSecondaryProgress(0);
						MyLoadedAdapter.this.list.get(index).setSecondProgress(0);
						MyLoadedAdapter.this.list.get(index).setTime(null);
						MyLoadedAdapter.this.list.get(index).setProgressBarVisible(View.VISIBLE);
						MusicPlayerListener.getInstance().play(act.dialogShowContext,MyLoadedAdapter.this.list.get(index).getFileSeed().getAbsolutePath(),MyLoadedAdapter.this.list.get(index));
						break;
					case 2:
						MusicPlayerListener.getInstance().resume();
						break;
					}
					break;
				case 4:

					MyDialog deleteDialog = new MyDialog(act.dialogShowContext);
					deleteDialog.setCustomTitle("提示").setCustomMsg("确定删除铃声")
					.setCustomIcon(R.drawable.dialog_icon).setBackResource(R.color.bg);
					deleteDialog.setOKButtonText(null, 0, 0.0F)
					.setOnOKClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							 //点击“确定”后,删除路径
							String path = MyLoadedAdapter.this.list.get(index).getPath(); 
							// index was captured when the dialog opened, so it removes whichever
							// entry sits at that position when OK is pressed.
							MyLoadedAdapter.this.list.remove(index);
							notifyDataSetChanged();
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						}
					});
					deleteDialog.setCancelButtonText(null, 0, 0.0F)
					.setOnCancelClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						}
					});
					deleteDialog.show();
					break;
				case 5:
					break;
				}
			}
		});
		
		dialog.show();
	}
	
	private String getNameByUrl(String url) {
		try {
			if (TextUtils.isEmpty(url))
				return "";

			String t = url.substring(url.lastIndexOf("/") + 1);

			// Keeps the text between the last slash and the first dot, e.g. "a/b/song.v2.mp3"
			// gives "song"; a name with no dot makes substring throw, and the method then returns
			// "".
			return t.substring(0, t.indexOf("."));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public final class Holder {
		public ProgressBar progressBar;
		public  TextView listViewTime;
		public  TextView listViewInfo;
		public  Button button;
		public  TextView listViewTitle;
		public  TextView buttonInfo;
		public  LinearLayout listViewLl;
	}
	
}
