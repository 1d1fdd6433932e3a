package com.zalterel.kidstube.activities;

import com.zalterel.kidstube.data.VideoItem;

/**
 * Implemented by the activity that hosts the lists: every third video click hands the item here,
 * and the host plays it once the interstitial ad is closed.
 */
public interface AdCloseListener {
    void onAdClosed(VideoItem item);
}
