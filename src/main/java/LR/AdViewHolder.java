/*
 * Groups a native ad view, a banner AdView with its AdSize, and the LinearLayout params for
 * placing them, all in public mutable fields.
 */
package LR;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdViewHolder {
    public LinearLayout.LayoutParams layoutParams;
    public NativeAdView nativeAdView;
    public AdView adView;
    public AdSize adSize;
}
