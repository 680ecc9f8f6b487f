package jp.quatenex.android.commons.nstat;

import jp.quatenex.android.commons.annotation.Immutable;

/**
 * The "bas.launch" event taken by the deprecated EventCollector.launch.
 */
@Immutable
public class LaunchEvent extends Event {

	public LaunchEvent(String pageType) {
		super(pageType, "bas", "launch");
	}

	@Override
	protected String pageType() {
		// Only the two-argument Event constructor calls this; the field is already set.
		return pageType;
	}
}
