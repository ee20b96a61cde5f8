/*
 * Slides a hand view sideways. show moves it from the translation it had at construction to -20,
 * and hide moves it back, each over one second.
 */
package com.pribenix.robotrain.game.presentation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class HandController {
    private View hand;
    private float initialX;

    private Animator showAnimator;
    private Animator hideAnimator;

    public HandController(View hand) {
        this.hand = hand;
        // Read only once, so hide always returns the hand to its starting offset, even if the view
        // moved later.
        initialX = hand.getTranslationX();

        showAnimator = ObjectAnimator
                .ofFloat(hand, View.TRANSLATION_X, initialX, -20)
                .setDuration(1000);

        hideAnimator = ObjectAnimator
                .ofFloat(hand, View.TRANSLATION_X, -20, initialX)
                .setDuration(1000);
    }

    public void show() {
        showAnimator.start();
    }

    public void hide() {
        hideAnimator.setDuration(1000)
                .start();
    }
}
