/*
 * Handles taps on rows of the ringtone list in the main activity by opening a MyDialog menu of
 * actions for the tapped row. The menu is picked from the row's FileSeed state, tested in order:
 * 16 or 32, then 2, then 8, then anything else, so a seed matching several states gets the first
 * matching menu. The play-action label is set from the row's play state, and each menu's own
 * handler dispatches on the tapped index to download, playback, delete, share or ringtone-setting
 * actions. These act on the row objects in act.data, the activity's positionList, progressBarList
 * and timeList, and the DownloadManager, MyDownloadManager and MusicPlayerListener singletons.
 */
package solrano.ring.listener;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.app.common.utils.UPreference;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;

import solrano.ring.PhoneRingDownloadMainAct;
import solrano.ring.R;
import solrano.ring.adapter.MyAdapter;
import solrano.ring.util.MyDownloadManager;
import solrano.ring.util.MyUtil;
import solrano.ring.util.RingTongDB;
import solrano.ring.view.MyDialog;

/**
 * One instance serves every tap on the list, so the title arrays and the fileSeed field carry over
 * from one click to the next.
 */
public class MyOnItemClickListener implements AdapterView.OnItemClickListener
{
	private PhoneRingDownloadMainAct act = null;
	private String[] title1 = { "继续下载", "试听铃声", "删除任务", "分享铃声", "取　　消" }; //title1,2,3在使用时可能会改变其中某项的内容，所以不能定义为常量
	private String[] title2 = { "暂停下载", "试听铃声", "删除任务", "分享铃声", "取　　消" };
	/**
	 * Menu for state 8, which has the most actions; index 3 is the play entry rewritten per click,
	 * and index 7 has no case in its handler, so it only closes the dialog.
	 */
	private String[] title3 = { "设置为来电铃声", "设置为短信铃声", "设置为闹铃铃声", "试听铃声", "删除铃声", "分享铃声", "查看铃声路径", "取　　消" };
	/**
	 * Menu for the fallback branch; index 0 is the play entry rewritten per click, and index 3
	 * only closes the dialog.
	 */
	private String[] title4 = { "试听铃声", "下载铃声", "分享铃声", "取　　消" };
	/**
	 * Holds the seed of the most recent click; the menu handlers read this field when an item is
	 * chosen rather than a copy taken at click time.
	 */
	private FileSeed fileSeed = null;

