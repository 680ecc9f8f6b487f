/*
 * ArrayAdapter base that can find the on-screen row view for an adapter position, so subclasses
 * can update one visible row in place instead of rebinding the whole list.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class BaseArrayAdapter <T> extends ArrayAdapter<T> {

	private ListView mListView;
	
	public BaseArrayAdapter(Context context, int textViewResourceId,
			List<T> objects) {
		super(context, textViewResourceId, objects);
	}

	public void setListView(ListView listview) {
		this.mListView = listview;
	}
	
	/**
	 * setListView must be called first. Positions outside the visible range give null. Otherwise
	 * pos minus the first visible position is the child index: first visible 10 and pos 12 give
	 * child 2.
	 */
	protected View getViewAt(int pos) {
		final int firstVisiblePostion = mListView.getFirstVisiblePosition();
		final int lastVisiblePostion = mListView.getLastVisiblePosition();
		if ((pos < firstVisiblePostion) || (lastVisiblePostion < pos)) {
			return null;
		}
		final int childPos = pos - firstVisiblePostion;
		return mListView.getChildAt(childPos);
	}

}
