package jp.quatenex.webtoon.android.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.ui.SettingActivity;
import jp.quatenex.webtoon.android.ui.data.SettingItem;

/**
 * Backs the settings list. Each item's type picks its row: 0 is a non-selectable row for which
 * getView builds an empty view, 1 is a checkbox row and 2 is an action row.
 */
public class SettingAdapter extends BaseAdapter {

	private SettingItem[] mSettingItems;
	private SettingActivity mActivity;
	private int mCount = 0;

	public SettingAdapter(SettingActivity activity, SettingItem[] items) {
		mActivity = activity;
		mSettingItems = items;
	}

	public int getBadgeCount() {
		return mCount;
	}

	/**
	 * The new count is read only when the action row at position 2 is next bound.
	 */
	public void setBadgeCount(int count) {
		mCount = count;
	}

	@Override
	public int getCount() {
		return mSettingItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mSettingItems == null || mSettingItems.length == 0 ? null
				: mSettingItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		int viewType = getItemViewType(position);

		// TYPE_SEPARATOR rows cannot be selected, while TYPE_CHECK_SETTING and TYPE_ACTION rows can.
		return viewType != SettingItem.TYPE_SEPARATOR;
	}

	@Override
	public int getItemViewType(int position) {
		return mSettingItems == null || mSettingItems.length == 0 ? SettingItem.TYPE_SEPARATOR
				: mSettingItems[position].getType();
	}

	@Override
	public int getViewTypeCount() {
		// This must cover every type getItemViewType can return, which are TYPE_SEPARATOR,
		// TYPE_CHECK_SETTING and TYPE_ACTION.
		return SettingItem.TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		return viewType == SettingItem.TYPE_CHECK_SETTING ? getCheckSettingView(position, convertView)
				: viewType == SettingItem.TYPE_ACTION ? getActionView(position,
						convertView) : convertView != null ? convertView
						: new View(mActivity);
	}

	private View getActionView(int position, View convert) {
		View v = convert;
		if (v == null) {
			v = View.inflate(mActivity, R.layout.setting_action, null);
		}

		TextView main = (TextView) v.findViewById(R.id.SettingActionMainText);
		main.setText(mSettingItems[position].getMainText());

		TextView sub = (TextView) v.findViewById(R.id.SettingActionSubText);
		sub.setText(mSettingItems[position].getSubText());

		Button badge = (Button) v.findViewById(R.id.setting_news_new);

		// Only the SETTINGIDX_NOTICE row carries the badge. Every other action row hides it, so a
		// recycled view never keeps a stale count.
		if (position == SettingActivity.SETTINGIDX_NOTICE) {
			if (mCount > 0) {
				badge.setVisibility(View.VISIBLE);
				badge.setText(String.valueOf(mCount));
			} else {
				badge.setVisibility(View.GONE);
			}
		} else
			badge.setVisibility(View.GONE);

		return v;
	}

	private View getCheckSettingView(int position, View convert) {
		View v = convert;
		CheckedSettingItemWrapper wrapper = null;

		if (v == null) {
			v = View.inflate(mActivity, R.layout.setting_checked, null);

			wrapper = new CheckedSettingItemWrapper(position, v);
			v.setTag(wrapper);
		} else {
			wrapper = (CheckedSettingItemWrapper) v.getTag();
		}

		wrapper.setName(mSettingItems[position].getMainText());
		// SETTINGIDX_3G_POPUP maps to the 3G popup setting and every other checkbox row to
		// auto-rotate. The checkbox tag is set again on each bind because recycled views move
		// between positions and the click handler reads it.
		if (position == SettingActivity.SETTINGIDX_3G_POPUP) {
			wrapper.setChecked(DataController.getInstance().isShow3gPopup());
			wrapper.mCheckBox.setTag(position);
		} else {
			wrapper.setChecked(DataController.getInstance().getAutoRotate());
			wrapper.mCheckBox.setTag(position);
		}
		return v;
	}

	public class CheckedSettingItemWrapper {
		private CheckBox mCheckBox;
		private TextView mSettingName;

		public CheckedSettingItemWrapper(final int position, View v) {
			mSettingName = (TextView) v.findViewById(R.id.SettingNameTextView);
			mCheckBox = (CheckBox) v.findViewById(R.id.SettingCheckBox);

			// The listener picks which setting to write from the checkbox tag at click time, so
			// the tag must hold a position before the first click.
			mCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 3G접속 설정시
					if (Integer.parseInt(mCheckBox.getTag().toString()) == SettingActivity.SETTINGIDX_3G_POPUP) {
						DataController.getInstance().setShow3gPopup(
								mCheckBox.isChecked());
						// 자동회전 설정시
					} else {
						DataController.getInstance().setAutoRotate(
								mCheckBox.isChecked());
					}
				}
			});

		}

		public void setName(String name) {
			mSettingName.setText(name);
		}

		public void setChecked(boolean checked) {
			mCheckBox.setChecked(checked);
		}

		/**
		 * This flips the checkbox and the stored flag separately. The stored value is toggled from
		 * its own state, not copied from the checkbox.
		 */
		public void toggle() {
			mCheckBox.toggle();
			if (Integer.parseInt(mCheckBox.getTag().toString()) == SettingActivity.SETTINGIDX_3G_POPUP) {
				if (DataController.getInstance().isShow3gPopup()) {
					DataController.getInstance().setShow3gPopup(false);
				} else {
					DataController.getInstance().setShow3gPopup(true);
				}
				// 자동회전 설정시
			} else {
				if (DataController.getInstance().getAutoRotate()) {
					DataController.getInstance().setAutoRotate(false);
				} else {
					DataController.getInstance().setAutoRotate(true);
				}
			}
		}
	}

}
