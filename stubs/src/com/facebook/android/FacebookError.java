/*
 * Stand-in for the outside sign-in library class com.facebook.android.FacebookError, written from
 * the app's listeners (ui/ToonViewerActivity, ui/FacebookWriteActivity, ui/FacebookRequestListener):
 * an error reported by the service, here the graph replacement's error answer to a sign-in.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
