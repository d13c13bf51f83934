/*
 * Shows the download manager's list as two expandable groups: group 0 holds the in-progress
 * downloads and group 1 the finished ones. Both lists belong to the owning MyDownloadManagerAct,
 * which the constructor reads by casting the context, so the adapter must be created with that
 * activity. Group rows show an icon, a title with the current item count and an expand or collapse
 * arrow. Child rows are DownloadInfoShower views filled from the FileSeed at the child position.
 * notifyDataSetChanged makes the activity rebuild its lists, re-reads them, and only then lets the
 * base class refresh.
 */
package solrano.ring.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.app.common.utils.ViewHelper;
import com.app.common.view.ItemHintView;
import com.app.download.ExpandableListAdapter;
import com.app.download.bean.DownloadInfoShower;
import com.app.download.bean.FileSeed;
import com.app.download.config.Resources;

import java.util.ArrayList;
import java.util.List;

import solrano.ring.MyDownloadManagerAct;

public class MyExpandableListAdapter extends ExpandableListAdapter {
	/**
	 * The group count is the length of this array, so there are two groups. %d takes the matching
	 * list size, e.g. 3 active downloads give "正在下载 ( 3 )".
	 */
	private String[] mGroupsName = { "正在下载 ( %d )", "已下载( %d )" };
	private Context mContext = null;
	private MyDownloadManagerAct mAct = null;
	private List<FileSeed> dealingList = new ArrayList<FileSeed>();// 创建一个新的集合
	private List<FileSeed> finsishList = new ArrayList<FileSeed>();
	
	public MyExpandableListAdapter(Context context) {
		super(context);
		this.mContext = context;
		// Any context that is not a MyDownloadManagerAct throws ClassCastException here.
		this.mAct = (MyDownloadManagerAct) context;
		// The adapter shares the activity's list objects, replacing the empty lists from the field
		// initializers.
		this.dealingList = mAct.dealingList;
		this.finsishList = mAct.finsishList;
	}
	
	@Override
	public int getGroupCount() {
		return mGroupsName.length;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Any group position other than 0 or 1 falls through and reports no children.
		if (groupPosition == 0) {
			return dealingList.size();
		} else {
			if (1 == groupPosition) {
				return finsishList.size();
			}
		}
		return 0;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ItemHintView holder = ItemHintView.transForm(mContext, convertView);
		// The text style and background are set only on a newly made group view; a recycled view
		// keeps the styling it got when it was first made.
		if (convertView == null) {
			holder.mInfoB.setVisibility(View.GONE);
			holder.mInfo.setTextColor(Color.BLACK);
			holder.mInfo.setTextSize(16);
			holder.mInfo.setPadding(8, 0, 0, 3);
			
			holder.setBackgroundResource(ViewHelper.getResourceId(mContext, com.app.download.config.Resources.list_group_bg));
		}
		if (groupPosition == 0) {
			holder.mIcon.setImageResource(ViewHelper.getResourceId(mContext, com.app.download.config.Resources.down_category_ing));
			holder.mInfo.setText(String.format(mGroupsName[groupPosition],
					dealingList.size()));
		}
		if (groupPosition == 1) {
			holder.mIcon.setImageResource(ViewHelper.getResourceId(mContext, com.app.download.config.Resources.down_category_finish));
			holder.mInfo.setText(String.format(mGroupsName[groupPosition],
					finsishList.size()));
		}
		
		// The arrow is chosen on every call, so a recycled row always shows the current expand
		// state.
		if (isExpanded) {// ture is Expanded or false is not isExpanded
			holder.mIconB.setImageResource(ViewHelper.getResourceId(mContext, Resources.down_group_expand));
		} else {
			holder.mIconB.setImageResource(ViewHelper.getResourceId(mContext, Resources.down_group_closed));
		}
		return holder;
	}
	
	/**
	 * 主界面<br>
	 * 设置子页view显示<br>
	 * 父节点为正在下载时<br>
	 * 子节点为dealingList<br>
	 * 父节点为已下载时<br>
	 * 子节点为finsishList<br>
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		DownloadInfoShower contentView = null;
		if (convertView == null) {
			contentView = new DownloadInfoShower(mContext);
			contentView.setBackgroundDrawable(getSelecteDrawabe(mContext));
		} else{
			// The cast works because every view this method creates is a DownloadInfoShower.
			contentView = (DownloadInfoShower) convertView;
		}
		if (groupPosition == 0) {
			// childPosition must be below the size that getChildrenCount reported for the same
			// group.
			contentView.updata(dealingList.get(childPosition));
		}else if (1 == groupPosition) {
			contentView.updata(finsishList.get(childPosition));
		}
		return contentView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * 当list发生变化时实行
	 */
	@Override
	public void notifyDataSetChanged() {
		// initList runs first, and the fields are read again afterwards, so they point at whatever
		// lists the activity holds once it has rebuilt them; the base refresh runs last so views
		// read the new sizes.
		mAct.initList();
		dealingList = mAct.dealingList;
		finsishList = mAct.finsishList;
		super.notifyDataSetChanged();
	}
	
	/**
	 * 子项背景：按下时显示选中图，平时透明
	 */
	Drawable getSelecteDrawabe(Context context) {
		// An ARGB value of 0 is fully transparent.
		Drawable bgdrawable = new ColorDrawable(0);
		Drawable pressdrawable = context.getResources().getDrawable(ViewHelper.getResourceId(context, com.app.common.config.Resources.list_item_selecte));
		
		return ViewHelper.getDrawable(pressdrawable, bgdrawable);
	}
	
}
