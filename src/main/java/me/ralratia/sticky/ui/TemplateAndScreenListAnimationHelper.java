/*
 * Drives the slide animations of a screen's footer, its screen tab and its screen-selection panel.
 * init must run first, because it looks up every view field the other methods use. Two int state
 * machines turn state requests into TranslateAnimations: the footer is template, trash can or
 * hidden, and the selection is brief, detail or hidden. showScreenList and hideScreenList slide
 * the screen panel sideways by the selection panel's width. A footer swap is chained through
 * animation-end listeners, so the incoming footer starts only once the outgoing one has finished
 * sliding out.
 */
package me.ralratia.sticky.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.ralratia.sticky.R;

public class TemplateAndScreenListAnimationHelper {

	/**
	 * Footer states; setFooterState ignores a request that matches mFooterState, so repeating the
	 * current state never restarts an animation.
	 */
	public static final int FOOTER_STATE_SHOW_TEMPLATE = 0;
	public static final int FOOTER_STATE_SHOW_TRASHCAN = 1;
	public static final int FOOTER_STATE_HIDE = 2;
	
	/**
	 * Selection states; as with the footer, only a change from the stored state triggers any
	 * animation.
	 */
	public static final int SELECTION_STATE_SHOW_BRIEF = 0;
	public static final int SELECTION_STATE_SHOW_DETAIL = 1;
	public static final int SELECTION_STATE_HIDE = 2;

	/**
	 * Starting values, so a first request for the template footer or the brief selection does
	 * nothing visible.
	 */
	private int mFooterState = FOOTER_STATE_SHOW_TEMPLATE;
	private int mScreenSelectionState = SELECTION_STATE_SHOW_BRIEF;
	
	private View mScreenTab;
	private LinearLayout mLinearScreen;
	private LinearLayout mLinearScreenSelection;
	private FrameLayout mFooterTrashCan;
	private LinearLayout mFooterTemplate;
	
	private RelativeLayoutPlus mRootView;
	private OnCallback mListener;
	
	private ImageView mImageViewScreenUp;
	private ImageView mImageViewScreenDown;
	
	/**
	 * Run when the slide-in started by showScreenList ends.
	 */
	public static interface OnCallback{
		void callBack();
	}
	
	public void initFooter(View rootView){
		mFooterTrashCan = rootView.findViewById(R.id.FrameTrashcan);
		mFooterTemplate = rootView.findViewById(R.id.LinearFooter);

	}
	
	public void initScreenList(View rootView){
		mScreenTab = rootView.findViewById(R.id.ImageScreenTab);
		mLinearScreenSelection = rootView.findViewById(R.id.LinearScreenSelection);
		mLinearScreen = rootView.findViewById(R.id.LinearScreen);
		mImageViewScreenUp = rootView.findViewById(R.id.ImageScreenUp);
		mImageViewScreenDown = rootView.findViewById(R.id.ImageScreenDown);
		
	}
	
	public void init(View rootView){
		// The cast throws ClassCastException unless the root is a RelativeLayoutPlus;
		// bringPartsToFront needs that type.
		mRootView = (RelativeLayoutPlus) rootView;
		initFooter(rootView);
		initScreenList(rootView);
		
	}
	
