/*
 * A small working replacement of the maker's library class com.app.common.config.Resources (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.config;

/**
 * Names of the app's drawables used by the library's views.
 */
public class Resources {

	public static final String custom_dialog_top_bg = "dialog_top";
	public static final String custom_dialog_icon = "dialog_icon";
	public static final String custom_dialog_bottom_bg = "underbar";
	public static final String custom_dialog_button = "o_btn";
	public static final String list_item_selecte = "bg_item_selecte";
}
