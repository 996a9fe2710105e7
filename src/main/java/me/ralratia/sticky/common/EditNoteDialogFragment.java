/*
 * Shows a note editor as a dialog. The content area is an EditText styled from a working copy of a
 * note, and a custom title bar offers alignment, font size, share, shape and colour controls that
 * all write into that copy. The static createDialog factories pack the note and flags into
 * fragment arguments; onCreateDialog unpacks them and calls buildDialog, which keeps the original
 * note as a baseline beside the editable copy. The dialog buttons hand the copy to the host
 * activity through OnEditNoteDialogClickListener, colour picks come back through
 * onClickPositiveBtn, and onCancel compares the copy against the baseline to ask before discarding
 * changes.
 */
package me.ralratia.sticky.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Date;

import me.ralratia.sticky.ColorSelectorFragment;
import me.ralratia.sticky.R;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyPreferenceManager;
import me.ralratia.sticky.ui.DisplayUtils;

public class EditNoteDialogFragment extends DialogFragment
        implements ColorSelectorFragment.OnClickButtonListener{

    /**
     * Dialog mode
     * modeが変わると、positiveボタン、neutralボタン、negativeの呼び方が変わる
     */
    public enum DIALOG_MODE {
        CREATE,/*create new memo*/
        EDIT,/*edit existing memo*/
        EDIT_AND_DELETE,/*edit and discard it*/
        EDIT_TEMPLATE/*edit template*/
    }

    public static final String TAG =
            "me.ralratia.sticky.common.EditNoteDialogFragment";
    public static final String KEY_NOTE_DATA = "notedata";
    public static final String KEY_EDITING_NOTE_DATA = "editing_notedata";
    public static final String KEY_NEUTRAL_ENABLED = "neutral_enabled";
    public static final String KEY_DOES_EXIST_NOTE = "does_exit_note";
    public static final String KEY_QUICK_EDIT = "quick_edit";

    /**
     * Request codes handed to ColorSelectorFragment; the picker returns one of them as requestCode
     * in onClickPositiveBtn.
     */
    public static final int TEXT_CHANGE = 0;
    public static final int BG_CHANGE = 1;

    /**
     * Drives the labels chosen by the three button label getters; starts as EDIT.
     */
    private DIALOG_MODE _mode = DIALOG_MODE.EDIT;
    /**
     * Created lazily in calcFontSize, so buildDialog must size the text before it reads the cursor
     * placement preference.
     */
    private StickyPreferenceManager mPrefManager;
    private EditText mEdt;
    /**
     * Kept so that a dialog reopened after a cancelled edit still has the neutral button.
     */
    private boolean mIsNeutralEnabled;
    /**
     * Working copy that every control and the text box write into; it is handed to the listener on
     * positive or neutral.
     */
    private NoteData mData;
    /**
     * Note the dialog started from, left untouched; onCancel compares mData against it and passes
     * it on as the baseline when reopening.
     */
    private NoteData mBaseData;
    /**
     * Set in onAttach; the label getters read it, so they only work once the fragment is attached.
     */
    private Resources _res;

    /**
     * Template editing has its own label, both edit modes share one, and creating a note has
     * another.
     */
    public String getPositiveBtn() {
        int res = 0;
        switch (_mode) {
            case EDIT_TEMPLATE:
                res = R.string.edit_dialog_template_positive;
                break;
            case EDIT_AND_DELETE:
            case EDIT:
                res = R.string.edit_dialog_positive;
                break;
            case CREATE:
                res = R.string.create_dialog_positive;
                break;
            default:
                res = 0;
                break;
        }
        return _res.getString(res);
    }

    /**
     * Only template editing gets a distinct neutral label; the other three modes share one.
     */
    public String getNeutralBtn() {
        int res = 0;
        switch (_mode) {
            case EDIT_TEMPLATE:
                res = R.string.edit_dialog_template_neutral;
                break;
            case EDIT_AND_DELETE:
            case EDIT:
            case CREATE:
                res = R.string.edit_dialog_neutral;
                break;
            default:
                res = 0;
                break;
        }
        return _res.getString(res);
    }

    /**
     * Only EDIT_AND_DELETE gets a distinct negative label; the other modes reuse the create label.
     */
    public String getNegativeBtn() {
        int res = 0;
        switch (_mode) {
            case EDIT_TEMPLATE:
            case EDIT:
            case CREATE:
                res = R.string.create_dialog_negative;
                break;
            case EDIT_AND_DELETE:
                res = R.string.edit_dialog_negative;
                break;
            default:
                res = 0;
                break;
        }
        return _res.getString(res);
    }

    /**
     * 新しいメモ用のダイアログを作成する
     */
    public static DialogFragment createDialog(boolean isNeutralEnabled, boolean isQuickEdit) {
        // A null note makes buildDialog start from a fresh NoteData, and the false existence flag
        // reaches onClickPositiveBtn so the listener can treat the result as a new note.
        DialogFragment dialogFragment = new EditNoteDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_NOTE_DATA, null);
        args.putBoolean(KEY_NEUTRAL_ENABLED, isNeutralEnabled);
        args.putBoolean(KEY_DOES_EXIST_NOTE, false);
        args.putBoolean(KEY_QUICK_EDIT, isQuickEdit);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * 既存のNoteDataを元にダイアログを作成する
     */
    public static DialogFragment createDialog(NoteData noteData, boolean isNeutralEnabled, boolean isQuickEdit) {
        // No editing copy is stored, so buildDialog copies noteData and edits the copy instead.
        DialogFragment dialogFragment = new EditNoteDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_NOTE_DATA, noteData);
        args.putBoolean(KEY_NEUTRAL_ENABLED, isNeutralEnabled);
        //NoteDataとあるのは、メモ自体は既存のデータがあるから
        args.putBoolean(KEY_DOES_EXIST_NOTE, true);
        args.putBoolean(KEY_QUICK_EDIT, isQuickEdit);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Caches resources for the label getters, which run while buildDialog sets up the buttons.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _res = context.getResources();
    }

    /**
     * Used to reopen the dialog after a cancelled edit. It carries the untouched original as the
     * baseline and the in-progress copy as the editing data, so a later cancel still compares
     * against the original, and whether the note is already stored.
     */
    private static DialogFragment createDialog(NoteData noteData, NoteData editingNoteData, boolean isNeutralEnabled, boolean isQuickEdit, boolean doesExistNote) {
        DialogFragment dialogFragment = new EditNoteDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_NOTE_DATA, noteData);
        //編集中のデータを引き継ぐ
        args.putParcelable(KEY_EDITING_NOTE_DATA, editingNoteData);
        args.putBoolean(KEY_NEUTRAL_ENABLED, isNeutralEnabled);
        // Carried over from the cancelled dialog, so the reopened one reports the same existence
        // flag on save.
        args.putBoolean(KEY_DOES_EXIST_NOTE, doesExistNote);
        args.putBoolean(KEY_QUICK_EDIT, isQuickEdit);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Converts the note's stored size into the displayed size through DisplayUtils and the
     * preferences, creating the preference manager on first use.
     */
    private float calcFontSize(float noteFontSize) {
        if (mPrefManager == null) {
            mPrefManager = new StickyPreferenceManager(getActivity());
        }
        return DisplayUtils.getDisplayTextSize(noteFontSize, mPrefManager);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The arguments are expected to come from a createDialog factory; a missing editing copy
        // reads as null, and buildDialog then copies the note.
        NoteData data =
            getArguments().getParcelable(EditNoteDialogFragment.KEY_NOTE_DATA);
        NoteData editingData =
                getArguments().getParcelable(EditNoteDialogFragment.KEY_EDITING_NOTE_DATA);
        boolean isNeutralEnabled =
                getArguments().getBoolean(KEY_NEUTRAL_ENABLED, false);
        boolean doesExistedNoteData =
                getArguments().getBoolean(KEY_DOES_EXIST_NOTE, false);
        boolean isQuickEdit =
                getArguments().getBoolean(KEY_QUICK_EDIT, true);
        final Dialog dialog =
            buildDialog(getContext(), data, editingData, isNeutralEnabled, doesExistedNoteData);
        // Quick edit defaults to true when absent; when it is on, the soft keyboard is asked to
        // show as the dialog opens.
        if (isQuickEdit) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    public Dialog buildDialog(Context context, NoteData data, NoteData editingData,
                                   boolean isNeutralEnabled, boolean doesExistedNoteData) {
        // A null note is replaced by a new default NoteData, so the create path also has a
        // baseline to compare against.
        if (null == data) {
            data = new NoteData(context);
        }
        mBaseData = data;
        mIsNeutralEnabled = isNeutralEnabled;
        // Editing a copy leaves mBaseData unchanged, which onCancel relies on to detect edits; a
        // handed-in editing copy resumes an earlier session.
        if (null == editingData) {
            mData = NoteData.createFromNoteData(mBaseData); /* copy */
        } else {
            mData = editingData;
        }
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.edit_sticky, null);
        //Content area
        mEdt = contentView.findViewById(R.id.edt_content);
        // This call also creates mPrefManager, which the next step reads.
        mEdt.setTextSize(TypedValue.COMPLEX_UNIT_SP, calcFontSize(mData.mTextSize));
        mEdt.setText(mData.mContent);
        mEdt.requestFocus();
        // The preference chooses between keeping the cursor at the current selection end and
        // moving it to position 0.
        if (mPrefManager.doesEditFromEnd()) {
            mEdt.setSelection(mEdt.getSelectionEnd());
        } else {
            mEdt.setSelection(0);
        }
        // mNoteShape indexes SHAPES; mutate gives this view its own drawable state, so the colour
        // filter and alpha don't alter other users of the same resource.
        int bgDrawable = StickyConstant.SHAPES.get(mData.mNoteShape);
        Drawable background = ResourcesCompat.getDrawable(context.getResources(), bgDrawable, null).mutate();
        background.setColorFilter(mData.mBackgroundColor, PorterDuff.Mode.MULTIPLY);
        background.setAlpha(mData.mAlpha);
        mEdt.setBackground(background);
        mEdt.setTextColor(mData.mTextColor);
        // The hint is the text colour made 80 alpha steps fainter, e.g. alpha 255 gives 175; if
        // the result would be zero or below, e.g. alpha 60 gives -20, the original alpha is kept.
        int hintTextAlpha = Color.alpha(mData.mTextColor) - 80;
        int hintTextColor = Color.argb(
                hintTextAlpha > 0 ? hintTextAlpha : Color.alpha(mData.mTextColor),
                Color.red(mData.mTextColor),
                Color.green(mData.mTextColor),
                Color.blue(mData.mTextColor));
        mEdt.setHintTextColor(hintTextColor);

        //Title area
        View titleView = inflater.inflate(R.layout.dialog_title, null);
        final ImageView btnTxtBigger =
                titleView.findViewById(R.id.btn_txt_bigger); // フォント大きくボタン
        final ImageView btnTxtSmaller =
                titleView.findViewById(R.id.btn_txt_smaller); // フォント小さくボタン
        // At most one button is disabled at startup: the bigger button if one more step would pass
        // the maximum, otherwise the smaller button if one step less would pass the minimum.
        if (mData.mTextSize + 1.0f > StickyConstant.MAXIMUM_TEXTSIZE) {
            // フォントの大きさが40を超えるとボタンを無効にする
            btnTxtBigger.setEnabled(false);
        } else if (mData.mTextSize - 1.0f < StickyConstant.MINIMUM_TEXTSIZE){
            //フォントの大きさが8を下回ると小さくボタンを無効にする
            btnTxtSmaller.setEnabled(false);
        }
        //文字寄せ
        mEdt.setGravity(DisplayUtils.convertAlign2Gravity(mData.mAlign));
        //文字寄せ切り替えボタン (0 -> 1 -> 2 -> 0)
        ImageView btnAlignmentChange = titleView.findViewById(R.id.btn_alignment);
        // Values outside 0 to 2 match no case and stay as they are; gravity is reapplied either
        // way.
        btnAlignmentChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mData.mAlign) {
                    case 0:
                        mData.mAlign = 1;
                        break;
                    case 1:
                        mData.mAlign = 2;
                        break;
                    case 2:
                        mData.mAlign = 0;
                        break;
                }
                mEdt.setGravity(DisplayUtils.convertAlign2Gravity(mData.mAlign));
            }
        });
        //Font increasor
        btnTxtBigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 文字サイズ変更ボタン
                float textSize = mData.mTextSize + 1.0f;
                // Clamps to the maximum, then disables this button once another step would pass
                // it, e.g. with maximum M a click at M-1 stores M and disables it. The smaller
                // button is re-enabled because one step down is now possible.
                if (textSize > StickyConstant.MAXIMUM_TEXTSIZE) {
                    textSize = StickyConstant.MAXIMUM_TEXTSIZE;
                }
                if (textSize + 1.0f > StickyConstant.MAXIMUM_TEXTSIZE) {
                    // 文字が40より上にならないようにボタンを無効に
                    btnTxtBigger.setEnabled(false);
                }
                btnTxtSmaller.setEnabled(true);
                mData.mTextSize = textSize;
                mEdt.setTextSize(TypedValue.COMPLEX_UNIT_SP, calcFontSize(mData.mTextSize));

            }
        });
        
        //Font deincrease
        btnTxtSmaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the bigger button: clamps at the minimum, disables itself when one more
                // step would go below it, and re-enables the bigger button.
                float textSize = mData.mTextSize - 1.0f;
                if (textSize < StickyConstant.MINIMUM_TEXTSIZE) {
                    textSize = StickyConstant.MINIMUM_TEXTSIZE;
                }
                if (textSize - 1.0f < StickyConstant.MINIMUM_TEXTSIZE) {
                    btnTxtSmaller.setEnabled(false);
                }
                btnTxtBigger.setEnabled(true);
                mData.mTextSize = textSize;
                mEdt.setTextSize(TypedValue.COMPLEX_UNIT_SP, calcFontSize(mData.mTextSize));
            }
        });
        
        //Share memo(editing string)
        titleView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the current text into mData before sharing so unsaved typing is included;
                // the chooser lets the user pick the target app.
                if (null != mData && null != mEdt) {
                    updateContentFromView();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, mData.mContent);
                    context.startActivity(Intent.createChooser(
                            shareIntent, context.getResources().getString(R.string.share)));
                }
            }
        });
        
        //Change background shape
        View.OnClickListener changeShapeListener = v -> {
            if (null == v) {
                return;
            }
            // Cycles through SHAPES and wraps back to 0, e.g. with three shapes index 2 becomes 0.
            // The new drawable is mutated and tinted with the current colour and alpha, like the
            // initial one.
            mData.mNoteShape = (mData.mNoteShape + 1) % StickyConstant.SHAPES.size();
            int res = StickyConstant.SHAPES.get(mData.mNoteShape);
            Drawable drawable = v.getContext().getResources().getDrawable(res).mutate();
            drawable.setColorFilter(mData.mBackgroundColor, PorterDuff.Mode.MULTIPLY);
            drawable.setAlpha(mData.mAlpha);
            mEdt.setBackground(drawable);
            mEdt.startAnimation(AnimationUtils.loadAnimation(context, R.anim.edit_background));
        };
        titleView.findViewById(R.id.btn_change_background).setOnClickListener(changeShapeListener);
        // The text colour picker gets alpha fixed at 255 and TEXT_CHANGE as its request code; the
        // choice comes back in onClickPositiveBtn.
        titleView.findViewById(R.id.btn_edit_txt_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //text color
                DialogFragment newFragment = ColorSelectorFragment.createDialog(getContext(),
                        mData.mTextColor, 255, ColorSelectorFragment.MODE_TEXTCOLOR, EditNoteDialogFragment.this, TEXT_CHANGE);
                newFragment.show(getFragmentManager(), "text_color");
            }
        });
        
        // The background picker gets the current colour and alpha plus BG_CHANGE, and both values
        // come back to onClickPositiveBtn.
        titleView.findViewById(R.id.btn_background_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Background color
                DialogFragment newFragment = ColorSelectorFragment.createDialog(getContext(),
                        mData.mBackgroundColor, mData.mAlpha, ColorSelectorFragment.MODE_BACKGROUND, EditNoteDialogFragment.this, BG_CHANGE);
                newFragment.show(getFragmentManager(), "color_bg");
            }
        });

        //Dialog view
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AppDialog);
        // The host activity must implement OnEditNoteDialogClickListener, because each button
        // casts getActivity to it.
        builder.setCustomTitle(titleView)
               .setView(contentView)
               .setPositiveButton(getPositiveBtn(), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // Typed text is copied into mData first, so the listener gets the current
                       // content and a fresh modified time.
                       if (null != mData) {
                           updateContentFromView();
                           ((OnEditNoteDialogClickListener) getActivity()).onClickPositiveBtn(dialog, which, mData, doesExistedNoteData);
                       }
                   }
               })
               .setNegativeButton(getNegativeBtn(), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       ((OnEditNoteDialogClickListener) getActivity()).onClickNegativeBtn(dialog, which);
                   }
               });

        // Added only when the arguments enable it; like positive, it refreshes mData first but
        // passes no existence flag.
        if (mIsNeutralEnabled) {
            builder.setNeutralButton(getNeutralBtn(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != mData) {
                        updateContentFromView();
                        ((OnEditNoteDialogClickListener) getActivity()).onClickNeutralBtn(dialog, which, mData);
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * Pulls the EditText into mData and stamps the current time; called before every hand-off and
     * before the cancel comparison.
     */
    private void updateContentFromView() {
        mData.mContent = mEdt.getText().toString();
        mData.mModifiedTime = new Date(System.currentTimeMillis());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Refreshes mData first so that typing counts as a change; if shallowEquals finds the copy
        // matches the baseline, cancelling simply closes.
        updateContentFromView();
        if (mBaseData.shallowEquals(mData)) {
            /* never edited. do nothing */
            return;
        }

        /*
        Cancel without save
        WARNING NEVER SAVE!!!!
         */
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        // The prompt cannot be cancelled, so one of two buttons decides. Positive drops the edits;
        // negative reopens the editor with the baseline, the edited copy, quick edit off and the
        // original existence flag. The activity is captured beforehand because the reopen runs
        // after this fragment has been cancelled.
        new MaterialAlertDialogBuilder(getActivity(), R.style.AppDialog)
                .setMessage(getString(R.string.cancel_without_save))
                .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /* never save */
                    }
                })
                .setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createDialog(mBaseData, mData, mIsNeutralEnabled, false,
                                getArguments().getBoolean(KEY_DOES_EXIST_NOTE, false)).show(activity.getSupportFragmentManager(), "editing");
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onClickPositiveBtn(int color, int alpha, int requestCode) {
        // Any request code other than TEXT_CHANGE is treated as a background change; alpha is
        // ignored for text.
        if (requestCode == TEXT_CHANGE) {
            mData.mTextColor = color;
            mEdt.setTextColor(color);
        } else {
            // Reuses the EditText's current background, already mutated, so only colour and alpha
            // change and the shape stays.
            Drawable background = mEdt.getBackground();
            background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            background.setAlpha(alpha);
            mData.mBackgroundColor = color;
            mData.mAlpha = alpha;
            mEdt.setBackground(background);
            mEdt.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.edit_background));
        }
    }

    /**
     * Callbacks the host activity receives. noteData is the fragment's working copy, and
     * doesExistedNoteData tells whether it started from an existing note.
     */
    public interface OnEditNoteDialogClickListener {
        void onClickPositiveBtn(DialogInterface dialog, int which, NoteData noteData, boolean doesExistedNoteData);
        void onClickNeutralBtn(DialogInterface dialog, int which, NoteData noteData);
        void onClickNegativeBtn(DialogInterface dialog, int which);
    }
}
