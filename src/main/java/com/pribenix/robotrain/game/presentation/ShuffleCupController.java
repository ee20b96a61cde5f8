/*
 * Animates the three cups through the server's shuffle rounds, or slides all cups and the ball to
 * the middle slot. goToPosition reads the slot-to-cup order from GameViewModel, builds one
 * parallel set of moves per round and plays the rounds one after another. It then writes the new
 * order and the tracked answer slot back to the view model. offsetX gives the x translation of
 * each slot.
 */
package com.pribenix.robotrain.game.presentation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ShuffleCupController {
    private View[] cups;
    private View ball;
    /**
     * Only the x of each Point is read; index 1 is where goToCenterPosition gathers everything.
     */
    private Point[] offsetX;
    private Random random = new Random();

    public ShuffleCupController(ImageView[] cups, View ball, Point[] offsetX) {
        this.cups = cups;
        this.ball = ball;
        this.offsetX = offsetX;
    }

    /**
     * A random z for each cup changes which cup is drawn over the others where they overlap.
     */
    public void shuffleZindex() {
        for (View cup : cups) {
            cup.setZ(random.nextFloat());
        }
    }

    public void goToPosition(GameViewModel gameViewModel,
                             List<List<Integer>> shuffleRounds,
                             int moveDuration,
                             Runnable animationEnd,
                             boolean goToCenter) {
        if (goToCenter) {
            goToCenterPosition(animationEnd);
            return;
        }
        // Slot-to-cup order before this shuffle. Every round is read against it, not against the
        // round before.
        List<Integer> prevState = gameViewModel.getCurrentPosition();
        ArrayList<Animator> animators = new ArrayList<>();
        // A fixed-size list whose set works. Each round overwrites it, so it ends up holding the
        // last round's order.
        List<Integer> currentPosition = Arrays.asList(0, 1, 2);
        for (int i = 0; i < shuffleRounds.size(); ++i) {
            ArrayList<Animator> subAnimator = new ArrayList<>();
            for (int j = 0; j < shuffleRounds.get(i).size(); ++j) {
                // Entry j of a round names an original slot; the cup from that slot moves to slot
                // j. With prevState [0,1,2] and round [2,0,1], cup 2 goes to slot 0.
                int cupIndex = prevState.get(
                        shuffleRounds.get(i).get(j)
                );
                currentPosition.set(j, cupIndex);

                Animator moveCup = ObjectAnimator
                        .ofFloat(cups[cupIndex],
                                View.TRANSLATION_X,
                                i == 0 ? cups[cupIndex].getTranslationX()
                                        : offsetX[
                                        shuffleRounds.get(i - 1)
                                                .lastIndexOf(shuffleRounds.get(i).get(j))
                                        ].x,
                                offsetX[j].x)
                        .setDuration(moveDuration);

                // Cup 1 covers the ball, so the ball moves along with it
                if (cupIndex != 1) {
                    subAnimator.add(moveCup);
                } else {
                    // Uses the same start and end slots as cup 1, so the ball stays under it.
                    Animator moveBall = ObjectAnimator
                            .ofFloat(ball,
                                    View.TRANSLATION_X,
                                    i == 0 ? ball.getTranslationX()
                                            :
                                            offsetX[
                                                    shuffleRounds.get(i - 1)
                                                            .lastIndexOf(shuffleRounds.get(i).get(j))
                                                    ].x,
                                    offsetX[j].x
                            )
                            .setDuration(moveDuration);

                    AnimatorSet together = new AnimatorSet();

                    together.playTogether(moveCup, moveBall);

                    subAnimator.add(together);
                }
            }
            AnimatorSet subAnimatorSet = new AnimatorSet();

            // Every cup in one round moves at the same time.
            subAnimatorSet.playTogether(subAnimator);

            animators.add(subAnimatorSet);
        }

        AnimatorSet moveAnimatorSet = new AnimatorSet();

        // Rounds run in order, each starting when the previous one ends.
        moveAnimatorSet.playSequentially(animators);

        moveAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationEnd.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // start returns at once, so the view model is updated below before the animation has
        // finished.
        moveAnimatorSet.start();

        if (goToCenter) { return; }

        gameViewModel.setNewPosition(currentPosition);
        // The tracked slot follows the last round: with lastAnswer 1 and last round [1,2,0], it
        // becomes 0. shuffleRounds must not be empty, or get(size - 1) throws.
        gameViewModel.setLastAnswer(shuffleRounds.get(
                shuffleRounds.size() - 1).lastIndexOf(gameViewModel.getLastAnswer()));
    }

    /**
     * Moves the three cups and the ball to offsetX[1] together over 500 ms, then runs
     * animationEnd. The order stored in the view model is left unchanged.
     */
    private void goToCenterPosition(Runnable animationEnd) {
        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> moveToCenter = new ArrayList<>();
        for (View cup : cups) {
            moveToCenter.add(
                    ObjectAnimator
                            .ofFloat(cup,
                                    View.TRANSLATION_X,
                                    cup.getTranslationX(),
                                    offsetX[1].x)
                            .setDuration(500));
        }
        moveToCenter.add(
                ObjectAnimator
                        .ofFloat(ball,
                                View.TRANSLATION_X,
                                ball.getTranslationX(),
                                offsetX[1].x)
                        .setDuration(500)
        );

        animatorSet.playTogether(moveToCenter);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationEnd.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.start();
    }
}
