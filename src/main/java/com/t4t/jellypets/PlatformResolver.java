/*
 * Declares the calls the game makes into platform code for ads, rating, more apps, exit, scores
 * and lifecycle, on top of SwarmResolver's.
 */
package com.t4t.jellypets;

import com.t4t.jellypets.swarm.SwarmResolver;

public interface PlatformResolver  extends SwarmResolver{

    void initaializeAds();
    void rateUs();
    void onMoreAppsClick();
    void onExitClick();
    void stop();
    void showBannerAds();
    void showFullPageAds();
    void showAdsOnExit();
    void onScoreClick();
    void resume();
    void pause();
    void destroy();
}
