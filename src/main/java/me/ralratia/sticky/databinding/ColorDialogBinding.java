/*
 * Wraps the color_dialog layout so callers reach its five required child views through typed final
 * fields. Either inflate overload builds the view tree and hands it to bind, which looks up each
 * child by id and throws as soon as one is absent. bind can also be called on its own with a tree
 * inflated elsewhere. An instance holds only view references, set once in the private constructor.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import me.ralratia.sticky.R;

public final class ColorDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final View imgColorSample;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final AppCompatSeekBar seek;

  @NonNull
  public final TabLayout tab;

  private ColorDialogBinding(@NonNull ScrollView rootView, @NonNull LinearLayout footer,
      @NonNull View imgColorSample, @NonNull ViewPager pager, @NonNull AppCompatSeekBar seek,
      @NonNull TabLayout tab) {
    this.rootView = rootView;
    this.footer = footer;
    this.imgColorSample = imgColorSample;
    this.pager = pager;
    this.seek = seek;
    this.tab = tab;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own top view rather than the parent, while
    // a non-null parent still supplies layout params; attaching is then done by hand.
    View root = inflater.inflate(R.layout.color_dialog, parent, false);
    // A true flag with a null parent reaches addView on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.footer;
      // Views are checked in field order; with footer and img_color_sample present but pager
      // absent, id holds R.id.pager at the break and seek and tab are never searched.
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.img_color_sample;
      View imgColorSample = ViewBindings.findChildViewById(rootView, id);
      if (imgColorSample == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.seek;
      AppCompatSeekBar seek = ViewBindings.findChildViewById(rootView, id);
      if (seek == null) {
        break missingId;
      }

      id = R.id.tab;
      TabLayout tab = ViewBindings.findChildViewById(rootView, id);
      if (tab == null) {
        break missingId;
      }

      return new ColorDialogBinding((ScrollView) rootView, footer, imgColorSample, pager, seek,
          tab);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message
    // identifies the view; no partial binding is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
