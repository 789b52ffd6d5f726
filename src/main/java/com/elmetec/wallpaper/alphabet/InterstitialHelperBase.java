/*
 * Base for interstitial ad helpers. Subclasses report whether an ad is enabled and available and
 * choose a pending-action mode, and showInterstitial uses that mode to decide when to run the
 * caller's action. The action is stored in pendingAction and run at most once: either by
 * showInterstitial itself, or later by onAdShown or onAdFailed, which subclasses call. Each of
 * these paths then calls AdLoader.loadNext(). Static helpers pick a random event count and save it
 * in private shared preferences.
 */
package com.elmetec.wallpaper.alphabet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public abstract class InterstitialHelperBase {
    /**
     * Static state shared with AudioServiceReceiver: while audioPending is true, the next
     * paused-state broadcast fills currentAudio.
     */
    static boolean audioPending;
    static AudioItem currentAudio;
    static Context appContext;
    static AudioServiceReceiver audioReceiver;
    boolean enabled = true;
    private Runnable pendingAction;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                // The state name from the intent is mapped to PlaybackState. Only Paused is
                // handled, and only while audioPending is true: it stores the parcelable item and
                // clears the flag.
                switch (PlaybackStates.PlaybackState.valueOf(intent.getStringExtra(""))) {
                    case Paused:
                        if (InterstitialHelperBase.audioPending) {
                            InterstitialHelperBase.currentAudio = (AudioItem) intent.getParcelableExtra("");
                            InterstitialHelperBase.audioPending = false;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    protected abstract boolean canShowAd(Activity activity);

    protected abstract int getPendingActionMode();

    protected abstract boolean isAdAvailable();

    protected abstract boolean isEnabled();

    protected abstract void loadAd();

    protected void onAdClosed() {
    }

    static int randomizeEventCount(Context context) {
        // nextInt(3) yields 0, 1 or 2, so the count is 2, 3 or 4; it is saved before being
        // returned.
        int count = new Random().nextInt(3) + 2;
        saveEventCount(context, count);
        return count;
    }

    static void saveEventCount(Context context, int count) {
        // The value is written to a private preferences file under key "interstitialAdEventCount";
        // apply() commits it asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("com.elmetec.wallpaper.alphabet.interstitial", Context.MODE_PRIVATE).edit();
        editor.putInt("interstitialAdEventCount", count);
        editor.apply();
    }

    /**
     * The field is cleared after the run, so a later trigger for the same show does nothing.
     */
    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    protected final void onAdShown() {
        // Modes AFTER_SHOW and AFTER_SHOW_OR_FAIL run the action when the ad is shown; onAdFailed
        // runs it only in AFTER_SHOW_OR_FAIL.
        if (getPendingActionMode() == PendingActionMode.AFTER_SHOW || getPendingActionMode() == PendingActionMode.AFTER_SHOW_OR_FAIL) {
            runPendingAction();
        }
        AdLoader.loadNext();
    }

    protected final void onAdFailed() {
        if (getPendingActionMode() == PendingActionMode.AFTER_SHOW_OR_FAIL) {
            runPendingAction();
        }
        AdLoader.loadNext();
    }

    /**
     * The new action replaces any earlier one that has not run. IMMEDIATE runs it at once.
     * AFTER_CHECK, or no ad being available, runs it after the availability check. Otherwise it
     * waits for onAdShown or onAdFailed. The return value reports only whether an ad was
     * available.
     */
    public final boolean showInterstitial(Runnable onAdClosedAction) {
        this.pendingAction = onAdClosedAction;
        if (getPendingActionMode() == PendingActionMode.IMMEDIATE) {
            runPendingAction();
            AdLoader.loadNext();
        }
        boolean available = isAdAvailable();
        if (!available || getPendingActionMode() == PendingActionMode.AFTER_CHECK) {
            runPendingAction();
            AdLoader.loadNext();
        }
        return available;
    }
}
