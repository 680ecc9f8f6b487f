/*
 * Carries the parameters of a star-score request: title id, episode number, score and uuid, each
 * set one by one after construction, plus the listener fixed by the constructor.
 */
package jp.quatenex.webtoon.android.net;

import jp.quatenex.webtoon.android.data.IStarScoreListener;

public class StarScoreRequest extends Request {
	/**
	 * Set only by the constructor; there is no setter.
	 */
	private IStarScoreListener starScoreListener;
	private String titleId;
	private int no;
	private int score;
	private String uuid;
	
	public StarScoreRequest (IStarScoreListener listener) {
		starScoreListener = listener;
	}
	
	public IStarScoreListener getStarScoreListener() {
		return starScoreListener;
	}

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
