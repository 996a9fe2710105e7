/*
 * Binds the fragment_backup layout to nineteen typed child fields. Its ScrollView root holds local
 * backup and restore rows and a drive section with a file list, a message, a progress bar, and
 * sign-in and sign-out rows. inflate builds the tree and calls bind, which resolves each child by
 * id in a fixed order and constructs the holder only once all are found. A single absent id aborts
 * the whole bind with an exception naming it. The fields are final, so one binding describes one
 * tree for its lifetime.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.ralratia.sticky.R;

public final class FragmentBackupBinding implements ViewBinding {
  /**
   * The ScrollView passed to bind, kept private and exposed through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Declared as plain View, so callers get only base View methods such as setVisibility without a
   * cast.
   */
  @NonNull
  public final View dividerGoogleDrive;

  @NonNull
  public final View dividerGoogleDrive2;

  @NonNull
  public final LinearLayout driveBackup;

  @NonNull
  public final ConstraintLayout driveBackupHistory;

  @NonNull
  public final LinearLayout driveFileList;

  @NonNull
  public final TextView driveFileText;

  @NonNull
  public final TextView driveFileText2;

  @NonNull
  public final ConstraintLayout driveLayout;

  @NonNull
  public final TextView driveMessage;

  @NonNull
  public final ProgressBar driveProgressBar;

  @NonNull
  public final LinearLayout googleSignInLayout;

  @NonNull
  public final LinearLayout googleSignOutLayout;

  @NonNull
  public final TextView googleSignOutSubText;

  @NonNull
  public final TextView googleSignOutText;

  @NonNull
  public final TextView labelGoogleDrive;

  @NonNull
  public final TextView labelLocal;

  @NonNull
  public final LinearLayout localBackup;

  @NonNull
  public final LinearLayout localRestore;

  /**
   * Distinct from rootView: a ConstraintLayout found by the id root under the ScrollView, not the
   * ScrollView itself.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentBackupBinding(@NonNull ScrollView rootView, @NonNull View dividerGoogleDrive,
      @NonNull View dividerGoogleDrive2, @NonNull LinearLayout driveBackup,
      @NonNull ConstraintLayout driveBackupHistory, @NonNull LinearLayout driveFileList,
      @NonNull TextView driveFileText, @NonNull TextView driveFileText2,
      @NonNull ConstraintLayout driveLayout, @NonNull TextView driveMessage,
      @NonNull ProgressBar driveProgressBar, @NonNull LinearLayout googleSignInLayout,
      @NonNull LinearLayout googleSignOutLayout, @NonNull TextView googleSignOutSubText,
      @NonNull TextView googleSignOutText, @NonNull TextView labelGoogleDrive,
      @NonNull TextView labelLocal, @NonNull LinearLayout localBackup,
      @NonNull LinearLayout localRestore, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.dividerGoogleDrive = dividerGoogleDrive;
    this.dividerGoogleDrive2 = dividerGoogleDrive2;
    this.driveBackup = driveBackup;
    this.driveBackupHistory = driveBackupHistory;
    this.driveFileList = driveFileList;
    this.driveFileText = driveFileText;
    this.driveFileText2 = driveFileText2;
    this.driveLayout = driveLayout;
    this.driveMessage = driveMessage;
    this.driveProgressBar = driveProgressBar;
    this.googleSignInLayout = googleSignInLayout;
    this.googleSignOutLayout = googleSignOutLayout;
    this.googleSignOutSubText = googleSignOutSubText;
    this.googleSignOutText = googleSignOutText;
    this.labelGoogleDrive = labelGoogleDrive;
    this.labelLocal = labelLocal;
    this.localBackup = localBackup;
    this.localRestore = localRestore;
    this.root = root;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the outermost ScrollView, the view that inflate attached, or would attach, to a
    // parent.
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent-derived layout params and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the root's layout attributes be turned into
    // params for that parent. The manual addView below then attaches it once, if asked.
    View root = inflater.inflate(R.layout.fragment_backup, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackupBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the id of the first missing one is reported.
    int id;
    // The labeled block lets every failed lookup jump to the single error path below, with id
    // still holding the failing resource id. Finishing the block without a break is the only way
    // to return.
    missingId: {
      id = R.id.divider_google_drive;
      // The result is cast to the variable's type at assignment, so a view with the right id but
      // the wrong class fails with ClassCastException instead of reaching this null check.
      View dividerGoogleDrive = ViewBindings.findChildViewById(rootView, id);
      if (dividerGoogleDrive == null) {
        break missingId;
      }

      id = R.id.divider_google_drive2;
      View dividerGoogleDrive2 = ViewBindings.findChildViewById(rootView, id);
      if (dividerGoogleDrive2 == null) {
        break missingId;
      }

      id = R.id.drive_backup;
      LinearLayout driveBackup = ViewBindings.findChildViewById(rootView, id);
      if (driveBackup == null) {
        break missingId;
      }

      id = R.id.drive_backup_history;
      ConstraintLayout driveBackupHistory = ViewBindings.findChildViewById(rootView, id);
      if (driveBackupHistory == null) {
        break missingId;
      }

      id = R.id.drive_file_list;
      LinearLayout driveFileList = ViewBindings.findChildViewById(rootView, id);
      if (driveFileList == null) {
        break missingId;
      }

      id = R.id.drive_file_text;
      TextView driveFileText = ViewBindings.findChildViewById(rootView, id);
      if (driveFileText == null) {
        break missingId;
      }

      id = R.id.drive_file_text2;
      TextView driveFileText2 = ViewBindings.findChildViewById(rootView, id);
      if (driveFileText2 == null) {
        break missingId;
      }

      id = R.id.drive_layout;
      ConstraintLayout driveLayout = ViewBindings.findChildViewById(rootView, id);
      if (driveLayout == null) {
        break missingId;
      }

      id = R.id.drive_message;
      TextView driveMessage = ViewBindings.findChildViewById(rootView, id);
      if (driveMessage == null) {
        break missingId;
      }

      id = R.id.drive_progressBar;
      ProgressBar driveProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (driveProgressBar == null) {
        break missingId;
      }

      id = R.id.google_sign_in_layout;
      LinearLayout googleSignInLayout = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInLayout == null) {
        break missingId;
      }

      id = R.id.google_sign_out_layout;
      LinearLayout googleSignOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (googleSignOutLayout == null) {
        break missingId;
      }

      id = R.id.google_sign_out_sub_text;
      TextView googleSignOutSubText = ViewBindings.findChildViewById(rootView, id);
      if (googleSignOutSubText == null) {
        break missingId;
      }

      id = R.id.google_sign_out_text;
      TextView googleSignOutText = ViewBindings.findChildViewById(rootView, id);
      if (googleSignOutText == null) {
        break missingId;
      }

      id = R.id.label_google_drive;
      TextView labelGoogleDrive = ViewBindings.findChildViewById(rootView, id);
      if (labelGoogleDrive == null) {
        break missingId;
      }

      id = R.id.label_local;
      TextView labelLocal = ViewBindings.findChildViewById(rootView, id);
      if (labelLocal == null) {
        break missingId;
      }

      id = R.id.local_backup;
      LinearLayout localBackup = ViewBindings.findChildViewById(rootView, id);
      if (localBackup == null) {
        break missingId;
      }

      id = R.id.local_restore;
      LinearLayout localRestore = ViewBindings.findChildViewById(rootView, id);
      if (localRestore == null) {
        break missingId;
      }

      // Looked up last, so if both this and an earlier view are missing, the earlier one is the
      // one reported.
      id = R.id.root;
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws ClassCastException after all lookups
      // have succeeded.
      return new FragmentBackupBinding((ScrollView) rootView, dividerGoogleDrive,
          dividerGoogleDrive2, driveBackup, driveBackupHistory, driveFileList, driveFileText,
          driveFileText2, driveLayout, driveMessage, driveProgressBar, googleSignInLayout,
          googleSignOutLayout, googleSignOutSubText, googleSignOutText, labelGoogleDrive,
          labelLocal, localBackup, localRestore, root);
    }
    // Only reached via break. For example, a missing local_restore makes the message end in
    // me.ralratia.sticky:id/local_restore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
