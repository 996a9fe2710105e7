/*
 * Binds the widget layout: a FrameLayout root that also serves as frmWidget, holding a background
 * ImageView and three caption TextViews for center, left and right. inflate creates the tree and
 * passes it to bind, which looks up the four children by id in that order. A missing child stops
 * the lookups and raises a NullPointerException naming its id, so a returned binding has all five
 * views.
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

public final class WidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frmWidget;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final TextView textCaptionCenter;

  @NonNull
  public final TextView textCaptionLeft;

  @NonNull
  public final TextView textCaptionRight;

  private WidgetBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frmWidget,
      @NonNull ImageView imageBackground, @NonNull TextView textCaptionCenter,
      @NonNull TextView textCaptionLeft, @NonNull TextView textCaptionRight) {
    this.rootView = rootView;
    this.frmWidget = frmWidget;
    this.imageBackground = imageBackground;
    this.textCaptionCenter = textCaptionCenter;
    this.textCaptionLeft = textCaptionLeft;
    this.textCaptionRight = textCaptionRight;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attachment is left to addView below; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // frmWidget is the root cast to FrameLayout, not a looked-up child, so it and getRoot() are
      // the same object. The cast runs before any lookup, so a wrong root type fails with
      // ClassCastException first.
      FrameLayout frmWidget = (FrameLayout) rootView;

      id = R.id.imageBackground;
      ImageView imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }

      id = R.id.textCaptionCenter;
      TextView textCaptionCenter = ViewBindings.findChildViewById(rootView, id);
      if (textCaptionCenter == null) {
        break missingId;
      }

      // The three caption views share the TextView type. A layout missing both textCaptionLeft and
      // textCaptionRight reports textCaptionLeft, since lookups stop at the first null.
      id = R.id.textCaptionLeft;
      TextView textCaptionLeft = ViewBindings.findChildViewById(rootView, id);
      if (textCaptionLeft == null) {
        break missingId;
      }

      id = R.id.textCaptionRight;
      TextView textCaptionRight = ViewBindings.findChildViewById(rootView, id);
      if (textCaptionRight == null) {
        break missingId;
      }

      return new WidgetBinding((FrameLayout) rootView, frmWidget, imageBackground,
          textCaptionCenter, textCaptionLeft, textCaptionRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
