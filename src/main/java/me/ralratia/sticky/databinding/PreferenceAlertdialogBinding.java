/*
 * Wraps the preference_alertdialog layout, whose root is a single TextView with no children to
 * look up. inflate creates the layout and hands it to bind, which only checks for null and casts.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import me.ralratia.sticky.R;

public final class PreferenceAlertdialogBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private PreferenceAlertdialogBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceAlertdialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceAlertdialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_alertdialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceAlertdialogBinding bind(@NonNull View rootView) {
    // With no child lookups, this check is the only place a null root is caught. It throws a
    // NullPointerException carrying the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails here with a ClassCastException.
    return new PreferenceAlertdialogBinding((TextView) rootView);
  }
}
