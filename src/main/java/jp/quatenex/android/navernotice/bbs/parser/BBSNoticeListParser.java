/*
 * Parses a listing response, whose top-level jboard object holds paging data, a board object and a
 * documents array, into a BBSNoticeDocumentListModel. Paging fields are read directly, the board
 * goes to BBSNoticeBoardParser, and each document goes through one reused BBSNoticeDocumentParser.
 * The board and document list are attached after the try block. So even after a JSONException the
 * model carries a board and the documents parsed so far.
 */
package jp.quatenex.android.navernotice.bbs.parser;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.navernotice.NaverNoticeAbstractJSONParser;
import jp.quatenex.android.navernotice.bbs.model.BBSNoticeBoardModel;
import jp.quatenex.android.navernotice.bbs.model.BBSNoticeDocumentListModel;
import jp.quatenex.android.navernotice.bbs.model.BBSNoticeDocumentModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS 공지 목록 JSON 파서
 */
public class BBSNoticeListParser extends NaverNoticeAbstractJSONParser<BBSNoticeDocumentListModel> {
	/**
	 * 생성자
	 * @param jsonString
	 */
	public BBSNoticeListParser(String jsonString) {
		super(jsonString);
	}

	@Override
	public BBSNoticeDocumentListModel parse() {
		BBSNoticeDocumentListModel jboard = new BBSNoticeDocumentListModel();
		// Empty default board, kept when parsing fails before the parsed board replaces it.
		BBSNoticeBoardModel jboardBoard = new BBSNoticeBoardModel();
		List<BBSNoticeDocumentModel> jboardDocuments = new ArrayList<BBSNoticeDocumentModel>();

		try {
			JSONObject jboardJSON = new JSONObject(jsonString).getJSONObject("jboard");
			jboard.setPage(jboardJSON.getInt("page"));
			jboard.setPageSize(jboardJSON.getInt("pageSize"));
			jboard.setSortType(jboardJSON.getString("sortType"));
			jboard.setTotal(jboardJSON.getInt("total"));

			JSONObject jboardBoardJSON = jboardJSON.getJSONObject("board");
			// The nested object is turned back into a string because the sub-parsers take JSON
			// text, not a JSONObject.
			BBSNoticeBoardParser boardParser = new BBSNoticeBoardParser(jboardBoardJSON.toString());
			jboardBoard = boardParser.parse();

			JSONArray jboardDocumentsJSON = jboardJSON.getJSONArray("documents");
			BBSNoticeDocumentParser documentParser = new BBSNoticeDocumentParser();
			int docListSize = jboardDocumentsJSON.length();
			JSONObject jboardDocumentsDocumentJSON;
			for(int i = 0; i < docListSize; i++) {
				jboardDocumentsDocumentJSON = jboardDocumentsJSON.getJSONObject(i);
				// With three documents the same parser is fed three strings in turn, and each
				// parse returns a new model.
				documentParser.setJsonString(jboardDocumentsDocumentJSON.toString());

				// An existsFile value other than y or n throws IllegalArgumentException, which
				// this catch does not handle.
				jboardDocuments.add(documentParser.parse());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		jboard.setBoard(jboardBoard);
		jboard.setDocumentList(jboardDocuments);

		return jboard;
	}

}
