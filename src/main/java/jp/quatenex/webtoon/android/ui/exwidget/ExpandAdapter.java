package jp.quatenex.webtoon.android.ui.exwidget;

import android.widget.Adapter;

/**
 * Adapter of the exwidget views. It has the same contract as {@link Adapter}: a count, items, ids
 * and one view per position.
 */
public interface ExpandAdapter extends Adapter {
}
