/*
 * Builds AlertDialogs for the note screens and returns them unshown for the caller to show. Three
 * createDialog overloads assemble a dialog from a title, a message or content view, up to three
 * DialogButtonInfo buttons and cancel settings, skipping any null part. The other factories read
 * their strings from resources, wrap DialogUtilsCallback objects in button or row click listeners
 * and pass everything to one of those overloads. Callbacks run only on the confirming action; a
 * copy or move choice can also be saved as a preference, and the screen edit dialog opens a
 * separate delete confirmation before its delete callback runs.
 */
package me.ralratia.sticky.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.ralratia.sticky.R;
import me.ralratia.sticky.storage.StickyPreferenceManager;

/**
 * ダイアログを作成するためのユーティリティクラス.
 */
public class DialogUtils {

	/**
	 * Message variant: each null argument leaves that part out, so passing null for all three
	 * buttons gives a dialog with no buttons. The cancel listener is set even when it is null.
	 */
	public static final AlertDialog createDialog(Context context, String title,
			String msg, DialogButtonInfo positive, DialogButtonInfo neutral,
			DialogButtonInfo negative, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}

		if (msg != null) {
			builder.setMessage(msg);
		}

		if (positive != null) {
			builder.setPositiveButton(positive.mText, positive.mListener);
		}

		if (neutral != null) {
			builder.setNeutralButton(neutral.mText, neutral.mListener);
		}

		if (negative != null) {
			builder.setNegativeButton(negative.mText, negative.mListener);
		}

		builder.setCancelable(cancelable);
		builder.setOnCancelListener(cancelListener);

		AlertDialog dialog = builder.create();

