/*
 * Shows search keyword strings, one TextView row each, reusing rows through a tag holder.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;

public class SearchKeywordListAdapter extends ArrayAdapter<String> {
	
	private Context mContext;
	/**
	 * The same list passed to the ArrayAdapter; getView reads each keyword from it by position.
	 */
	private ArrayList<String> mKeywords;
	
	public SearchKeywordListAdapter(Context context, ArrayList<String> keywords) {
		super(context, R.layout.search_keyword_item, keywords);
		this.mContext = context;
		this.mKeywords = keywords;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View result = null;
		SearchKeywordItem wrapper;
		
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.search_keyword_item, null);
			// If inflation returns null, getView returns null.
			if(null == convertView) {
				return result;
			}
			wrapper = new SearchKeywordItem(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (SearchKeywordItem)convertView.getTag();
		}
		wrapper.setKeywordText(mKeywords.get(pos));
		
		result = convertView;
		
		return result;
	}
	
	/**
	 * Holds the keyword TextView so reused rows skip findViewById.
	 */
	private class SearchKeywordItem {
		private TextView mKeywordTextView;

		SearchKeywordItem(View view) {
			mKeywordTextView = (TextView)view.findViewById(R.id.SearchKeywordTextView);
		}
		
		public void setKeywordText(String keywordText) {
			mKeywordTextView.setText(keywordText);
		}
	}

}
