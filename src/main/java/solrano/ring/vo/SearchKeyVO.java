/*
 * Serializable bean holding a search keyword and its id, which stay null and 0 until set.
 */
package solrano.ring.vo;

import java.io.Serializable;

/**
 * 搜索热词
 */
public class SearchKeyVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private int keyId = 0;
	private String keyword = null;

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
