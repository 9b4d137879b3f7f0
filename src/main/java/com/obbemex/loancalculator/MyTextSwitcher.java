/*
 * Shows a repeating sequence of strings in a TextSwitcher. The strings come either from an XML
 * string-array attribute or from setData. The constructors fix the row layout and the in and out
 * animations, and init installs the view factory and those animations. startAnimation then drives
 * the rotation: a java.util.Timer fires every mDelay milliseconds on its own thread and posts each
 * nextText/setText step through mHandler back to the thread that built the view. removeAnimation
 * cancels the timer, so a later startAnimation builds a fresh one.
 */
package com.obbemex.loancalculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Timer;
import java.util.TimerTask;

public class MyTextSwitcher extends TextSwitcher {

	private static final int DEFAULT_DELAY = 1000;
	private int mDelay = DEFAULT_DELAY;
	private int mCurrentPos = 0;
	/**
	 * Created on the constructing thread, so it binds to that thread's Looper and runs the posted
	 * setText calls there instead of on the timer thread.
	 */
	private Handler mHandler = new Handler();
	private Timer timer = new Timer("testing");
	private int mLayoutId, mAnimationInId, mAnimationOutId, mGravity;
	private String[] mTextArr;
	public MyTextSwitcher(Context cxt) {
		super(cxt);
		// Built in code there are no attributes, so the defaults of the attribute path apply, with
		// a plain text row as the layout.
		mLayoutId = android.R.layout.simple_list_item_1;
		mAnimationInId = android.R.anim.slide_in_left;
		mAnimationOutId = android.R.anim.slide_out_right;
		init(cxt);
	}

	public MyTextSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (attrs != null) {
			int arrResId = 0;
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTextSwitcher);

			arrResId = a.getResourceId(R.styleable.MyTextSwitcher_myTextArray, 0);
			mLayoutId = a.getResourceId(R.styleable.MyTextSwitcher_layId, 0);
			mAnimationInId = a.getResourceId(R.styleable.MyTextSwitcher_animationIn, android.R.anim.slide_in_left);
			mAnimationOutId = a.getResourceId(R.styleable.MyTextSwitcher_animationOut, android.R.anim.slide_out_right);
			// Milliseconds between text changes; used as the timer period in startAnimation.
			mDelay = a.getInt(R.styleable.MyTextSwitcher_animationSpeed, DEFAULT_DELAY);
			mGravity = a.getInt(R.styleable.MyTextSwitcher_android_gravity, Gravity.CENTER_VERTICAL);
			if(arrResId != 0)
				mTextArr = getResources().getStringArray(arrResId);
			
			// The attribute path has no default layout, so a missing layId stops construction
			// here.
			if (mLayoutId == 0) {
		        throw new IllegalArgumentException("Layout Id needs to be specified");
		    }
			
			//Make sure we recycle the TypedArray
			if(a != null)
				a.recycle();
		}
		init(context);
	}

	private void init(final Context context) {
		// ViewSwitcher asks the factory for its child views. Each is inflated from mLayoutId,
		// whose root must be a TextView or the cast fails. Each fills the frame, so the outgoing
		// and incoming texts overlap during the animation.
		setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView textView = (TextView) View.inflate(context, mLayoutId, null);
				textView.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return textView;
			}
		});
		Animation out = AnimationUtils.loadAnimation(context, mAnimationOutId);
		Animation in = AnimationUtils.loadAnimation(context, mAnimationInId);
		setInAnimation(in);
		setOutAnimation(out);
		
	}

	public void setData(String[] textArr){
		mTextArr = textArr;
	}
	
	public void startAnimation() {
		//Only one text: show it once without starting the timer
		if(mTextArr.length == 1){
			setText(nextText());
			return;
		}
		
		// A cancelled Timer cannot accept new tasks, so after removeAnimation a new one is made
		// here.
		if(timer == null)
			timer = new Timer("testing");
		// The first change runs at once (delay 0), then every mDelay ms. The period is read now,
		// so later delay changes apply only on the next start.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setText(nextText());
					}
				});
			}
		}, 0, mDelay);
	}

	public void removeAnimation(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Both setters write the same field, and neither reschedules a timer that is already running.
	 */
	public void setTextAnimationDelay(int delay) {
		mDelay = delay;
	}

	public void setAnimationSpeed(int speed) {
		mDelay = speed;
	}
	
	/**
	 * Advances before reading, so with three texts the calls return indices 1, 2, 0, 1 and so on.
	 */
	public String nextText(){
		mCurrentPos ++;
		if(mCurrentPos == mTextArr.length)
			mCurrentPos = 0;
		return mTextArr[mCurrentPos];
	}
	
}
