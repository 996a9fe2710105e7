/*
 * Counts each call to checkAndShow in preferences and shows the review dialog once the count
 * reaches 10 and 7 days have passed since the stored start date. Rating or saying no thanks sets a
 * flag that makes every later check return at once. "Later" or cancelling starts both the count
 * and the date again and calls the caller's listener.
 */
package me.ralratia.sticky.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import me.ralratia.sticky.databinding.RateAppBinding;
import me.ralratia.sticky.storage.StickyPreferenceManager;

/**
 * Asks now and then for a review of the app, until the user rates it or says no thanks.
 */
public class StickyRateThisAppDialog {
    private static final int LAUNCHES_BEFORE_ASKING = 10;
    private static final long DAYS_BEFORE_ASKING = 7;

    public interface OnCancelListener {
        void onCancel();
    }

    public void checkAndShow(final Activity activity, final OnCancelListener listener) {
        final StickyPreferenceManager prefManager = new StickyPreferenceManager(activity);
        if (prefManager.getReviewNoThanks()) {
            return;
        }
        long now = System.currentTimeMillis();
        // A zero date means no start has been stored yet, so the first call starts the 7-day wait
        // from now.
        if (prefManager.getReviewDisplayDate() == 0) {
            prefManager.setReviewDisplayDate(now);
        }
        prefManager.countUpReviewDisplayNumber();
        // DAYS_BEFORE_ASKING is a long, so 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms is worked out
        // without int overflow; the dialog shows only when both limits are reached, for example on
        // the 10th call made 8 days after the first.
        if (prefManager.getReviewDisplayNumber() < LAUNCHES_BEFORE_ASKING
                || now - prefManager.getReviewDisplayDate() < DAYS_BEFORE_ASKING * 24 * 60 * 60 * 1000) {
            return;
        }

        RateAppBinding binding = RateAppBinding.inflate(activity.getLayoutInflater());
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(binding.getRoot()).create();
        dialog.setOnCancelListener(d -> later(prefManager, listener));
        binding.positive.setOnClickListener(v -> {
            prefManager.setReviewNoThanks(true);
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        });
        binding.neutral.setOnClickListener(v -> {
            // dismiss does not fire the cancel listener, so later is called here directly.
            dialog.dismiss();
            later(prefManager, listener);
        });
        binding.negative.setOnClickListener(v -> {
            prefManager.setReviewNoThanks(true);
            dialog.dismiss();
        });
        dialog.show();
    }

    private void later(StickyPreferenceManager prefManager, OnCancelListener listener) {
        prefManager.resetReviewDisplayNumber();
        prefManager.setReviewDisplayDate(System.currentTimeMillis());
        listener.onCancel();
    }
}
