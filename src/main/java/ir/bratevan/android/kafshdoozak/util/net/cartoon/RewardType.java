/*
 * Kinds of reward; only a daily reward is defined here.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

public enum RewardType {
    DAILY_REWARD
}
