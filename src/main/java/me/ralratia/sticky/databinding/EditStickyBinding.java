/*
 * Binds the edit_sticky layout, whose root LinearLayout is exposed both through getRoot and as the
 * public field linear, so both refer to the same view object. Inflation goes through bind as in
 * the other bindings, but no child lookups are made.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import me.ralratia.sticky.R;

public final class EditStickyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linear;

  private EditStickyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linear) {
    this.rootView = rootView;
    this.linear = linear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditStickyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditStickyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.edit_sticky, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditStickyBinding bind(@NonNull View rootView) {
    // Checked up front because casting null would not fail and would store null in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No search is made: linear is the root view itself, cast once here and again for rootView.
    LinearLayout linear = (LinearLayout) rootView;

    return new EditStickyBinding((LinearLayout) rootView, linear);
  }
}
