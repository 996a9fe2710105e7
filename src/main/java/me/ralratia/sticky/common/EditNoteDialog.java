/*
 * Builds and shows an alert dialog for editing one note's text and look, then hands the edited
 * note to a listener. callDialog works on a clone of the given NoteInfo. The title-bar buttons
 * (alignment, text size, shape, text and background colour, share) change only that copy and the
 * EditText preview, so the caller's object is never modified. The mode set through setMode picks
 * the title and button labels, so it must be set before callDialog. The listener and the shown
 * dialog are kept in fields and read when buttons are clicked, so the listener may also be set
 * after the dialog opens.
 */
package me.ralratia.sticky.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import me.ralratia.sticky.R;
import me.ralratia.sticky.StickyColorDialog;
import me.ralratia.sticky.StickyColorDialog.OnClickButtonListener;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.data.NoteInfo;
import me.ralratia.sticky.ui.UiHelper;

public class EditNoteDialog extends DialogUtils {

	// dialog mode
	public static enum DIALOG_MODE {
		/**
		 * Only the labels depend on the mode; EDIT and EDIT_AND_DELETE differ just in the negative
		 * button text.
		 */
		CREATE, EDIT, EDIT_AND_DELETE, EDIT_TEMPLATE
	};

	// res
	private final Resources _res;

	// dialog mode
	private DIALOG_MODE _mode = DIALOG_MODE.EDIT;

	/**
	 * Set by each callDialog and read by isShowing and the share button; it holds only the most
	 * recently shown dialog.
	 */
	private AlertDialog mAlertDialog;
	private OnEditNoteDialogClickListener mDialogListener;

	public EditNoteDialog(Context context) {
		_res = context.getResources();
	}

	public void setMode(DIALOG_MODE mode) {
		_mode = mode;
	}

	/**
	 * This getter and the three below map the current mode to a string resource; every enum
	 * constant has a case, so the initial 0 is never looked up.
	 */
	public String getTitle() {
		int id = 0;
		switch (_mode) {
		case CREATE:
			id = R.string.create_dialog_title;
			break;
		case EDIT:
			id = R.string.edit_dialog_title;
			break;
		case EDIT_TEMPLATE:
			id = R.string.edit_dialog_template_title;
			break;
		case EDIT_AND_DELETE:
			id = R.string.edit_dialog_title;
			break;
		}

		return _res.getString(id);
	}

	public String getPositiveBtn() {
		int id = 0;
		switch (_mode) {
		case CREATE:
			id = R.string.create_dialog_positive;
			break;
		case EDIT:
			id = R.string.edit_dialog_positive;
			break;
		case EDIT_TEMPLATE:
			id = R.string.edit_dialog_template_positive;
			break;
		case EDIT_AND_DELETE:
			id = R.string.edit_dialog_positive;
			break;
		}

		return _res.getString(id);
	}

	public String getNeutralBtn() {
		int id = 0;
		switch (_mode) {
		case CREATE:
			id = R.string.edit_dialog_neutral;
			break;
		case EDIT:
			id = R.string.edit_dialog_neutral;
			break;
		case EDIT_TEMPLATE:
			id = R.string.edit_dialog_template_neutral;
			break;
		case EDIT_AND_DELETE:
			id = R.string.edit_dialog_neutral;
			break;
		}

		return _res.getString(id);
	}

	public String getNegativeBtn() {
		int id = 0;
		switch (_mode) {
		case CREATE:
			id = R.string.create_dialog_negative;
			break;
		case EDIT:
			id = R.string.create_dialog_negative;
			break;
		case EDIT_TEMPLATE:
			id = R.string.create_dialog_negative;
			break;
		case EDIT_AND_DELETE:
			id = R.string.edit_dialog_negative;
			break;
		}

		return _res.getString(id);
	}

	public void callDialog(final Context context, NoteInfo infoBase,
			boolean isNeutralButtonEnable) {
		// Edits go to this clone so that cancelling leaves the caller's NoteInfo unchanged; the
		// clone is what the listener receives.
		final NoteInfo info = infoBase.clone();

		LayoutInflater layoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// for Content area
		View content = layoutInflator.inflate(R.layout.edit_sticky, null);
		final EditText edt = content.findViewById(R.id.edt_content);
		edt.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				info.getCorrectedTextSize());
		edt.setText(info.getText());

		// renderのstickyの形を浮かび上がらせる
		final int resId = StickyConstant.SHAPES.get(info.getStickyShape());
		// Multiplies the shape drawable by the note's background colour and applies its alpha, so
		// the editor previews the note as it will look.
		final Drawable d = context.getResources().getDrawable(resId);
		d.setColorFilter(info.getBackgroundColor(), Mode.MULTIPLY);
		d.setAlpha(info.getBackgroundAlpha());
		edt.setBackgroundDrawable(d);
		edt.setTextColor(info.getTextColor());

