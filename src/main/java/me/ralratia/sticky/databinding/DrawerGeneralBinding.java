/*
 * Binds the drawer_general layout, exposing header, board_list, add_board, edit_board and footer
 * containers under a ConstraintLayout root. Either inflate overload inflates the tree and calls
 * bind. bind resolves the five ids in order and builds the binding only when all are present;
 * otherwise it throws a NullPointerException naming the first one absent.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class DrawerGeneralBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout addBoard;

  @NonNull
  public final LinearLayout boardList;

  @NonNull
  public final LinearLayout editBoard;

  /**
   * Typed ConstraintLayout here, while the color dialog binding reads the same R.id.footer as a
   * LinearLayout. The id is shared across layouts, and each bind checks the type against its own
   * tree.
   */
  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final LinearLayout header;

  private DrawerGeneralBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout addBoard,
      @NonNull LinearLayout boardList, @NonNull LinearLayout editBoard,
      @NonNull ConstraintLayout footer, @NonNull LinearLayout header) {
    this.rootView = rootView;
    this.addBoard = addBoard;
    this.boardList = boardList;
    this.editBoard = editBoard;
    this.footer = footer;
    this.header = header;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerGeneralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the returned view is this layout's top view; a non-null parent
    // is required only when attachToParent is true.
    View root = inflater.inflate(R.layout.drawer_general, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerGeneralBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.add_board;
      LinearLayout addBoard = ViewBindings.findChildViewById(rootView, id);
      if (addBoard == null) {
        break missingId;
      }

      id = R.id.board_list;
      LinearLayout boardList = ViewBindings.findChildViewById(rootView, id);
      if (boardList == null) {
        break missingId;
      }

      id = R.id.edit_board;
      LinearLayout editBoard = ViewBindings.findChildViewById(rootView, id);
      if (editBoard == null) {
        break missingId;
      }

      id = R.id.footer;
      // A footer view of a class other than ConstraintLayout throws ClassCastException on this
      // assignment, before the header lookup runs.
      ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The cast to ConstraintLayout matches getRoot's return type and throws ClassCastException
      // for any other top view.
      return new DrawerGeneralBinding((ConstraintLayout) rootView, addBoard, boardList, editBoard,
          footer, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
