/*
 * Sort picker that shows an AlertDialog containing a ListView of labels loaded from a string-array
 * resource. The constructor builds the whole dialog, and show() displays it. The registered
 * ISortSelectedListener receives the zero-based row that was tapped, or -1 when the dialog is
 * backed out of or cancelled. The listener field is read when each event happens, so it can be set
 * any time before the user acts. Menu, search and D-pad keys are swallowed while the dialog is
 * open.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class SortDialogBox {
	private static final String TAG = "SortDialogBox";
	
	/** 업데이트순 정렬 */
	public static final int SORTID_UPDATE = 0;
	/** 별점 정렬 */
	public static final int SORTID_STAR_SCORE = 1;
	
	private String[] mSortItems;
	private ListView mListView;
	private Activity mActivity;
	private AlertDialog mAlertDlg;
	private ISortSelectedListener mListener;
	
	public SortDialogBox(Activity context) {
		mActivity = context;
		// The row count and labels come entirely from this array. The adapter reads it by
		// position.
		mSortItems = mActivity.getResources().getStringArray(R.array.toonlist_sort);
		View v = View.inflate(context, R.layout.sort_dialog, null);
		mListView = (ListView) v.findViewById(R.id.SortListView);
		mListView.setFocusable(false);
		
		AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
		ab.setView(v);
		ab.setTitle(mActivity.getResources().getString(R.string.sort));
		
		mAlertDlg = ab.create();
		
		mAlertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back reports -1 on key up and dismisses the dialog itself, so onCancel does not
				// fire and -1 is reported once.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (mListener != null) {
							mListener.onSortSelected(-1);
						}
						// Calling dismiss() rather than cancel() keeps onCancel from firing, so -1
						// is not reported a second time.
						mAlertDlg.dismiss();
						return true;
					}
				} else if (isNotActionKeyCode(keyCode)) {
					// Consuming these keys makes them do nothing while the dialog is showing.
					return true;
				}
				
				// Back's key-down and every other key fall through to default dialog handling.
				return false;
			}
		});
		
		// Reports -1 when the dialog is cancelled by any path that the key listener above did not
		// already consume.
		mAlertDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onSortSelected(-1);
				}
				
			}
		});
		
		mListView.setAdapter(new SortDialogAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				DebugMsg.d(TAG, "sort : " + pos);
				
				if (mListener != null) {
					// pos indexes mSortItems, so it ranges from 0 to the array length minus one.
					mListener.onSortSelected(pos);
				}
				
				// Dismissing here, rather than cancelling, keeps a tap from being followed by a
				// -1.
				mAlertDlg.dismiss();
			}
		});
	}
	
	/**
	 * Returns true for menu, search, D-pad center and the four D-pad directions. It is protected,
	 * so a subclass can change which keys are swallowed.
	 */
	protected boolean isNotActionKeyCode(int keyCode) {
		return (keyCode == KeyEvent.KEYCODE_MENU 
				|| keyCode == KeyEvent.KEYCODE_SEARCH 
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| KeyEvent.KEYCODE_DPAD_DOWN == keyCode
				|| KeyEvent.KEYCODE_DPAD_LEFT == keyCode
				|| KeyEvent.KEYCODE_DPAD_RIGHT == keyCode
				|| KeyEvent.KEYCODE_DPAD_UP == keyCode); 
	}

	public void setOnSortSelectedListener(ISortSelectedListener l) {
		mListener = l;
	}
	
	public interface ISortSelectedListener {
		public void onSortSelected(int pos);
	}
	
	/**
	 * Adapter over mSortItems that renders each label into a row of the item layout.
	 */
	class SortDialogAdapter extends ArrayAdapter<String> {
		SortDialogAdapter() {
			super(mActivity, R.layout.sort_dialog_item, mSortItems);
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView.
			View row = View.inflate(mActivity, R.layout.sort_dialog_item, null);
			TextView text = (TextView) row.findViewById(R.id.SortItemTextView);
			text.setText(mSortItems[pos]);
			return row;
		}
	}
	
	public void show() {
		mAlertDlg.show();
	}
}
