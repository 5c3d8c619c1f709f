/*
 * Model of one ad, holding its materials, texts, click-tracking lists and deep-link or
 * mini-program info. Exposure reporting and click handling go through a single Reporter per ad,
 * which is created on first use, so the reported-exposure state stays tied to this object.
 */
package com.ixtario.ad.core;

import android.content.Context;
import android.view.View;

import com.ixtario.ad.util.ClickResolver;
import com.ixtario.ad.util.Reporter;

import java.util.List;

public class XPandAdData {
	public int c = 0;
	public String d = "";
	public int adt = 2;
	public String asn = null;
	public List<MaterialUrl> mcs = null;
	public List<ContentUrl> tcs = null;
	public int cat = 2;
	public String cu = "";
	public List<String> extck;
	public List<String> ctck;
	public String price = null;
	public String deeplinkpackage = null;
	public String deeplink = null;
    public XCInfo xcxinfo = null;
	private Reporter reporter = null;

	/**
	 * Sets only c and d; every other field keeps its default, meaning adt and cat are 2 and the
	 * lists and optional strings stay null.
	 */
	public XPandAdData(
			int c,
			String d
	) {
		this.c = c;
		this.d = d;
	}

	public XPandAdData(
			int c,
			String d,
			int adt,
			String asn,
			List<MaterialUrl> mcs,
			List<ContentUrl> tcs,
			int cat,
			String cu,
			List<String> extck,
			List<String> ctck,
			String price,
			String deeplinkpackage,
			String deeplink,
            XCInfo xcxinfo
	) {
		this.c = c;
		this.d = d;
		this.adt = adt;
		this.asn = asn;
		this.mcs = mcs;
		this.tcs = tcs;
		this.cat = cat;
		this.cu = cu;
		this.extck = extck;
		this.ctck = ctck;
		this.price = price;
		this.deeplinkpackage = deeplinkpackage;
		this.deeplink = deeplink;
        this.xcxinfo = xcxinfo;
	}

	/**
	 * Double-checked creation, so only one Reporter exists per ad even when called from several
	 * threads; the lock is taken only while the field is still null.
	 */
	private Reporter getReporter() {
		if (this.reporter == null) {
			synchronized(this) {
				if (this.reporter == null) {
					this.reporter = new Reporter();
				}
			}
		}
		return this.reporter;
	}

	public Boolean isReportedExposure() {
		return this.getReporter().isExposureReported();
	}

	public void reportExposure(View view) {
		this.getReporter().reportExposure(this, view);
	}

	/**
	 * Passes this ad's Reporter to ClickResolver so click reporting uses the same tracker as
	 * exposure.
	 */
	public void onAdClick(View view, Context context, String jumpUrl) {
		ClickResolver.onAdClick(this.getReporter(), view, context, this, jumpUrl);
	}
}
