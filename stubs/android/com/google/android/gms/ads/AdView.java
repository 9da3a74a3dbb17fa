// Stand-in for Google Mobile Ads' AdView: a plain view that shows the word Ad once an ad is
// requested. The ads SDK needs Google Play services on a device.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	/**
	 * The size and unit id are ignored in this stub, and no ad is fetched; the library's view
	 * loads a real ad for that unit.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
		setText("Ad");
	}
}
