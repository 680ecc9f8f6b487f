package jp.quatenex.webtoon.android.ui.exwidget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An {@link ArrayAdapter} that the exwidget views accept. Rows are inflated from the given layout
 * resource unless a subclass overrides getView.
 */
public class ExpandArrayAdapter<T> extends ArrayAdapter<T> implements ExpandSpinnerAdapter {

    public ExpandArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
    }
}