		// for Title area
		View customTitle = layoutInflator.inflate(R.layout.dialog_title, null);
		TextView textView = customTitle.findViewById(R.id.alertTitle);
		textView.setText(getTitle());

		// btn(大)
		final ImageView btnTxtBigger = customTitle
				.findViewById(R.id.btn_txt_bigger);

		// btn(小)
		final ImageView btnTxtSmaller = customTitle
				.findViewById(R.id.btn_txt_smaller);

		// 上限、下限に達した時には、それらのボタンを無効にする
		if (info.getCorrectedTextSize() + 1 > StickyConstant.MAXIMUM_TEXTSIZE) {
			// The initial check is an else-if, so at most one of the two buttons starts disabled;
			// a button is disabled when one more step would pass its limit.
			btnTxtBigger.setEnabled(false);
		} else if (info.getCorrectedTextSize() - 1 < StickyConstant.MINIMUM_TEXTSIZE) {
			btnTxtSmaller.setEnabled(false);
		}

		// 文字位置変更
		edt.setGravity(UiHelper.convertAlign2Gravity(info.getAlign()));

		// 文字位置を変更
		ImageView btnAlignment = customTitle
				.findViewById(R.id.btn_alignment);
		btnAlignment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the alignment 0 to 1 to 2 and back to 0; any other value is left
				// unchanged, and the gravity is reapplied either way.
				switch (info.getAlign()) {
				case 0:
					info.setAlign(1);
					break;
				case 1:
					info.setAlign(2);
					break;
				case 2:
					info.setAlign(0);
					break;
				}
				edt.setGravity(UiHelper.convertAlign2Gravity(info.getAlign()));
			}
		});

		// 文字サイズを大きくする
		btnTxtBigger.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps up by 1, clamped to the maximum, and disables itself once the next step
				// would pass it. For a maximum of 30 and a size of 29, the size becomes 30 and 31
				// > 30 disables the button. Any step up makes shrinking possible again.
				float textSize = info.getCorrectedTextSize() + 1;
				if (textSize > StickyConstant.MAXIMUM_TEXTSIZE) {
					textSize = StickyConstant.MAXIMUM_TEXTSIZE;
				}

				if (textSize + 1 > StickyConstant.MAXIMUM_TEXTSIZE) {
					btnTxtBigger.setEnabled(false);
				}

				btnTxtSmaller.setEnabled(true);

				info.setCorrectedTextSize(textSize);
				edt.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						info.getCorrectedTextSize());
			}
		});

		// 文字サイズを小さくする
		btnTxtSmaller.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the bigger button: steps down by 1, clamped to the minimum, disables
				// itself when a further step would fall below it, and re-enables the bigger
				// button.
				float textSize = info.getCorrectedTextSize() - 1;
				if (textSize < StickyConstant.MINIMUM_TEXTSIZE) {
					textSize = StickyConstant.MINIMUM_TEXTSIZE;
				}

				if (textSize - 1 < StickyConstant.MINIMUM_TEXTSIZE) {
					btnTxtSmaller.setEnabled(false);
				}

				btnTxtBigger.setEnabled(true);

				info.setCorrectedTextSize(textSize);
				edt.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						info.getCorrectedTextSize());
			}
		});

		// 本文情報を共有
		View btnShare = customTitle.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When a listener is set, the current text is first saved through
				// onClickPositiveBtn with a null dialog and which of -1, and the dialog is
				// dismissed. The text is then shared through a system chooser whether or not a
				// listener exists.
				if (info != null && edt != null) {
					if (mDialogListener != null) {
						info.setText(edt.getText().toString());
						mDialogListener.onClickPositiveBtn(null, -1, info);

						if (mAlertDialog != null) {
							mAlertDialog.dismiss();
						}
					}

					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					final String content = edt.getText().toString();
					sendIntent.putExtra(Intent.EXTRA_TEXT, content);
					context.startActivity(Intent.createChooser(sendIntent,
							context.getResources().getString(R.string.share)));
				}
			}
		});

		// 背景画像を変更
		View changeBackground = customTitle
				.findViewById(R.id.btn_change_background);
		changeBackground.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v != null) {
					// Advances to the next shape and wraps around; with three shapes, shape 2
					// becomes (2 + 1) % 3 = 0. The new drawable gets the current colour filter and
					// alpha before it replaces the background.
					int iPos = (info.getStickyShape() + 1)
							% StickyConstant.SHAPES.size();
					info.setStickyShape(iPos);

					final int resId = StickyConstant.SHAPES.get(iPos);
					Drawable d = v.getContext().getResources()
							.getDrawable(resId);
					d.setColorFilter(info.getBackgroundColor(), Mode.MULTIPLY);
					d.setAlpha(info.getBackgroundAlpha());
					edt.setBackgroundDrawable(d);

					Animation anim = AnimationUtils.loadAnimation(context,
							R.anim.edit_background);
					edt.startAnimation(anim);
				}
			}
		});

		// 文字色を変更
		View changeTextColor = customTitle
				.findViewById(R.id.btn_edit_txt_color);
		changeTextColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v != null) {
					StickyColorDialog dialog = new StickyColorDialog(
							v.getContext());

					dialog.setOnClickButtonListener(new OnClickButtonListener() {

						@Override
						public void onClickPositiveBtn(int colorValue,
								int alphaValue) {
							// Only the text colour changes; the colour dialog is opened with a
							// fixed alpha of 255 and its last flag false, and the alpha it returns
							// is ignored.
							if (edt != null && info != null) {
								edt.setTextColor(colorValue);
								info.setTextColor(colorValue);
							}
						}

						@Override
						public void onClickNegativeBtn() {
						}
					});

					dialog.callDialog(v.getContext(), info.getTextColor(), 255,
							false);
				}
			}
		});

		// 背景色を変更
		View changeBackgroundColor = customTitle
				.findViewById(R.id.btn_background_color);
		changeBackgroundColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v != null) {
					StickyColorDialog dialog = new StickyColorDialog(
							v.getContext());

					dialog.setOnClickButtonListener(new OnClickButtonListener() {

						@Override
						public void onClickPositiveBtn(int colorValue,
								int alphaValue) {
							// Reuses the editor's current background drawable, so the shape stays
							// the same and only its tint and alpha change; both values are also
							// stored in the clone.
							Drawable d = edt.getBackground();
							d.setColorFilter(colorValue, Mode.MULTIPLY);
							d.setAlpha(alphaValue);
							info.setBackgroundColor(colorValue);
							info.setBackgroundAlpha(alphaValue);
							edt.setBackgroundDrawable(d);

							Animation anim = AnimationUtils.loadAnimation(
									context, R.anim.edit_background);
							edt.startAnimation(anim);
						}

						@Override
						public void onClickNegativeBtn() {
						}
					});

					dialog.callDialog(v.getContext(),
							info.getBackgroundColor(),
							info.getBackgroundAlpha(), true);
				}
			}
		});

		DialogButtonInfo positive = null;
		DialogButtonInfo neutral = null;
		DialogButtonInfo negative = null;
		// set positive btn listener
		positive = new DialogButtonInfo(getPositiveBtn(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Copies the typed text and stamps the update time into the clone before
						// passing it on; with no listener the click does nothing here.
						if (mDialogListener != null && info != null) {
							info.setText(edt.getText().toString());
							info.setUpdateTime(System.currentTimeMillis());
							mDialogListener.onClickPositiveBtn(dialog, which,
									info);
						}
					}
				});

		// set negative btn listener
		negative = new DialogButtonInfo(getNegativeBtn(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mDialogListener != null) {
							mDialogListener.onClickNegativeBtn(dialog, which);
						}
					}
				});

		// set neutral btn listener
		if (isNeutralButtonEnable) {
			// The neutral button exists only when requested; otherwise null is passed to
			// createDialog in its place. Its handler saves the same way as the positive one but
			// reports through onClickNeutralBtn.
			neutral = new DialogButtonInfo(getNeutralBtn(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mDialogListener != null && info != null) {
								info.setText(edt.getText().toString());
								info.setUpdateTime(System.currentTimeMillis());
								mDialogListener.onClickNeutralBtn(dialog,
										which, info);
							}
						}
					});
		}

		mAlertDialog = createDialog(context, customTitle, content, positive,
				neutral, negative, true, null);
		mAlertDialog.show();
	}

	public boolean isShowing() {
		// False before the first callDialog, since no dialog exists yet.
		return mAlertDialog == null ? false : mAlertDialog.isShowing();
	}

	public void setOnDialogClickListener(OnEditNoteDialogClickListener listener) {
		mDialogListener = listener;
	}

	/**
	 * Callbacks receive the edited clone, never the NoteInfo passed to callDialog.
	 */
	public interface OnEditNoteDialogClickListener {
		public void onClickPositiveBtn(DialogInterface dialog, int which,
				NoteInfo info);

		public void onClickNegativeBtn(DialogInterface dialog, int which);

		public void onClickNeutralBtn(DialogInterface dialog, int which,
				NoteInfo info);
	}
}
