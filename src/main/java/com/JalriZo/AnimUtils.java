/*
 * Each constant holds start and end offsets for a slide and start and end alpha for a fade.
 * getAnimationSet turns a constant into an AnimationSet. The animate methods either attach that
 * set (ViewGroups through a LayoutAnimationController so children stagger) or start it at once.
 * The no-argument overloads default to 300 ms and a 0.25 child delay.
 */
package com.JalriZo;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public enum AnimUtils
{
	/**
	 * Arguments are fromX, toX, fromY, toY in multiples of the view's own size, then fromAlpha,
	 * toAlpha. InFromRight starts one full width to the right and ends in place.
	 */
	InFromRight(1.0f,0.0f,0.0f,0.0f,1.0f,1.0f),
	InFromLeft(-1.0f,0.0f,0.0f,0.0f,1.0f,1.0f),
	OutToRight(0.0f,1.0f,0.0f,0.0f,1.0f,1.0f),
	OutToLeft(0.0f,-1.0f,0.0f,0.0f,1.0f,1.0f),
	InFromBottom(0.0f,0.0f,1.0f,0.0f,1.0f,1.0f),
	InFromTop(0.0f,0.0f,-1.0f,0.0f,1.0f,1.0f),
	OutToBottom(0.0f,0.0f,0.0f,1.0f,1.0f,1.0f),
	OutToTop(0.0f,0.0f,0.0f,-1.0f,1.0f,1.0f),
	FadeInFromRight(1.0f,0.0f,0.0f,0.0f,0.0f,1.0f),
	FadeInFromLeft(-1.0f,0.0f,0.0f,0.0f,0.0f,1.0f),
	FadeOutToRight(0.0f,1.0f,0.0f,0.0f,1.0f,0.0f),
	FadeOutToLeft(0.0f,-1.0f,0.0f,0.0f,1.0f,0.0f),
	FadeInFromBottom(0.0f,0.0f,1.0f,0.0f,0.0f,1.0f),
	FadeInFromTop(0.0f,0.0f,-1.0f,0.0f,0.0f,1.0f),
	FadeOutToBottom(0.0f,0.0f,0.0f,1.0f,1.0f,0.0f),
	FadeOutToTop(0.0f,0.0f,0.0f,-1.0f,1.0f,0.0f),
	/**
	 * With every offset at 0 the translation is a no-op, so only the alpha change is visible.
	 */
	FadeIn(0.0f,0.0f,0.0f,0.0f,0.0f,1.0f),
	FadeOut(0.0f,0.0f,0.0f,0.0f,1.0f,0.0f);
	
	
	private final float inX;
	private final float outX;
	private final float inY;
	private final float outY;
	private final float inFade;
	private final float outFade;
	
	AnimUtils(float inX, float outX, float inY, float outY, float inFade, float outFade)
	{
		this.inX = inX;
		this.outX = outX;
		this.inY = inY;
		this.outY = outY;
		this.inFade = inFade;
		this.outFade = outFade;
	}
	
	// Visual Settings
	public AnimationSet getAnimation()
	{
		return getAnimation(300);
	}
		
	public AnimationSet getAnimation(long duration)
	{
		return getAnimationSet(this, duration, false);
	}
		
	// View Fill Animations
	public void animateView(View our_view)
	{
  		// For a ViewGroup the 0.25 delay is a fraction of the duration: with 300 ms each child
  		// starts 75 ms after the previous one.
  		animateView(our_view, 300, 0.25f);	
	}
	
	public void animateView(View our_view, long duration, float delay)
	{
		addAnimationToView(this, our_view, duration, delay);
	}
	
	// Direct View Animations.
	
	// Move and fade the view, starting immediately.
	public void animateViewAndStart(View our_view)
	{
		animateViewAndStart(our_view, 300, 0.25f, false);
	}
	
	public void animateViewAndStart(View our_view, boolean repeat)
	{
		animateViewAndStart(our_view, 300, 0.25f, repeat);
	}
	
	public void animateViewAndStart(View our_view, long duration, float delay, boolean repeat)
	{
		animateAndStartView(this, our_view, duration, delay, repeat);
	}
	
	// Animation Functions
	
	private void addAnimationToView(AnimUtils style, View our_view, long duration, float delay)
	{
		AnimationSet set = getAnimationSet(style, duration, false);
		LayoutAnimationController controller = new LayoutAnimationController(set, delay);
  		// Only ViewGroups use the controller and its delay; a single view gets the bare set and
  		// the delay is ignored.
  		if(our_view instanceof ViewGroup)
  		{
  			((ViewGroup) our_view).setLayoutAnimation(controller);
  		}
  		else
  		{
  			// setAnimation only attaches the set; it runs when the view is next drawn, unlike
  			// startAnimation in animateAndStartView.
  			our_view.setAnimation(set);
  		}
	}
	
	private void animateAndStartView(AnimUtils style, View our_view, long duration, float delay, boolean repeat)
	{
		AnimationSet set = getAnimationSet(style, duration, repeat);
		LayoutAnimationController controller = new LayoutAnimationController(set, delay);
		if(our_view instanceof ViewGroup)
  		{
  			((ViewGroup) our_view).setLayoutAnimation(controller);
  			// The controller is started right away here, whereas addAnimationToView only attaches
  			// it.
  			controller.start();
  		}
  		else
  		{
  			our_view.startAnimation(set);
  		}
	}
	
	private AnimationSet getAnimationSet(AnimUtils style, long duration, boolean repeat)
	{
		Animation tempAnim = null;
		// true makes all child animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		// The alpha animation is added only when the two fade values differ. Plain slides such as
		// InFromLeft therefore get a translation alone.
		if(style.inFade != style.outFade)
		{
			tempAnim = new AlphaAnimation(style.inFade, style.outFade);
			tempAnim.setDuration(duration);
			if (repeat)
			{
				// INFINITE with REVERSE makes the effect run back and forth without end. The same
				// settings are applied to the translation below, so both halves stay in step.
				tempAnim.setRepeatCount(Animation.INFINITE);
				tempAnim.setRepeatMode(Animation.REVERSE);
			}
			else
			{
				tempAnim.setRepeatCount(0);
			}
			set.addAnimation(tempAnim);
		}
			
		tempAnim = new TranslateAnimation(	Animation.RELATIVE_TO_SELF,
											style.inX,
											Animation.RELATIVE_TO_SELF,
											style.outX,
				                    		Animation.RELATIVE_TO_SELF,
				                    		style.inY,
				                    		Animation.RELATIVE_TO_SELF, 
				                    		style.outY
				                    		);
		tempAnim.setDuration(duration);
		if (repeat)
		{
			tempAnim.setRepeatCount(Animation.INFINITE);
			tempAnim.setRepeatMode(Animation.REVERSE);
		}
		else
		{
			tempAnim.setRepeatCount(0);
		}
		set.addAnimation(tempAnim);
		return set;
	}
}
