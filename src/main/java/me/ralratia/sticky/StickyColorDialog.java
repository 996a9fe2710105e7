/*
 * Builds and shows a color-choosing alert dialog and reports the chosen color and alpha through
 * OnClickButtonListener. callDialog inflates the layout and keeps its seek bar, sample image and
 * picker in fields. It wires three inputs, the picker, a grid of preset colors and the alpha seek
 * bar, so that each color change is stored in _currentColor and tinted onto the seek bar and
 * sample image. The setter methods use views that exist only after callDialog has run, so they
 * must not be called before it. The positive button hands _currentColor and the seek bar's
 * progress to the listener, and the negative button only notifies it.
 */
package me.ralratia.sticky;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.ralratia.sticky.common.DisplayUtils;

public class StickyColorDialog {
    private final Resources _res;
    /**
     * Optional: both button handlers check it for null, so a dialog with no listener simply
     * closes.
     */
    private OnClickButtonListener _listener;
    private SeekBar _seekBar;
    private ImageView _colorSampleImage;
    private ColorPickerView _pickerView;
    private LayerDrawable _layer;
    /**
     * The color the positive button reports. callDialog sets it to the starting color, and
     * setSeekBarColor and setImageViewColor overwrite it on each picker change and each grid tap.
     */
    private int _currentColor;

    public StickyColorDialog(Context context) {
        this._res = context.getResources();
    }

    //リスナーをセットする
    public void setOnClickButtonListener(OnClickButtonListener l) {
        this._listener = l;
    }

    public String getTitle() {
        return _res.getString(R.string.change_color_title);
    }

    public String getPositiveBtn() {
        return _res.getString(R.string.change_color_positive);
    }

    public String getNegativeBtn() {
        return _res.getString(R.string.change_color_negative);
    }

    public void setSeekBarProgress(int alpha) {
        this._seekBar.setProgress(alpha);
    }

    /**
     * Also records the color as current. It multiplies the progress layer by the color, then sets
     * the layer back as the progress drawable so the bar shows the new tint.
     */
    public void setSeekBarColor(int color) {
        this._currentColor = color;
        this._layer.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        this._seekBar.setProgressDrawable(this._layer);
    }

