// Stand-in for the ads SDK's RewardItem (the ads SDK is not served here): the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
