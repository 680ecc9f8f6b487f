/*
 * Converts one notice document JSON object into a BBSNoticeDocumentModel. It copies the scalar
 * fields, turns the existsFile flag into a boolean and converts line breaks in the optional
 * contents to HTML breaks. Each entry of the optional files array goes through one reused
 * BBSNoticeFileParser. The model always gets a file list, which is empty when files is null or
 * absent or parsing stops before it.
 */
package jp.quatenex.android.navernotice.bbs.parser;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.navernotice.NaverNoticeAbstractJSONParser;
import jp.quatenex.android.navernotice.bbs.model.BBSNoticeDocumentModel;
import jp.quatenex.android.navernotice.bbs.model.BBSNoticeFileModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS 공지 게시글 JSON 파서
 */
public class BBSNoticeDocumentParser extends NaverNoticeAbstractJSONParser<BBSNoticeDocumentModel> {

	/**
	 * 기본 생성자
	 */
	public BBSNoticeDocumentParser() {
		super();
	}

	/**
	 * 생성자
	 * @param jsonString
	 */
	public BBSNoticeDocumentParser(String jsonString) {
		super(jsonString);
	}

	@Override
	public BBSNoticeDocumentModel parse() {
		BBSNoticeDocumentModel document = new BBSNoticeDocumentModel();
		List<BBSNoticeFileModel> documentFiles = new ArrayList<BBSNoticeFileModel>();

		try {
			JSONObject documentJSON = new JSONObject(jsonString);
			document.setDocumentId(documentJSON.getInt("documentId"));
			document.setSeq(documentJSON.getInt("seq"));
			document.setOriginalDocumentId(documentJSON.getInt("originalDocumentId"));
			document.setReplyId(documentJSON.getInt("replyId"));
			document.setDepth(documentJSON.getInt("depth"));
			document.setUserNick(documentJSON.getString("userNick"));
			document.setTitle(documentJSON.getString("title"));
			document.setContentsSnippet(documentJSON.getString("contentsSnippet"));
			document.setCreateTime(documentJSON.getLong("createTime"));
			document.setModifyTime(documentJSON.getLong("modifyTime"));
			document.setReadCnt(documentJSON.getInt("readCnt"));
			document.setRecommendCnt(documentJSON.getInt("recommendCnt"));
			document.setCommentCnt(documentJSON.getInt("commentCnt"));
			// ynToBoolean throws IllegalArgumentException, not JSONException, so a value other
			// than y or n escapes this catch and leaves parse.
			document.setExistsFile(ynToBoolean(documentJSON.getString("existsFile")));


			// isNull is true both for a missing key and for a JSON null, so contents stays unset
			// in either case.
			if(documentJSON.isNull("contents") == false) {

				// Alternatives are tried left to right, so "a\r\nb" becomes "a<br/>b" with one
				// break, while "a\n\rb" gets two.
				String contents = documentJSON.getString("contents").replaceAll("(\r\n|\r|\n|\n\r)", "<br/>");
				document.setContents(contents);
			}

			if(documentJSON.isNull("files") == false) {
				JSONArray jboardFilesJSON = documentJSON.getJSONArray("files");

				// One parser serves every file; setJsonString replaces its input before each
				// parse, and each parse builds a new model.
				BBSNoticeFileParser fileParser = new BBSNoticeFileParser();
				int fileListSize = jboardFilesJSON.length();
				JSONObject jboardFilesFileJSON;
				for(int i = 0; i < fileListSize; i++) {
					jboardFilesFileJSON = jboardFilesJSON.getJSONObject(i);
					fileParser.setJsonString(jboardFilesFileJSON.toString());
					documentFiles.add(fileParser.parse());
				}
			}
		} catch (JSONException e) {
			// Fields and files parsed before the exception are kept on the returned document.
			e.printStackTrace();
		}

		// Done after the try block so the list is attached even when parsing failed part way.
		document.setFileList(documentFiles);

		return document;
	}

	/**
	 * Case-insensitive: "Y" or "y" gives true, "N" or "n" gives false, and anything else throws.
	 */
	private boolean ynToBoolean(String yOrN) {
		boolean result = false;
		if(yOrN.equalsIgnoreCase("y")) {
			result = true;
		} else if(yOrN.equalsIgnoreCase("n")) {
			result = false;
		} else {
			throw new IllegalArgumentException("Input string is must be y or n(or in uppercases)");
		}
		return result;
	}

}
