package com.ixletro.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 * A Utility class that can get and apply animations to child views on a ViewGroup. <br/>
 * <br/>
 * Animation can be set per child, and to the layout as a whole. There are 8 slide animations, 8 fade and slide animations,
 * and a plain fade in and fade out: <br/>
 * <br/>
 * Slide animations <br/>
 * <ul>
 * <li>InFromRight</li>
 * <li>OutToRight</li>
 * <li>InFromLeft</li>
 * <li>OutToLeft</li>
 * <li>InFromTop</li>
 * <li>OutToBottom</li>
 * <li>InFromBottom</li>
 * <li>OutToTop</li>
 * </ul>
 * Fade and slide animations<br/>
 * <ul>
 * <li>FadeInFromRight</li>
 * <li>FadeOutToRight</li>
 * <li>FadeInFromLeft</li>
 * <li>FadeOutToLeft</li>
 * <li>FadeInFromTop</li>
 * <li>FadeOutToBottom</li>
 * <li>FadeInFromBottom</li>
 * <li>FadeOutToTop</li>
 * </ul>
 * Fade animations<br/>
 * <ul>
 * <li>FadeIn</li>
 * <li>FadeOut</li>
 * </ul>
 */
public enum AnimUtils {
	InFromRight(+1.0f, 0, 0, 0, 1.0f, 1.0f), InFromLeft(-1.0f, 0, 0, 0, 1.0f, 1.0f),

	OutToRight(0, +1.0f, 0, 0, 1.0f, 1.0f), OutToLeft(0, -1.0f, 0, 0, 1.0f, 1.0f),

	InFromBottom(0, 0, +1.0f, 0, 1.0f, 1.0f), InFromTop(0, 0, -1.0f, 0, 1.0f, 1.0f),

	OutToBottom(0, 0, 0, +1.0f, 1.0f, 1.0f), OutToTop(0, 0, 0, -1.0f, 1.0f, 1.0f),

	FadeInFromRight(+1.0f, 0, 0, 0, 0, 1.0f), FadeInFromLeft(-1.0f, 0, 0, 0, 0, 1.0f), 
	FadeOutToRight(0, +1.0f, 0, 0, 1.0f, 0), FadeOutToLeft(0, -1.0f, 0, 0, 1.0f, 0), 
	FadeInFromBottom(0, 0, +1.0f, 0, 0, 1.0f), FadeInFromTop(0, 0, -1.0f, 0, 0, 1.0f),
	FadeOutToBottom(0, 0, 0, +1.0f, 1.0f, 0), FadeOutToTop(0, 0, 0, -1.0f, 1.0f, 0), 
	
	FadeIn(0, 0, 0, 0, 0, 1.0f), FadeOut(0, 0, 0, 0, 1.0f, 0);

	private static final int DEFAULT_DURATION = 300;

	private final float inX, outX, inY, outY, inFade, outFade;

	private AnimUtils(float inX, float outX, float inY, float outY, float inFade, float outFade) {
		this.inX = inX;
		this.outX = outX;
		this.inY = inY;
		this.outY = outY;

		this.inFade = inFade;
		this.outFade = outFade;
	}

	/**
	 * Get an animation directly, using the default duration
	 * 
	 * @return the animation set
	 */
	public AnimationSet getAnimation() {
		return getAnimation(DEFAULT_DURATION);
	}

	/**
	 * Get an animation, using a specified duration
	 * 
	 * @param duration
	 * @return the animation set
	 */
	public AnimationSet getAnimation(long duration) {
		return getAnimationSet(this, duration, false);
	}

	/**
	 * Add an animation to a view, using the default duration and delay
	 * 
	 * @param view
	 */
	public void animateView(View view) {
		animateView(view, DEFAULT_DURATION, 0.25f);
	}

	/**
	 * Add an animation to a view, specifying duration and delay
	 * 
	 * @param view
	 * @param duration
	 * @param delay
	 */
	public void animateView(View view, long duration, float delay) {
		addAnimationToView(this, view, duration, delay);
	}

	/**
	 * Add an animation to a view, default duration and delay, and immediately start animation
	 * 
	 * @param view
	 */
	public void animateViewAndStart(final View view) {
		animateViewAndStart(view, DEFAULT_DURATION, 0.25f, false);
	}

	/**
	 * Add an animation to a view, default duration and delay, and optionally have this run on a loop
	 * 
	 * @param view
	 * @param loop
	 */
	public void animateViewAndStart(final View view, final boolean loop) {
		animateViewAndStart(view, DEFAULT_DURATION, 0.25f, loop);
	}

	/**
	 * Add and start an animation for a view, specifying a duration, a delay, and optionally have this run on a loop
	 * 
	 * @param view
	 * @param duration
	 * @param delay
	 * @param looping
	 */
	public void animateViewAndStart(final View view, final long duration, final float delay, final boolean looping) {
		animateAndStartView(this, view, duration, delay, looping);
	}

	private void addAnimationToView(final AnimUtils animation, final View view, final long duration, final float delay) {
		AnimationSet set = getAnimationSet(animation, duration, false);
		LayoutAnimationController controller = new LayoutAnimationController(set, delay);

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.setLayoutAnimation(controller);
		} else {
			view.setAnimation(set);
		}
	}

	private void animateAndStartView(final AnimUtils animation, final View view, final long duration, final float delay,
			boolean loop) {
		AnimationSet set = getAnimationSet(animation, duration, loop);
		LayoutAnimationController controller = new LayoutAnimationController(set, delay);

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.setLayoutAnimation(controller);
			controller.start();
		} else {
			view.startAnimation(set);
		}
	}

	private AnimationSet getAnimationSet(final AnimUtils animation, final long duration, boolean loop) {
		AnimationSet set = new AnimationSet(true);
		Animation a;

		if (animation.inFade != animation.outFade) {
			a = new AlphaAnimation(animation.inFade, animation.outFade);
			a.setDuration(duration);
			
			
			if (loop) {
				a.setRepeatCount(Animation.INFINITE);
				a.setRepeatMode(Animation.REVERSE);
			} else {
				a.setRepeatCount(0);
			}
			set.addAnimation(a);
		}				

		a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, animation.inX, Animation.RELATIVE_TO_SELF, animation.outX,
			Animation.RELATIVE_TO_SELF, animation.inY, Animation.RELATIVE_TO_SELF, animation.outY);

		a.setDuration(duration);
		if (loop) {
			a.setRepeatCount(Animation.INFINITE);
			a.setRepeatMode(Animation.REVERSE);
		} else {
			a.setRepeatCount(0);
		}
		set.addAnimation(a);

		return set;
	}
}
