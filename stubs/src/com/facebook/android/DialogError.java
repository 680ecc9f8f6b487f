/*
 * Stand-in for the outside sign-in library class com.facebook.android.DialogError, written from the
 * app's listeners (ui/ToonViewerActivity, ui/FacebookWriteActivity): the error of a sign-in dialog,
 * here a sign-in request that failed or got an answer it could not read.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
