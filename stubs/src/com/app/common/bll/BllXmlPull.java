/*
 * A small working replacement of the maker's library class com.app.common.bll.BllXmlPull (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.bll;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Pull parser base of the app's answers. Subclasses read their tags in startTag (with getText /
 * getTextInt) and close items in endTag; this base reads code, msg, p, pagesize and total.
 */
public class BllXmlPull {

	public CResult mResult = new CResult();
	public CPage mPage = new CPage();

	private XmlPullParser mParser = null;
	/** Text of the current start tag once read; reading moves the parser to its END_TAG. */
	private String mText = null;
	private boolean mTextRead = false;

	public BllXmlPull() {
	}

	public BllXmlPull(InputStream in) throws Exception {
		parse(in);
	}

	/**
	 * Parses the stream, calling startTag at each start tag and endTag at each end tag.
	 */
	public void parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		mParser = parser;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					mText = null;
					mTextRead = false;
					startTag(parser.getName());
					if (mTextRead) {
						// getText moved the parser to this element's END_TAG: handle it next.
						mTextRead = false;
						type = parser.getEventType();
						continue;
					}
				} else if (type == XmlPullParser.END_TAG) {
					endTag(parser.getName());
				}
				type = parser.next();
			}
		} finally {
			mParser = null;
		}
	}

	/**
	 * True when the answer is bare content without code/msg, which are then not read.
	 */
	public boolean isEmpty() {
		return false;
	}

	protected void startTag(String tag) throws Exception {
		if (!isEmpty()) {
			if ("code".equals(tag)) {
				mResult.mResultCode = getTextInt();
			} else if ("msg".equals(tag)) {
				mResult.mMsg = getText();
			}
		}
		if ("p".equals(tag)) {
			mPage.setP(getTextInt());
		} else if ("pagesize".equals(tag)) {
			mPage.setPagesize(getTextInt());
		} else if ("total".equals(tag)) {
			mPage.setTotal(getTextInt());
		}
	}

	protected void endTag(String tag) throws Exception {
	}

	/**
	 * Text of the current element (read once, then cached for this start tag).
	 */
	protected String getText() throws Exception {
		if (!mTextRead) {
			mText = mParser.nextText();
			mTextRead = true;
		}
		return mText;
	}

	/** The current element's text as an int, 0 when it is not a number. */
	protected int getTextInt() throws Exception {
		String text = getText();
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
