/*
 * Gives typed access to the stack_widget layout: a RelativeLayout root containing three
 * ImageButtons, a LinearLayout, a nested RelativeLayout, two TextViews and an ImageView. inflate
 * produces the tree and calls bind, which looks up the eight children by id one after another and
 * only then constructs the binding. Any missing child ends the lookup and raises a
 * NullPointerException naming that id, so a returned binding has every field set.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class StackWidgetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton ImageAdd;

  @NonNull
  public final ImageButton ImageLeft;

  @NonNull
  public final ImageButton ImageRight;

  @NonNull
  public final LinearLayout LinearStack;

  @NonNull
  public final RelativeLayout RelativeToolBar;

  @NonNull
  public final TextView TextEmpty;

  @NonNull
  public final TextView TextScreenName;

  @NonNull
  public final ImageView bg;

  private StackWidgetBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton ImageAdd,
      @NonNull ImageButton ImageLeft, @NonNull ImageButton ImageRight,
      @NonNull LinearLayout LinearStack, @NonNull RelativeLayout RelativeToolBar,
      @NonNull TextView TextEmpty, @NonNull TextView TextScreenName, @NonNull ImageView bg) {
    this.rootView = rootView;
    this.ImageAdd = ImageAdd;
    this.ImageLeft = ImageLeft;
    this.ImageRight = ImageRight;
    this.LinearStack = LinearStack;
    this.RelativeToolBar = RelativeToolBar;
    this.TextEmpty = TextEmpty;
    this.TextScreenName = TextScreenName;
    this.bg = bg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StackWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StackWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater size the root from the parent's
    // layout params. The actual attach happens below only when attachToParent is true, in which
    // case parent must not be null.
    View root = inflater.inflate(R.layout.stack_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StackWidgetBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so the code after it can still read which lookup
    // failed.
    int id;
    missingId: {
      // Lookups run in this fixed order, and only the first missing view in this order is
      // reported; for example, a layout lacking both ImageLeft and bg reports ImageLeft.
      id = R.id.ImageAdd;
      ImageButton ImageAdd = ViewBindings.findChildViewById(rootView, id);
      if (ImageAdd == null) {
        break missingId;
      }

      id = R.id.ImageLeft;
      ImageButton ImageLeft = ViewBindings.findChildViewById(rootView, id);
      if (ImageLeft == null) {
        break missingId;
      }

      id = R.id.ImageRight;
      ImageButton ImageRight = ViewBindings.findChildViewById(rootView, id);
      if (ImageRight == null) {
        break missingId;
      }

      id = R.id.LinearStack;
      LinearLayout LinearStack = ViewBindings.findChildViewById(rootView, id);
      if (LinearStack == null) {
        break missingId;
      }

      id = R.id.RelativeToolBar;
      RelativeLayout RelativeToolBar = ViewBindings.findChildViewById(rootView, id);
      if (RelativeToolBar == null) {
        break missingId;
      }

      id = R.id.TextEmpty;
      TextView TextEmpty = ViewBindings.findChildViewById(rootView, id);
      if (TextEmpty == null) {
        break missingId;
      }

      id = R.id.TextScreenName;
      TextView TextScreenName = ViewBindings.findChildViewById(rootView, id);
      if (TextScreenName == null) {
        break missingId;
      }

      id = R.id.bg;
      ImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after all lookups succeed, so a root of the
      // wrong type surfaces as a ClassCastException rather than the missing-view error.
      return new StackWidgetBinding((RelativeLayout) rootView, ImageAdd, ImageLeft, ImageRight,
          LinearStack, RelativeToolBar, TextEmpty, TextScreenName, bg);
    }
    // getResourceName turns the numeric id into its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
