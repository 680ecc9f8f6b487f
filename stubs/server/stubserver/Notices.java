/*
 * Stub server part: the notice board (board.example/mobile, JSON, from data/board.txt), the popup
 * notices (notice.example/notice/list.nhn, XML, from data/notices.txt) and the version info
 * (notice-service.example/app/get, XML, from data/versions.txt).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Req;

import static stubserver.StubServer.el;

/**
 * Serves three read-only answers from tables loaded once in the constructor. The first is board
 * list, document and count JSON for posts. The second is an XML list of popup notices filtered by
 * serviceId and lang. The third is an XML version record looked up by appId. Post times are
 * StubServer.START minus hoursAgo hours. Posts are kept newest first and notices by descending
 * seq, and only the service named in the board row has posts. A path that matches no pattern
 * leaves the request's default 404 answer.
 */
class Notices {
	private static final Pattern LIST = Pattern.compile("/mobile/board/([^/]+)/([^/]+)/?");
	private static final Pattern DOCUMENT = Pattern.compile("/mobile/document/([^/]+)/([^/]+)/(\\d{1,9})/?");
	private static final Pattern COUNT = Pattern.compile("/mobile/count/([^/]+)/([^/]+)/(-?\\d{1,18})/?");
	private static final String JSON_TYPE = "application/json; charset=UTF-8";
	private static final String XML_TYPE = "text/xml; charset=UTF-8";

	private String boardService;
	private String boardId;
	private String boardName;
	/** Board posts, newest first. */
	private final List<String[]> posts = new ArrayList<String[]>();
	private final List<String[]> notices;
	private final List<String[]> versions;

	Notices(File data) throws IOException {
		for (String[] f : StubServer.readTable(new File(data, "board.txt"), 8)) {
			if (f[0].equals("board")) {
				boardService = f[1];
				boardId = f[2];
				boardName = f[3];
			} else {
				posts.add(f);
			}
		}
		posts.sort(Comparator.comparingLong(Notices::createTime).reversed());
		notices = StubServer.readTable(new File(data, "notices.txt"), 11);
		notices.sort(Comparator.comparingInt((String[] f) -> Integer.parseInt(f[2])).reversed());
		versions = StubServer.readTable(new File(data, "versions.txt"), 4);
	}

	void board(Req r) {
		Matcher m;
		if ((m = LIST.matcher(r.path)).matches()) {
			list(r, m.group(1));
		} else if ((m = DOCUMENT.matcher(r.path)).matches()) {
			for (String[] post : posts(m.group(1))) {
				if (post[0].equals(m.group(3))) {
					r.text(200, JSON_TYPE, "{\"jboard\":{\"document\":" + document(post, true) + "}}");
					return;
				}
			}
			r.text(404, JSON_TYPE, "{\"error\":\"no such document\"}");
		} else if ((m = COUNT.matcher(r.path)).matches()) {
			long since = Long.parseLong(m.group(3));
			int count = 0;
			for (String[] post : posts(m.group(1))) if (createTime(post) > since) count++;
			r.text(200, JSON_TYPE, "{\"result\":{\"code\":\"success\",\"info\":" + count + "}}");
		}
	}

	/** format=json only; page counts from 1, pageSize defaults to 15. */
	private void list(Req r, String service) {
		String format = r.param("format");
		String page = r.param("page") == null ? "1" : r.param("page");
		String pageSize = r.param("pageSize") == null ? "15" : r.param("pageSize");
		if (!"json".equals(format) || !page.matches("\\d{1,5}") || !pageSize.matches("\\d{1,4}")
				|| Integer.parseInt(page) < 1 || Integer.parseInt(pageSize) < 1) {
			r.text(400, JSON_TYPE, "{\"error\":\"bad parameter\"}");
			return;
		}
		int p = Integer.parseInt(page);
		int size = Integer.parseInt(pageSize);
		List<String[]> all = posts(service);
		StringBuilder b = new StringBuilder("{\"jboard\":{\"page\":").append(p).append(",\"pageSize\":").append(size)
				.append(",\"sortType\":\"date\",\"total\":").append(all.size())
				.append(",\"board\":{\"boardId\":").append(all.isEmpty() ? "0" : boardId)
				.append(",\"boardName\":").append(StubServer.json(all.isEmpty() ? "" : boardName))
				.append("},\"documents\":[");
		for (int i = (p - 1) * size; i < Math.min(all.size(), p * size); i++) {
			if (i > (p - 1) * size) b.append(',');
			b.append(document(all.get(i), false));
		}
		r.text(200, JSON_TYPE, b.append("]}}").toString());
	}

