package jp.quatenex.webtoon.android.ui.exwidget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adds the dropdown view that a spinner shows when expanded. Implementers return one view per
 * position and may reuse convertView when its type fits.
 */
public interface ExpandSpinnerAdapter extends ExpandAdapter {

    /**
     * <p>Get a dropdown view. These views are used when the spinner is expanded.</p>
     * @param position The position of the item in the list for which a view is required.
     * @param convertView The view to be reused, if possible. Note: You should check that
     *            this view is non-null and of an appropriate type before using.
     *            If it is not possible to convert this view to display the correct data,
     *            this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return a dropdown view for the specified position in the data set.
     * @see android.widget.SpinnerAdapter#getDropDownView(int, View, ViewGroup)
     */
    View getDropDownView(int position, View convertView, ViewGroup parent);
}
