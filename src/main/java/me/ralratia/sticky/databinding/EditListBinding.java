/*
 * Holds the edit_list layout, whose root is itself the RecyclerView, so the binding has no child
 * fields and getRoot is the only view it exposes. inflate creates the tree and passes it to bind.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import me.ralratia.sticky.R;

public final class EditListBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    private EditListBinding(@NonNull RecyclerView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static EditListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditListBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets the root receive layout params suited to
        // that parent. attachToParent true then adds it, and needs parent non-null.
        View root = inflater.inflate(R.layout.edit_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditListBinding bind(@NonNull View rootView) {
        // A null root is rejected here with the message rootView, because the cast below would let
        // null through without failing.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the given view is not a RecyclerView.
        return new EditListBinding((RecyclerView) rootView);
    }
}
