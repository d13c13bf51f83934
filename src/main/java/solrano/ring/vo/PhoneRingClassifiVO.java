/*
 * Serializable bean holding a ring category's id and name, which stay 0 and null until set.
 */
package solrano.ring.vo;

import java.io.Serializable;

/**
 * 铃声分类
 */
public class PhoneRingClassifiVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private int typeId = 0;
	private String typeName = null;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
