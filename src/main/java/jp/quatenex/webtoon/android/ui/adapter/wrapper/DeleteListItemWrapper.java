/*
 * Base for rows that carry a selection checkbox shown in edit mode. It reports each check change,
 * with the row's position, to an IOnDeleteCheckedListener. Because the wrapper is itself the
 * checkbox's change listener, setChecked, toogleChecked and leaving edit mode all reach that
 * listener whenever the state actually changes.
 */
package jp.quatenex.webtoon.android.ui.adapter.wrapper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jp.quatenex.webtoon.android.R;

public class DeleteListItemWrapper implements CheckBox.OnCheckedChangeListener {

    protected View mView;
    protected CheckBox mSelectCheckBox;
    /**
     * Stays -1 until setPostion is called. A recycled row must get its new position before its box
     * changes, or the report names the old position.
     */
    protected int mPosition = -1;

    protected IOnDeleteCheckedListener mListener;

    protected DeleteListItemWrapper(View v) {
        mView = v;
        mSelectCheckBox = (CheckBox) v.findViewById(R.id.SelectCheckBox);

        mSelectCheckBox.setOnCheckedChangeListener(this);
        mSelectCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    public static interface IOnDeleteCheckedListener {
        public void onDeleteCheckedListener(int pos, boolean isChecked);
    }

    public void setOnDeleteCheckedListener(IOnDeleteCheckedListener listener) {
        mListener = listener;
    }

    public void setPostion(int position) {
        mPosition = position;
    }

    public void setEditMode(boolean isEdit) {

        if (mSelectCheckBox != null) {
            if (isEdit) {

                mSelectCheckBox.setVisibility(View.VISIBLE);
            } else {

                // Unchecking before hiding reports a checked row as unchecked, so no hidden box
                // stays selected.
                mSelectCheckBox.setChecked(false);
                mSelectCheckBox.setVisibility(View.GONE);
            }
        }

    }

    public void toogleChecked() {
        if (mSelectCheckBox != null) {
            if (mSelectCheckBox.isChecked()) {
                mSelectCheckBox.setChecked(false);
            } else {
                mSelectCheckBox.setChecked(true);
            }
        }
    }

    public void setChecked(boolean checked) {
        if (mSelectCheckBox != null) {
            mSelectCheckBox.setChecked(checked);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mListener != null) {
            mListener.onDeleteCheckedListener(mPosition, isChecked);
        }
    }
}
