/*
 * Stub server part: Twitter (api.twitter.com: OAuth 1.0a token steps, the PIN page, the REST calls
 * help/configuration.json and statuses/update.json) and the Facebook graph API (graph.facebook.com:
 * app access token, me/feed). Tokens, PINs and posts live in memory; the account that signs in
 * to Twitter comes from data/twitter.txt. Signatures are not checked.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Req;

class Sns {
	private static final Pattern OAUTH_PARAM = Pattern.compile("([A-Za-z0-9_%.~-]+)=\"([^\"]*)\"");
	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final String FORM_TYPE = "text/html; charset=utf-8";

	private final SecureRandom random = new SecureRandom();
	/** user_id, screen_name, oauth_token, oauth_token_secret */
	private final String[] account;
	/** request token -> { secret, PIN } */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private final Set<String> tweetTexts = new HashSet<String>();
	private long lastTweetId = 480000000000000000L;
	private final Set<String> graphTokens = new HashSet<String>();
	private int graphPosts;

	Sns(File data) throws IOException {
		account = StubServer.readTable(new File(data, "twitter.txt"), 4).get(0);
	}

	synchronized void twitter(Req r) {
		Map<String, String> oauth = oauthHeader(r);
		switch (r.path) {
		case "/oauth/request_token":
			if (!r.method.equals("POST") || oauth.get("oauth_consumer_key") == null) {
				r.text(401, FORM_TYPE, "Failed to validate oauth signature and token");
				return;
			}
			// Any request that carries some oauth_consumer_key gets a request token here, since
			// the key's value is never looked at; Twitter, by contrast, rejects a consumer key it
			// has not registered.
			String token = token(20);
			String pin = String.valueOf(1000000 + random.nextInt(9000000));
			requestTokens.put(token, new String[] { token(20), pin });
			r.text(200, FORM_TYPE, "oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token)[0]
					+ "&oauth_callback_confirmed=true");
			return;
		case "/oauth/authorize":
			authorizePage(r);
			return;
		case "/oauth/access_token":
			String requestToken = first(oauth.get("oauth_token"), r.param("oauth_token"));
			String verifier = first(oauth.get("oauth_verifier"), r.param("oauth_verifier"));
			String[] issued = requestToken == null ? null : requestTokens.get(requestToken);
			if (!r.method.equals("POST") || issued == null) {
				r.text(401, FORM_TYPE, "Invalid request token.");
			} else if (!issued[1].equals(verifier)) {
				r.text(401, FORM_TYPE, "Error processing your OAuth request: Invalid oauth_verifier parameter");
			} else {
				requestTokens.remove(requestToken);
				r.text(200, FORM_TYPE, "oauth_token=" + account[2] + "&oauth_token_secret=" + account[3]
						+ "&user_id=" + account[0] + "&screen_name=" + account[1]);
			}
			return;
		default:
			break;
		}
		if (!r.path.equals("/1.1/help/configuration.json") && !r.path.equals("/1.1/statuses/update.json")) {
			r.text(404, JSON_TYPE, errors(34, "Sorry, that page does not exist"));
		} else if (!account[2].equals(oauth.get("oauth_token"))) {
			r.text(401, JSON_TYPE, errors(89, "Invalid or expired token."));
		} else if (r.path.equals("/1.1/help/configuration.json")) {
			r.text(200, JSON_TYPE, "{\"characters_reserved_per_media\":23,\"max_media_per_upload\":1,"
					+ "\"photo_size_limit\":3145728,\"short_url_length\":22,\"short_url_length_https\":23}");
		} else if (!r.method.equals("POST")) {
			r.text(404, JSON_TYPE, errors(34, "Sorry, that page does not exist"));
		} else if (r.param("status") == null || r.param("status").isEmpty()) {
			r.text(403, JSON_TYPE, errors(170, "Missing required parameter: status."));
		} else if (!tweetTexts.add(r.param("status"))) {
			r.text(403, JSON_TYPE, errors(187, "Status is a duplicate."));
		} else {
			// Tweet ids here count up by one from a fixed start, while Twitter's ids are
			// time-based snowflake ids. The answer holds only created_at, id, id_str, text and a
			// three-field user, far fewer fields than Twitter's tweet object.
			String id = String.valueOf(++lastTweetId);
			SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			r.text(200, JSON_TYPE, "{\"created_at\":" + StubServer.json(format.format(new Date())) + ",\"id\":" + id
					+ ",\"id_str\":\"" + id + "\",\"text\":" + StubServer.json(r.param("status"))
					+ ",\"user\":{\"id\":" + account[0] + ",\"id_str\":\"" + account[0] + "\",\"screen_name\":"
					+ StubServer.json(account[1]) + "}}");
		}
	}

	/**
	 * The page holds the PIN in <code id="oauth_pin"> (TwitterLoginActivity's script reads that
	 * element, then takes the first run of exactly seven digits of the page text). GET also shows
	 * an "Authorize app" button that posts back here and answers the PIN page alone.
	 */
	private void authorizePage(Req r) {
		String token = r.param("oauth_token");
		String[] issued = token == null ? null : requestTokens.get(token);
		if (issued == null) {
			r.text(403, "text/html; charset=utf-8", "<html><body><p>This page is no longer valid. "
					+ "It looks like someone already used the token information you provided.</p></body></html>");
			return;
		}
		StringBuilder b = new StringBuilder("<html><head><title>Twitter / Authorize an application</title></head><body>");
		if (r.method.equals("GET")) {
			b.append("<form action=\"/oauth/authorize\" method=\"post\"><input type=\"hidden\" name=\"oauth_token\" value=\"")
					.append(StubServer.xml(token)).append("\"><input type=\"submit\" value=\"Authorize app\"></form>");
		}
		b.append("<p>You've granted access to the app. Next, return to the app and enter this PIN to complete the authorization process.</p>")
				.append("<p><code id=\"oauth_pin\">").append(issued[1]).append("</code></p>")
				.append("<p>Signed in as @").append(StubServer.xml(account[1])).append(".</p></body></html>");
		r.text(200, "text/html; charset=utf-8", b.toString());
	}

	synchronized void graph(Req r) {
		if (r.path.equals("/oauth/access_token")) {
			// Only client_id and grant_type are checked here. Facebook's client_credentials grant
			// also needs a matching client_secret, which this stub never reads.
			if (r.param("client_id") == null || !"client_credentials".equals(r.param("grant_type"))) {
				r.text(400, JSON_TYPE, graphError(100, "Missing client_id or grant_type=client_credentials."));
				return;
			}
			String token = r.param("client_id") + "|" + token(27);
			graphTokens.add(token);
			r.text(200, JSON_TYPE, "{\"access_token\":" + StubServer.json(token) + ",\"token_type\":\"bearer\",\"expires_in\":3600}");
		} else if (r.path.equals("/me/feed") && r.method.equals("POST")) {
			if (!graphTokens.contains(r.param("access_token"))) {
				r.text(400, JSON_TYPE, graphError(190, "Invalid OAuth access token."));
			} else if (r.param("message") == null && r.param("link") == null) {
				r.text(400, JSON_TYPE, graphError(100, "(#100) Missing message or attachment"));
			} else {
				graphPosts++;
				// The id always has the same fixed prefix before the underscore, whichever token
				// posted, and a counter after it. On Facebook the prefix comes from the feed the
				// post lands in.
				r.text(200, JSON_TYPE, "{\"id\":\"100002931764530_" + (1000000 + graphPosts) + "\"}");
			}
		}
	}

	/** Parameters of an "Authorization: OAuth k="v", ..." header, percent-decoded. */
	private static Map<String, String> oauthHeader(Req r) {
		Map<String, String> oauth = new HashMap<String, String>();
		String header = r.headers.getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) oauth.put(StubServer.decode(m.group(1)), StubServer.decode(m.group(2)));
		}
		return oauth;
	}

	private String token(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) b.append(chars.charAt(random.nextInt(chars.length())));
		return b.toString();
	}

	private static String first(String a, String b) {
		return a != null ? a : b;
	}

	private static String errors(int code, String message) {
		return "{\"errors\":[{\"message\":" + StubServer.json(message) + ",\"code\":" + code + "}]}";
	}

	private static String graphError(int code, String message) {
		return "{\"error\":{\"message\":" + StubServer.json(message) + ",\"type\":\"OAuthException\",\"code\":" + code + "}}";
	}
}
