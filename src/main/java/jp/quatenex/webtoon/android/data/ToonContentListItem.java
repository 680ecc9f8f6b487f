package jp.quatenex.webtoon.android.data;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quatenex.webtoon.android.util.Utility;

/**
 * WebtoonContent를 위한 아이템 클래스
 * <p>서버로부터 받은 XML 문서를 bytes들로 부터 데이터를 캐스팅 하기 위한 하나의 단위<p>
 *
 * <p>이 기본 클래스는 단위를 구성하기위한 HashMap을 가지고 있으며, Key와 Value는 모두 String 타입이다.</p>
 */
public class ToonContentListItem extends ListItem {

	private ArrayList <ToonImage> images;
	
	public ToonContentListItem() {
	    super();
	    images = new ArrayList <ToonImage> ();
	} 

	public int getImageCount() {
		String value = getValue("count");
		// Same parsing rule as ListItem: an empty value gives 0 and non-numeric text throws.
		return Utility.isNullString(value) ? 0 : Integer.parseInt(value.trim());
	}

	public int getNo() {
		String value = getValue("no");
		return Utility.isNullString(value) ? 0 : Integer.parseInt(value.trim());
	}

	public int getSequence() {
		String value = getValue("sequence");
		return Utility.isNullString(value) ? 0 : Integer.parseInt(value.trim());
	}
	
	public void addImage(ToonImage aImage) {
		images.add(aImage);
	}
	
	public ArrayList <ToonImage> getImages() {
		return images;
	}
	
	@Override
	public Object clone() {
		ToonContentListItem obj = new ToonContentListItem();
		super.clone(obj);		
		
		Iterator <ToonImage> iter = images.iterator();
		while (iter != null && iter.hasNext()) { 
			obj.addImage(iter.next());
		}
		
		return obj;		
	}
}
