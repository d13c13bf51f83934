/*
 * Holds the data for one list row of a ring item: title and info text, file paths, the download
 * address, the button image and text, progress values, progress bar visibility, play state and a
 * FileSeed. It is a plain bean with get and set pairs, carries no logic and is Serializable.
 */
package solrano.ring.vo;

import android.view.View;

import com.app.download.bean.FileSeed;

import java.io.Serializable;

import solrano.ring.R;

/**
 * listview用到的值对象
 * 
 *
 */
public class PhoneRingInfoVO implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized form compatible when the class is recompiled;
	 * change it only when a field change breaks that compatibility.
	 */
	private static final long serialVersionUID = 5810243012424488046L;
	private String path;
	private String pathMp3;
	private int infoId = 0;
	private String listViewTitle = null;
	private String listViewInfo = null;
	private String buttonInfo = null;
	/**
	 * Starts as the download button image.
	 */
	private int buttonResource = R.drawable.btn_download;
	/**
	 * Holds a View visibility constant and starts as INVISIBLE.
	 */
	private int progressBarVisible = View.INVISIBLE;
	private int progress = 0;
	private int secondProgress = 0;
	private String downloadUrl = null;
	/**
	 * Starts at 1; this class gives the values no meaning.
	 */
	private int playState = 1;
	private String time = null;
	
	/**
	 * Both accessors are spelled with a lowercase p after get and set.
	 */
	public String getpathMp3() {
		return pathMp3;
	}
	public void setpathMp3(String pathMp3){
		this.pathMp3 = pathMp3;
	}
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * An ordinary field even though it is declared between accessors; it stays null until
	 * setFileSeed is called.
	 */
	private FileSeed fileSeed = null;
	public int getInfoId() {
		return infoId;
	}
	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}
	public String getListViewTitle() {
		return listViewTitle;
	}
	public void setListViewTitle(String listViewTitle) {
		this.listViewTitle = listViewTitle;
	}
	public String getListViewInfo() {
		return listViewInfo;
	}
	public void setListViewInfo(String listViewInfo) {
		this.listViewInfo = listViewInfo;
	}
	public String getButtonInfo() {
		return buttonInfo;
	}
	public void setButtonInfo(String buttonInfo) {
		this.buttonInfo = buttonInfo;
	}
	public int getButtonResource() {
		return buttonResource;
	}
	public void setButtonResource(int buttonResource) {
		this.buttonResource = buttonResource;
	}
	public int getProgressBarVisible() {
		return progressBarVisible;
	}
	public void setProgressBarVisible(int progressBarVisible) {
		this.progressBarVisible = progressBarVisible;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getSecondProgress() {
		return secondProgress;
	}
	public void setSecondProgress(int secondProgress) {
		this.secondProgress = secondProgress;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public FileSeed getFileSeed() {
		return fileSeed;
	}
	public void setFileSeed(FileSeed fileSeed) {
		this.fileSeed = fileSeed;
	}
	public int getPlayState() {
		return playState;
	}
	public void setPlayState(int playState) {
		this.playState = playState;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
