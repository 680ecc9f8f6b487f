/*
 * Stores recent search keywords, oldest first, in a static list mirrored to keywords.list under
 * EXTERNAL_DATA_PATH, one keyword per line. getInstance reloads the list from that file on every
 * call. updateKeywordList edits the list in memory and then rewrites the whole file, so the file
 * and the list stay in step as long as every change goes through updateKeywordList.
 */
package jp.quatenex.webtoon.android.data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class ToonSearchKeywordList {
	private static final String TAG = "ToonSearchKeywordList";

	private static ToonSearchKeywordList instance = null;
	private static ArrayList<String> keywordList = null;

	private static final String KEYWORDS_FILENAME = "keywords.list";
	private final int MAX_KEYWORDS_COUNT = 20;
	private final String DELIMITERS = "\n";

	public ToonSearchKeywordList() {
	}

	static public ToonSearchKeywordList getInstance() {
		if (ToonSearchKeywordList.instance == null) {
			ToonSearchKeywordList.instance = new ToonSearchKeywordList();
		}
		// Reloading here replaces any in-memory list with the file's content; without a file the
		// list becomes null.
		ToonSearchKeywordList.keywordList = ToonSearchKeywordList.loadKeywordList();
		return ToonSearchKeywordList.instance;
	}

	static private ArrayList<String> loadKeywordList() {
		ArrayList<String> stringList = null;

		File keywordFile = new File(ReqType.EXTERNAL_DATA_PATH + ToonSearchKeywordList.KEYWORDS_FILENAME);

		// No file means no saved keywords, so this returns null, not an empty list.
		if (!keywordFile.exists()) {
			return stringList;
		}
		
		BufferedReader input = null; 
		stringList = new ArrayList<String>();
		try {
			input = new BufferedReader(new FileReader(keywordFile));
			String str = null;
			// Each line becomes one entry; on a read error the lines read so far are returned.
			while ((str = input.readLine()) != null) {
				stringList.add(str);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return stringList;
	}

	private void saveKeywordListFile() {
		File keywordFile = new File(ReqType.EXTERNAL_DATA_PATH + ToonSearchKeywordList.KEYWORDS_FILENAME);

		if (keywordFile.exists() == true) {
			DebugMsg.i(TAG, "file.delete()");
			// The file is deleted and recreated so the new content replaces the old instead of
			// being appended to it.
			keywordFile.delete();
		}
		BufferedWriter output = null;
		try {
			// Nothing is written if createNewFile returns false.
			if (keywordFile.createNewFile()) {
				output = new BufferedWriter(new FileWriter(keywordFile));
				for (String item : ToonSearchKeywordList.keywordList) {
					output.append(item);
					output.append(DELIMITERS);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();				
				}
			}
		}
	}

	public void updateKeywordList(String keyword) {
		if (keyword == null) {
			DebugMsg.i(TAG, "keyword is null");
			return;
		}

		// Take 20 stored keywords as an example. A new keyword evicts index 0, the oldest, and is
		// then appended, keeping 20. A keyword already at index 5 is removed first, leaving 19, so
		// nothing is evicted and it moves to the end as the newest.
		if (ToonSearchKeywordList.keywordList != null) {
			int size = ToonSearchKeywordList.keywordList.size();
			for(int i = 0; i < size; i++) {
				if (ToonSearchKeywordList.keywordList.get(i).equals(keyword)) {
					DebugMsg.i(TAG, "remove duplicate keyword : " + keyword);
					ToonSearchKeywordList.keywordList.remove(i);

					// Only the first match is removed, which is enough while the list holds no
					// duplicates.
					break;
				}
			}

			if (ToonSearchKeywordList.keywordList.size() == MAX_KEYWORDS_COUNT) {
				DebugMsg.i(TAG, "remove the best oldest keyword:" + ToonSearchKeywordList.keywordList.get(0));
				ToonSearchKeywordList.keywordList.remove(0);
			}
		} else {
			// When no file existed, the first keyword starts a new list.
			ToonSearchKeywordList.keywordList = new ArrayList<String>();
		}

		ToonSearchKeywordList.keywordList.add(keyword);
		saveKeywordListFile();
	}

	public ArrayList<String> getKeywordList() {
		return ToonSearchKeywordList.keywordList;
	}	
}
