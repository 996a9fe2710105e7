/*
 * Binds the grid_color layout: a LinearLayout root wrapping a RecyclerView, exposed as recycler.
 * inflate creates the tree, and bind resolves the RecyclerView under the root, failing with its
 * resource name if it is missing. bind can also wrap a tree inflated elsewhere.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class GridColorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found beneath the root rather than being the root itself, unlike the edit_list binding,
     * where the RecyclerView is the root.
     */
    @NonNull
    public final RecyclerView recycler;

    private GridColorBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recycler) {
        this.rootView = rootView;
        this.recycler = recycler;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GridColorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GridColorBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used for layout params only. Attaching is done explicitly below and needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.grid_color, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GridColorBinding bind(@NonNull View rootView) {
        // Looks up the required child; its id is reported if it is missing.
        int id;
        missingId:
        {
            id = R.id.recycler;
            // A view with id recycler that is not a RecyclerView fails here with
            // ClassCastException.
            RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
            if (recycler == null) {
                break missingId;
            }

            return new GridColorBinding((LinearLayout) rootView, recycler);
        }
        // Only reachable via break, so id always holds the recycler id at this point.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