    public void setImageViewColor(int color) {
        this._currentColor = color;
        this._colorSampleImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void setColorPickerViewColor(int color) {
        this._pickerView.setColor(color);
    }

    //処理がここから長くて困る
    public void callDialog(Context context, int startingColor, int alpha, boolean isNoteColor) {
        //色を初期化しておく
        _currentColor=startingColor;

        //レイアウトファイルを展開する
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.edit_color, null);

        _seekBar = view.findViewById(R.id.seek_transparency);
        _colorSampleImage = view.findViewById(R.id.img_color_sample);

        //変更するレイヤーとしてスクロールバーのレイヤーをえる
        _layer = (LayerDrawable) this._seekBar.getProgressDrawable();
        // The seek bar's progress drawable must be a LayerDrawable, or the cast above fails. This
        // same instance is tinted again by every later setSeekBarColor call.
        this._seekBar.setProgressDrawable(this._layer);
        setSeekBarColor(_currentColor);

        //画像の今の色をスクロールバーと同じ色にしておく
        setImageViewColor(_currentColor);

        //スクロールバーの場所をセットしておく
        setSeekBarProgress(alpha);

        //falseならスクロールバーを消し、trueならカラーサンプルを消す
        if (!isNoteColor){
            // A hidden seek bar still holds the alpha set above, so for a non-note color the
            // positive button reports that passed-in alpha unchanged.
            this._seekBar.setVisibility(View.GONE);
        } else {
            this._colorSampleImage.setVisibility(View.GONE);
        }

        this._pickerView=view.findViewById(R.id.colorpicker);
        // The picker starts at the same color already applied to the seek bar and the sample.
        this._pickerView.init(this._currentColor);
        this._pickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                //ピッカーで色が変わった時の呼び出し
                _currentColor = newColor;
                setSeekBarColor(_currentColor);
                setImageViewColor(_currentColor);
            }
        });


        //色のグリッド
        //これは色のグリッドを選んだ時の呼び出し
        final GridView gridView = view.findViewById(R.id.grid_color);
        // Preset colors come from the color_list resource and are boxed into a list for the
        // adapter. getItem therefore returns an Integer, which the click handler casts back.
        final int[] colorlist = _res.getIntArray(R.array.color_list);
        final List<Integer> colors = new ArrayList<Integer>();
        for (int color : colorlist) {
            colors.add(Integer.valueOf(color));
        }
        final ColorAdapter adapter = new ColorAdapter(colors);

        DisplayUtils displayUtils = new DisplayUtils(context);
        // Landscape gives 10 cells per row instead of 8. This has to happen before the grid lays
        // out its first cell, because the cell width is fixed once it is computed.
        adapter.setLandscape(displayUtils.isLandscape());

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // A tap stores the position and redraws the grid. It then applies the preset to
                // the seek bar and sample image, which both update _currentColor, and to the
                // picker, so all three inputs agree.
                adapter.setSelectedPosition(pos);
                // 選択後再描画
                adapter.notifyDataSetChanged();
                setSeekBarColor((Integer) adapter.getItem(pos));
                setImageViewColor((Integer) adapter.getItem(pos));
                // 色選択でピッカーの色もセットする
                setColorPickerViewColor((Integer) adapter.getItem(pos));
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setPositiveButton(getPositiveBtn(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The seek bar check covers a press before callDialog has assigned it. The seek
                // bar position is passed as the alpha.
                if (_listener != null && _seekBar != null) {
                    _listener.onClickPositiveBtn(_currentColor, _seekBar.getProgress());
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getNegativeBtn(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (_listener != null) {
                    _listener.onClickNegativeBtn();
                }
            }
        });
        // The back key dismisses the dialog without calling either listener method.
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void callDialog(Context context) {
        // Starts at white with alpha 255 and shows the seek bar rather than the sample image.
        callDialog(context, Color.WHITE, 255, true);
    }

    public interface OnClickButtonListener {
        void onClickPositiveBtn(int color, int alpha);

        void onClickNegativeBtn();
    }

    public class ColorAdapter extends BaseAdapter {

        /**
         * Cells per row, used to size each cell: 8 unless setLandscape(true) sets 10.
         */
        private int _num = 8;
        private int _selectedPosition;
        /**
         * Zero means the cell width is not computed yet; getView fills it in.
         */
        private int _minimumWidth = 0;
        private List<Integer> _colorList;

        public ColorAdapter(List<Integer> colorList) {
            this._colorList = colorList;
        }

        @Override
        public int getCount() {
            return this._colorList.size();
        }

        @Override
        public Object getItem(int position) {
            return this._colorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getSelectedPosition() {
            return _selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this._selectedPosition = selectedPosition;
        }

        public void setLandscape(boolean landscape) {
            this._num = landscape ? 10 : 8;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cell width is computed once from the parent's inner width and then reused. For
            // example, width 480 with 16 padding on each side and 8 per row gives (480 - 32) / 8 =
            // 56. A zero result, as when the parent has no width yet, is recomputed on the next
            // call. setLandscape must therefore be called before the first nonzero width is stored.
            if (this._minimumWidth == 0) {
                this._minimumWidth = (parent.getWidth() - parent.getPaddingRight() - parent.getPaddingLeft()) / this._num;
            }

            View view;
            if (convertView == null) {
                // New cells are plain TextViews with no text, used only as color swatches.
                view = new TextView(parent.getContext());
            } else {
                view = convertView;
            }

            // The same width is used for both minimums, so each cell is square.
            view.setMinimumWidth(this._minimumWidth);
            view.setMinimumHeight(this._minimumWidth);
            view.setBackgroundColor(this._colorList.get(position));
            return view;
        }
    }
}
