/*
 * Holds typed references to the views of the list_board_item layout: a root LinearLayout with two
 * ImageViews and an EditText. Callers either inflate the layout through an inflate overload, which
 * then calls bind, or pass an already inflated view straight to bind. bind resolves each child by
 * id and stops at the first one that is absent, so every public field is non-null once an instance
 * exists.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class ListBoardItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final EditText textBoard;

  private ListBoardItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView delete,
      @NonNull ImageView dragHandle, @NonNull EditText textBoard) {
    this.rootView = rootView;
    this.delete = delete;
    this.dragHandle = dragHandle;
    this.textBoard = textBoard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListBoardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListBoardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it. Attaching is
    // always false here and, when requested, is done by addView below, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.list_board_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListBoardItemBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last id looked up, so leaving this block by break reports exactly the first
    // missing view. The lookup order is delete, drag_handle, text_board.
    missingId: {
      id = R.id.delete;
      ImageView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.text_board;
      EditText textBoard = ViewBindings.findChildViewById(rootView, id);
      if (textBoard == null) {
        break missingId;
      }

      return new ListBoardItemBinding((LinearLayout) rootView, delete, dragHandle, textBoard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
