/*
 * Turns a board JSON object into a BBSNoticeBoardModel by reading its integer boardId and string
 * boardName.
 */
package jp.quatenex.android.navernotice.bbs.parser;

import jp.quatenex.android.navernotice.NaverNoticeAbstractJSONParser;
import jp.quatenex.android.navernotice.bbs.model.BBSNoticeBoardModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS 공지 게시판 정보 JSON 파서
 */
public class BBSNoticeBoardParser extends NaverNoticeAbstractJSONParser<BBSNoticeBoardModel> {

	/**
	 * 기본 생성자
	 */
	public BBSNoticeBoardParser() {
		super();
	}

	/**
	 * 생성자
	 * @param jsonString
	 */
	public BBSNoticeBoardParser(String jsonString) {
		super(jsonString);
	}

	@Override
	public BBSNoticeBoardModel parse() {
		BBSNoticeBoardModel board = new BBSNoticeBoardModel();
		// Bad JSON or a missing key is only printed, so the returned model is never null but keeps
		// only the fields set before the failure.
		try {
			JSONObject boardJSON = new JSONObject(jsonString);
			board.setBoardId(boardJSON.getInt("boardId"));
			board.setBoardName(boardJSON.getString("boardName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return board;
	}

}
