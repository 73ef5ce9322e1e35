// Stand-in for the MoPub ad service's banner view: a plain grey bar that serves no ad.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MoPubView extends View {

    public interface BannerAdListener {
    }

    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Serves no ad. */
    public void loadAd() {
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    /**
     * Does nothing here, whereas the MoPub SDK's destroy releases the banner's loaded ad and its
     * resources.
     */
    public void destroy() {
    }
}
