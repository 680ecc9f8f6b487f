/*
 * Builds a vertical screen in code from the intent's extras: a bold title, a scrolling content
 * area, and a row of buttons. OK closes the activity. An update button, when present, opens the
 * URL with an ACTION_VIEW intent.
 */
package jp.quatenex.common.android.popupnotice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.quatenex.android.commons.lang.LogObject;

/**
 * Shows one popup notice (see PopupNoticeManager). The screen is built in code, since this
 * library has no resources of its own.
 */
public class PopupNoticeShowingActivity extends Activity {
	/**
	 * PopupNoticeManager fills these keys before starting the activity, so both sides must use
	 * these constants.
	 */
	public static final String EXTRA_TITLE = "popupnotice.title";
	
	public static final String EXTRA_CONTENT = "popupnotice.content";
	
	/** May be empty; the update button is shown only when it is not. */
	public static final String EXTRA_UPDATE_URL = "popupnotice.updateurl";
	
	private static final LogObject LOG = new LogObject("PopupNotice");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		// This is read before the views are built, and it is final because the update button's
		// listener captures it.
		final String updateUrl = intent.getStringExtra(EXTRA_UPDATE_URL);
		
		// root
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		root.setPadding(20, 20, 20, 20);
		
		// Title
		TextView titleTextView = new TextView(this);
		titleTextView.setText(intent.getStringExtra(EXTRA_TITLE));
		titleTextView.setTextColor(0xFF111111);
		titleTextView.setTextSize(20.0f);
		titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
		titleTextView.setPadding(0, 0, 0, 16);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title spans the width and is as tall
		// as its text.
		root.addView(titleTextView, new LinearLayout.LayoutParams(-1, -2));
		
		// Text, scrolled when long; the weight gives it the height left above the buttons.
		TextView contentTextView = new TextView(this);
		contentTextView.setText(intent.getStringExtra(EXTRA_CONTENT));
		contentTextView.setTextColor(0xFF333333);
		contentTextView.setTextSize(16.0f);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(contentTextView, new ScrollView.LayoutParams(-1, -2));
		// The height of 0 lets the weight alone decide how tall the scroll view is.
		root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
		
		// Buttons
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setPadding(0, 16, 0, 0);
		
		if (updateUrl.length() > 0) {
			Button updateButton = new Button(this);
			updateButton.setText("アップデート");
			updateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Opening the link can throw, for example when no app handles the URI. The
						// exception is only logged and the notice stays open.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
					} catch (Exception e) {
						LOG.warn("cannot open " + updateUrl, e);
					}
				}
			});
			// Width 0 with equal weights splits the row evenly: half each with the update button,
			// or the whole row for OK alone.
			buttonLayout.addView(updateButton, new LinearLayout.LayoutParams(0, -2, 1.0f));
		}
		
		Button okButton = new Button(this);
		okButton.setText("OK");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PopupNoticeManager has already saved this notice as shown, so closing it does
				// not bring it back on the next check.
				finish();
			}
		});
		buttonLayout.addView(okButton, new LinearLayout.LayoutParams(0, -2, 1.0f));
		
		root.addView(buttonLayout, new LinearLayout.LayoutParams(-1, -2));
		
		setContentView(root);
	}
}
