/*
 * Maps one attachment JSON object to a BBSNoticeFileModel with its name, path, type and integer
 * size. BBSNoticeDocumentParser reuses a single instance and resets its JSON string for each file.
 */
package jp.quatenex.android.navernotice.bbs.parser;

import jp.quatenex.android.navernotice.NaverNoticeAbstractJSONParser;
import jp.quatenex.android.navernotice.bbs.model.BBSNoticeFileModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS 공지 파일 정보 JSON 파서
 */
public class BBSNoticeFileParser extends NaverNoticeAbstractJSONParser<BBSNoticeFileModel> {

	/**
	 * 기본 생성자
	 */
	public BBSNoticeFileParser() {
		super();
	}

	/**
	 * 생성자
	 * @param jsonString
	 */
	public BBSNoticeFileParser(String jsonString) {
		super(jsonString);
	}

	@Override
	public BBSNoticeFileModel parse() {
		BBSNoticeFileModel file = new BBSNoticeFileModel();
		// Missing keys or bad JSON are only printed; the fields set before the failure remain, and
		// the model is still returned.
		try {
			JSONObject fileJSON = new JSONObject(jsonString);
			file.setFileName(fileJSON.getString("fileName"));
			file.setFilePath(fileJSON.getString("filePath"));
			file.setFileType(fileJSON.getString("fileType"));
			file.setSize(fileJSON.getInt("size"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return file;
	}
}
