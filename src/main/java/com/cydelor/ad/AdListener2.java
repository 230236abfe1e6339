/*
 * Lifecycle callbacks for an ad: loaded, failed with an AdError, clicked, closed.
 */
package com.cydelor.ad;

public interface AdListener2 {

        void onAdLoaded(Ad2 ad);

        void onAdError(AdError error);

        void onAdClicked(Ad2 ad);

        void onAdClosed(Ad2 ad);


    }
