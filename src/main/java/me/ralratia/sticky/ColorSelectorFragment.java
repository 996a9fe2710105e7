/*
 * Shows a color-choosing dialog with two pages, a fixed grid of colors from resources and a free
 * HSV picker with a brightness slider, plus an alpha seek bar and a preview swatch. createDialog
 * packs color, alpha and mode into the arguments and records the target fragment; onCreateDialog
 * reads them back and wires the views. Both pages share the pager adapter's mColor: a grid tap
 * stores the color and moves the picker, a user drag in the picker stores it, and every stored
 * change reaches the preview through setColor. The positive button hands the adapter's color, the
 * seek bar progress and the request code to the target fragment.
 */
package me.ralratia.sticky;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

public class ColorSelectorFragment extends DialogFragment {

    public static final String KEY_COLOR = "color";
    public static final String KEY_ALPHA = "alpha";
    public static final String KEY_MODE = "mode";
    /**
     * In MODE_TEXTCOLOR the alpha seek bar is hidden; any other mode value keeps it shown.
     */
    public static final int MODE_BACKGROUND = 0;
    public static final int MODE_TEXTCOLOR = 1;

    private ColorPagerAdapter mAdapter;
    private View mViewColor;
    private AppCompatSeekBar mSeekBar;

    /**
     * The request code is returned unchanged in onClickPositiveBtn, so one target can tell which
     * of its dialogs answered.
     */
    public static DialogFragment createDialog(Context context, int color, int alpha, int mode,
            Fragment targetFragment, int requestCode) {
        ColorSelectorFragment fragment = new ColorSelectorFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_COLOR, color);
        args.putInt(KEY_ALPHA, alpha);
        args.putInt(KEY_MODE, mode);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, requestCode);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog must be built through createDialog; without arguments getArguments returns
        // null and the reads below throw.
        Bundle args = getArguments();
        int color = args.getInt(KEY_COLOR);
        int alpha = args.getInt(KEY_ALPHA);
        int mode = args.getInt(KEY_MODE);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.color_dialog, null);

        final ViewPager viewPager = view.findViewById(R.id.pager);
        TabLayout tabLayout = view.findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);

        mSeekBar = view.findViewById(R.id.seek);
        // The progress is set before the listener is attached, so this call cannot reach
        // onProgressChanged while mViewColor is still unassigned.
        mSeekBar.setProgress(alpha);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is mapped to view opacity by dividing by 255, so a progress of 128
                // gives about 0.50.
                mViewColor.setAlpha(mSeekBar.getProgress() / 255.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The bar is only hidden, so its progress (the alpha argument) is still reported on the
        // positive button.
        if (mode == MODE_TEXTCOLOR) {
            mSeekBar.setVisibility(View.GONE);
        }

        mViewColor = view.findViewById(R.id.img_color_sample);
        mViewColor.setBackgroundColor(color);
        // The preview starts with the incoming color at the incoming alpha, because the listener
        // above has not fired yet.
        mViewColor.setAlpha(mSeekBar.getProgress() / 255.0f);

        mAdapter = new ColorPagerAdapter();
        mAdapter.setColor(color);
        // Called from the pager adapter's setColor, so the preview follows both grid taps and user
        // drags in the picker while keeping the current alpha.
        mAdapter.setOnColorSelectedListener(new OnColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                mViewColor.setBackgroundColor(color);
                mViewColor.setAlpha(mSeekBar.getProgress() / 255.0f);
            }
        });
        viewPager.setAdapter(mAdapter);
        return new MaterialAlertDialogBuilder(getContext(), R.style.AppDialog)
                .setView(view)
                .setPositiveButton(R.string.positive_decision, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Fragment targetFragment = getTargetFragment();
                        // The result is delivered only to a target that implements
                        // OnClickButtonListener; otherwise the button just closes the dialog.
                        if (targetFragment != null && targetFragment instanceof OnClickButtonListener) {
                            ((OnClickButtonListener) targetFragment).onClickPositiveBtn(mAdapter.getColor(),
                                    mSeekBar.getProgress(),
                                    getTargetRequestCode());
                        }
                    }
                })
                .create();
    }

    /**
     * Serves two pages, position 0 the grid and position 1 the picker, and owns the currently
     * chosen color in mColor, which the positive button reads.
     */
    private class ColorPagerAdapter extends PagerAdapter {

        private OnColorSelectListener mListener;
        private ColorAdapter mAdapter;
        private int mColor;
        private ColorPickerView mPickerView;

        public ColorPagerAdapter() {
            mAdapter = new ColorAdapter();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            // Only position 1 gets the picker; every other position inflates the grid.
            if (position == 1) {
                view = li.inflate(R.layout.color_picker, null);
                setupColorPicker(view);
            } else {
                view = li.inflate(R.layout.grid_color, null);
                setupGridColor(view);
            }
            // The page view itself is returned as the page key, which is why isViewFromObject
            // compares the view with the object by equals.
            container.addView(view);
            return view;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return ColorSelectorFragment.this.getString(R.string.tab_color_grid);
                case 1:
                    return ColorSelectorFragment.this.getString(R.string.tab_custom_color);
            }
            // Positions other than 0 and 1 fall back to the base class title.
            return super.getPageTitle(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view.equals(object);
        }

        private void setupGridColor(View view) {
            RecyclerView recyclerView = view.findViewById(R.id.recycler);
            // Seven swatches per row, scrolling vertically.
            recyclerView.setLayoutManager(new GridLayoutManager(ColorSelectorFragment.this.getContext(),
                    7, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(mAdapter);
            mAdapter.setOnColorSelectedListener(new OnColorSelectListener() {
                @Override
                public void onColorSelected(int color) {
                    // The stored color is updated and the preview notified first, then the picker
                    // is moved to match the grid choice.
                    setColor(color);
                    applyColor2ColorPicker(color);
                }
            });
        }

        private void setupColorPicker(View view) {
            mPickerView = view.findViewById(R.id.colorPickerView);
            CustomFlag customFlag = new CustomFlag(ColorSelectorFragment.this.getContext(), R.layout.custom_color_flag);
            mPickerView.setFlagView(customFlag);
            BrightnessSlideBar brightnessSlideBar = view.findViewById(R.id.brightnessSlideBar);
            mPickerView.attachBrightnessSlider(brightnessSlideBar);
            mPickerView.setColorListener(new ColorEnvelopeListener() {
                @Override
                public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                    // Only user drags are stored, so the picker's own callbacks from
                    // selectByHsvColor, whether from a grid tap or the delayed first selection, do
                    // not reach setColor.
                    if (fromUser) {
                        setColor(envelope.getColor());
                    }
                }
            });
            // The runnable reads mColor when it runs rather than when it is posted, so a grid
            // choice made within the 100 ms delay is what the picker shows.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        mPickerView.selectByHsvColor(mColor);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            mPickerView.postDelayed(runnable, 100);
        }

        public void setOnColorSelectedListener(OnColorSelectListener listener) {
            mListener = listener;
        }

        /**
         * Stores the color and notifies the listener; this is the single route by which the
         * preview learns of a change.
         */
        public void setColor(int color) {
            mColor = color;
            if (mListener != null) {
                mListener.onColorSelected(color);
            }
        }

        /**
         * The checked IllegalAccessException from selectByHsvColor is rethrown unchecked, so a
         * failure here ends the tap with an exception.
         */
        public void applyColor2ColorPicker(int color) {
            try {
                mPickerView.selectByHsvColor(color);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        public int getColor() {
            return mColor;
        }
    }

    /**
     * Lists the colors of R.array.color_list in reverse order and reports a tapped swatch's color
     * to its listener.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

        /**
         * Read when the adapter is constructed, which happens with the pager adapter inside
         * onCreateDialog, so a context is available.
         */
        private int[] mColors = getContext().getResources().getIntArray(R.array.color_list);
        private OnColorSelectListener mListener;

        public void setOnColorSelectedListener(OnColorSelectListener listener) {
            mListener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.color_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            // Position 0 shows the last array entry: with 10 colors, position 0 uses index 9 and
            // position 9 uses index 0.
            holder.colorView.setBackgroundColor(mColors[mColors.length - 1 - position]);
            // The adapter position is kept in the tag so the click handler can recompute the same
            // reversed index used for binding.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    int color = mColors[mColors.length - 1 - position];
                    if (mListener != null) {
                        mListener.onColorSelected(color);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mColors.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public View colorView;
            public  ViewHolder(View view) {
                super(view);
                colorView = view.findViewById(R.id.view);
            }
        }
    }

    /**
     * Carries one chosen color both from the grid to the pager adapter and from the pager adapter
     * to the fragment.
     */
    interface OnColorSelectListener {
        void onColorSelected(int color);
    }

    public interface OnClickButtonListener {
        /**
         * alpha is the raw seek bar progress, the same value that the preview divides by 255.
         */
        void onClickPositiveBtn(int color, int alpha, int requestCode);
    }
}
