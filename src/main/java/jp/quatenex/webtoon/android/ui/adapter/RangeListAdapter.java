/*
 * Shows each episode as its sequence number in a range_list_item row, reusing views through a tag
 * holder.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.ui.exwidget.ExpandArrayAdapter;

public class RangeListAdapter extends ExpandArrayAdapter<ToonContentListItem> {

	private Context mContext;
	private ArrayList<ToonContentListItem> mToonContentList;
	
	public RangeListAdapter(Context context,
			ArrayList<ToonContentListItem> contentList) {
		super(context, R.layout.range_list_item, contentList);
		mContext = context;
		// Kept so getView reads items from this list directly rather than through getItem.
		mToonContentList = contentList;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View result = null;
		RangeListViewWrapper wrapper;
		
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.range_list_item, null);
			// If inflation returns null, getView returns null.
			if (null == convertView) {
				return result;
			}
			wrapper = new RangeListViewWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (RangeListViewWrapper) convertView.getTag();
		}
		wrapper.setText((mToonContentList.get(pos).getSequence())+"");
		
		result = convertView;
		
		return result;
	}
	
	/**
	 * Holds the row's text view so reused rows skip findViewById. setText does nothing when the
	 * layout has no such view.
	 */
	class RangeListViewWrapper {
		TextView mTextView;
		
		RangeListViewWrapper(View view) {
			mTextView = (TextView) view.findViewById(R.id.RangeItemTextView);
		}
		
		public void setText(String text) {
			if (null != mTextView) {
				mTextView.setText(text);
			}
		}
	}
	
}
