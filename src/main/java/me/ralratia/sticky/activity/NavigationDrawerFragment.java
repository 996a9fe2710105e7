/*
 * Runs a navigation drawer that lists boards from the database and reports the chosen board to its
 * host activity. The activity must implement NavigationDrawerCallbacks, which onAttach checks, and
 * must call setUp with the fragment's id and the DrawerLayout. setUp wires the toggle, opens the
 * drawer for a first-time user, loads the board rows and selects the restored position. Selection
 * is kept as a list index, mCurrentSelectedPosition, which is saved across recreation and mirrored
 * by the row highlight. A flag in default shared preferences records that the user has opened the
 * drawer. Adding a board goes through a dialog that inserts it and reloads the list.
 */
package me.ralratia.sticky.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import me.ralratia.sticky.R;
import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.ui.DisplayUtils;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Becomes true the first time the drawer opens and is persisted; while false, setUp opens the
     * drawer by itself.
     */
    private boolean mUserLearnedDrawer;
    /**
     * Set only when restoring from saved state, so a recreated screen does not auto-open the
     * drawer again.
     */
    private boolean mFromSavedInstanceState;

    /**
     * An index into mBoards, not a board id; loadBoardItems resets it to 0 when it is past the end
     * of the list.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Ordered as selectBoardsBySort returns them; each list index equals the child index and the
     * tag of its row in mBoardList.
     */
    private ArrayList<BoardData> mBoards;

    private View mDrawer;

    /**
     * Looked up from the DrawerLayout in loadBoardItems, so it stays null until setUp has run.
     */
    private LinearLayout mBoardList;

    /**
     * The fragment's own view in the activity layout; it is the drawer that gets opened, closed
     * and tested for openness.
     */
    private View mFragmentContainerView;
    private DrawerLayout mDrawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set to the host activity in onAttach and cleared in onDetach; selectItem checks it for null.
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Shared preference tracking whether the user has manually opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTone();
        // Read the user last learned drawer first time open ...
        final SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Defaults to false, so on first run setUp opens the drawer.
        mUserLearnedDrawer = preference.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState
                    .getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions
        // in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDrawer = inflater.inflate(R.layout.drawer_general, container, false);
        return mDrawer;
    }

    /**
     * Returns false until setUp has supplied the DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The id is looked up in the activity's views, so the activity's content must be in place
        // and the fragment attached before this call.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is removed, when getActivity
                // would be null.
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    // apply writes asynchronously; the in-memory flag is already true, so this
                    // fragment does not need to wait for it.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the indicator is synced after the drawer has restored its open or
                // closed state.
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Must follow the mDrawerLayout assignment because loadBoardItems finds the board list
        // inside it.
        loadBoardItems();

        // Selects the restored or default position, which closes the drawer and passes that board
        // to the host.
        selectItem(mCurrentSelectedPosition);
    }

    private void setBoard(View item, BoardData board) {
        TextView text = item.findViewById(R.id.text_board);
        text.setText(board.mName);
    }

    public void close() {
        mDrawerLayout.closeDrawers();
    }

    public void setHighLightForBoardItem(int position) {
        // The call does nothing if the rows are not built yet or the position is past the end;
        // with 5 boards, position 5 changes nothing.
        if (mBoardList == null || mBoards == null || position >= mBoards.size()) return;

        for (int i = 0; i < mBoardList.getChildCount(); i++) {
            View item = mBoardList.getChildAt(i);
            if (item == null) {
                return;
            }
            // Only the row whose index equals position shows its selected background.
            item.findViewById(R.id.selected_bg).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reloads boards from the database and rebuilds one tagged row each. It clamps the selection,
     * rewires the add and edit buttons and refreshes the highlight. It does not notify the host,
     * even when the clamp moves the selection.
     */
    public void loadBoardItems() {
        if (mBoards != null) {
            mBoards.clear();
        }

        if (mBoardList != null) {
            mBoardList.removeAllViews();
        }

        mBoards = new StickyDaoUtils(getActivity().getApplicationContext()).selectBoardsBySort();
        mBoardList = mDrawerLayout.findViewById(R.id.board_list);
        int i = 0;
        for (BoardData board : mBoards) {
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.drawer_board, null);
            setBoard(item, board);
            item.setOnClickListener(mBoardItemOnClickListener);
            // Post-increment tags the first row 0, the second 1 and so on, matching mBoards order.
            item.setTag(i ++);
            mBoardList.addView(item);
        }

        // For example, if position 4 was selected and only 3 boards now load, the selection falls
        // back to 0.
        if (mCurrentSelectedPosition >= mBoards.size()) mCurrentSelectedPosition = 0;

        // Listeners are reassigned on every reload and replace the previous ones.
        mDrawerLayout.findViewById(R.id.add_board).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBoard();
            }
        });

        mDrawerLayout.findViewById(R.id.edit_board).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editBoard();
            }
        });

        setHighLightForBoardItem(mCurrentSelectedPosition);
    }

    private void editBoard() {
        startActivity(BoardSettingActivity.Companion.startBoardSettingActivityIntent(getActivity()));
    }

    /**
     * Shows a themed dialog with one text field; the positive button creates a board from the
     * entered name.
     */
    private void addBoard() {
        MaterialAlertDialogBuilder dialog =
                new MaterialAlertDialogBuilder(getActivity(), R.style.AppDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit, null);
        final EditText editText = view.findViewById(R.id.edit);
        editText.setHint(R.string.board_hint);
        editText.requestFocus();
        editText.setSelection(0);

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                BoardData board = new BoardData();
                board.mName = editText.getText().toString();
                // An empty name shows a failure snackbar and inserts nothing. The name is not
                // trimmed, so a name of spaces passes.
                if (board.mName.length() == 0) {
                    Snackbar snackbar = Snackbar.make(mDrawerLayout, R.string.failed_add_board_message, Snackbar.LENGTH_LONG);
                    DisplayUtils.applySnackbarTheme(snackbar, getContext());
                    snackbar.show();
                    return;
                }

                // The new board is inserted, then the list is reloaded so its row appears; the
                // current selection index is kept.
                new StickyDaoUtils(getActivity().getApplicationContext()).insertBoard(board);
                Snackbar snackbar = Snackbar.make(mDrawerLayout, R.string.add_board_message, Snackbar.LENGTH_LONG);
                DisplayUtils.applySnackbarTheme(snackbar, getActivity());
                snackbar.show();
                loadBoardItems();
            }
        };

        dialog.setTitle(R.string.add_board)
                .setView(view)
                .setPositiveButton(R.string.create_board, onClick)
                .setNegativeButton(R.string.negative_button, null)
                .setCancelable(true)
                .show();
    }

    /**
     * Returns null before boards are loaded or when the stored position is out of range.
     */
    public BoardData getCurrentSelectedBoard() {
        if(mBoards == null) {
            return null;
        }

        if(mBoards.size() > mCurrentSelectedPosition) {
            return mBoards.get(mCurrentSelectedPosition);
        }

        return null;
    }

    /**
     * Linear search by id: if id 42 is the third board, selectItem(2) runs; an unknown id selects
     * index 0.
     */
    public void selectBoard(long id) {
        if(mBoards == null) {
            return;
        }

        int i = 0;
        for (BoardData board : mBoards) {
            if (board.mId == id) {
                selectItem(i);
                return;
            }
            i ++;
        }
        selectItem(0);
    }

    /**
     * Stores the index, closes the drawer, hands the board at that index to the host, then moves
     * the highlight.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onBoardItemSelected(mBoards.get(position));
        }

        setHighLightForBoardItem(mCurrentSelectedPosition);
    }

    /**
     * Both onAttach overloads perform the same cast, so the callback is set whichever one the
     * platform invokes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selections made after detaching are not sent to the old activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the selected row.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mDrawerLayout != null && isDrawerOpen()) {
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before setUp there is no toggle, so the item is left for the activity to handle.
        if (mDrawerToggle == null) {
            return false;
        }

        // The toggle consumes the home button to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {

    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    private View.OnClickListener mBoardItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in loadBoardItems is the row's index in mBoards.
            selectItem((Integer) v.getTag());
        }
    };

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);

        /**
         * This fragment reports selections only through this method, passing the chosen BoardData.
         */
        void onBoardItemSelected(BoardData board);
    }

    private void initTone() {
    }
}