	public void setScreenEnabled(boolean enabled){
		// The null check lets this run safely before initScreenList; INVISIBLE rather than GONE
		// keeps the arrows' layout space, so neighbouring views do not shift.
		if(mImageViewScreenUp != null && mImageViewScreenDown != null){
			if(enabled){
				mImageViewScreenUp.setVisibility(View.VISIBLE);
				mImageViewScreenDown.setVisibility(View.VISIBLE);
			} else {
				mImageViewScreenUp.setVisibility(View.INVISIBLE);
				mImageViewScreenDown.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public boolean isShowSelection(){
		return !(mScreenSelectionState == SELECTION_STATE_HIDE);
	}
	
	public boolean isShowFooter(){
		return !(mFooterState == FOOTER_STATE_HIDE);
	}
	
	public void showScreenSelection(boolean show, boolean showBrief){
		
		int state = SELECTION_STATE_HIDE;
		if(show){
			if(showBrief){
				state = SELECTION_STATE_SHOW_BRIEF;
			} else {
				state = SELECTION_STATE_SHOW_DETAIL;
			}
		}
		setScreenSelectionState(state);
		
	}
	
	public void showFooter(boolean show, boolean template){
		int state = FOOTER_STATE_HIDE;
		if(show){
			if(template){
				state = FOOTER_STATE_SHOW_TEMPLATE;
			} else {
				state = FOOTER_STATE_SHOW_TRASHCAN;
			}
		}
		setFooterState(state);
	}
	
	public void setScreenSelectionState(int state) {
		// A valid new state is stored only after its case runs; an unknown value returns from the
		// default case and leaves the old state in place.
		if(state != mScreenSelectionState){
			switch(state){
			case SELECTION_STATE_SHOW_BRIEF:
				// The tab slides in only when coming from hidden; switching between brief and
				// detail changes only the stored state, because the tab is already on screen.
				if(mScreenSelectionState == SELECTION_STATE_HIDE){
					this.showScreenIcon(true);
				}
				break;
			case SELECTION_STATE_SHOW_DETAIL:
				if(mScreenSelectionState == SELECTION_STATE_HIDE){
					this.showScreenIcon(true);
				}
				break;
			case SELECTION_STATE_HIDE:
				this.showScreenIcon(false);
				break;
			default:
				return;
			}
			mScreenSelectionState = state;
		}
	}
	
	public void setFooterState(int state) {
		if(state != mFooterState){
			switch(state){
			case FOOTER_STATE_SHOW_TEMPLATE:
				// Hiding the trash can with its chain flag defaulted to true makes its end
				// listener slide the template in afterwards.
				this.showFooterTrashCan(false);
				break;
			case FOOTER_STATE_SHOW_TRASHCAN:
				// Mirror of the case above: the template slides out, then its end listener brings
				// in the trash can.
				this.showFooterTemplate(false);
				break;
			case FOOTER_STATE_HIDE:
				// Only the footer on screen slides away; the other is already held off-screen.
				// Passing false stops the hide from chaining into showing the other footer.
				if (mFooterState == FOOTER_STATE_SHOW_TRASHCAN) {
					this.showFooterTrashCan(false, false);
				} else {
					this.showFooterTemplate(false, false);
				}
				break;
			default:
				return;
			}
			mFooterState = state;
		}
	}
	
	/**
	 * Returns null when the view is not visible and is being hidden, because there is nothing to
	 * slide out. Otherwise a non-visible view is made visible first, then slides vertically by its
	 * own height over 300 ms. For example, with height 120 it moves 0→120 to hide and 120→0 to
	 * show, and the fill flags hold it at those offsets before and after.
	 */
	private Animation createFooterAnimation(View view, boolean show){
		boolean visible = (view.getVisibility() == View.VISIBLE) ? true : false;
		Animation a = null;
		if(visible || show){
			if(!visible){ // from invisible to show
				view.setVisibility(View.VISIBLE);
			}
			if(!show){
				a = new TranslateAnimation(0, 0, 0, view.getHeight());
			} else {
				a = new TranslateAnimation(0, 0, view.getHeight(), 0);
			}
			a.setDuration(300);
			a.setFillBefore(true);
			a.setFillAfter(true);
		}
		return a;
	}
	
	/**
	 * Same null and visibility rules as the footer animation, but the slide is horizontal and
	 * always uses mScreenTab's width, whichever view is passed.
	 */
	private Animation createScreenButtonAnimation(View view, boolean show){
		boolean visible = (view.getVisibility() == View.VISIBLE) ? true : false;
		Animation a = null;
		if(visible || show){
			if(!visible){ // from invisible to show
				view.setVisibility(View.VISIBLE);
			}
			if(!show){
				a = new TranslateAnimation(0, mScreenTab.getWidth(), 0, 0);
			} else {
				a = new TranslateAnimation(mScreenTab.getWidth(), 0, 0, 0);
			}
			a.setDuration(300);
			a.setFillBefore(true);
			a.setFillAfter(true);
		}
		return a;
	}
	
	private void showScreenIcon(boolean show){
		Animation a = this.createScreenButtonAnimation(mScreenTab, show);
		// createScreenButtonAnimation never returns null when show is true, so this starts only
		// real animations; hiding a tab that is already hidden does nothing.
		if(a != null || show){
			mScreenTab.startAnimation(a);
		}
	}
	
	private void showFooterTrashCan(final boolean show){
		this.showFooterTrashCan(show, true);
	}
	
	/**
	 * show picks the direction. When hiding, showTrashCan says whether the template should be
	 * shown once the trash can is gone. If the trash can was not visible, so there is no
	 * slide-out, the template is shown straight away instead.
	 */
	private void showFooterTrashCan(final boolean show, final boolean showTrashCan){
		Animation a = createFooterAnimation(mFooterTrashCan, show);
		if(a != null || show){
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					if(!show && showTrashCan){
						showFooterTemplate(true, false);
					}
				}
			});
			mFooterTrashCan.startAnimation(a);
		} else {
			if(showTrashCan){
				// This one-argument call passes true for the chain flag, which only matters when
				// hiding, so here it has no effect.
				showFooterTemplate(true);
			}
		}
	}
	
