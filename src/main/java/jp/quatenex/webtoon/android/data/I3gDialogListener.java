package jp.quatenex.webtoon.android.data;

/**
 * For listener, you get data from dialog actions like onActivityResult.
 */
public interface I3gDialogListener {

    /**
     * Each callback receives the caller's data object and an int result or state.
     */
    public void checkRunNextActivity(Object data, int result);

    public void changeDisplay(Object data, int result);

    public void onClickPositiveButton(Object data, int state);

    // for CANCEL Event
    public void onClickNegativeButton(Object data, int state);
}
