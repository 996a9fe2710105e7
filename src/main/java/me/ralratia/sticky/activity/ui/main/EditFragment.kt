/*
 * Edits a sticky note's text and look, keeping the values in MainViewModel and repainting the text
 * field and background image from them through updateNote. EditActivity's toolbar menu drives the
 * editing: each tool item slides a bottom sheet up and swaps in a RecyclerView adapter, plus a
 * SeekBar where one applies. Each selection writes to the view model and then calls updateNote.
 * openedMenu records which item owns the sheet, so pressing that item again closes the sheet.
 * Views and listeners are set up in onCreateView, so menu clicks only work after it has run.
 */
package me.ralratia.sticky.activity.ui.main

import android.content.Context
import android.content.Context.INPUT_METHOD_SERVICE
import android.content.Context.LAYOUT_INFLATER_SERVICE
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity.CENTER_HORIZONTAL
import android.view.Gravity.CENTER_VERTICAL
import android.view.Gravity.LEFT
import android.view.Gravity.RIGHT
import android.view.Gravity.TOP
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.ralratia.sticky.R
import me.ralratia.sticky.StickyConstant
import me.ralratia.sticky.activity.EditActivity
import me.ralratia.sticky.storage.StickyPreferenceManager
import me.ralratia.sticky.ui.DisplayUtils

/**
 * Registers itself with EditActivity as both the toolbar click handler and the back-press handler,
 * so it expects to be hosted by that activity; the casts throw otherwise.
 */
class EditFragment : Fragment() {
    private lateinit var viewModel: MainViewModel
    private lateinit var cardView: CardView
    private lateinit var imageView: ImageView
    private lateinit var editText: EditText
    private lateinit var preferenceManager: StickyPreferenceManager
    private lateinit var seekBar: SeekBar
    private lateinit var opacitySeekBar: SeekBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var bottomSheet: View
    /**
     * The sheet's translation as inflated, treated as its hidden position; collapsing animates
     * back to it.
     */
    private var bottomSheetTranslationY: Float = 0f
    /**
     * Menu item id whose picker fills the sheet, or 0 when the sheet is closed or closing.
     */
    @MenuRes private var openedMenu: Int = 0

    /**
     * For ColorAdapter the item is a color int; for ImageAdapter it is a drawable resource id.
     */
    internal interface OnItemSelectListener {
        fun onItemSelected(item: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so each EditFragment instance gets its own MainViewModel.
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.sticky_edit, container, false)
        cardView = view.findViewById(R.id.card)
        imageView = view.findViewById(R.id.image)
        editText = view.findViewById(R.id.edt_content)
        // Must be created before updateNote below, because calcFontSize reads it.
        preferenceManager = StickyPreferenceManager(requireContext())
        seekBar = view.findViewById(R.id.seekbar)
        opacitySeekBar = view.findViewById(R.id.opacity_seekbar)
        // Runs only once editText and imageView are bound; the sheet views found after it are not
        // used by updateNote.
        updateNote(true)
        recyclerView = view.findViewById(R.id.recycler)
        bottomSheet = view.findViewById(R.id.bottom_sheet)
        bottomSheetTranslationY = bottomSheet.translationY

        // Any focus change, whether gained or lost, closes the sheet.
        editText.setOnFocusChangeListener { view, hasFocus -> collapseBottomSheet() }
        (activity as EditActivity).setOnMenuItemClickListener(onMenuItemClickListener)
        (activity as EditActivity).onEditBackPressedCallback = (object : EditActivity.OnEditBackPressedCallback {
            // Returns true only when the press was spent closing an open sheet.
            override fun onEditBackPressed(): Boolean {
                if (isBottomSheetExpanded()) {
                    collapseBottomSheet()
                    return true
                }
                return false
            }
        })

        return view
    }

