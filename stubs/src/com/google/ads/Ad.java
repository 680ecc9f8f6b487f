/*
 * Stand-in for the outside ad library interface com.google.ads.Ad, written from the app's calls
 * (ui/admob/*).
 */
package com.google.ads;

public interface Ad {
	public void stopLoading();
}
