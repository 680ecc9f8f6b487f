/*
 * Stub server part: the content API (api.comicservice.example, also api.comics.example) and its
 * images (image.comicservice.example). Titles and episodes come from data/titles.txt and
 * data/episodes.txt; star votes are kept in memory; page images and thumbnails are generated
 * JPEGs of the size the XML states, cached so <fileSize> equals the bytes served.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.StubServer.Req;

import static stubserver.StubServer.el;

class Comics {
	private static final String IMAGE_BASE = "http://image.comicservice.example";
	private static final int[] TITLE_THUMB = { 154, 132 };
	private static final int[] EPISODE_THUMB = { 154, 90 };
	private static final Pattern TITLE_THUMB_PATH = Pattern.compile("/thumb/(\\d{1,9})\\.jpg");
	private static final Pattern EPISODE_THUMB_PATH = Pattern.compile("/thumb/(\\d{1,9})/(\\d{1,9})\\.jpg");
	private static final Pattern PAGE_PATH = Pattern.compile("/page/(\\d{1,9})/(\\d{1,9})/(\\d{1,9})/(\\d{1,9})\\.jpg");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String XML_TYPE = "text/xml; charset=UTF-8";

	private static class Title {
		String id, name, painter, subtitle, synopsis, views, orderMana;
		String[] days, genres;
		LocalDate ended;
		final List<Episode> episodes = new ArrayList<Episode>();

		boolean updatesOn(LocalDate date) {
			String day = String.valueOf(date.getDayOfWeek().getValue() % 7 + 1); // Calendar: 1 = Sunday
			for (String d : days) if (d.equals(day)) return true;
			return false;
		}
	}

	private static class Episode {
		int no;
		String name, views;
		int[][] pages;
		double sum;
		int count;
		final Set<String> voters = new HashSet<String>();
	}

	private final Map<String, Title> titles = new LinkedHashMap<String, Title>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	Comics(File data) throws IOException {
		for (String[] f : StubServer.readTable(new File(data, "titles.txt"), 10)) {
			Title t = new Title();
			t.id = f[0];
			t.name = f[1];
			t.painter = f[2];
			t.days = f[3].isEmpty() ? new String[0] : f[3].split(",");
			t.genres = f[4].split(",");
			t.views = f[5];
			t.orderMana = f[6];
			t.subtitle = f[7];
			t.synopsis = f[8];
			t.ended = f[9] == null || f[9].isEmpty() ? null : LocalDate.parse(f[9]);
			titles.put(t.id, t);
		}
		for (String[] f : StubServer.readTable(new File(data, "episodes.txt"), 7)) {
			Episode e = new Episode();
			e.no = Integer.parseInt(f[1]);
			e.name = f[2];
			String[] pages = f[3].split(",");
			e.pages = new int[pages.length][];
			for (int i = 0; i < pages.length; i++) {
				String[] wh = pages[i].split("x");
				e.pages[i] = new int[] { Integer.parseInt(wh[0]), Integer.parseInt(wh[1]) };
			}
			e.count = Integer.parseInt(f[5]);
			e.sum = Double.parseDouble(f[4]) * e.count;
			e.views = f[6];
			titles.get(f[0]).episodes.add(e);
		}
	}

	synchronized void api(Req r) {
		switch (r.path) {
		case "/api/apigateway_webtoon_titlelist.nhn":
			titleList(r, new ArrayList<Title>(titles.values()), "20000", "success");
			break;
		case "/apigateway_search.nhn":
			search(r);
			break;
		case "/apigateway_webtoon_list.nhn":
			episodeList(r);
			break;
		case "/api/apigateway_get_starscore.nhn":
			starScore(r, false);
			break;
		case "/api/apigateway_set_starscore.nhn":
			starScore(r, true);
			break;
		default:
			break;
		}
	}

	void image(Req r) {
		byte[] jpeg = images.computeIfAbsent(r.path, this::render);
		if (jpeg != null) r.bytes(200, "image/jpeg", jpeg);
	}

	/** keyword matches as a case-insensitive part of a title or painter name. */
	private void search(Req r) {
		String keyword = r.param("keyword");
		List<Title> found = new ArrayList<Title>();
		if (keyword == null || keyword.trim().isEmpty()) {
			titleList(r, found, "40001", "keyword is empty");
			return;
		}
		String key = keyword.trim().toLowerCase(Locale.ROOT);
		for (Title t : titles.values()) {
			if (t.name.toLowerCase(Locale.ROOT).contains(key) || t.painter.toLowerCase(Locale.ROOT).contains(key)) {
				found.add(t);
			}
		}
		titleList(r, found, "20000", "success");
	}

	private void titleList(Req r, List<Title> list, String code, String message) {
		LocalDate built = null;
		for (Title t : list) if (built == null || lastUpdate(t).isAfter(built)) built = lastUpdate(t);
		StringBuilder b = head(code, message);
		if (built != null) el(b, "lastBuildDate", date(built));
		b.append("<total>").append(list.size()).append("</total><items>\n");
		for (Title t : list) {
			double sum = 0;
			int count = 0;
			for (Episode e : t.episodes) {
				sum += e.sum;
				count += e.count;
			}
			b.append("<item>");
			el(b, "titleId", t.id);
			el(b, "itemTitle", t.name);
			el(b, "thumbnail", IMAGE_BASE + "/thumb/" + t.id + ".jpg");
			el(b, "painterId", t.painter);
			el(b, "subtitle", t.subtitle);
			el(b, "synopsis", t.synopsis);
			el(b, "serviceFlag", "Y");
			el(b, "modifyDate", date(lastUpdate(t)));
			el(b, "starScore", average(sum, count));
			el(b, "starScoreCount", String.valueOf(count));
			el(b, "viewCount", t.views);
			el(b, "orderMana", t.orderMana);
			el(b, "weekdayCount", String.valueOf(t.days.length));
			for (String d : t.days) el(b, "day", d);
			for (String g : t.genres) el(b, "genre", g);
			b.append("</item>\n");
		}
		b.append("</items></result>\n");
		r.text(200, XML_TYPE, b.toString());
	}

	/** Newest episode first; each page taller than imgSplitHeight is cut into pieces. */
	private void episodeList(Req r) {
		Title t = titles.get(r.param("titleid"));
		String splitParam = r.param("imgSplitHeight");
		if (t == null || (splitParam != null && !splitParam.matches("\\d{1,5}"))) {
			r.text(200, XML_TYPE, head("40001", "invalid parameter").append("<total>0</total></result>\n").toString());
			return;
		}
		int split = splitParam == null ? 0 : Integer.parseInt(splitParam);
		StringBuilder b = head("20000", "success");
		el(b, "title", t.name);
		b.append("<total>").append(t.episodes.size()).append("</total><items>\n");
		LocalDate date = lastUpdate(t);
		for (int i = t.episodes.size() - 1; i >= 0; i--) {
			Episode e = t.episodes.get(i);
			List<int[]> pieces = pieces(e, split);
			b.append("<item>");
			el(b, "no", String.valueOf(e.no));
			el(b, "sequence", String.valueOf(e.no));
			el(b, "itemTitle", e.name);
			el(b, "thumbnail", IMAGE_BASE + "/thumb/" + t.id + "/" + e.no + ".jpg");
			el(b, "modifyDate", date(date));
			el(b, "starScore", average(e.sum, e.count));
			el(b, "starScoreCount", String.valueOf(e.count));
			el(b, "viewCount", e.views);
			el(b, "count", String.valueOf(pieces.size()));
			for (int k = 1; k <= pieces.size(); k++) {
				String path = "/page/" + t.id + "/" + e.no + "/" + split + "/" + k + ".jpg";
				int[] piece = pieces.get(k - 1);
				int mark = k;
				b.append("<image>");
				el(b, "url", IMAGE_BASE + path);
				el(b, "width", String.valueOf(piece[0]));
				el(b, "height", String.valueOf(piece[1]));
				el(b, "fileSize", String.valueOf(images.computeIfAbsent(path, p -> jpeg(piece, p, mark)).length));
				b.append("</image>");
			}
			b.append("</item>\n");
			date = previousUpdate(t, date);
		}
		b.append("</items></result>\n");
		r.text(200, XML_TYPE, b.toString());
	}

	/** Codes: 20002 ok, 40001 bad parameter, 60001 this uuid has already voted on the episode. */
	private void starScore(Req r, boolean set) {
		Episode e = episode(r.param("titleId"), r.param("no"));
		String uuid = r.param("uuid");
		String score = r.param("score");
		String code;
		String msg;
		if (e == null || uuid == null || uuid.isEmpty()
				|| (set && (score == null || !score.matches("\\d{1,2}") || Integer.parseInt(score) > 10))) {
			code = "40001";
			msg = "invalid parameter";
		} else if (set && e.voters.contains(uuid)) {
			code = "60001";
			msg = "already voted";
		} else {
			if (set) {
				e.voters.add(uuid);
				e.sum += Integer.parseInt(score);
				e.count++;
			}
			code = "20002";
			msg = "success";
		}
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>");
		el(b, "code", code);
		el(b, "msg", msg);
		el(b, "vote", e != null && uuid != null && e.voters.contains(uuid) ? "Y" : "N");
		el(b, "cnt", String.valueOf(e == null ? 0 : e.count));
		el(b, "avg", e == null ? average(0, 0) : average(e.sum, e.count));
		b.append("</result>\n");
		r.text(200, XML_TYPE, b.toString());
	}

	private Episode episode(String titleId, String no) {
		Title t = titleId == null ? null : titles.get(titleId);
		if (t != null) {
			for (Episode e : t.episodes) if (String.valueOf(e.no).equals(no)) return e;
		}
		return null;
	}

	private static List<int[]> pieces(Episode e, int split) {
		List<int[]> pieces = new ArrayList<int[]>();
		for (int[] page : e.pages) {
			int step = split > 0 ? split : page[1];
			for (int y = 0; y < page[1]; y += step) pieces.add(new int[] { page[0], Math.min(step, page[1] - y) });
		}
		return pieces;
	}

	/** The latest update day up to today; a finished title keeps its last date. */
	private static LocalDate lastUpdate(Title t) {
		if (t.ended != null) return t.ended;
		LocalDate date = LocalDate.now();
		while (!t.updatesOn(date)) date = date.minusDays(1);
		return date;
	}

	private static LocalDate previousUpdate(Title t, LocalDate date) {
		if (t.days.length == 0) return date.minusWeeks(1);
		do {
			date = date.minusDays(1);
		} while (!t.updatesOn(date));
		return date;
	}

	/** Returns null (nothing cached, 404) for a path that names no image of the data. */
	private byte[] render(String path) {
		Matcher m;
		if ((m = TITLE_THUMB_PATH.matcher(path)).matches() && titles.containsKey(m.group(1))) {
			return jpeg(TITLE_THUMB, path, 0);
		}
		if ((m = EPISODE_THUMB_PATH.matcher(path)).matches() && episode(m.group(1), m.group(2)) != null) {
			return jpeg(EPISODE_THUMB, path, Integer.parseInt(m.group(2)));
		}
		Episode e;
		if ((m = PAGE_PATH.matcher(path)).matches() && (e = episode(m.group(1), m.group(2))) != null) {
			List<int[]> pieces = pieces(e, Integer.parseInt(m.group(3)));
			int k = Integer.parseInt(m.group(4));
			if (k >= 1 && k <= pieces.size()) return jpeg(pieces.get(k - 1), path, k);
		}
		return null;
	}

	/** A solid colour chosen by the path, a darker band across the middle with `mark` white squares. */
	private static byte[] jpeg(int[] size, String path, int mark) {
		int w = size[0];
		int h = size[1];
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Color colour = Color.getHSBColor((path.hashCode() & 0xff) / 256f, 0.3f, 0.95f);
		g.setColor(colour);
		g.fillRect(0, 0, w, h);
		g.setColor(colour.darker());
		g.fillRect(0, h / 2 - 20, w, 40);
		g.setColor(Color.WHITE);
		for (int i = 0; i < mark; i++) g.fillRect(10 + i * 24, h / 2 - 10, 20, 20);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static StringBuilder head(String code, String message) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><resultInfo>");
		el(b, "code", code);
		el(b, "message", message);
		return b.append("</resultInfo>");
	}


	private static String date(LocalDate date) {
		return date.atStartOfDay().format(DATE);
	}

	private static String average(double sum, int count) {
		return String.format(Locale.US, "%.2f", count == 0 ? 0.0 : sum / count);
	}
}
