package jp.quatenex.webtoon.android.net.nstate;

/**
 * nstate key 정의용 인터페이스
 */
public interface NstateKeys {
	/* GNB */
	String GNB_GROUP_KEY = "gnb";
	
	String GNB_MYP = "myp";
	String GNB_DAY = "day";
	String GNB_GNR = "gnr";
	String GNB_SET = "set";

}
