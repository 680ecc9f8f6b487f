package jp.quatenex.webtoon.android.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's ViewAnimator shadow with none of its methods, so the real one shows its first child. */
@Implements(ViewAnimator.class)
public class HostViewAnimator extends ShadowViewGroup {
}