	private void showFooterTemplate(final boolean show){
		this.showFooterTemplate(show, true);
	}
	
	private void showFooterTemplate(final boolean show, final boolean showTemplate){
		Animation a = createFooterAnimation(mFooterTemplate, show);
		if(a != null || show){
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if(show){
						// Hiding the trash can at once as the template appears makes later
						// createFooterAnimation calls treat it as not visible.
						mFooterTrashCan.setVisibility(View.INVISIBLE);
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					if(!show && showTemplate){
						showFooterTrashCan(true, false);
					}
				}
			});
			mFooterTemplate.startAnimation(a);
		} else {
			if(showTemplate){
				showFooterTrashCan(true);
			}
		}
	}
	
	public void setCallback(OnCallback listener){
		mListener = listener;
	}
	
	public void bringPartsToFront(){
		// Raising the screen panel above its siblings in the root makes the slide draw over
		// neighbouring content.
		mRootView.bringChildToFront(mLinearScreen);
	}
	
	public void showScreenList(){
		// The panel starts shifted right by this width and slides back to 0 over 300 ms; the
		// callback runs at the end only if one is set.
		final int selectionWidth = mLinearScreenSelection.getWidth();
		mLinearScreenSelection.setVisibility(View.VISIBLE);
		this.bringPartsToFront();
		TranslateAnimation a = new TranslateAnimation(selectionWidth, 0, 0, 0);
		a.setDuration(300);
		a.setFillAfter(true);
		a.setFillBefore(true);
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(mListener != null){
					mListener.callBack();
				}
			}
		});
		mLinearScreen.startAnimation(a);
	}
	
	public void hideScreenList(){
		this.hideScreenList(300,new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mLinearScreenSelection.setVisibility(View.GONE);
			}
		});
	}
	
	public void hideScreenListOnResume(){
		// A 10 ms slide hides the list almost at once. At the end the selection is removed, the
		// panel is made visible, and the tab reappears after an 80 ms post.
		this.hideScreenList(10, new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mLinearScreenSelection.setVisibility(View.GONE);
				mLinearScreen.setVisibility(View.VISIBLE);
				mScreenTab.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mScreenTab.setVisibility(View.VISIBLE);
					}
				}, 80);
			}
		});
	}
	
	public void hideScreenList(int duration, Animation.AnimationListener listener){
		this.bringPartsToFront();
		// Does nothing when the selection is already GONE, so the listener does not run in that
		// case. Otherwise the panel slides from 0 to the selection width, and the given listener
		// runs when the slide finishes.
		if(mLinearScreenSelection.getVisibility() != View.GONE){
			TranslateAnimation a = new TranslateAnimation(0, mLinearScreenSelection.getWidth(), 0, 0);
			a.setDuration(duration);
			a.setFillBefore(true);
			a.setAnimationListener(listener);
			mLinearScreen.startAnimation(a);
		}
	}
	
	public void switchScreenList(){
		// Toggles on the selection's visibility. Opening first sets the detail selection state,
		// which slides the tab in if it was hidden, then slides in the list.
		if(mLinearScreenSelection.getVisibility() == View.VISIBLE){
			hideScreenList();
		} else {
			showScreenSelection(true, false);
			showScreenList();
		}
	}
	
	public boolean isScreenListShowing(){
		return mLinearScreenSelection.getVisibility() == View.VISIBLE;
	}
	
}
