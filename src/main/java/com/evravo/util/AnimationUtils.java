/*
 * Builds half-turn rotations about the view's own center: one turns from 0 to -180 degrees and the
 * other turns back, so the pair can flip an indicator and restore it.
 */
package com.evravo.util;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtils {
	public static RotateAnimation createPopAnimation(){
		RotateAnimation animation = new RotateAnimation(0,-180,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		return animation;
	}
	
	public static RotateAnimation createReverseAnimation(){
		RotateAnimation animation = new RotateAnimation(-180,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		return animation;
	}
}
