/*
 * Serializable bean for one row of a ring list, holding an id, a title, two long values, a format
 * name and a download address, each with a plain getter and setter. Every field starts at 0 or
 * null.
 */
package solrano.ring.vo;

import java.io.Serializable;

/**
 * 一条铃声的列表数据
 */
public class PhoneRingVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private int infoId = 0;
	private String title = null;
	private long fileSize = 0;
	private long totalDowm = 0;
	private String datName = null;
	/**
	 * This stays null until set, so a ring whose address was never filled in reads back as null.
	 */
	private String downUrl = null;

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getTotalDowm() {
		return totalDowm;
	}

	public void setTotalDowm(long totalDowm) {
		this.totalDowm = totalDowm;
	}

	public String getDatName() {
		return datName;
	}

	public void setDatName(String datName) {
		this.datName = datName;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
