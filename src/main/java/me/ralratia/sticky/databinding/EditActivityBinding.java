/*
 * Wraps the edit_activity layout so callers get typed references to its root LinearLayout, the
 * edtContent text field and two nested LinearLayouts without repeated lookups. Either inflate
 * overload creates the view tree and hands it to bind. bind resolves every child once and builds
 * an immutable holder. bind can also be called directly on a tree inflated elsewhere.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class EditActivityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText edtContent;

    @NonNull
    public final LinearLayout linear;

    @NonNull
    public final LinearLayout linearContent;

    private EditActivityBinding(@NonNull LinearLayout rootView, @NonNull EditText edtContent,
                                @NonNull LinearLayout linear, @NonNull LinearLayout linearContent) {
        this.rootView = rootView;
        this.edtContent = edtContent;
        this.linear = linear;
        this.linearContent = linearContent;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditActivityBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed even when not attaching, so the inflater can build layout params
        // for the root from its layout attributes against that parent. Attaching is then done by
        // hand below, exactly once.
        View root = inflater.inflate(R.layout.edit_activity, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, which therefore needs a non-null parent or
            // this call throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditActivityBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the id of the first missing one is reported.
        int id;
        missingId: {
            id = R.id.edt_content;
            EditText edtContent = ViewBindings.findChildViewById(rootView, id);
            if (edtContent == null) {
                break missingId;
            }

            id = R.id.linear;
            LinearLayout linear = ViewBindings.findChildViewById(rootView, id);
            if (linear == null) {
                break missingId;
            }

            id = R.id.linear_content;
            LinearLayout linearContent = ViewBindings.findChildViewById(rootView, id);
            if (linearContent == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a LinearLayout; any other root type fails
            // here with ClassCastException, after all three lookups have succeeded.
            return new EditActivityBinding((LinearLayout) rootView, edtContent, linear,
                    linearContent);
        }
        // getResourceName yields the full resource name, so a missing edt_content gives a message
        // ending in me.ralratia.sticky:id/edt_content.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
