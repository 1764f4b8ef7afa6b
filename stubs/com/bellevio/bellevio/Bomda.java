package com.bellevio.bellevio;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no banner and no full-screen
 * ad, so the banner takes no room (size 0) and every call does nothing.
 */
public class Bomda {
	public static int banner_width = 0, banner_height = 0;
	public View adView = null;
	public RelativeLayout.LayoutParams adParams = null;

	public Bomda(Activity act, boolean wide, DisplayMetrics dm) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void loadFullScreen() {
	}

	public void showFullScreen() {
	}

	public void showBanner() {
	}

	public void hideBanner() {
	}
}
