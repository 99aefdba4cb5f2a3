/*
 * Adds a banner view to the given layout and starts its load, unless Globalvar already records the
 * ad removal as bought.
 */
package Ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.lornemex.violintuner.Globalvar;

/**
 * The AdMob banner, left out once the ad removal has been bought.
 */
public class Ad {
	private static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	public static void createAdmobBanner(Context context, LinearLayout layout) {
		// Returning before any view is built leaves the layout with no child; TunerTest expects a
		// child count of 0 once the flag is set.
		if (Globalvar.purchased_removal_ad) return;
		AdView adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(BANNER_AD_UNIT_ID);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
