/*
 * Serializable bean for one recommended item, holding an id, a title, a picture address and the
 * two int fields neworhot and type. Each field has a plain getter and setter and starts at 0 or
 * null.
 */
package solrano.ring.vo;

import java.io.Serializable;

/**
 * 推荐项
 */
public class RecommendVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private int unitid = 0;
	private String title = null;
	private String picurl = null;
	private int neworhot = 0;
	private int type = 0;

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public int getNeworhot() {
		return neworhot;
	}

	public void setNeworhot(int neworhot) {
		this.neworhot = neworhot;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
