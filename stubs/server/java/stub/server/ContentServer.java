/*
 * The content server in stubs/server: a small working replacement for the app's content
 * servers, which can't be had here. One HTTP server on 127.0.0.1 answers for every host the app
 * names (all under .example): the JVM's http.proxyHost / http.proxyPort point at it, so it sees
 * absolute request URIs and routes by their path. Every answer is computed from the request and
 * the Catalogue.
 */
package stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ContentServer {

	private static ContentServer running;

	private final Catalogue catalogue;
	private final List<String> advice = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private ExecutorService executor;

	/**
	 * Pause after each 4 KB of a ring or apk file, in ms (0: none). Lets a test catch a download
	 * while it runs.
	 */
	public volatile int fileChunkDelayMillis = 0;

	/** Sends ring and apk files without their length, as a streaming server does. */
	public volatile boolean fileLengthUnsent = false;

	private ContentServer(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	/**
	 * Starts the server (once per class loader; later calls return the running one) on a free
	 * port of 127.0.0.1 and sends the JVM's HTTP requests to it.
	 */
	public static synchronized ContentServer start() {
		if (running == null) {
			ContentServer s = new ContentServer(Catalogue.load());
			s.open();
			running = s;
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.port()));
		System.clearProperty("http.nonProxyHosts");
		return running;
	}

	private void open() {
		final IOException[] failed = new IOException[1];
		// Started from a daemon thread, so the server's own threads are daemons too and never
		// keep the JVM alive.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
					executor = Executors.newCachedThreadPool(new ThreadFactory() {
						public Thread newThread(Runnable r) {
							Thread th = new Thread(r, "content-server");
							th.setDaemon(true);
							return th;
						}
					});
					server.setExecutor(executor);
					server.createContext("/", new HttpHandler() {
						public void handle(HttpExchange ex) throws IOException {
							try {
								serve(ex);
							} catch (Exception e) {
								e.printStackTrace();
								try {
									send(ex, 500, "text/plain; charset=utf-8", bytes("server error: " + e));
								} catch (Exception ignored) {
									// the answer was already under way
								}
							} finally {
								ex.close();
							}
						}
					});
					server.start();
				} catch (IOException e) {
					failed[0] = e;
				}
			}
		}, "content-server-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failed[0] != null || server == null) {
			throw new IllegalStateException("content server did not start", failed[0]);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Stops the server; the proxy settings stay, so requests then fail as with no network. */
	public void stop() {
		synchronized (ContentServer.class) {
			if (running == this) {
				running = null;
			}
		}
		server.stop(0);
		executor.shutdownNow();
	}

	public Catalogue catalogue() {
		return catalogue;
	}

	/** The feedback texts useradvise.aspx received, decoded, oldest first. */
	public List<String> advice() {
		return advice;
	}

	// ---- routing ----

	private static final Pattern RING_FILE = Pattern.compile("/ring/(\\d+)\\.(\\w+)");
	private static final Pattern PICTURE = Pattern.compile("/pic/(-?\\d+)\\.png");

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path == null) {
			path = "/";
		}
		Map<String, String> q;
		try {
			q = query(ex.getRequestURI().getRawQuery());
		} catch (IllegalArgumentException e) {
			xml(ex, result(-1, "请求参数有误"));
			return;
		}
		String page = path.toLowerCase();
		if (page.startsWith("/cring/")) {
			ringPage(ex, page.substring("/cring/".length()), q);
		} else if (page.equals("/cpic/update.aspx")) {
			update(ex, q);
		} else if (page.equals("/cpic/initdata.aspx")) {
			xml(ex, result(1, "ok") + (catalogue.adFlag == null ? "" : el("youmiad", String.valueOf(catalogue.adFlag))));
		} else if (page.equals("/cpic/useradvise.aspx")) {
			useradvise(ex, q);
		} else if (page.equals("/wp8/tourl.aspx")) {
			send(ex, 200, "text/html; charset=utf-8", bytes(webPage()));
		} else {
			Matcher m = RING_FILE.matcher(path);
			Matcher p = PICTURE.matcher(path);
			if (m.matches()) {
				ringFile(ex, Integer.parseInt(m.group(1)), m.group(2));
			} else if (p.matches()) {
				send(ex, 200, "image/png", Files.png(Integer.parseInt(p.group(1))));
			} else if (path.equals("/apk/solrano.ring-" + catalogue.versionCode + ".apk")) {
				file(ex, Files.apk(catalogue.apkSize), "application/vnd.android.package-archive");
			} else {
				notFound(ex);
			}
		}
	}

	private void ringPage(HttpExchange ex, String page, Map<String, String> q) throws IOException {
		if (page.equals("list1.aspx")) {
			int flag = num(q.get("flag"), -1);
			if (flag == 1) {
				rings(ex, q, null, catalogue.newest(), Catalogue.ALL_TIME);
			} else if (flag == 2) {
				rings(ex, q, null, catalogue.mostDownloaded(), Catalogue.ALL_TIME);
			} else {
				xml(ex, result(-1, "flag 无效"));
			}
		} else if (page.equals("ranklist1.aspx")) {
			int isday = num(q.get("isday"), -1);
			if (isday < 0 || isday > 3) {
				xml(ex, result(-1, "isday 无效"));
			} else {
				rings(ex, q, null, catalogue.ranked(isday), isday);
			}
		} else if (page.equals("reclist1.aspx")) {
			rings(ex, q, null, catalogue.recommended(), Catalogue.ALL_TIME);
		} else if (page.equals("search1.aspx")) {
			String word = q.get("word");
			rings(ex, q, null, catalogue.search(word == null ? "" : word.trim(), num(q.get("typeid"), 0)),
					Catalogue.ALL_TIME);
		} else if (page.equals("typeringlist1.aspx")) {
			Catalogue.Category k = catalogue.category(num(q.get("typeid"), -1));
			if (k == null) {
				xml(ex, result(-1, "没有这个分类"));
			} else {
				rings(ex, q, null, catalogue.byCategory(k.id), Catalogue.ALL_TIME);
			}
		} else if (page.equals("tlist1.aspx")) {
			Catalogue.Topic t = catalogue.topic(num(q.get("unitid"), -1));
			if (t == null) {
				xml(ex, result(-1, "没有这个专题"));
			} else {
				String header = "<topic>" + el("unitid", String.valueOf(t.id)) + el("title", t.title) + "</topic>";
				rings(ex, q, header, catalogue.byTopic(t.id), Catalogue.ALL_TIME);
			}
		} else if (page.equals("typelist.aspx")) {
			StringBuilder sb = new StringBuilder(result(1, "ok"));
			for (Catalogue.Category k : catalogue.categories) {
				sb.append("<type>").append(el("typeid", String.valueOf(k.id))).append(el("typename", k.name))
						.append("</type>");
			}
			xml(ex, sb.toString());
		} else if (page.equals("datlist.aspx")) {
			StringBuilder sb = new StringBuilder(result(1, "ok"));
			for (Catalogue.Format f : catalogue.formats) {
				sb.append("<dat>").append(el("datid", String.valueOf(f.id))).append(el("datname", f.name))
						.append("</dat>");
			}
			xml(ex, sb.toString());
		} else if (page.equals("keyword.aspx")) {
			StringBuilder sb = new StringBuilder(result(1, "ok"));
			for (Catalogue.Keyword k : catalogue.keywords) {
				sb.append("<keyword>").append(el("keyid", String.valueOf(k.id))).append(el("word", k.word))
						.append("</keyword>");
			}
			xml(ex, sb.toString());
		} else if (page.equals("topiclist.aspx")) {
			List<Catalogue.Topic> all = new ArrayList<Catalogue.Topic>(catalogue.topics);
			Paging pg = new Paging(q, all.size());
			StringBuilder sb = new StringBuilder();
			for (int i = pg.from; i < pg.to; i++) {
				Catalogue.Topic t = all.get(i);
				sb.append("<topic>").append(el("unitid", String.valueOf(t.id))).append(el("title", t.title))
						.append("</topic>");
			}
			xml(ex, pg.head() + sb);
		} else if (page.equals("unitlist.aspx")) {
			StringBuilder sb = new StringBuilder(result(1, "ok"));
			for (Catalogue.Panel p : catalogue.panels) {
				sb.append("<topic>").append(el("unitid", String.valueOf(p.unitid))).append(el("title", p.title))
						.append(el("picurl", catalogue.picUrl(p))).append(el("neworhot", String.valueOf(p.neworhot)))
						.append(el("type", String.valueOf(p.type))).append("</topic>");
			}
			xml(ex, sb.toString());
		} else {
			notFound(ex);
		}
	}

	/** A paged ring list; totaldown is the count of the given period. */
	private void rings(HttpExchange ex, Map<String, String> q, String header, List<Catalogue.Ring> all, int period)
			throws IOException {
		Paging pg = new Paging(q, all.size());
		StringBuilder sb = new StringBuilder(pg.head());
		if (header != null) {
			sb.append(header);
		}
		for (int i = pg.from; i < pg.to; i++) {
			Catalogue.Ring r = all.get(i);
			sb.append("<ring>").append(el("infoid", String.valueOf(r.id))).append(el("title", r.title))
					.append(el("filesize", String.valueOf(r.filesize)))
					.append(el("totaldown", String.valueOf(r.downloads(period))))
					.append(el("datname", catalogue.datName(r))).append(el("downurl", catalogue.downUrl(r)))
					.append("</ring>");
		}
		xml(ex, sb.toString());
	}

	/** p (0-based page index) and pagesize (default 10) of a request, over total items. */
	private static class Paging {
		final int p, pagesize, total, from, to;

		Paging(Map<String, String> q, int total) {
			int size = num(q.get("pagesize"), 10);
			this.pagesize = size > 0 ? size : 10;
			this.p = Math.max(num(q.get("p"), 0), 0);
			this.total = total;
			long start = (long) p * pagesize;
			this.from = (int) Math.min(start, total);
			this.to = (int) Math.min(start + pagesize, total);
		}

		/** The result (1, or 0 when the page is past the end) and the page element. */
		String head() {
			String r = from < to ? result(1, "ok") : result(0, "没有更多内容了");
			return r + "<page>" + el("p", String.valueOf(p)) + el("pagesize", String.valueOf(pagesize))
					+ el("total", String.valueOf(total)) + "</page>";
		}
	}

	private void update(HttpExchange ex, Map<String, String> q) throws IOException {
		int vcode = num(q.get("vcode"), -1);
		StringBuilder sb = new StringBuilder();
		if (vcode < 0) {
			sb.append(result(-1, "缺少版本号")).append(el("downurl", ""));
		} else if (catalogue.versionCode > vcode) {
			sb.append(result(1, "ok")).append(el("newvs", catalogue.versionName)).append(el("remark", catalogue.remark))
					.append(el("downurl", catalogue.apkUrl()))
					.append(el("updatetype", String.valueOf(catalogue.updateType)));
		} else {
			sb.append(result(1, "已是最新版本")).append(el("newvs", catalogue.versionName)).append(el("remark", ""))
					.append(el("downurl", "")).append(el("updatetype", "0"));
		}
		String cdomain = catalogue.cdomain;
		if (cdomain != null && cdomain.length() > 0) {
			sb.append(el("cdomain", cdomain));
		}
		xml(ex, sb.toString());
	}

	private void useradvise(HttpExchange ex, Map<String, String> q) throws IOException {
		String content = q.get("content");
		if (content == null || content.trim().length() == 0) {
			xml(ex, result(-1, "内容不能为空"));
		} else if (content.length() > 100) {
			xml(ex, result(-1, "字数必须小于100字"));
		} else {
			advice.add(content);
			xml(ex, result(1, "提交成功"));
		}
	}

	/** The web screen's page: the rings, newest first, each a link to its file. */
	private String webPage() {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
				.append("<meta name=\"viewport\" content=\"width=device-width\">")
				.append("<title>铃声下载</title></head>\n<body>\n<h1>铃声下载</h1>\n<ul>\n");
		for (Catalogue.Ring r : catalogue.newest()) {
			sb.append("<li><a href=\"").append(esc(catalogue.downUrl(r))).append("\">").append(esc(r.title))
					.append("</a> ").append(esc(catalogue.datName(r))).append(' ').append(r.filesize / 1024)
					.append("K</li>\n");
		}
		sb.append("</ul>\n</body></html>\n");
		return sb.toString();
	}

	private void ringFile(HttpExchange ex, int id, String ext) throws IOException {
		Catalogue.Ring r = catalogue.ring(id);
		Catalogue.Format f = r == null ? null : catalogue.format(r.format);
		if (f == null || !f.ext.equalsIgnoreCase(ext)) {
			notFound(ex);
			return;
		}
		file(ex, Files.ring(f.ext, r.filesize, r.title), f.mime);
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** A file answer with Content-Length, honouring "Range: bytes=N-" (and N-M) with 206. */
	private void file(HttpExchange ex, byte[] body, String type) throws IOException {
		int len = body.length;
		int from = 0, to = len - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			Matcher m = RANGE.matcher(range.trim());
			if (m.matches()) {
				long a = Long.parseLong(m.group(1));
				long b = m.group(2).length() == 0 ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
				if (a >= len || a > b) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
					send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
					return;
				}
				from = (int) a;
				to = (int) b;
				code = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
			}
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", type);
		int n = to - from + 1;
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, fileLengthUnsent ? 0 : n);
		OutputStream out = ex.getResponseBody();
		for (int o = from; o <= to; o += 4096) {
			out.write(body, o, Math.min(4096, to + 1 - o));
			int delay = fileChunkDelayMillis;
			if (delay > 0) {
				out.flush();
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		out.close();
	}

	// ---- answers ----

	private static String result(int code, String msg) {
		return "<result>" + el("code", String.valueOf(code)) + el("msg", msg) + "</result>";
	}

	private static String el(String tag, String text) {
		return "<" + tag + ">" + esc(text == null ? "" : text) + "</" + tag + ">";
	}

	private static String esc(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void xml(HttpExchange ex, String items) throws IOException {
		String doc = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<data>" + items + "</data>\n";
		send(ex, 200, "text/xml; charset=utf-8", bytes(doc));
	}

	private void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", bytes("not found: " + ex.getRequestURI()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		// 0 would mean "chunked" to HttpServer; -1 means no body.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The query's values, URL-decoded as UTF-8 (empty parts, as from a leading '&', skipped). */
	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String part : raw.split("&")) {
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
			map.put(key, value);
		}
		return map;
	}

	private static int num(String s, int dflt) {
		if (s == null) {
			return dflt;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
