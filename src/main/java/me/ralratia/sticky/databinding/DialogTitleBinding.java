/*
 * Binds the dialog_title layout, exposing seven ImageView buttons and the LinearLayout lin_edit
 * under a LinearLayout root. bind looks up all eight views by id in a fixed order and builds the
 * binding only once every lookup has succeeded, so a partly filled instance never exists. Both
 * inflate overloads end in bind, and bind can also be used alone on an inflated tree.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class DialogTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnAlignment;

  @NonNull
  public final ImageView btnBackgroundColor;

  @NonNull
  public final ImageView btnChangeBackground;

  @NonNull
  public final ImageView btnEditTxtColor;

  @NonNull
  public final ImageView btnShare;

  @NonNull
  public final ImageView btnTxtBigger;

  @NonNull
  public final ImageView btnTxtSmaller;

  @NonNull
  public final LinearLayout linEdit;

  /**
   * Private and called only from bind, in the order bind found the views; the nine arguments map
   * one to one onto the fields.
   */
  private DialogTitleBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnAlignment,
      @NonNull ImageView btnBackgroundColor, @NonNull ImageView btnChangeBackground,
      @NonNull ImageView btnEditTxtColor, @NonNull ImageView btnShare,
      @NonNull ImageView btnTxtBigger, @NonNull ImageView btnTxtSmaller,
      @NonNull LinearLayout linEdit) {
    this.rootView = rootView;
    this.btnAlignment = btnAlignment;
    this.btnBackgroundColor = btnBackgroundColor;
    this.btnChangeBackground = btnChangeBackground;
    this.btnEditTxtColor = btnEditTxtColor;
    this.btnShare = btnShare;
    this.btnTxtBigger = btnTxtBigger;
    this.btnTxtSmaller = btnTxtSmaller;
    this.linEdit = linEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes layout params at inflation; it gains the root as a child
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTitleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run from btn_alignment to lin_edit. For example, if btn_share and lin_edit are
      // both absent, id is R.id.btn_share at the break and only that name appears in the message.
      id = R.id.btn_alignment;
      ImageView btnAlignment = ViewBindings.findChildViewById(rootView, id);
      if (btnAlignment == null) {
        break missingId;
      }

      id = R.id.btn_background_color;
      ImageView btnBackgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (btnBackgroundColor == null) {
        break missingId;
      }

      id = R.id.btn_change_background;
      ImageView btnChangeBackground = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeBackground == null) {
        break missingId;
      }

      id = R.id.btn_edit_txt_color;
      ImageView btnEditTxtColor = ViewBindings.findChildViewById(rootView, id);
      if (btnEditTxtColor == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageView btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btn_txt_bigger;
      ImageView btnTxtBigger = ViewBindings.findChildViewById(rootView, id);
      if (btnTxtBigger == null) {
        break missingId;
      }

      id = R.id.btn_txt_smaller;
      ImageView btnTxtSmaller = ViewBindings.findChildViewById(rootView, id);
      if (btnTxtSmaller == null) {
        break missingId;
      }

      id = R.id.lin_edit;
      // lin_edit is the only lookup here declared as a LinearLayout rather than an ImageView; a
      // view with that id of another class throws ClassCastException on assignment.
      LinearLayout linEdit = ViewBindings.findChildViewById(rootView, id);
      if (linEdit == null) {
        break missingId;
      }

      return new DialogTitleBinding((LinearLayout) rootView, btnAlignment, btnBackgroundColor,
          btnChangeBackground, btnEditTxtColor, btnShare, btnTxtBigger, btnTxtSmaller, linEdit);
    }
    // Converts the failing id into its resource name; the NullPointerException replaces any
    // return, so callers get either a full binding or an exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
