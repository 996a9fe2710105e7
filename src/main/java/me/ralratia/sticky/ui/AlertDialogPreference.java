/*
 * A preference row that opens a Material confirmation dialog when tapped. The dialog's message and
 * button labels come from resource ids stored by setDialogInfo. The ids and listener are read only
 * inside the click handler, so setDialogInfo may be called before or after binding, as long as it
 * happens before the tap. The positive button forwards to the stored listener, while the negative
 * button only dismisses the dialog.
 */
package me.ralratia.sticky.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import me.ralratia.sticky.R;

public class AlertDialogPreference extends Preference {
    private int mMessageResId;
    private int mPositiveResId;
    private int mNegativeResId;
    private DialogInterface.OnClickListener mOnClickListener;

    public AlertDialogPreference(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AlertDialogPreference(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AlertDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertDialogPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row is made clickable explicitly so that taps on the bound item view reach the
        // listener set below.
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // A new dialog is built on every tap from the item view's context with the
                        // AppDialog style, so later changes made through setDialogInfo show up on
                        // the next tap.
                        new MaterialAlertDialogBuilder(holder.itemView.getContext(), R.style.AppDialog)
                                .setMessage(mMessageResId)
                                .setPositiveButton(mPositiveResId, mOnClickListener)
                                .setNegativeButton(mNegativeResId, null)
                                .setCancelable(true)
                                .show();
                    }
                });
    }

    /**
     * Stores the resource ids and the positive-button listener that the click handler reads when
     * the row is tapped.
     */
    public void setDialogInfo(final int messageResid, final int positiveResid, final int negativeResid, DialogInterface.OnClickListener listener) {
        this.mMessageResId = messageResid;
        this.mPositiveResId = positiveResid;
        this.mNegativeResId = negativeResid;
        this.mOnClickListener = listener;
    }
}
