/*
 * A small working replacement of the maker's download library class
 * com.app.download.config.Resources (the original cannot be had): the names of the drawables
 * the download screen uses, looked up by name in the app's resources.
 */
package com.app.download.config;

public class Resources {
	public static final String list_group_bg = "list_group_bg";
	public static final String down_category_ing = "down_group_ing";
	public static final String down_category_finish = "down_group_finish";
	public static final String down_group_expand = "down_group_expand";
	public static final String down_group_closed = "down_group_close";
}
