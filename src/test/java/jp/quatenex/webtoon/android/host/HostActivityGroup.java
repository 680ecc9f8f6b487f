/*
 * A Robolectric shadow that makes ActivityGroup.getCurrentActivity return whatever child its
 * LocalActivityManager reports, which tests use to reach the current tab's screen.
 */
package jp.quatenex.webtoon.android.host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** An ActivityGroup whose current activity is the one its LocalActivityManager shows. */
@Implements(ActivityGroup.class)
public class HostActivityGroup extends ShadowActivity {
	@RealObject
	private ActivityGroup group;

	@Implementation
	protected Activity getCurrentActivity() {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
