package jp.quatenex.webtoon.android.ui.exwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewGroup whose children come from an {@link ExpandAdapter}, and which reports its selected
 * item to an {@link OnItemSelectedListener}.
 */
public abstract class ExpandAdapterView<T extends ExpandAdapter> extends ViewGroup {

    /**
     * Told when the selected item changes.
     */
    public interface OnItemSelectedListener {
        /**
         * @param parent the view whose selection changed
         * @param view the child view of the selected item
         * @param position the adapter position of the selected item
         * @param id the adapter's row id of the selected item
         */
        void onItemSelected(ExpandAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(ExpandAdapterView<?> parent);
    }

    private OnItemSelectedListener mOnItemSelectedListener;

    public ExpandAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public final OnItemSelectedListener getOnItemSelectedListener() {
        return mOnItemSelectedListener;
    }
}
