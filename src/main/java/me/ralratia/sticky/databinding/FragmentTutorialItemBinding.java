/*
 * Binds the fragment_tutorial_item layout: a LinearLayout root with an ImageView and two
 * TextViews, exposed as Image, TextDescription and TextTitle. Both inflate overloads funnel into
 * bind. bind resolves the three children in that order and builds the holder only when all of them
 * exist.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class FragmentTutorialItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The capitalised field names match the ids Image, TextDescription and TextTitle that bind
     * looks up.
     */
    @NonNull
    public final ImageView Image;

    @NonNull
    public final TextView TextDescription;

    @NonNull
    public final TextView TextTitle;

    /**
     * Private; bind is the only caller, and only after all three lookups have succeeded.
     */
    private FragmentTutorialItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView Image,
                                        @NonNull TextView TextDescription, @NonNull TextView TextTitle) {
        this.rootView = rootView;
        this.Image = Image;
        this.TextDescription = TextDescription;
        this.TextTitle = TextTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTutorialItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTutorialItemBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated against parent but not attached, so the root gets params for that parent.
        // attachToParent true adds it below and needs parent non-null.
        View root = inflater.inflate(R.layout.fragment_tutorial_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTutorialItemBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the id of the first missing one is reported.
        int id;
        missingId:
        {
            // A child whose id matches but whose class differs fails with ClassCastException at
            // the assignment, not with the missing-view exception.
            id = R.id.Image;
            ImageView Image = ViewBindings.findChildViewById(rootView, id);
            if (Image == null) {
                break missingId;
            }

            id = R.id.TextDescription;
            TextView TextDescription = ViewBindings.findChildViewById(rootView, id);
            if (TextDescription == null) {
                break missingId;
            }

            id = R.id.TextTitle;
            TextView TextTitle = ViewBindings.findChildViewById(rootView, id);
            if (TextTitle == null) {
                break missingId;
            }

            // The root is cast last and must be a LinearLayout, or this throws ClassCastException.
            return new FragmentTutorialItemBinding((LinearLayout) rootView, Image, TextDescription,
                    TextTitle);
        }
        // If both Image and TextTitle are missing, only Image is named, because the first failure
        // breaks out.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