	public MyOnItemClickListener(PhoneRingDownloadMainAct act)
	{
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, final View view, int position, long arg3)
	{
		// The adapter position counts header views, but act.data does not; with one header,
		// tapping position 3 gives row 2.
		int listViewPosition = position;
		if(arg0 instanceof ListView)
		{
			ListView listView = (ListView) arg0;
			int headerViewsCount = listView.getHeaderViewsCount();
			listViewPosition = position - headerViewsCount;
		}
		// Final copies so the anonymous menu handlers below can capture the row index and row
		// view.
		final int row = listViewPosition;
		final View listLine = view;
		fileSeed = act.data.get(row).getFileSeed();

		// A new dialog is built on each click; the title and icon set here are replaced in the
		// state 8 branch.
		final MyDialog dialog = new MyDialog(act.dialogShowContext);
		dialog.setCustomTitle("铃声").setCustomIcon(R.drawable.bi_set).setBackResource(R.color.bg);
		ListView list = dialog.getListView();
		list.setDivider(new ColorDrawable(Color.parseColor("#b3b6ba")));
		list.setDividerHeight(1);

		// States 16 and 32 share the first menu, whose first item restarts the download.
		boolean stop = fileSeed.isState(16);
		boolean start = fileSeed.isState(32);
		if(stop||start)
		{
			Log.v("myLog", "playState = " + act.data.get(row).getPlayState());
			// Play state 0 offers pause, 1 offers start, 2 offers resume, matching the playback
			// switch in the handler; any other value leaves whatever label the reused array held
			// from an earlier click.
			switch(act.data.get(row).getPlayState())
			{
				case 0:
					title1[1] = "暂停播放";
					break;
				case 1:
					title1[1] = "试听铃声";
					break;
				case 2:
					title1[1] = "继续播放";
					break;
			}
			// Menu positions in the handler below are indexes into title1, so reordering the array
			// changes which action each item runs. Item 4 has no case and only closes the dialog.
			list.setAdapter(new ArrayAdapter<String>(act.dialogShowContext, R.layout.array_list_view_item, R.id.arrayListViewTextId, title1));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					// The menu is dismissed before any action runs, so a toast or early return
					// below leaves no menu open.
					dialog.dismiss();
					switch(position)
					{
						case 0:
							act.data.get(row).setButtonResource(R.drawable.btn_stop);
							// Restarts the transfer for the row's seed and swaps the row button to
							// the stop image; playback is resumed only when the player's current
							// item has this row's infoId and the row's play state is 2.
							DownloadManager.getInstance().downLoad(act.dialogShowContext, fileSeed, false);
							//继续下载时，如果该铃声的播放处于暂停状态，则恢复播放
							if(MusicPlayerListener.getInstance().getPriVo()!=null&&
									MusicPlayerListener.getInstance().getPriVo().getInfoId()==act.data.get(row).getInfoId()&&
									act.data.get(row).getPlayState()==2)
							{
								MusicPlayerListener.getInstance().resume();
							}
							break;
						case 1:
							switch(act.data.get(row).getPlayState())
							{
								case 0:
									MusicPlayerListener.getInstance().pause();
									break;
								case 1:
									// Starting playback from the beginning: the holder on the
									// tapped row view is reset, then the row index, its progress
									// bar and its time view are appended to the three activity
									// lists in the same order, so matching indexes in those lists
									// refer to the same row.
									MyAdapter.Holder holder = (MyAdapter.Holder) listLine.getTag();
									holder.progressBar.setVisibility(View.VISIBLE);
									holder.progressBar.setSecondaryProgress(0);
									holder.listViewTime.setVisibility(View.INVISIBLE);
									act.data.get(row).setSecondProgress(0);
									act.data.get(row).setTime(null);
									act.data.get(row).setProgressBarVisible(View.VISIBLE);
									act.positionList.add(new Integer(row));//记录position
									act.progressBarList.add(holder.progressBar);//记录ProgressBar
									act.timeList.add(holder.listViewTime);//记录listViewTime
									// Plays from the local absolute path of the seed.
									MusicPlayerListener.getInstance().play(act.dialogShowContext, fileSeed.getAbsolutePath(), act.data.get(row));
									break;
								case 2:
									MusicPlayerListener.getInstance().resume();
									break;
							}
							break;
						case 2:
							// Deleting a task removes the file, drops the row's downloadMap entry
							// (keyed by infoId as a string, the same key used when a download is
							// queued), and gives the row a fresh FileSeed from its download URL
							// named as the row title plus the old file's suffix, with progress
							// cleared before the view is rebuilt.
							DownloadManager.getInstance().deleteFile(fileSeed, true);
							MyDownloadManager.getInstance().downloadMap.remove(new StringBuilder().append(act.data.get(row).getInfoId()).toString());
							act.data.get(row).setButtonResource(R.drawable.btn_download);
							FileSeed fs = new FileSeed(act.data.get(row).getDownloadUrl());
							fs.setFileName(new StringBuilder().append(act.data.get(row).getListViewTitle()).append(FileSeed.getSuffix(fileSeed.getFileName())).toString());
							act.data.get(row).setFileSeed(fs);
							act.data.get(row).setProgress(0);
							act.data.get(row).setProgressBarVisible(View.INVISIBLE);
							act.initView();
							//如果这首铃声的任务正在播放的话，需要停掉播放
							if(MusicPlayerListener.getInstance().getPriVo()!=null&&
									MusicPlayerListener.getInstance().getPriVo().getInfoId()==act.data.get(row).getInfoId())
							{
								MusicPlayerListener.getInstance().stop();
							}
							break;
						case 3:
							// Sharing passes the row's download URL, not the local file.
							MyUtil.share(act.dialogShowContext, act.data.get(row).getDownloadUrl());
							break;
					}
				}
			});
		}
		else if(fileSeed.isState(2))
		{
			Log.v("myLog", "playState = " + act.data.get(row).getPlayState());
			switch(act.data.get(row).getPlayState())
			{
				case 0:
					title2[1] = "暂停播放";
					break;
				case 1:
					title2[1] = "试听铃声";
					break;
				case 2:
					title2[1] = "继续播放";
					break;
			}
			list.setAdapter(new ArrayAdapter<String>(act.dialogShowContext, R.layout.array_list_view_item, R.id.arrayListViewTextId, title2));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					dialog.dismiss();
					switch(position)
					{
						case 0:
							// A seed that already reached state 8 only gets a toast; otherwise the
							// row button switches to the download image and the seed is set to 16,
							// the state tested first on the next click.
							if(fileSeed.isState(8))
							{
								MyUtil.showToast(act.dialogShowContext, "该铃声已经下载完成");
							}
							else
							{
								act.data.get(row).setButtonResource(R.drawable.btn_download);
								fileSeed.setState(16);
								//暂停下载时，如果该铃声正在播放，则一并暂停播放
								if(MusicPlayerListener.getInstance().getPriVo()!=null&&
										MusicPlayerListener.getInstance().getPriVo().getInfoId()==act.data.get(row).getInfoId()&&
										act.data.get(row).getPlayState()==0)
								{
									MusicPlayerListener.getInstance().pause();
								}
							}
							break;
						case 1:
							switch(act.data.get(row).getPlayState())
							{
								case 0:
									MusicPlayerListener.getInstance().pause();
									break;
								case 1:
									MyAdapter.Holder holder = (MyAdapter.Holder) listLine.getTag();
									holder.progressBar.setVisibility(View.VISIBLE);
									holder.progressBar.setSecondaryProgress(0);
									holder.listViewTime.setVisibility(View.INVISIBLE);
									act.data.get(row).setSecondProgress(0);
									act.data.get(row).setTime(null);
									act.data.get(row).setProgressBarVisible(View.VISIBLE);
									act.positionList.add(new Integer(row));//记录position
									act.progressBarList.add(holder.progressBar);//记录ProgressBar
									act.timeList.add(holder.listViewTime);//记录listViewTime
									// Plays the local file once the seed is in state 8, and
									// otherwise plays from the seed's URL.
									if(fileSeed.isState(8))
									{
										MusicPlayerListener.getInstance().play(act.dialogShowContext, fileSeed.getAbsolutePath(), act.data.get(row));
									}
									else
									{
										MusicPlayerListener.getInstance().play(act.dialogShowContext, fileSeed.getURL(), act.data.get(row));
									}
									break;
								case 2:
									MusicPlayerListener.getInstance().resume();
									break;
							}
							break;
						case 2:
							DownloadManager.getInstance().deleteFile(fileSeed, true);
							MyDownloadManager.getInstance().downloadMap.remove(new StringBuilder().append(act.data.get(row).getInfoId()).toString());
							act.data.get(row).setButtonResource(R.drawable.btn_download);
							FileSeed fs = new FileSeed(act.data.get(row).getDownloadUrl());
							fs.setFileName(new StringBuilder().append(act.data.get(row).getListViewTitle()).append(FileSeed.getSuffix(fileSeed.getFileName())).toString());
							act.data.get(row).setFileSeed(fs);
							act.data.get(row).setProgress(0);
							act.data.get(row).setProgressBarVisible(View.INVISIBLE);
							act.initView();
							//如果这首铃声的任务正在播放的话，需要停掉播放
							if(MusicPlayerListener.getInstance().getPriVo()!=null&&
									MusicPlayerListener.getInstance().getPriVo().getInfoId()==act.data.get(row).getInfoId())
							{
								MusicPlayerListener.getInstance().stop();
							}
							break;
						case 3:
							MyUtil.share(act.dialogShowContext, act.data.get(row).getDownloadUrl());
							break;
					}
				}
			});
		}
		else if(fileSeed.isState(8))
		{
			Log.v("myLog", "playState = " + act.data.get(row).getPlayState());
			// Collapses doubled slashes in the path handed to the ringtone setters;
			// "/sdcard//a.mp3" becomes "/sdcard/a.mp3", while "///" becomes "//" because each
			// non-overlapping pair is replaced once.
			final String path = fileSeed.getAbsolutePath().replace("//", "/");
			Log.v("myLog", "path = " + path);
			// Retitles the dialog created above, since this branch sets ringtones rather than
			// managing a download.
			dialog.setCustomTitle("设置铃声").setCustomIcon(R.drawable.bi_mu).setBackResource(R.color.bg);
			switch(act.data.get(row).getPlayState())
			{
				case 0:
					title3[3] = "暂停播放";
					break;
				case 1:
					title3[3] = "试听铃声";
					break;
				case 2:
					title3[3] = "继续播放";
					break;
			}
			list.setAdapter(new ArrayAdapter<String>(act.dialogShowContext, R.layout.array_list_view_item, R.id.arrayListViewTextId, title3));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					dialog.dismiss();
					switch(position)
					{
						case 0:
							// Items 0 to 2 pass the same cleaned path to RingTongDB for the call,
							// message and alarm ringtone settings respectively.
							RingTongDB.setRingtong(act, act.dialogShowContext, path);
							break;
						case 1:
							RingTongDB.setNotification(act, act.dialogShowContext, path);
							break;
						case 2:
							RingTongDB.setAlarm(act, act.dialogShowContext, path);
							break;
						case 3:
							switch(act.data.get(row).getPlayState())
							{
								case 0:
									MusicPlayerListener.getInstance().pause();
									break;
								case 1:
									MyAdapter.Holder holder = (MyAdapter.Holder) listLine.getTag();
									holder.progressBar.setVisibility(View.VISIBLE);
									holder.progressBar.setSecondaryProgress(0);
									holder.listViewTime.setVisibility(View.INVISIBLE);
									act.data.get(row).setSecondProgress(0);
									act.data.get(row).setTime(null);
									act.data.get(row).setProgressBarVisible(View.VISIBLE);
									act.positionList.add(new Integer(row));//记录position
									act.progressBarList.add(holder.progressBar);//记录ProgressBar
									act.timeList.add(holder.listViewTime);//记录listViewTime
									MusicPlayerListener.getInstance().play(act.dialogShowContext, fileSeed.getAbsolutePath(), act.data.get(row));
									break;
								case 2:
									MusicPlayerListener.getInstance().resume();
									break;
							}
							break;
						case 4:
							// Deletion waits for a second confirmation dialog; only its OK button
							// runs the delete steps, and Cancel does nothing beyond closing it.
							final MyDialog deleteDialog = new MyDialog(act.dialogShowContext);
							deleteDialog.setCustomTitle("提示").setCustomMsg("确定删除铃声\"" + act.data.get(row).getListViewTitle() + "\"?").setCustomIcon(R.drawable.dialog_icon).setBackResource(R.color.bg);
							//设置确定按钮的相关的内容信息
							deleteDialog.setOKButtonText(null, 0, 0.0f).setOnOKClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									// The same delete-and-reset sequence as the download menus, so
									// the row returns to a fresh FileSeed with zero progress.
									DownloadManager.getInstance().deleteFile(fileSeed, true);
									MyDownloadManager.getInstance().downloadMap.remove(new StringBuilder().append(act.data.get(row).getInfoId()).toString());
									act.data.get(row).setButtonResource(R.drawable.btn_download);
									FileSeed fs = new FileSeed(act.data.get(row).getDownloadUrl());
									fs.setFileName(new StringBuilder().append(act.data.get(row).getListViewTitle()).append(FileSeed.getSuffix(fileSeed.getFileName())).toString());
									act.data.get(row).setFileSeed(fs);
									act.data.get(row).setProgress(0);
									act.data.get(row).setProgressBarVisible(View.INVISIBLE);
									act.initView();
									//如果这首铃声正在被删除的时候正在播放的话，需要停掉
									if(MusicPlayerListener.getInstance().getPriVo()!=null&&
											MusicPlayerListener.getInstance().getPriVo().getInfoId()==act.data.get(row).getInfoId())
									{
										MusicPlayerListener.getInstance().stop();
									}
								}
							});
							//设置取消按钮的相关的内容信息
							deleteDialog.setCancelButtonText(null, 0, 0.0f).setOnCancelClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
								}
							});
							deleteDialog.show();
							break;
						case 5:
							MyUtil.share(act.dialogShowContext, act.data.get(row).getDownloadUrl());
							break;
						case 6:
							MyDialog infoDialog = new MyDialog(act.dialogShowContext);
							// The displayed path is a fixed directory prefix plus the current
							// seed's file name, not the path computed above.
							infoDialog.setCustomTitle("铃声路径").setCustomMsg("路径：/sdcard/MobileRing/download/" + act.data.get(row).getFileSeed().getFileName()).setCustomIcon(R.drawable.dialog_icon).setBackResource(R.color.bg);
							//设置确定按钮的相关的内容信息
							infoDialog.setOKButtonText(null, 0, 0.0f).setOnOKClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
								}
							});
							infoDialog.show();
							break;
					}
				}
			});
		}
		else
		{
			// Read once per click and captured by the handler; it picks both the play label and
			// whether listening also downloads, defaulting to false.
			final boolean listenType = UPreference.getBoolean(act, "listen_type", false);
			switch(act.data.get(row).getPlayState())
			{
				case 0:
					title4[0] = "暂停播放";
					break;
				case 1:
					if(listenType)
					{
						title4[0] = "边下边播";
					}
					else
					{
						title4[0] = "试听铃声";
					}
					break;
				case 2:
					title4[0] = "继续播放";
					break;
			}
			list.setAdapter(new ArrayAdapter<String>(act.dialogShowContext, R.layout.array_list_view_item, R.id.arrayListViewTextId, title4));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id)
				{
					dialog.dismiss();
					switch(position)
					{
						case 0:
							switch(act.data.get(row).getPlayState())
							{
								case 0:
									MusicPlayerListener.getInstance().pause();
									break;
								case 1:
									MyAdapter.Holder holder = (MyAdapter.Holder) listLine.getTag();
									holder.progressBar.setVisibility(View.VISIBLE);
									holder.progressBar.setSecondaryProgress(0);
									holder.listViewTime.setVisibility(View.INVISIBLE);
									act.data.get(row).setSecondProgress(0);
									act.data.get(row).setTime(null);
									act.data.get(row).setProgressBarVisible(View.VISIBLE);
									act.positionList.add(new Integer(row));//记录position
									act.progressBarList.add(holder.progressBar);//记录ProgressBar
									act.timeList.add(holder.listViewTime);//记录listViewTime
									// The prompt is shown only when listen_window is true,
									// defaulting to false; its OK button starts listening and, if
									// the box was ticked, stores false so later taps skip the
									// prompt, while Cancel starts nothing.
									boolean show = UPreference.getBoolean(act, "listen_window", false);
									//判断是否需要弹窗
									if(show)
									{
										String msg;
										if(listenType)
										{
											msg = "边下边播功能会在试听的同时，将该铃声下载至本地；更改选择，请查看更多设置。\n"+"确定要边下边播?";
										}
										else
										{
											msg = "试听铃声功能会产生数据流量，建议您边下载边试听；更改选择，请查看更多设置。\n"+"确定要试听铃声?";
										}
										final MyDialog dialog1 = new MyDialog(act.dialogShowContext);
										dialog1.setCustomTitle("温馨提示").setCustomMsg(msg).setCustomIcon(R.drawable.dialog_icon).setBackResource(R.color.bg);
										//设置确定按钮的相关的内容信息
										dialog1.setOKButtonText("确定", 0, 0.0f).setOnOKClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												listenMusic(fileSeed,row,listLine,listenType);
												if(dialog1.getCheckBoxState())
												{
													UPreference.putBoolean(act, "listen_window", false);
												}
											}
										});
										//设置取消按钮的相关的内容信息
										dialog1.setCancelButtonText("取消", 0, 0.0f).setOnCancelClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v){}
										});
										dialog1.setCheckBox("下次不再提示", false, new CompoundButton.OnCheckedChangeListener()
										{
											@Override
											public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
											{
												if(isChecked){Log.v("myLog", "记住了选择，下次不再提示！");}
												else{Log.v("myLog", "没记住选择，下次还要提示！");}
											}
										});
										dialog1.show();
									}
									else
									{
										listenMusic(fileSeed,row,listLine,listenType);
									}
									break;
								case 2:
									MusicPlayerListener.getInstance().resume();
									break;
							}
							break;
						case 1:
							// A null or empty URL stops the download with a toast, leaving the row
							// unchanged.
							if(fileSeed.getURL()==null||"".equals(fileSeed.getURL()))
							{
								MyUtil.showToast(act.dialogShowContext, "下载地址无效，请稍后再试！");
								return;
							}
							MyAdapter.Holder holder = (MyAdapter.Holder) listLine.getTag();
							act.data.get(row).setButtonResource(R.drawable.btn_stop);
							holder.progressBar.setVisibility(View.VISIBLE);
							act.data.get(row).setProgressBarVisible(View.VISIBLE);
							DownloadManager.getInstance().downLoad(act.dialogShowContext, fileSeed, false);
							act.positionList.add(new Integer(row));//记录position
							act.progressBarList.add(holder.progressBar);//记录ProgressBar
							act.timeList.add(holder.listViewTime);//记录listViewTime
							// Registering the row under its infoId string is what the delete paths
							// later remove.
							MyDownloadManager.getInstance().downloadMap.put(new StringBuilder().append(act.data.get(row).getInfoId()).toString(), act.data.get(row));
							break;
						case 2:
							MyUtil.share(act.dialogShowContext, act.data.get(row).getDownloadUrl());
							break;
					}
				}
			});
		}
		// Shown only after the adapter and item handler of the chosen branch are in place.
		dialog.show();
	}
	
	/**
	 * Starts listening to a row not yet downloaded: it rejects a null or empty URL with a toast,
	 * and when download is true it first queues the download and records the row exactly like the
	 * menu's download item. In every case that passes the check, it then plays from the seed's URL
	 * rather than a local path.
	 */
	private void listenMusic(FileSeed fileSeed,int row,View listLine,boolean download)
	{
		if(fileSeed.getURL()==null||"".equals(fileSeed.getURL()))
		{
			MyUtil.showToast(act.dialogShowContext, "下载地址无效，请稍后再试！");
			return;
		}
		if(download)
		{
			MyAdapter.Holder holder = (MyAdapter.Holder) listLine.getTag();
			act.data.get(row).setButtonResource(R.drawable.btn_stop);
			holder.progressBar.setVisibility(View.VISIBLE);
			act.data.get(row).setProgressBarVisible(View.VISIBLE);
			DownloadManager.getInstance().downLoad(act.dialogShowContext, fileSeed, false);
			act.positionList.add(new Integer(row));//记录position
			act.progressBarList.add(holder.progressBar);//记录ProgressBar
			act.timeList.add(holder.listViewTime);//记录listViewTime
			MyDownloadManager.getInstance().downloadMap.put(new StringBuilder().append(act.data.get(row).getInfoId()).toString(), act.data.get(row));
		}
		MusicPlayerListener.getInstance().play(act.dialogShowContext, fileSeed.getURL(), act.data.get(row));
	}
}
