/*
 * Lifts a cup by its own height and lowers it again, one second each way, then runs the caller's
 * callback. The animation is built on the cup's first layout pass, because only then is its height
 * known.
 */
package com.pribenix.robotrain.game.presentation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

public class ShowBallController {
    private AnimatorSet animator;

    public ShowBallController(View cup) {
        ViewTreeObserver viewTreeObserver = cup.getViewTreeObserver();

        // The cup height is only known after layout, so build the animation then
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener means the animation is built only once, not on every
                // layout pass. It keeps the height from the first layout.
                cup.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);

                Animator up = ObjectAnimator
                        .ofFloat(cup, View.TRANSLATION_Y, 0, -cup.getHeight())
                        .setDuration(1000);

                Animator down = ObjectAnimator
                        .ofFloat(cup, View.TRANSLATION_Y, -cup.getHeight(), 0)
                        .setDuration(1000);

                AnimatorSet animator = new AnimatorSet();

                animator.playSequentially(
                        up,
                        down
                );

                ShowBallController.this.animator = animator;
            }
        });
    }

    public void show(Runnable runnable) {
        // Until the first layout has run there is no animation, so the call does nothing and the
        // runnable never runs.
        if (animator == null) {
            return;
        }

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener removes itself, so each show call runs only its own runnable once.
                // Without this, callbacks from earlier calls would pile up on the shared
                // AnimatorSet.
                animation.removeListener(this);
                runnable.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator.start();
    }
}
