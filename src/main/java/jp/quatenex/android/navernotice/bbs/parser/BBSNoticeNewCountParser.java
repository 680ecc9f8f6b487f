/*
 * Reads a count response shaped as {result:{code, info}} into a BBSNoticeNewCountModel, taking
 * code as a string and info as the integer count.
 */
package jp.quatenex.android.navernotice.bbs.parser;

import jp.quatenex.android.navernotice.NaverNoticeAbstractJSONParser;
import jp.quatenex.android.navernotice.bbs.model.BBSNoticeNewCountModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS 공지 최신글 확인 JSON 파서
 */
public class BBSNoticeNewCountParser extends NaverNoticeAbstractJSONParser<BBSNoticeNewCountModel> {
	/**
	 * 기본 생성자
	 */
	public BBSNoticeNewCountParser() {
		super();
	}

	/**
	 * 생성자
	 * @param jsonString
	 */
	public BBSNoticeNewCountParser(String jsonString) {
		super(jsonString);
	}

	@Override
	public BBSNoticeNewCountModel parse() {
		BBSNoticeNewCountModel count = new BBSNoticeNewCountModel();
		// If result is missing or info is not an integer, the error is only printed and the model
		// comes back without the count set.
		try {
			JSONObject newCountObject = new JSONObject(jsonString);
			JSONObject countJSON = newCountObject.getJSONObject("result");
			count.setCode(countJSON.getString("code"));
			count.setCount(countJSON.getInt("info"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return count;
	}
}
