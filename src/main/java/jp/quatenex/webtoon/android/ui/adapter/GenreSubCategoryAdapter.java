/*
 * Lists genre items as buttons and marks the currently selected genre. Both setters replace state
 * and call notifyDataSetChanged so the list redraws.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ui.data.GenreItem;

public class GenreSubCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<GenreItem> mItems;
	private String mSelectedGenreId;

	public GenreSubCategoryAdapter(Context context, List<GenreItem> categories,
			String selectedId) {
		mContext = context;
		mItems = categories;
		mSelectedGenreId = selectedId;
	}

	public void setItems(List<GenreItem> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	public void setSelectedGenreId(String selectedId) {
		mSelectedGenreId = selectedId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null instead of an exception.
		return mItems != null && position < mItems.size() ? mItems
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View result = convertView;
		if (result == null) {
			result = View.inflate(mContext, R.layout.genre_item, null);
		}

		GenreItem item = (GenreItem) getItem(position);
		// A null item leaves the reused view with its old content.
		if (item != null) {
			TextView textView = (TextView) result
					.findViewById(R.id.genre_item);
			textView.setText(item.getGenreName());
			// Genre id "0" is always enabled with the popup button background, even when it is the
			// selected id. The selected genre is disabled, and every other genre is enabled.
			if ("0".equals(item.getGenreId())) {
				textView.setEnabled(true);
				textView.setBackgroundResource(R.drawable.category_popup_btn);
			} else if (mSelectedGenreId != null
					&& mSelectedGenreId.equals(item.getGenreId())) {
				textView.setEnabled(false);
				textView.setBackgroundResource(R.drawable.genre_item_btn_background);
			} else {
				textView.setEnabled(true);
				textView.setBackgroundResource(R.drawable.genre_item_btn_background);
			}
		}
		return result;
	}

}
