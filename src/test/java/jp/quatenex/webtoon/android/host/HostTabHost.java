package jp.quatenex.webtoon.android.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's TabHost shadow with none of its methods, so the real TabHost code runs. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
