/*
 * Serializable bean holding a ring format's id and name, which stay 0 and null until set.
 */
package solrano.ring.vo;

import java.io.Serializable;

/**
 * 铃声格式
 */
public class PhoneRingTypeVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private int datId = 0;
	private String datName = null;

	public int getDatId() {
		return datId;
	}

	public void setDatId(int datId) {
		this.datId = datId;
	}

	public String getDatName() {
		return datName;
	}

	public void setDatName(String datName) {
		this.datName = datName;
	}
}
