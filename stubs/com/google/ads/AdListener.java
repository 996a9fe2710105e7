// A stand-in for the old AdMob SDK's com.google.ads.AdListener (that SDK is served by no registry).
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onPresentScreen(Ad ad);

    void onLeaveApplication(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onDismissScreen(Ad ad);
}
