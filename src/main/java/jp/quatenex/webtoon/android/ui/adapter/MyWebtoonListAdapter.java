/*
 * Base for the edit-mode lists where the user ticks rows for deletion. Subclasses inflate and bind
 * rows, then call this getView to attach the adapter as the row's check listener. Ticks arrive in
 * onDeleteCheckedListener and are stored as ids from getDeleteId. Thumbnails go to the bitmap
 * cache held by the ToonListManager singleton, so the cache is shared beyond this adapter.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.ui.adapter.wrapper.DeleteListItemWrapper;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;

public abstract class MyWebtoonListAdapter<T> extends BaseArrayAdapter<T> implements
		DeleteListItemWrapper.IOnDeleteCheckedListener {

	private boolean mIsEditMode;
	
	/**
	 * Ids of ticked rows, not positions; no duplicates are added.
	 */
	protected ArrayList<Integer> mDeleteList;
	
	protected MyWebtoonListAdapter(Context context, int textViewResourceId,
			ArrayList<T> objects) {
		super(context, textViewResourceId, objects);
		mDeleteList = new ArrayList<Integer>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		if (result != null) {
			DeleteListItemWrapper wrapper = (DeleteListItemWrapper)result.getTag();
			wrapper.setOnDeleteCheckedListener(this);
		}
		return result;
	}
	
	public void setEditMode(boolean isEditMode) {
		// Leaving edit mode drops all ticks.
		if(!isEditMode) {
			mDeleteList.clear();
		}
		this.mIsEditMode = isEditMode;
	}
	
	/**
	 * Returns the live list, so callers see later changes.
	 */
	public ArrayList<Integer> getDeleteList() {
		return mDeleteList;
	}
	
	protected boolean isContainDeleteList(int value) {
		boolean isContain = false;
		if (!mDeleteList.isEmpty()) {
			for (Integer i : mDeleteList) {
				if (i == value) {
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}
	
	@Override
	public void onDeleteCheckedListener(int pos, boolean isChecked) {
		T item = getItem(pos);
		int id = getDeleteId(item);
		
		if (!isChecked) {
			for (Integer i : mDeleteList) {
				// remove(Integer) removes by value, not by index. The loop stops right after
				// removing, so the iterator is not advanced over the changed list.
				if (i == id) {
					mDeleteList.remove(i);
					break;
				}
			}
			return;
		}
		if (!isContainDeleteList(id)) {
			mDeleteList.add(id);
		}
	}
	
	protected abstract int getDeleteId(T item);

	protected boolean getEditMode() {
		return mIsEditMode;
	}

	public void clearThumbnailCache() {
		ToonListManager.getInstance().getBitmCache().clear();
	}
	
	public boolean addThubmnailCache(String key, int pos, Bitmap bm) {
		return ToonListManager.getInstance().getBitmCache().addImage(bm, key, pos);		
	}

	public Bitmap getThumbnailCache(int section) {
		return ToonListManager.getInstance().getBitmCache().getCacheToonImage(String.valueOf(section));				
	}
	
	/**
	 * Same index-range eviction as ListAdapterWithThumbnail, applied to the shared cache.
	 */
	public void removeThubmnailCache(int itemIndex, int lastIndex, int itemSize) {
		for (int i = itemIndex - 1; i >= 0; i--) {
			ToonListManager.getInstance().getBitmCache().removeToonImage(i);
		}
		for (int i = lastIndex + 1; i < itemSize; i++) {
			ToonListManager.getInstance().getBitmCache().removeToonImage(i);
		}
	}
}
