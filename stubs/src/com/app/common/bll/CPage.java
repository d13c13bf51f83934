/*
 * A small working replacement of the maker's library class com.app.common.bll.CPage (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.bll;

/**
 * Paging state of a list answer: page index (0-based), page size and total item count.
 */
public class CPage {

	private int p = 0;
	private int pagesize = 10;
	private int total = 0;

	public int getP() {
		return p;
	}

	public void setP(int p) {
		this.p = p;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
