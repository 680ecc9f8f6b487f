/*
 * Stand-in for the outside ad library class com.google.ads.AdRequest, written from the app's calls
 * (ui/admob/*): an empty request.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
	}
}
