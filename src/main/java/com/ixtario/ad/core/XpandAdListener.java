/*
 * Callbacks for an ad's lifecycle. Loaded, failed, clicked, displayed and closed have to be
 * implemented, while the four onAdViewBind overloads, for one or several material and text items,
 * do nothing unless overridden.
 */
package com.ixtario.ad.core;

import java.util.List;

public abstract class XpandAdListener {
	public abstract void onADLoaded(XPandAdData data);
	public abstract void onAdFailed(XPandErr err);
	public abstract void onAdClicked();
	public abstract void onAdDisplay();
	public abstract Boolean onAdClosed();

	public void onAdViewBind(MaterialUrl mcs, ContentUrl tcs) {

	}

	public void onAdViewBind(MaterialUrl mcs, List<ContentUrl> tcsList) {

	}

	public void onAdViewBind(List<MaterialUrl> mcsList, ContentUrl tcs) {

	}

	public void onAdViewBind(List<MaterialUrl> mcsList, List<ContentUrl> tcsList) {

	}
}
