/*
 * Shows a nine-page help tutorial in a ViewPager with Next and Back buttons. The adapter builds
 * one fragment per page and passes the title, text and image resource ids in its arguments; the
 * fragment reads them back to fill its layout. A page-scroll listener keeps the buttons in step
 * with the position: Back is off on the first page and Next reads Finish on the last. Next on the
 * last page closes the activity.
 */
package me.ralratia.sticky.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import me.ralratia.sticky.R;

public class HelpActivity extends FragmentActivity {
	
	private ViewPager mViewPager;
	private TutorialPagerAdapter mAdapter;
	
	private Button mButtonNext;
	private Button mButtonBack;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// GA-Start
		EasyTracker.getInstance().setContext(getApplicationContext());
		// Reports a view of the help screen on every resume, after the tracker is given the
		// application context.
		EasyTracker.getTracker().sendView("/Help");
		// GA-End
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help);
		mViewPager = findViewById(R.id.ViewPager);
        mAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
		// The listener reads mButtonNext and mButtonBack, which are assigned further down in
		// onCreate, before any paging can happen.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// position is the page at the left edge while a scroll is in progress.
				int size = mAdapter.getCount();
				// On the last page Next reads Finish and Back is enabled, as on a middle page.
				if (size == position + 1) {
			        String str = getResources().getString(R.string.help_finish);
			        mButtonNext.setText(str);
			        mButtonBack.setEnabled(true);
				} else if (position == 0) {
				    String str = getResources().getString(R.string.help_next);
			        mButtonNext.setText(str);
			        mButtonBack.setEnabled(false);
				} else {
				    String str = getResources().getString(R.string.help_next);
			        mButtonNext.setText(str);
			        mButtonBack.setEnabled(true);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		mButtonNext = findViewById(R.id.ButtonNext);
		mButtonNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int item = mViewPager.getCurrentItem();
				// At index 8, the last of 9, Next calls finish(); the setCurrentItem call below
				// runs in either case.
				if (item == (mAdapter.getCount() - 1)) {
					finish();
				}
				mViewPager.setCurrentItem(item + 1, true);
			}
		});
		mButtonBack = findViewById(R.id.ButtonBack);
		// Back starts disabled because the pager opens on page 0; the scroll listener enables it
		// on later pages.
		mButtonBack.setEnabled(false);
		mButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int item = mViewPager.getCurrentItem();
				// Moves one page back with a smooth scroll; the scroll listener disables this
				// button on page 0.
				mViewPager.setCurrentItem(item - 1, true);
			}
		});
	}
	
	private static class TutorialPagerAdapter extends FragmentPagerAdapter {
		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it holds no fragment for that position,
			// and each call builds a new one.
			Fragment fragment = new TutorialItemFragment();
			
			Bundle bundle = new Bundle();
			
			// Cases 0 to 8 cover every position getCount allows; a position outside them would
			// leave the bundle empty.
			switch (position) {
			case 0:
				bundle.putInt(TutorialItemFragment.KEY_TITLE, R.string.help_create_note_title);
				bundle.putInt(TutorialItemFragment.KEY_TEXT, R.string.help_create_note_description);
				bundle.putInt(TutorialItemFragment.KEY_IMAGE, R.drawable.help_create);
				break;
			case 1:
				bundle.putInt(TutorialItemFragment.KEY_TITLE, R.string.help_move_note_title);
				bundle.putInt(TutorialItemFragment.KEY_TEXT, R.string.help_move_note_description);
				bundle.putInt(TutorialItemFragment.KEY_IMAGE, R.drawable.help_move);
				break;
			case 2:
				bundle.putInt(TutorialItemFragment.KEY_TITLE, R.string.help_resize_note_title);
				bundle.putInt(TutorialItemFragment.KEY_TEXT, R.string.help_resize_note_description);
				bundle.putInt(TutorialItemFragment.KEY_IMAGE, R.drawable.help_resize);
				break;
			case 3:
				bundle.putInt(TutorialItemFragment.KEY_TITLE, R.string.help_edit_note_title);
				bundle.putInt(TutorialItemFragment.KEY_TEXT, R.string.help_edit_note_description);
				bundle.putInt(TutorialItemFragment.KEY_IMAGE, R.drawable.help_edit);
				break;
			case 4:
				bundle.putInt(TutorialItemFragment.KEY_TITLE, R.string.help_edit_dialog_note_title);
				bundle.putInt(TutorialItemFragment.KEY_TEXT, R.string.help_edit_dialog_note_description);
				bundle.putInt(TutorialItemFragment.KEY_IMAGE, R.drawable.help_edit_dialog);
				break;
			case 5:
				bundle.putInt(TutorialItemFragment.KEY_TITLE, R.string.help_drop2trashcan_title);
				bundle.putInt(TutorialItemFragment.KEY_TEXT, R.string.help_drop2trashcan_description);
				bundle.putInt(TutorialItemFragment.KEY_IMAGE, R.drawable.help_drop2trash);
				break;
			case 6:
				bundle.putInt(TutorialItemFragment.KEY_TITLE, R.string.help_add_screen_title);
				bundle.putInt(TutorialItemFragment.KEY_TEXT, R.string.help_add_screen_description);
				bundle.putInt(TutorialItemFragment.KEY_IMAGE, R.drawable.help_add_screen);
				break;
			case 7:
				bundle.putInt(TutorialItemFragment.KEY_TITLE, R.string.help_edit_screen_title);
				bundle.putInt(TutorialItemFragment.KEY_TEXT, R.string.help_edit_screen_description);
				bundle.putInt(TutorialItemFragment.KEY_IMAGE, R.drawable.help_edit_screen);
				break;
			case 8:
				bundle.putInt(TutorialItemFragment.KEY_TITLE, R.string.help_drop2screen_title);
				bundle.putInt(TutorialItemFragment.KEY_TEXT, R.string.help_drop2screen_description);
				bundle.putInt(TutorialItemFragment.KEY_IMAGE, R.drawable.help_drop2screen);
				break;
			}
			
			fragment.setArguments(bundle);
			
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the cases in getItem; a new page needs both a new case and a higher
			// count, and the button logic follows from this value.
			return 9;
		}
		
	}
	
	public static class TutorialItemFragment extends Fragment {
		/**
		 * Keys shared with the adapter; their values are resource ids, not text.
		 */
		public static final String KEY_IMAGE = "KEY_IMAGE";
		public static final String KEY_TITLE = "KEY_TITLE";
		public static final String KEY_TEXT = "KEY_TEXT";
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			// Inflated with no parent, so layout params on the XML root are not applied.
			View view = inflater.inflate(R.layout.fragment_tutorial_item, null);
			
			Bundle bundle = getArguments();
			
			TextView textView = view.findViewById(R.id.TextTitle);
			// getInt returns a string resource id, which setText resolves to text.
			textView.setText(bundle.getInt(KEY_TITLE));
			
			textView = view.findViewById(R.id.TextDescription);
			textView.setText(bundle.getInt(KEY_TEXT));
			
			((ImageView) view.findViewById(R.id.Image)).setImageResource(bundle.getInt(KEY_IMAGE));
			
			return view;
		}
		
	}
}
