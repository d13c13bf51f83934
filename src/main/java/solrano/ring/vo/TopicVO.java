/*
 * Serializable bean holding a topic's id and title, which stay 0 and null until set.
 */
package solrano.ring.vo;

import java.io.Serializable;

/**
 * 专题
 */
public class TopicVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private int unitId = 0;
	private String title = null;

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
