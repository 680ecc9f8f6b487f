package jp.quatenex.webtoon.android.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's TabSpec shadow with none of its methods, so the real TabSpec code runs. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
