/*
 * Binds the drawer_board layout: a FrameLayout root with an ImageView selected_bg and a TextView
 * text_board. inflate creates the tree and calls bind, which finds both views by id and throws if
 * either is absent. Otherwise it returns a binding whose fields never change.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class DrawerBoardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView selectedBg;

  @NonNull
  public final TextView textBoard;

  private DrawerBoardBinding(@NonNull FrameLayout rootView, @NonNull ImageView selectedBg,
      @NonNull TextView textBoard) {
    this.rootView = rootView;
    this.selectedBg = selectedBg;
    this.textBoard = textBoard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerBoardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so its own top view comes back; when attachToParent is true,
    // addView on the parent makes it a child afterwards.
    View root = inflater.inflate(R.layout.drawer_board, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerBoardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.selected_bg;
      ImageView selectedBg = ViewBindings.findChildViewById(rootView, id);
      if (selectedBg == null) {
        break missingId;
      }

      id = R.id.text_board;
      // text_board is searched only after selected_bg was found; if both are absent the message
      // names selected_bg, because id was never advanced.
      TextView textBoard = ViewBindings.findChildViewById(rootView, id);
      if (textBoard == null) {
        break missingId;
      }

      return new DrawerBoardBinding((FrameLayout) rootView, selectedBg, textBoard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
