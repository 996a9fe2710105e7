/*
 * Binds the sticky_edit layout: a ConstraintLayout root with a background view, a bottom sheet
 * LinearLayout, a CardView, an edit field, an ImageView, a FrameLayout, two seek bars and a
 * RecyclerView. inflate creates the tree and forwards it to bind, which finds nine children by id
 * and takes container from the root itself. The binding exists only if every lookup succeeds;
 * otherwise the first missing id, in lookup order, is named in a NullPointerException.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class StickyEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so callers can use only View methods on it without casting.
   */
  @NonNull
  public final View background;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final CardView card;

  /**
   * container and getRoot() refer to the same ConstraintLayout object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatEditText edtContent;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FrameLayout linear;

  @NonNull
  public final AppCompatSeekBar opacitySeekbar;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final AppCompatSeekBar seekbar;

  private StickyEditBinding(@NonNull ConstraintLayout rootView, @NonNull View background,
      @NonNull LinearLayout bottomSheet, @NonNull CardView card,
      @NonNull ConstraintLayout container, @NonNull AppCompatEditText edtContent,
      @NonNull ImageView image, @NonNull FrameLayout linear,
      @NonNull AppCompatSeekBar opacitySeekbar, @NonNull RecyclerView recycler,
      @NonNull AppCompatSeekBar seekbar) {
    this.rootView = rootView;
    this.background = background;
    this.bottomSheet = bottomSheet;
    this.card = card;
    this.container = container;
    this.edtContent = edtContent;
    this.image = image;
    this.linear = linear;
    this.opacitySeekbar = opacitySeekbar;
    this.recycler = recycler;
    this.seekbar = seekbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StickyEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StickyEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params but never attaches. addView does that only
    // when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.sticky_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StickyEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.bottom_sheet;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // container is not searched for: it is the root cast to ConstraintLayout, placed between the
      // card and edt_content lookups. A wrong root type therefore throws ClassCastException here,
      // before the remaining children are checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.edt_content;
      AppCompatEditText edtContent = ViewBindings.findChildViewById(rootView, id);
      if (edtContent == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.linear;
      FrameLayout linear = ViewBindings.findChildViewById(rootView, id);
      if (linear == null) {
        break missingId;
      }

      id = R.id.opacity_seekbar;
      AppCompatSeekBar opacitySeekbar = ViewBindings.findChildViewById(rootView, id);
      if (opacitySeekbar == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // seekbar and opacity_seekbar are distinct ids both bound as AppCompatSeekBar. Because of
      // the lookup order, a layout missing both reports opacity_seekbar.
      id = R.id.seekbar;
      AppCompatSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      // rootView is cast again here for the rootView field; this cast cannot fail at this point,
      // since the same cast already succeeded for container.
      return new StickyEditBinding((ConstraintLayout) rootView, background, bottomSheet, card,
          container, edtContent, image, linear, opacitySeekbar, recycler, seekbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
