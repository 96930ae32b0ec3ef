package com.bralavo.anim;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.bralavo.trial.BounceInterpolator;

@SuppressWarnings("UnusedDeclaration")
public class FloorBounceAnimation extends TranslateAnimation {
    public FloorBounceAnimation(float bounceHeight) {
        this(bounceHeight, ABSOLUTE);
    }

    public FloorBounceAnimation(float bounceHeight, int toYType) {
        // Only the Y end moves, from 0 to -bounceHeight, in the unit toYType gives; X stays at 0.
        super(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, 0, toYType, -bounceHeight);
        setInterpolator(new BounceInterpolator());
    }
}