    private fun updateNote(init: Boolean = false) {
        // The stored size is first scaled by DisplayUtils using the saved preferences, and the
        // result is applied in sp units.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, calcFontSize(viewModel.textSizeDp))
        editText.setTextColor(viewModel.textColor)
        // Text and focus are applied only on the first call, so repaints from the pickers leave
        // the user's typed text and cursor alone.
        if(init) {
            editText.setText(viewModel.text)
            editText.requestFocus()
        }
        editText.gravity = viewModel.textAlign
        // SHAPES maps the shape key to a drawable id; the !! throws if the key has no entry.
        imageView.setImageResource(StickyConstant.SHAPES[viewModel.shape]!!)
        val drawable = imageView.drawable
        // mutate gives this ImageView its own drawable state, so the filter does not tint other
        // users of the same resource. MULTIPLY keeps dark texture detail and colors the light
        // areas: a white pixel becomes bgColor, and a black one stays black.
        drawable.mutate().setColorFilter(viewModel.bgColor, PorterDuff.Mode.MULTIPLY)
        imageView.setImageDrawable(drawable)
        // Alpha fades only the background image, not the text.
        imageView.alpha = viewModel.alpha
    }

    private fun calcFontSize(textSize: Float): Float {
        return DisplayUtils.getDisplayTextSize(textSize, preferenceManager)
    }

    private fun expandBottomSheet(@MenuRes menuId: Int) {
        bottomSheet.visibility = View.VISIBLE
        // Slides the sheet to translation 0 over 200 ms, which is the position
        // isBottomSheetExpanded checks for.
        bottomSheet.animate().setDuration(200).setInterpolator(DecelerateInterpolator()).translationY(0f).start()
        openedMenu = menuId
    }

    private fun collapseBottomSheet() {
        // The sheet is hidden with GONE only after the slide ends, so it stays visible while it
        // animates out.
        bottomSheet.animate().translationY(bottomSheetTranslationY).withEndAction { bottomSheet.visibility = View.GONE }
        openedMenu = 0
    }

    private fun isBottomSheetExpanded(): Boolean {
        // True only at exactly 0, so while the sheet is still sliding in, a back press is not
        // consumed.
        return bottomSheet.translationY == 0f
    }

    fun setColor(color: Int) {
        viewModel.bgColor = color
    }

    fun setTextColor(color: Int) {
        viewModel.textColor = color
    }

    /**
     * Maps an alignment icon id to Gravity flags. Any other id leaves textAlign unchanged.
     */
    fun setTextAlign(@DrawableRes drawableId: Int) {
        when (drawableId) {
            R.drawable.baseline_format_align_center_24 -> viewModel.textAlign = CENTER_HORIZONTAL or CENTER_VERTICAL
            R.drawable.baseline_format_align_center_top_24 -> viewModel.textAlign = CENTER_HORIZONTAL or TOP
            R.drawable.baseline_format_align_left_24 -> viewModel.textAlign = LEFT or CENTER_VERTICAL
            R.drawable.baseline_format_align_left_top_24 -> viewModel.textAlign = LEFT or TOP
            R.drawable.baseline_format_align_right_24 -> viewModel.textAlign = RIGHT or CENTER_VERTICAL
            R.drawable.baseline_format_align_right_top_24 -> viewModel.textAlign = RIGHT or TOP
        }
    }

    /**
     * Clears all toolbar tints first, then toggles. Pressing the open item collapses the sheet and
     * leaves it untinted. Pressing a different item swaps the sheet's content without collapsing
     * and tints only that item.
     */
    private val onMenuItemClickListener: Toolbar.OnMenuItemClickListener = Toolbar.OnMenuItemClickListener {
        (activity as EditActivity).clearIconTintOnAppBar()
        when (it.itemId) {
            R.id.text_color -> {
                if(openedMenu == it.itemId) {
                    collapseBottomSheet()
                } else {
                    expandBottomSheet(it.itemId)
                    applyTextColorAdapter()
                    setMenuIconTintForPurpose(it)
                }
            }
            R.id.palette -> {
                if (openedMenu == it.itemId) {
                    collapseBottomSheet()
                } else {
                    expandBottomSheet(it.itemId)
                    applyColorAdapter()
                    openedMenu = it.itemId
                    setMenuIconTintForPurpose(it)
                }
            }
            R.id.format_align -> {
                if (openedMenu == it.itemId) {
                    collapseBottomSheet()
                } else {
                    expandBottomSheet(it.itemId)
                    applyTextAlignAdapter()
                    openedMenu = it.itemId
                    setMenuIconTintForPurpose(it)
                }
            }
            R.id.texture -> {
                if (openedMenu == it.itemId) {
                    collapseBottomSheet()
                } else {
                    expandBottomSheet(it.itemId)
                    applyPaperAdapter()
                    openedMenu = it.itemId
                    setMenuIconTintForPurpose(it)
                }
            }
        }
        // Reports every click as handled, including ids not matched above.
        true
    }

