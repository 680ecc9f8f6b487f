/*
 * Describes a genre as an id plus a display name and builds two static catalogs on first use:
 * attribute genres with numeric ids and original-series kinds. Display names come from string
 * resources of the Context passed on the first call and are cached for later calls. Equality is by
 * id, which lets getCategoryItemsExcept drop a genre using a probe that carries only an id.
 */
package jp.quatenex.webtoon.android.ui.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.webtoon.android.R;

public class GenreItem {
	
	private String mGenreId;
	private String mGenreName;
	
	public GenreItem(String id, String name) {
		mGenreId = id;
		mGenreName = name;
	}
	
	public String getGenreId() {
		return mGenreId;
	}
	
	public String getGenreName() {
		return mGenreName;
	}
	
	/**
	 * Two items with the same non-null id are equal whatever their names; an item with a null id
	 * equals only itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (mGenreId != null && o instanceof GenreItem) {
			return mGenreId.equals(((GenreItem)o).getGenreId());
		}
		return super.equals(o);
	}
	
	private static ArrayList<GenreItem> mAttrGenreItems = null;
	private static ArrayList<GenreItem> mOriginalGenreItems = null;
	
	/**
	 * Builds the list once and returns the same mutable list object on every call.
	 */
	public static List<GenreItem> getAttrGenreItems(Context context) {
		if (mAttrGenreItems == null) {
			mAttrGenreItems = new ArrayList<GenreItem>();
			mAttrGenreItems.add(new GenreItem("5", context.getString(R.string.Drama)));
			mAttrGenreItems.add(new GenreItem("1", context.getString(R.string.Daylife)));
			mAttrGenreItems.add(new GenreItem("8", context.getString(R.string.Thriller)));
			mAttrGenreItems.add(new GenreItem("4", context.getString(R.string.Action)));
		}
		return mAttrGenreItems;
	}
	
	public static List<GenreItem> getOriginalGenreItems(Context context) {
		if (mOriginalGenreItems == null) {
			mOriginalGenreItems = new ArrayList<GenreItem>();
			mOriginalGenreItems.add(new GenreItem("EPISODE", context.getString(R.string.Episode)));
			mOriginalGenreItems.add(new GenreItem("STORY", context.getString(R.string.Story)));
			mOriginalGenreItems.add(new GenreItem("OMNIBUS", context.getString(R.string.Omnibus)));
		}
		return mOriginalGenreItems;
	}
	
	/**
	 * Works on a copy so the cached catalog is left untouched. For categoryId "8" the result holds
	 * ids 5, 1 and 4; an unknown id leaves all four, and a null id returns null.
	 */
	public static List<GenreItem> getCategoryItemsExcept(String categoryId, Context context) {
		if (categoryId != null) {
			getAttrGenreItems(context);
			ArrayList<GenreItem> items = new ArrayList<GenreItem>(mAttrGenreItems);
			items.remove(new GenreItem(categoryId, null));
			return items;
		}
		
		return null;
	}
	
	/**
	 * Looks up the display name by id in the attribute catalog, giving null for a null or unknown
	 * id.
	 */
	public static String getCategoryName(Context context, String categoryId) {
		if (categoryId != null) {
			getAttrGenreItems(context);
			
			for (GenreItem item : mAttrGenreItems) {
				if (categoryId.equals(item.getGenreId())) {
					return item.getGenreName();
				}
			}
		}
		
		return null;
	}
}