		return dialog;
	}

	/**
	 * Same as the message variant, but shows a caller-built view in the body instead of text.
	 */
	public static final AlertDialog createDialog(Context context, String title,
			View content, DialogButtonInfo positive,
			DialogButtonInfo neutral, DialogButtonInfo negative,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}

		if (content != null) {
			builder.setView(content);
		}

		if (positive != null) {
			builder.setPositiveButton(positive.mText, positive.mListener);
		}

		if (neutral != null) {
			builder.setNeutralButton(neutral.mText, neutral.mListener);
		}

		if (negative != null) {
			builder.setNegativeButton(negative.mText, negative.mListener);
		}

		builder.setCancelable(cancelable);
		builder.setOnCancelListener(cancelListener);

		AlertDialog dialog = builder.create();

		return dialog;
	}
	
	/**
	 * Uses a view as a custom title instead of a title string; otherwise the same as the content
	 * variant.
	 */
	public static final AlertDialog createDialog(Context context, View title,
			View content, DialogButtonInfo positive,
			DialogButtonInfo neutral, DialogButtonInfo negative,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setCustomTitle(title);
		}

		if (content != null) {
			builder.setView(content);
		}

		if (positive != null) {
			builder.setPositiveButton(positive.mText, positive.mListener);
		}

		if (neutral != null) {
			builder.setNeutralButton(neutral.mText, neutral.mListener);
		}

		if (negative != null) {
			builder.setNegativeButton(negative.mText, negative.mListener);
		}

		builder.setCancelable(cancelable);
		builder.setOnCancelListener(cancelListener);

		AlertDialog dialog = builder.create();

		return dialog;
	}

	/**
	 * Asks to confirm deleting a screen; the callback runs, with null, only when the positive
	 * button is pressed.
	 */
	public static final AlertDialog createDeleteScreenConfirmDialog(
			final Context context, final DialogUtilsCallback<Void> callback) {
		Resources res = context.getResources();

		String title = res.getString(R.string.delete_confirmation_title);
		String positiveTitle = res
				.getString(R.string.delete_confirmation_positive);
		String negativeTitle = res
				.getString(R.string.delete_confirmation_negative);
		String msg = res.getString(R.string.delete_confirmation_screen_message);

		DialogButtonInfo positive = new DialogButtonInfo(positiveTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// AlertDialog closes itself after a button listener returns, so no dismiss
						// call is needed here.
						callback.callback(null);
					}
				});

		DialogButtonInfo neutral = null;
		DialogButtonInfo negative = new DialogButtonInfo(negativeTitle,
				new DialogInterface.OnClickListener() {
					// Empty listener: this button only closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Not cancelable: back or a touch outside does not close it, so the user must press one of
		// the two buttons.
		boolean cancelable = false;
		DialogInterface.OnCancelListener onCancelListener = null;

		final AlertDialog dialog = createDialog(context, title, msg, positive,
				neutral, negative, cancelable, onCancelListener);

		return dialog;
	}

	/**
	 * Same as the screen confirmation except for the message string.
	 */
	public static final AlertDialog createDeleteNoteConfirmDialog(
			final Context context, final DialogUtilsCallback<Void> callback) {
		Resources res = context.getResources();

		String title = res.getString(R.string.delete_confirmation_title);
		String positiveTitle = res
				.getString(R.string.delete_confirmation_positive);
		String negativeTitle = res
				.getString(R.string.delete_confirmation_negative);
		String msg = res.getString(R.string.delete_confirmation_note_message);

		DialogButtonInfo positive = new DialogButtonInfo(positiveTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.callback(null);
					}
				});

		DialogButtonInfo neutral = null;

		DialogButtonInfo negative = new DialogButtonInfo(negativeTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		boolean cancelable = false;
		DialogInterface.OnCancelListener onCancelListener = null;

		final AlertDialog dialog = createDialog(context, title, msg, positive,
				neutral, negative, cancelable, onCancelListener);

		return dialog;
	}

	/**
	 * Offers move and copy as tappable rows instead of dialog buttons, so only a negative button
	 * is added; a checked box under the rows saves the chosen action as the default.
	 */
	public static final AlertDialog createCopyOrMoveNoteConfirmDialog(
			final Context context,
			final DialogUtilsCallback<Void> callbackMove,
			final DialogUtilsCallback<Void> callbackCopy) {
		Resources res = context.getResources();

		String title = res.getString(R.string.dialog_drop_to_screen_title);

		DialogButtonInfo positive = null;

		DialogButtonInfo neutral = null;
		// Reuses the delete confirmation's negative label for this dialog's only button.
		String negativeTitle = res
				.getString(R.string.delete_confirmation_negative);
		DialogButtonInfo negative = new DialogButtonInfo(negativeTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		boolean cancelable = false;
		DialogInterface.OnCancelListener onCancelListener = null;

		// 移動と複製用のリストをビューを作成する
		final LinearLayout layout = new LinearLayout(context);
		// Full width, with the height wrapping the three rows stacked vertically.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.VERTICAL);

		// 移動
		// ビューからTextViewの部分を取得する
		View linearLayoutView = View.inflate(context, R.layout.dialog_linearlayout, null);
		TextView text1 = linearLayoutView
				.findViewById(R.id.Text);
		text1.setText(R.string.dialog_drop_to_screen_move);// 移動
		// Ids 1, 2 and 3 are set by hand so the rows can be found in layout again after the dialog
		// is built; they only need to be unique inside this layout.
		linearLayoutView.setId(1);
		layout.addView(linearLayoutView);

		// コピー
		// ビューからTextViewの部分を取得する
		linearLayoutView = View.inflate(context, R.layout.dialog_linearlayout, null);
		TextView text2 = linearLayoutView
				.findViewById(R.id.Text);
		text2.setText(R.string.dialog_drop_to_screen_copy);// コピー
		linearLayoutView.setId(2);
		layout.addView(linearLayoutView);

		// チェックボックス
		View checkBoxLinearLayoutView = View.inflate(context, R.layout.dialog_checkbox_item, null);
		checkBoxLinearLayoutView.setId(3);
		layout.addView(checkBoxLinearLayoutView);

		// The content-view overload is chosen because layout is a View; the row listeners are
		// attached afterwards and capture dialog so they can close it.
		final AlertDialog dialog = createDialog(context, title, layout,
				positive, neutral, negative, cancelable, onCancelListener);
		// Reassigns linearLayoutView to the move row, since it still holds the copy row.
		linearLayoutView = layout.findViewById(1);
		linearLayoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The move callback runs before the preference is saved and before the dialog
				// closes.
				callbackMove.callback(null);

				// The checkbox is read at click time, so it reflects what the user ticked before
				// tapping the row.
				View view = (layout.findViewById(3));
				if(view != null){
					Object checkbox = view.findViewById(R.id.checkbox);
					if(checkbox instanceof CheckBox){
						if(((CheckBox) checkbox).isChecked()){
							// チェックがついていれば移動を既定の動作として保存する
							new StickyPreferenceManager(v.getContext()).setShowMoveOrCopyActionDialog(1);
						}
					}
				}
				// Rows are not dialog buttons, so the dialog has to be closed explicitly.
				dialog.dismiss();
			}
		});

		linearLayoutView = layout.findViewById(2);
		linearLayoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the move row: the copy callback runs first, and a checked box then
				// stores 0 instead of 1.
				callbackCopy.callback(null);

				View view = (layout.findViewById(3));
				if(view != null){
					Object checkbox = view.findViewById(R.id.checkbox);
					if(checkbox instanceof CheckBox){
						if(((CheckBox) checkbox).isChecked()){
							// チェックがついていればコピーを既定の動作として保存する
							new StickyPreferenceManager(v.getContext()).setShowMoveOrCopyActionDialog(0);
						}
					}
				}
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * スクリーンを編集するダイアログを作成する.
	 *
	 * @param context
	 * @return
	 */
	public static final AlertDialog createScreenInfoDialog(
			final Context context,
			final String currentScreenTitle,
			final DialogUtilsCallback<String> positiveCallback,
			final DialogUtilsCallback<Void> neutralCallback) {

		Resources res = context.getResources();

		String title = res.getString(R.string.edit_screen_title);
		// Read once here and captured by the positive button's listener.
		final String noTitle = res.getString(R.string.screen_notitle);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, since the builder later installs it as the dialog body.
		final View content = inflater.inflate(R.layout.edit_screen, null);
		final EditText edt = (EditText) content
				.findViewById(R.id.EditTitle);
		// A null title leaves the field empty, as in the new-screen dialog.
		if (currentScreenTitle != null) {
			edt.setText(currentScreenTitle);
		}

		String positiveTitle = res.getString(R.string.edit_screen_positive);
		DialogButtonInfo positive = new DialogButtonInfo(positiveTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// タイトルを取得する
						Editable edtTitle = edt.getText();
						String strTitle;
						// An empty field falls back to the no-title string: an empty entry gives
						// noTitle, while "Work" stays "Work". Text made only of spaces is kept as
						// typed.
						if (edtTitle != null) {
							strTitle = edtTitle.toString();
							if (strTitle == null || strTitle.length() == 0) {
								strTitle = noTitle;
							}
						} else {
							strTitle = noTitle;
						}
						positiveCallback.callback(strTitle);
					}
				});

		String neutralTitle = res.getString(R.string.edit_screen_neutral);
		DialogButtonInfo neutral = new DialogButtonInfo(neutralTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The edit dialog closes when this button is pressed and a second
						// confirmation opens; neutralCallback runs only if the user confirms
						// there, and it receives null.
						AlertDialog deleteConfirmDialog = DialogUtils
								.createDeleteScreenConfirmDialog(context,
										new DialogUtilsCallback<Void>() {
											@Override
											public void callback(Void obj) {
												neutralCallback
														.callback(obj);
											}
										});

						deleteConfirmDialog.show();
					}
				});

		String negativeTitle = res.getString(R.string.edit_screen_negative);
		// A null listener means this button only closes the dialog.
		DialogButtonInfo negative = new DialogButtonInfo(negativeTitle,
				null);
		// Cancelable, unlike the delete confirmations: back or a touch outside closes it without
		// any callback.
		boolean cancelable = true;
		DialogInterface.OnCancelListener onCancelListener = null;

		AlertDialog dialog = createDialog(context, title, content, positive,
				neutral, negative, cancelable, onCancelListener);

		return dialog;
	}

	/**
	 * スクリーンを新規作成するダイアログを作成する.
	 *
	 * @param context
	 * @return
	 */
	public static final AlertDialog createScreenInfoNewDialog(
			final Context context,
			final DialogUtilsCallback<String> positiveCallback) {

		Resources res = context.getResources();

		String title = res
				.getString(R.string.create_screen_title);
		final String noTitle = res.getString(R.string.screen_notitle);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Same layout as the edit dialog, but the field starts empty and there is no delete
		// button.
		final View content = inflater.inflate(R.layout.edit_screen, null);
		final EditText edt = (EditText) content
				.findViewById(R.id.EditTitle);

		String positiveTitle = res.getString(R.string.edit_screen_positive);
		DialogButtonInfo positive = new DialogButtonInfo(positiveTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// タイトルを取得する
						Editable edtTitle = edt.getText();
						String strTitle;
						// Same fallback as the edit dialog: an empty title becomes noTitle before
						// positiveCallback runs.
						if (edtTitle != null) {
							strTitle = edtTitle.toString();
							if (strTitle == null || strTitle.length() == 0) {
								strTitle = noTitle;
							}
						} else {
							strTitle = noTitle;
						}
						positiveCallback.callback(strTitle);
					}
				});

		DialogButtonInfo neutral = null;

		String negativeTitle = res.getString(R.string.edit_screen_negative);
		DialogButtonInfo negative = new DialogButtonInfo(negativeTitle,
				null);
		boolean cancelable = true;
		DialogInterface.OnCancelListener onCancelListener = null;

		AlertDialog dialog = createDialog(context, title, content, positive,
				neutral, negative, cancelable, onCancelListener);

		return dialog;
	}

	/**
	 * Pairs a button label with its click listener; the fields are package-visible so createDialog
	 * reads them directly. A null listener still adds the button.
	 */
	protected static class DialogButtonInfo {
		String mText;
		DialogInterface.OnClickListener mListener;

		public DialogButtonInfo(String text,
				DialogInterface.OnClickListener listener) {
			mText = text;
			mListener = listener;
		}
	}

	/**
	 * Single-method callback that hands a dialog's result back: C is String for a title, and Void,
	 * passed as null, for plain confirmations.
	 */
	public interface DialogUtilsCallback<C> {
		public void callback(C obj);
	}

}
