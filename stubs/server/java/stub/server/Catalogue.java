/*
 * Part of the content server in stubs/server: a small working replacement for the app's
 * content servers, which can't be had here. This class holds the catalogue the server answers
 * from (read from the class-path resource stub/server/catalogue.xml) and the queries its pages
 * run on it. Tests may change the public fields.
 */
package stub.server;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Catalogue {

	/** Where the ring files, pictures and the apk are served (any host works; this is the one named). */
	public static final String FILE_HOST = "http://tones.example";

	/** Periods of the rank list, by the request's isday. */
	public static final int YESTERDAY = 0, LAST_WEEK = 1, THIS_WEEK = 2, ALL_TIME = 3;

	public static class Ring {
		public int id;
		public String title;
		public int format;
		public int category;
		public List<Integer> topics = new ArrayList<Integer>();
		/** yyyy-MM-dd, so the text orders as the date. */
		public String date;
		public long yesterday, thisWeek, lastWeek, total;
		public boolean recommended;
		public int filesize;

		/** The download count of a period (YESTERDAY, LAST_WEEK, THIS_WEEK, ALL_TIME). */
		public long downloads(int period) {
			switch (period) {
			case YESTERDAY: return yesterday;
			case LAST_WEEK: return lastWeek;
			case THIS_WEEK: return thisWeek;
			default: return total;
			}
		}
	}

	public static class Format {
		public int id;
		public String name, ext, mime;
	}

	public static class Category {
		public int id;
		public String name;
	}

	public static class Topic {
		public int id;
		public String title;
	}

	public static class Keyword {
		public int id;
		public String word;
	}

	/** A recommend panel: type 0 a topic (unitid a topic id), any other type a category. */
	public static class Panel {
		public int unitid, pic, neworhot, type;
		public String title;
	}

	public final List<Ring> rings = new CopyOnWriteArrayList<Ring>();
	public final List<Format> formats = new CopyOnWriteArrayList<Format>();
	public final List<Category> categories = new CopyOnWriteArrayList<Category>();
	public final List<Topic> topics = new CopyOnWriteArrayList<Topic>();
	public final List<Keyword> keywords = new CopyOnWriteArrayList<Keyword>();
	public final List<Panel> panels = new CopyOnWriteArrayList<Panel>();

	/** The newest app version (update.aspx offers it when its code is above the app's). */
	public volatile int versionCode;
	public volatile String versionName;
	public volatile String remark;
	/** 1 optional, 2 prompt, 3 forced. */
	public volatile int updateType;
	/** Length of the apk served for the update. */
	public volatile int apkSize;
	/** initdata.aspx's youmiad: 1 shows the ad layer, 0 not; null: not sent. */
	public volatile Integer adFlag;
	/** update.aspx's cdomain (the new ring list address); null or empty: not sent. */
	public volatile String cdomain;

	/** Reads stub/server/catalogue.xml from the class path. */
	public static Catalogue load() {
		InputStream in = Catalogue.class.getResourceAsStream("catalogue.xml");
		if (in == null) {
			throw new IllegalStateException("stub/server/catalogue.xml is not on the class path");
		}
		try {
			try {
				return read(in);
			} finally {
				in.close();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read stub/server/catalogue.xml", e);
		}
	}

	static Catalogue read(InputStream in) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		Catalogue c = new Catalogue();
		Element app = (Element) doc.getElementsByTagName("app").item(0);
		c.versionCode = Integer.parseInt(app.getAttribute("versioncode"));
		c.versionName = app.getAttribute("versionname");
		c.updateType = Integer.parseInt(app.getAttribute("updatetype"));
		c.apkSize = Integer.parseInt(app.getAttribute("apksize"));
		c.adFlag = Integer.parseInt(app.getAttribute("adflag"));
		c.cdomain = app.getAttribute("cdomain");
		c.remark = app.getElementsByTagName("remark").item(0).getTextContent().trim();
		for (Element e : elements(doc, "format")) {
			Format f = new Format();
			f.id = intAttr(e, "id");
			f.name = e.getAttribute("name");
			f.ext = e.getAttribute("ext");
			f.mime = e.getAttribute("mime");
			c.formats.add(f);
		}
		for (Element e : elements(doc, "category")) {
			Category k = new Category();
			k.id = intAttr(e, "id");
			k.name = e.getAttribute("name");
			c.categories.add(k);
		}
		for (Element e : elements(doc, "topic")) {
			Topic t = new Topic();
			t.id = intAttr(e, "id");
			t.title = e.getAttribute("title");
			c.topics.add(t);
		}
		for (Element e : elements(doc, "keyword")) {
			Keyword k = new Keyword();
			k.id = intAttr(e, "id");
			k.word = e.getAttribute("word");
			c.keywords.add(k);
		}
		for (Element e : elements(doc, "panel")) {
			Panel p = new Panel();
			p.unitid = intAttr(e, "unitid");
			p.title = e.getAttribute("title");
			p.pic = intAttr(e, "pic");
			p.neworhot = intAttr(e, "neworhot");
			p.type = intAttr(e, "type");
			c.panels.add(p);
		}
		for (Element e : elements(doc, "ring")) {
			Ring r = new Ring();
			r.id = intAttr(e, "id");
			r.title = e.getAttribute("title");
			r.format = intAttr(e, "format");
			r.category = intAttr(e, "category");
			for (String t : e.getAttribute("topics").trim().split("\\s+")) {
				if (t.length() > 0) {
					r.topics.add(Integer.valueOf(t));
				}
			}
			r.date = e.getAttribute("date");
			r.yesterday = Long.parseLong(e.getAttribute("yesterday"));
			r.thisWeek = Long.parseLong(e.getAttribute("thisweek"));
			r.lastWeek = Long.parseLong(e.getAttribute("lastweek"));
			r.total = Long.parseLong(e.getAttribute("total"));
			r.recommended = "1".equals(e.getAttribute("rec"));
			r.filesize = intAttr(e, "size");
			c.rings.add(r);
		}
		return c;
	}

	private static List<Element> elements(Document doc, String tag) {
		NodeList nl = doc.getElementsByTagName(tag);
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nl.getLength(); i++) {
			list.add((Element) nl.item(i));
		}
		return list;
	}

	private static int intAttr(Element e, String name) {
		return Integer.parseInt(e.getAttribute(name).trim());
	}

	// ---- look-ups ----

	public Ring ring(int id) {
		for (Ring r : rings) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	public Format format(int id) {
		for (Format f : formats) {
			if (f.id == id) {
				return f;
			}
		}
		return null;
	}

	public Category category(int id) {
		for (Category k : categories) {
			if (k.id == id) {
				return k;
			}
		}
		return null;
	}

	public Topic topic(int id) {
		for (Topic t : topics) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** The format's name as the rows show it (e.g. MP3); "" when the format is unknown. */
	public String datName(Ring r) {
		Format f = format(r.format);
		return f == null ? "" : f.name;
	}

	/** The ring file's address, e.g. http://tones.example/ring/1001.mp3. */
	public String downUrl(Ring r) {
		Format f = format(r.format);
		return FILE_HOST + "/ring/" + r.id + "." + (f == null ? "mp3" : f.ext);
	}

	/** The picture of a recommend panel. */
	public String picUrl(Panel p) {
		return FILE_HOST + "/pic/" + p.pic + ".png";
	}

	/** The apk of the newest version. */
	public String apkUrl() {
		return FILE_HOST + "/apk/solrano.ring-" + versionCode + ".apk";
	}

	// ---- the lists the pages answer (whole, before paging) ----

	/** Newest first (by date, then higher id first). */
	public List<Ring> newest() {
		List<Ring> list = new ArrayList<Ring>(rings);
		Collections.sort(list, NEWEST);
		return list;
	}

	/** Most downloaded (all time) first. */
	public List<Ring> mostDownloaded() {
		return ranked(ALL_TIME);
	}

	/** Ordered by the period's download count, highest first (ties: lower id first). */
	public List<Ring> ranked(final int period) {
		List<Ring> list = new ArrayList<Ring>(rings);
		Collections.sort(list, new Comparator<Ring>() {
			public int compare(Ring a, Ring b) {
				int c = Long.compare(b.downloads(period), a.downloads(period));
				return c != 0 ? c : Integer.compare(a.id, b.id);
			}
		});
		return list;
	}

	/** The recommended rings, newest first. */
	public List<Ring> recommended() {
		List<Ring> list = new ArrayList<Ring>();
		for (Ring r : newest()) {
			if (r.recommended) {
				list.add(r);
			}
		}
		return list;
	}

	/** Rings whose title contains word (all when empty), of format typeid (0: all), newest first. */
	public List<Ring> search(String word, int typeid) {
		List<Ring> list = new ArrayList<Ring>();
		for (Ring r : newest()) {
			if ((word == null || r.title.contains(word)) && (typeid == 0 || r.format == typeid)) {
				list.add(r);
			}
		}
		return list;
	}

	/** The rings of a category, newest first. */
	public List<Ring> byCategory(int typeid) {
		List<Ring> list = new ArrayList<Ring>();
		for (Ring r : newest()) {
			if (r.category == typeid) {
				list.add(r);
			}
		}
		return list;
	}

	/** The rings of a topic, newest first. */
	public List<Ring> byTopic(int unitid) {
		List<Ring> list = new ArrayList<Ring>();
		for (Ring r : newest()) {
			if (r.topics.contains(unitid)) {
				list.add(r);
			}
		}
		return list;
	}

	private static final Comparator<Ring> NEWEST = new Comparator<Ring>() {
		public int compare(Ring a, Ring b) {
			int c = b.date.compareTo(a.date);
			return c != 0 ? c : Integer.compare(b.id, a.id);
		}
	};
}
