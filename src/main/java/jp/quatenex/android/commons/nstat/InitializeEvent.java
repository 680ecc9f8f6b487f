package jp.quatenex.android.commons.nstat;

import jp.quatenex.android.commons.annotation.Immutable;

/**
 * The "bas.initialize" event taken by the deprecated EventCollector.initialize.
 */
@Immutable
public class InitializeEvent extends Event {

	public InitializeEvent(String pageType) {
		super(pageType, "bas", "initialize");
	}

	@Override
	protected String pageType() {
		// Only the two-argument Event constructor calls this; the field is already set.
		return pageType;
	}
}
