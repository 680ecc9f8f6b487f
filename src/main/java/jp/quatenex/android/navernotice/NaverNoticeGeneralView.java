package jp.quatenex.android.navernotice;

import android.view.View;

/**
 * Provides access to a class that includes all the general view initialization.
 * Initializing with simple return with the newly inflated view
 * 
 */
public interface NaverNoticeGeneralView {
	/**
	 * Returns a freshly inflated view for the caller to attach.
	 */
	public View inflate();
}