	private List<String[]> posts(String service) {
		return service.equals(boardService) ? posts : new ArrayList<String[]>();
	}

	/** documentId|hoursAgo|userNick|readCnt|recommendCnt|commentCnt|title|contents */
	private static String document(String[] post, boolean withBody) {
		String contents = post[7].replace("\\n", "\n");
		String snippet = contents.replace("\n", " ");
		if (snippet.length() > 40) snippet = snippet.substring(0, 40);
		StringBuilder b = new StringBuilder("{\"documentId\":").append(post[0]).append(",\"seq\":").append(post[0])
				.append(",\"originalDocumentId\":").append(post[0]).append(",\"replyId\":0,\"depth\":0")
				.append(",\"userNick\":").append(StubServer.json(post[2]))
				.append(",\"title\":").append(StubServer.json(post[6]))
				.append(",\"contentsSnippet\":").append(StubServer.json(snippet))
				.append(",\"createTime\":").append(createTime(post)).append(",\"modifyTime\":").append(createTime(post))
				.append(",\"readCnt\":").append(post[3]).append(",\"recommendCnt\":").append(post[4])
				.append(",\"commentCnt\":").append(post[5]).append(",\"existsFile\":\"n\"");
		if (withBody) b.append(",\"contents\":").append(StubServer.json(contents)).append(",\"files\":[]");
		return b.append('}').toString();
	}

	private static long createTime(String[] post) {
		return StubServer.START - Long.parseLong(post[1]) * 3600000L;
	}

	/** Notices of the service and language, newest (highest seq) first; none for an unknown one. */
	void popup(Req r) {
		if (!r.path.equals("/notice/list.nhn")) return;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n");
		for (String[] f : notices) {
			if (!f[0].equals(r.param("serviceId")) || !f[1].equals(r.param("lang"))) continue;
			b.append("<notice>");
			el(b, "seq", f[2]);
			el(b, "urgent", f[3]);
			el(b, "type", f[4]);
			el(b, "noticeTitle", f[5]);
			el(b, "content", f[6].replace("\\n", "\n"));
			el(b, "updateurl", f[7]);
			el(b, "version", f[8]);
			el(b, "device", f[9]);
			el(b, "osVersion", f[10]);
			b.append("</notice>\n");
		}
		r.text(200, XML_TYPE, b.append("</result>\n").toString());
	}

	void version(Req r) {
		if (!r.path.equals("/app/get")) return;
		String error = null;
		for (String name : new String[] { "api", "os", "fmt", "lng", "appId" }) {
			if (r.param(name) == null || r.param(name).isEmpty()) error = "missing parameter: " + name;
		}
		String[] found = null;
		for (String[] f : versions) if (f[0].equals(r.param("appId"))) found = f;
		if (error == null && found == null) error = "unknown appId";
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>");
		if (error != null) {
			el(b, "errorMessage", error);
		} else {
			b.append("<versionInfo>");
			el(b, "versionCode", found[1]);
			el(b, "versionName", found[2]);
			el(b, "marketLink", found[3]);
			b.append("</versionInfo>");
		}
		r.text(200, XML_TYPE, b.append("</result>\n").toString());
	}

}
