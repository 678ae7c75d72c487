/*
 * A title-less, full-width activity whose content is chosen by an int extra keyed by the class's
 * canonical name. Only action 112 is handled: it refreshes the widgets and shows a
 * swipe-to-confirm bar that toggles the sort order. onCreate reads the action and sets the layout,
 * onResume wires the views and a touch listener, and onWindowFocusChanged measures the bar and end
 * image into the rects that the listener hit-tests. The activity finishes on confirmation and
 * whenever it stops.
 */
package com.quamelio.myapps.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelio.myapps.ads.WidgetUtils;
import com.quamelio.myapps.brrx.WidgetProvider;
import com.quamelio.myapps.free.R;

/**
 * To show a dialog delegating some user acknowledge
 *
 */
public class HelperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// Without the extra no layout is set and requestedAction stays 0, so onResume takes the
		// default branch.
		if(intent==null || !intent.hasExtra(getClass().getCanonicalName())){
			return;
		}
		requestedAction =  intent.getIntExtra(getClass().getCanonicalName(), 0);
		setContentView(R.layout.swipe_layout);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private int requestedAction;
	private ImageView endImage;
	private ImageView startImage;
	private LinearLayout buttonLayout;


	@Override
	protected void onResume() {
		super.onResume();
		
		switch (requestedAction) {
			case 112:
				WidgetProvider.refreshWidgets(getApplicationContext(), false);
				((TextView)findViewById(R.id.swipeMsg)).setText(getResources().getString(R.string.sort_apps_confirmation));
				final ImageView middleImage = findViewById(R.id.swipeimgMiddle);
				Animation aniShow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_animation);
				middleImage.startAnimation(aniShow);
				endImage = findViewById(R.id.swipeimgEnd);
				buttonLayout = findViewById(R.id.swipeButtonImageLayout);
				startImage = findViewById(R.id.swipeImgStart);
				// Hints at the swipe by sliding the start image 50 px right and back, 700 ms each
				// way, repeating until it is touched.
				final TranslateAnimation hintAnimation = new TranslateAnimation(0, 50, 0, 0);

	            hintAnimation.setDuration(700);
	            hintAnimation.setRepeatCount(Animation.INFINITE);
	            hintAnimation.setRepeatMode(Animation.REVERSE);
	            hintAnimation.setFillAfter(true);
		        startImage.startAnimation(hintAnimation);

				// A one-element array so the anonymous listener can flip it; once true, every
				// later event is ignored.
				final boolean[] moved = {false};
		        startImage.setOnTouchListener(new View.OnTouchListener() {
		        	
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean eaten = true;
						if(moved[0]){
	    					return false;
	    				}
		    			final float downX = event.getX();
		    			switch (event.getAction()) {

						    case MotionEvent.ACTION_DOWN:{
						    	middleImage.setImageResource(R.drawable.ic_fast_forward_white_24dp);

						    	break;
							}
						    case MotionEvent.ACTION_MOVE:{
						    	buttonLayout.setBackgroundResource(R.drawable.background_radius_swipe_button_moving);

								// The touch point is relative to the image, so the image's left
								// and top are added before testing the rects. Example: left 20 and
								// touch x 30 give 50.
								if(buttonRect!=null && buttonRect.contains(v.getLeft()+(int)event.getX(),v.getTop()+(int)event.getY())){
					    			TranslateAnimation mAnimation = new TranslateAnimation(downX, downX, 0, 0);
					    			mAnimation.setFillAfter(true);
					    			mAnimation.setDuration(200);
					    			v.startAnimation(mAnimation);
								}
								// Reaching the end image toggles the sort order once and closes
								// the screen.
								if(endRect!=null && endRect.contains(v.getLeft()+(int)event.getX(),v.getTop()+(int)event.getY())){
									moved[0] = true;

									endImage.setVisibility(View.VISIBLE);
									buttonLayout.setBackgroundResource(R.drawable.background_radius_swipe_button_confirmed);

									WidgetUtils.toggleSortOrder(getApplicationContext());
									finish();
									return false;
								}
	
						    break;
						}
						case MotionEvent.ACTION_UP:{
							middleImage.setImageResource(R.drawable.ic_touch_app_black_24dp);
							startImage.startAnimation(hintAnimation);
							buttonLayout.setBackgroundResource(R.drawable.background_radius_swipe_button);

							break;
						}
						default: {

						}
						}
		    			return eaten;
					}
				});
				break;
			default:
				break;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means leaving the screen dismisses it instead of keeping it in the
		// back stack.
		finish();
	}
	private Rect buttonRect, endRect;
	private int [] endLocation = new int[2];
	private int [] startLocation = new int[2];


	/**
	 * Views have their layout sizes by the time the window has focus; until then the rects are
	 * null and the listener skips both hit tests.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if(buttonLayout !=null){
	    	buttonRect = new Rect();
	    	buttonLayout.getLocalVisibleRect(buttonRect);
	    }
    	if(startImage !=null){
    		startImage.getLocationOnScreen(startLocation);
    	}
	    if(endImage !=null){
	    	endImage.getLocationOnScreen(endLocation);
	    	endRect = new Rect(endImage.getLeft(), endImage.getTop(), endImage.getRight(),endImage.getBottom());
	    }
	}
}
