/*
 * Binds the fragment_loading layout, a ConstraintLayout root holding one ProgressBar, so callers
 * reach both through typed fields. inflate creates the tree and passes it to bind, which fails
 * with the bar's resource name if the bar is absent.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class FragmentLoadingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The same object as rootView, set from the cast root in bind, so getRoot and this field are
     * interchangeable.
     */
    @NonNull
    public final ConstraintLayout constraint;

    @NonNull
    public final ProgressBar progressBar;

    private FragmentLoadingBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull ConstraintLayout constraint, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.constraint = constraint;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is supplied only for layout params. Attaching happens below when requested,
        // which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLoadingBinding bind(@NonNull View rootView) {
        // The root itself serves as the constraint layout; only the progress bar is looked up.
        int id;
        missingId:
        {
            // Cast before any lookup, so a root that is not a ConstraintLayout fails with
            // ClassCastException even when the bar exists.
            ConstraintLayout constraint = (ConstraintLayout) rootView;

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new FragmentLoadingBinding((ConstraintLayout) rootView, constraint, progressBar);
        }
        // Reached only by break, with id set to the progressBar id, so the message ends in
        // me.ralratia.sticky:id/progressBar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