    /**
     * Adapters are kept for the fragment's life and re-initialised on each opening. The palette
     * and text-color tools share mColorAdapter, so each opening replaces its click listener.
     */
    private val mColorAdapter = ColorAdapter()
    private val mTextAlignAdapter = ImageAdapter()
    private val mPaperAdapter = ImageAdapter()

    private fun applyTextColorAdapter() {
        // Hides the keyboard so it does not cover the sheet.
        val imm = requireContext().getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        seekBar.visibility = View.VISIBLE
        opacitySeekBar.visibility = View.GONE

        val adapter = mColorAdapter
        adapter.init(requireContext())
        // Seven swatches per row.
        val layoutManager = GridLayoutManager(context, 7, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.setOnItemSelectedListener(object : OnItemSelectListener {
            override fun onItemSelected(item: Int) {
                setTextColor(item)
                updateNote()
            }
        })

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // With progress from 0 to 100, this gives sizes from 8 to 40; for example, 50
                // gives 8 + 0.5 × 32 = 24.
                viewModel.textSizeDp = 8f + (progress / 100f * 32f)
                updateNote()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun applyColorAdapter() {
        val imm = requireContext().getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        seekBar.visibility = View.GONE
        opacitySeekBar.visibility = View.VISIBLE

        val adapter = mColorAdapter
        adapter.init(requireContext())
        val layoutManager = GridLayoutManager(context, 7, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.setOnItemSelectedListener(object : OnItemSelectListener {
            override fun onItemSelected(item: Int) {
                setColor(item)
                updateNote()
            }
        })

        opacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // A progress of 0 to 100 becomes an alpha of 0 to 1; for example, 75 gives 0.75.
                viewModel.alpha = progress / 100f
                updateNote()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun applyTextAlignAdapter() {
        val imm = requireContext().getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        seekBar.visibility = View.GONE
        opacitySeekBar.visibility = View.GONE

        val adapter = mTextAlignAdapter
        adapter.init(requireContext(),
            intArrayOf(
                R.drawable.baseline_format_align_left_top_24,
                R.drawable.baseline_format_align_center_top_24,
                R.drawable.baseline_format_align_right_top_24,
                R.drawable.baseline_format_align_left_24,
                R.drawable.baseline_format_align_center_24,
                R.drawable.baseline_format_align_right_24
            ),
            R.layout.image_item
        )
        // Seven columns for the six icons, so they all fit in one row.
        val layoutManager = GridLayoutManager(context, 7, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.setOnItemSelectedListener(object : OnItemSelectListener {
            override fun onItemSelected(item: Int) {
                setTextAlign(item)
                updateNote()
            }
        })
    }

    private fun applyPaperAdapter() {
        val imm = requireContext().getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        seekBar.visibility = View.GONE
        opacitySeekBar.visibility = View.GONE

        val adapter = mPaperAdapter
        adapter.init(requireContext(),
            intArrayOf(
                R.drawable.sticky_paper_plane,
                R.drawable.sticky_paper_grid,
                R.drawable.sticky_paper_craft,
                R.drawable.sticky_paper_border,
                R.drawable.sticky_paper_dirty
            ),
            R.layout.large_image_item
        )
        // Four wider cells per row, so the five papers take two rows: four, then one.
        val layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.setOnItemSelectedListener(object : OnItemSelectListener {
            override fun onItemSelected(item: Int) {
                // Reverse lookup from drawable id to shape key. first() throws
                // NoSuchElementException if the id is not a value in SHAPES, so every id listed
                // above must appear there.
                viewModel.shape = StickyConstant.SHAPES.filterValues { it == item }.keys.first()
                updateNote()
            }
        })
    }

    /**
     * Shows the color_list resource array as tappable swatches, in reverse order.
     */
    private class ColorAdapter : RecyclerView.Adapter<ColorAdapter.ViewHolder>() {
        private var mListener: OnItemSelectListener? = null
        private lateinit var mContext: Context
        private lateinit var mColors: IntArray

        internal fun setOnItemSelectedListener(listener: OnItemSelectListener) {
            mListener = listener
        }

        fun init(context: Context) {
            mContext = context
            // Must run before the adapter is attached, since the lateinit fields are read while
            // binding and counting items.
            mColors = context.getResources().getIntArray(R.array.color_list)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layoutInflater = mContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(R.layout.color_item2, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Colors are listed in reverse order of the resource array
            holder.colorView.setBackgroundColor(mColors[mColors.size - 1 - position])
            // The position is kept in the tag, so the click handler reads the value for whatever
            // row this view was last bound to.
            holder.itemView.tag = position
            holder.itemView.setOnClickListener {
                val pos = it.tag as Int
                // Uses the same reversed index as binding: with 10 colors, position 0 reads index
                // 9.
                val color = mColors[mColors.size - 1 - pos]
                mListener?.onItemSelected(color)
            }
        }

        override fun getItemCount(): Int {
            return mColors.size
        }

        /**
         * Expects color_item2 to contain a view with id view.
         */
        internal inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var colorView: View

            init {
                colorView = itemView.findViewById(R.id.view)
            }
        }
    }

    /**
     * Shows a list of drawable ids with a row layout supplied at init, and reports the tapped
     * drawable id.
     */
    private class ImageAdapter : RecyclerView.Adapter<ImageAdapter.ViewHolder>() {
        private var mListener: OnItemSelectListener? = null
        private lateinit var mContext: Context
        private lateinit var mImageResources: IntArray
        /**
         * Row layout to inflate for each item, set by init; 0 until then.
         */
        @LayoutRes private var mBaseLayout = 0

        internal fun setOnItemSelectedListener(listener: OnItemSelectListener) {
            mListener = listener
        }

        /**
         * Sets the items and row layout; it must be called before the adapter is attached.
         */
        fun init(context: Context, intArray: IntArray, baseLayout: Int) {
            mContext = context
            mImageResources = intArray
            mBaseLayout = baseLayout
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layoutInflater = mContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(mBaseLayout, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The row layout must hold an ImageView with id view.
            holder.imageView.setImageResource(mImageResources[position])
            holder.itemView.tag = position
            holder.itemView.setOnClickListener {
                val pos = it.tag as Int
                // Passes on the resource id itself, not the position; setTextAlign and the paper
                // lookup both match on it.
                val res = mImageResources[pos]
                mListener?.onItemSelected(res)
            }
        }

        override fun getItemCount(): Int {
            return mImageResources.size
        }

        internal inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imageView: ImageView

            init {
                imageView = itemView.findViewById(R.id.view)
            }
        }
    }

    /**
     * Highlights the active tool in green. MenuItem.setIconTintList exists only from API 26, so on
     * older devices no highlight is shown.
     */
    private fun setMenuIconTintForPurpose(item: MenuItem) {
        val colorForPurpose = Color.rgb(0, 255, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            item.iconTintList = ColorStateList.valueOf(colorForPurpose)
        }
    }

    companion object {
        private const val TAG = "EditFragment"

        /**
         * Takes no arguments, because all state comes from the view model.
         */
        fun newInstance(): EditFragment {
            return EditFragment()
        }
    }
}
