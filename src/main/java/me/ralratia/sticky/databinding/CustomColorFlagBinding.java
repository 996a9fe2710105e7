/*
 * Binds the custom_color_flag layout, a FrameLayout root holding two ImageViews looked up by id.
 * Either inflate overload inflates the tree and passes it to bind. bind returns a binding only
 * when both images are found; otherwise it throws, naming the first one absent.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class CustomColorFlagBinding implements ViewBinding {
  /**
   * getRoot returns this with its FrameLayout type, narrower than the View type declared by
   * ViewBinding.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView flagColorFrame;

  @NonNull
  public final ImageView flagColorPick;

  private CustomColorFlagBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView flagColorFrame, @NonNull ImageView flagColorPick) {
    this.rootView = rootView;
    this.flagColorFrame = flagColorFrame;
    this.flagColorPick = flagColorPick;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomColorFlagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomColorFlagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_color_flag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomColorFlagBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // flag_color_frame is tried before flag_color_pick; if the frame is absent the pick is never
      // looked up and the message names the frame.
      id = R.id.flag_color_frame;
      ImageView flagColorFrame = ViewBindings.findChildViewById(rootView, id);
      if (flagColorFrame == null) {
        break missingId;
      }

      id = R.id.flag_color_pick;
      ImageView flagColorPick = ViewBindings.findChildViewById(rootView, id);
      if (flagColorPick == null) {
        break missingId;
      }

      return new CustomColorFlagBinding((FrameLayout) rootView, flagColorFrame, flagColorPick);
    }
    // Reached only through a break, with id set to the view that was not found; in that case no
    // binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
