/*
 * Shows the stored boards as an editable list where each board can be renamed, dragged into a new
 * order or deleted. onCreate wires the adapter's callbacks to StickyDaoUtils and then loads the
 * boards sorted by their stored order. Expanding the edit menu item switches rows into edit mode,
 * which shows the drag handle and delete button. Renames are saved on each text change, the new
 * order is saved when a drag ends, and a delete reloads the whole list from storage. Every time
 * the screen stops, StickyWidgetManager sends its stack widget layout broadcast.
 */
package me.ralratia.sticky.activity

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Collections
import me.ralratia.sticky.R
import me.ralratia.sticky.common.AnalyticsLog
import me.ralratia.sticky.data.BoardData
import me.ralratia.sticky.storage.StickyDaoUtils
import me.ralratia.sticky.widget.StickyWidgetManager

class BoardSettingActivity : AppCompatActivity() {
    val TAG: String = BoardSettingActivity::class.java.name
    private var root: View? = null
    private var recycler: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var boards: ArrayList<BoardData>? = null
    private var adapter: BoardAdapter? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Row index taken from a view's tag on click or delete. The delete dialog's positive button
     * reads it later to pick which board to remove.
     */
    private var currentSelectedBoardPosition: Int = 0

    override fun onStop() {
        super.onStop()

        // Runs on every stop, after any renames, reorders or deletions have already been written
        // to storage.
        val manager = StickyWidgetManager(this)
        manager.sendBroadcast4StackWidgetLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = this@BoardSettingActivity
        setContentView(R.layout.activity_board_setting)

        root = findViewById(R.id.root)
        recycler = findViewById(R.id.recycler)
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recycler?.layoutManager = layoutManager

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        supportActionBar!!.setTitle(R.string.title_activity_board_setting)

        // Handle for swap order
        val simpleItemTouchCallback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // Dragging starts only from the handle's touch listener through startDrag, never from
            // a long press on the row.
            override fun isLongPressDragEnabled() = false

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val boards = adapter?.boards
                var fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                // A target past the end of the list rejects the move and leaves the list
                // untouched.
                if (toPosition >= boards!!.size) {
                    return false
                }
                // Walks the item one slot at a time with adjacent swaps, so the rows in between
                // shift by one. Example: moving from 1 to 3 swaps (1,2) then (2,3), leaving the
                // item at index 3.
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(boards, fromPosition, fromPosition + 1)
                        fromPosition = fromPosition + 1
                    }
                } else {
                    // Moving up works the same way in reverse. Example: moving from 3 to 1 runs
                    // while i is 3 and 2, swapping (3,2) then (2,1).
                    var i = fromPosition
                    val v = toPosition + 1
                    while (i >= v) {
                        Collections.swap(boards, fromPosition, fromPosition - 1)
                        fromPosition = fromPosition - 1
                        i--
                    }
                }
                adapter?.boards = boards
                adapter?.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
            // Called when the drag ends. Here `boards` is the activity's list, the same object the
            // adapter holds after loadBoardsAndSetAdapter, so the saved order matches the swaps
            // made in onMove.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                adapter?.boards!!.size
                StickyDaoUtils(applicationContext).updateBoardSort(boards)
                // notifyItemMoved does not rebind rows, so the position tags on the moved rows are
                // stale; a full rebind resets each tag to its row's new index.
                adapter?.notifyDataSetChanged()
            }
        }
        itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)
        itemTouchHelper?.attachToRecyclerView(recycler)
        adapter = BoardAdapter()

        adapter?.onTouchListener = View.OnTouchListener { view: View, guestureEvent: MotionEvent ->
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            // Assumes the handle sits two levels below the row's root view in list_board_item,
            // because getChildViewHolder needs that root view.
            itemTouchHelper?.startDrag(recycler!!.getChildViewHolder(view.parent.parent as View))
            true
        }

        adapter?.onClickListener = View.OnClickListener { view: View ->
            currentSelectedBoardPosition = (view.getTag() as Int?)!!
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        adapter?.deleteOnClickListener = View.OnClickListener { view: View ->
            val builder = MaterialAlertDialogBuilder(activity, R.style.AppDialog)

            // The last remaining board cannot be deleted; in that case only a message is shown.
            if (boards!!.size <= 1) {
                builder.setMessage(R.string.cannot_delete_screen).show()
                return@OnClickListener
            }

            currentSelectedBoardPosition = (view.getTag() as Int?)!!

            builder.setTitle(R.string.delete_board_dialog_title).setMessage(R.string.delete_board_dialog_message).setPositiveButton(R.string.positive_button) { dialog, which ->
                StickyDaoUtils(activity).deleteBoardAndStickiesByScreenId(adapter?.boards!![currentSelectedBoardPosition].mId)
                loadBoardsAndSetAdapter()
            }
                    .setNegativeButton(R.string.negative_button, null).setCancelable(true).show()
        }

        // The keyboard is hidden whether the field gains or loses focus.
        adapter?.onFocusChangeListener = View.OnFocusChangeListener { view: View, hasFocus: Boolean ->
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // Save board
        adapter?.textWatcherListener = object : CustomTextWatcherListener {
            override fun beforeTextChanged(view: View, s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(view: View, s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(view: View, editable: Editable?) {
                val position = view.tag as Int
                val board = adapter?.boards?.get(position)
                // Clearing the field writes the stored name back. That setText fires this watcher
                // again with a non-empty, unchanged name, so nothing is saved.
                if (editable!!.length <= 0) {
                    val textView = view as TextView
                    if (board != null) textView.setText(board.mName)
                    return
                } else {
                    // compareTo returning 0 means the strings are equal. Any change, including one
                    // made mid-typing, is saved right away, once for each keystroke.
                    if (board?.mName != null && board.mName!!.compareTo(editable.toString()) == 0) {
                        // Name unchanged, nothing to save
                    } else {
                        board?.mName = editable.toString()
                        StickyDaoUtils(applicationContext).updateBoard(board)
                    }
                }
            }
        }

        loadBoardsAndSetAdapter()

        AnalyticsLog.log(AnalyticsLog.getInstance(activity), TAG, "onCreate")
    }

    private fun loadBoardsAndSetAdapter() {
        loadBoardItems()
        // Assigns the same list object rather than a copy, so the adapter and the activity share
        // one list.
        adapter?.boards = boards!!
        recycler?.adapter = adapter
    }

    private fun loadBoardItems() {
        // Clearing empties the list the adapter still holds before the new list from
        // selectBoardsBySort replaces the field.
        if (boards != null) boards!!.clear()
        boards = StickyDaoUtils(applicationContext).selectBoardsBySort()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.board_setting, menu)
        // Returning true from both callbacks lets the item expand and collapse. Expanding turns
        // edit mode on and collapsing turns it off.
        val listener = object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                switchEditMode(true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                switchEditMode(false)
                return true
            }
        }
        val item = menu.findItem(R.id.action_edit)
        if (null != item) {
            item.setOnActionExpandListener(listener)
            val actionView = item.getActionView()
            (actionView as TextView).setText(R.string.edit_board)
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun switchEditMode(isEditable: Boolean) {
        // A full rebind is needed because the handle and delete visibility are set only in
        // onBindViewHolder.
        adapter?.isEditable = isEditable
        adapter?.notifyDataSetChanged()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the root view's window token because focus could be on any row's field.
        imm.hideSoftInputFromWindow(root?.windowToken, 0)
    }

    inner class BoardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var boards: ArrayList<BoardData> = ArrayList()
        var isEditable: Boolean = false
        var onTouchListener: View.OnTouchListener? = null
        var onClickListener: View.OnClickListener? = null
        var deleteOnClickListener: View.OnClickListener? = null
        var textWatcherListener: CustomTextWatcherListener? = null
        var onFocusChangeListener: View.OnFocusChangeListener? = null
        var onEditorActionListener: TextView.OnEditorActionListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = layoutInflater.inflate(R.layout.list_board_item, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount() = boards.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ViewHolder) {
                val board = boards[position]
                // The tag stores the row index that every callback uses to find its board. It is
                // set before setText, so a watcher still attached from an earlier bind reads the
                // new index, sees an unchanged name and does not save.
                holder.edit.setTag(position)
                holder.edit.setHint(board.mName)
                holder.edit.setText(board.mName)
                // Because CustomTextWatcher is a data class, the new instance equals the one added
                // at the previous bind of this field. Removing it first keeps one watcher per
                // field across recycling.
                holder.edit.removeTextChangedListener(CustomTextWatcher(holder.edit, textWatcherListener!!))
                holder.edit.addTextChangedListener(CustomTextWatcher(holder.edit, textWatcherListener!!))
                holder.edit.onFocusChangeListener = onFocusChangeListener
                holder.edit.setOnEditorActionListener(onEditorActionListener)
                holder.handle.setOnTouchListener(onTouchListener)
                holder.delete.setTag(position)
                holder.delete.setOnClickListener(deleteOnClickListener)

                // Outside edit mode, GONE removes the handle and delete button from the row's
                // layout, not just from view.
                if (isEditable) {
                    holder.handle.visibility = View.VISIBLE
                    holder.delete.visibility = View.VISIBLE
                } else {
                    holder.handle.visibility = View.GONE
                    holder.delete.visibility = View.GONE
                }
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var edit: EditText
            var handle: View
            var delete: View

            init {
                edit = itemView.findViewById(R.id.text_board)
                handle = itemView.findViewById(R.id.drag_handle)
                delete = itemView.findViewById(R.id.delete)
            }
        }
    }

    // A data class, so a watcher for the same field and listener equals the one added at the last
    // bind and removeTextChangedListener takes that one off.
    data class CustomTextWatcher(val view: View, val listener: CustomTextWatcherListener) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            this.listener.beforeTextChanged(view, s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this.listener.onTextChanged(view, s, start, before, count)
        }

        override fun afterTextChanged(editable: Editable?) {
            this.listener.afterTextChanged(view, editable)
        }
    }

    /**
     * Mirrors TextWatcher with an extra view argument, so one listener shared by all rows can read
     * the row index from the view's tag.
     */
    interface CustomTextWatcherListener {
        fun beforeTextChanged(view: View, s: CharSequence?, start: Int, count: Int, after: Int)
        fun onTextChanged(view: View, s: CharSequence?, start: Int, before: Int, count: Int)
        fun afterTextChanged(view: View, editable: Editable?)
    }

    companion object {

        /**
         * Builds an intent for this screen from any context.
         */
        fun startBoardSettingActivityIntent(context: Context): Intent {
            val intent = Intent()
            intent.setClass(context.applicationContext, BoardSettingActivity::class.java)
            // An Application context is not an activity and so has no task of its own; starting an
            // activity from it requires FLAG_ACTIVITY_NEW_TASK.
            if (context is Application)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }
}
