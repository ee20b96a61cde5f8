/*
 * Runs a three-cup shell game screen: it binds the views, and once the board has been laid out it
 * computes the cup offsets and builds the shuffle controller. Pressing start runs
 * showBallController.show, then fetches a list of rounds through the view model and plays them
 * with one of four animations chosen from the current score. Tapping a cup while the view model
 * allows an answer runs show and then reports that cup's index. Score and flag text come back
 * through the view model's observed values, and the view model also decides whether the start
 * button is enabled. shuffleCupController is only created in the layout callback, so the shuffle
 * methods rely on layout having finished first.
 */
package com.pribenix.robotrain;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.pribenix.robotrain.game.data.Constants;
import com.pribenix.robotrain.game.domain.TypeController;
import com.pribenix.robotrain.game.presentation.GameViewModel;
import com.pribenix.robotrain.game.presentation.HandController;
import com.pribenix.robotrain.game.presentation.MoneyController;
import com.pribenix.robotrain.game.presentation.ShowBallController;
import com.pribenix.robotrain.game.presentation.ShuffleCupController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private TextView flag;
    private Button startGame;
    private ImageView ball;
    /**
     * Indexed 0 to 2 in the same order as initOffset; the index is what a cup click reports to the
     * view model.
     */
    private ImageView[] cups = new ImageView[3];
    /**
     * Filled once in the layout callback; until then all three entries are null.
     */
    private Point[] initOffset = new Point[3];
    private Random random = new Random();
    /**
     * Time in milliseconds of the last accepted start press; the value 0 lets the first press
     * through.
     */
    private long time = 0;
    private ShowBallController showBallController;
    /**
     * Null until the first layout pass of gameBoard completes.
     */
    private ShuffleCupController shuffleCupController;
    private HandController handController;
    private View gameBoard;
    private GameViewModel gameViewModel;
    /**
     * Cup width in pixels, read from the cup_size dimension and used to space the cups.
     */
    private int sizeCup;
    private TextView score;
    private ImageView money;
    private MoneyController moneyController;
    private ImageView hand;
    private View blure;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initGameObject();
        // Must run after initGameObject, because the listener it registers reads gameBoard and
        // sizeCup.
        initAfterLayout(savedInstanceState);

    }


    /**
     * Zero duration, so the cups jump to the current position in one step instead of animating;
     * the identity round leaves that position as it is.
     */
    private void goToInitPosition(Runnable onCompleted) {
        shuffleCupController.goToPosition(gameViewModel, Arrays.asList(Constants.CUP_INIT_POSITION), 0, onCompleted, false);
    }


    private void initAfterLayout(Bundle savedInstanceState) {
        gameBoard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call so the offsets and the controller are built once, not
                // on every later layout pass.
                gameBoard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Cups are spread evenly across the board width
                int padding = (gameBoard.getWidth() - sizeCup * 3) / 4;
                // Example: a board 1000 px wide with 200 px cups gives padding (1000 - 600) / 4 =
                // 100, so the offsets are -300, 0 and 300 around the middle cup.
                initOffset[0] = new Point(-padding - sizeCup, 0);
                initOffset[1] = new Point(0, 0);
                initOffset[2] = new Point(padding + sizeCup, 0);
                shuffleCupController = new ShuffleCupController(cups, ball, initOffset);
                // Places the cups in their start order at once; nothing further is needed on
                // completion.
                goToInitPosition(() -> {
                });
            }
        });
    }

    private void initGameObject() {
        money = findViewById(R.id.money);
        hand = findViewById(R.id.hand);
        cups[0] = findViewById(R.id.cup1);
        cups[1] = findViewById(R.id.cup2);
        cups[2] = findViewById(R.id.cup3);
        startGame = findViewById(R.id.start_game);
        ball = findViewById(R.id.ball);
        score = findViewById(R.id.score);
        flag = findViewById(R.id.flag);
        gameBoard = findViewById(R.id.relative_layout);
        sizeCup = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.cup_size);
        handController = new HandController(hand);
        // Built on the middle cup only.
        showBallController = new ShowBallController(cups[1]);
        // Scoped to this activity through ViewModelProvider, so the same instance survives
        // configuration changes such as rotation.
        gameViewModel = new ViewModelProvider(MainActivity.this).get(GameViewModel.class);
        moneyController = new MoneyController(money);

        for (int i = 0; i < cups.length; i++) {
            // Captured copy of i so each listener reports its own cup index.
            final int cupIndex = i;
            cups[i].setOnClickListener(view -> {
                // Clicks are ignored unless the view model currently accepts an answer, and the
                // index is sent only after show completes.
                if (gameViewModel.isCanTryAnswer()) {
                    showBallController.show(() -> {
                        gameViewModel.clickByCup(cupIndex);
                    });
                }
            });
        }
        gameViewModel.getFlag().observe(MainActivity.this, flag -> {
            MainActivity.this.flag.setText(flag);
        });

        gameViewModel.getScore().observe(MainActivity.this, score -> {
            moneyController.onMoneyChange(score);
            // The label shows 2 to the power of the score: a score of 3 displays 8.
            this.score.setText(String.valueOf(1 << score));
        });

        // The view model decides whether start is enabled; the click handler also disables it at
        // once.
        gameViewModel.getBlockPlayButton().observe(this, blockButton -> startGame.setEnabled(!blockButton));
        startGame.setOnClickListener(view -> {
            long currentTime = System.currentTimeMillis();
            // Ignore repeated presses within 4 seconds
            if (view.isEnabled() && currentTime - time >= TimeUnit.SECONDS.toMillis(4)) {
                time = currentTime;
                view.setEnabled(false);
                // Tells the view model as well, so the blocked state is kept through the observer
                // above.
                gameViewModel.blockPlayButton();
                showBallController.show(() -> {
                    // The reply is a list of rounds, each a list of integers handed to
                    // goToPosition.
                    gameViewModel.getNextTransposition(new Callback<List<List<Integer>>>() {
                        @Override
                        public void onResponse(Call<List<List<Integer>>> call, Response<List<List<Integer>>> response) {
                            // An HTTP error status has no body and counts as a failed fetch.
                            if (response.body() == null) {
                                onFailure(call, new HttpException(response));
                                return;
                            }
                            int type = TypeController.getType(gameViewModel.getScore().getValue());

                            // Types 0 and 3 both use fastShuffle, with 50 ms and 500 ms moves; any
                            // value other than 0, 1 or 2 lands in the last branch.
                            if (type == 0) {
                                fastShuffle(50, response);
                            } else if (type == 1) {
                                joinShuffle(response);
                            } else if (type == 2) {
                                closedShuffle(response);
                            } else {
                                fastShuffle(500, response);
                            }
                        }

                        @Override
                        public void onFailure(Call<List<List<Integer>>> call, Throwable t) {
                            // Reached after a network failure or a reply without a body; calls
                            // startGame on the view model, then shows a toast.
                            gameViewModel.startGame();
                            Toast.makeText(getApplicationContext(), "Network error", Toast.LENGTH_LONG).show();
                        }
                    });
                });
            }
        });


    }

    private void closedShuffle(Response<List<List<Integer>>> response) {
        // The hand stays shown through every round and is hidden in the completion callback, just
        // before the answer phase opens.
        handController.show();
        shuffleCupController.goToPosition(gameViewModel, response.body(), 500, () -> {
            handController.hide();
            gameViewModel.startChooseAnswer();
        }, false);
    }

    private void joinShuffle(Response<List<List<Integer>>> response) {
        // First gather all cups in the middle, then shuffle their z-order and spread them out
        List<List<Integer>> gatherRounds = new ArrayList<>();
        // A single round that sends all three cups to position 1.
        gatherRounds.add(Arrays.asList(1, 1, 1));
        shuffleCupController.goToPosition(gameViewModel, gatherRounds, 400, () -> {
            // Runs only after the gather animation completes, while the cups overlap.
            shuffleCupController.shuffleZindex();
            shuffleCupController.goToPosition(gameViewModel, response.body(), 500, () -> gameViewModel.startChooseAnswer(), false);
        }, true);
    }

    /**
     * moveDuration is passed straight through to goToPosition.
     */
    private void fastShuffle(int moveDuration, Response<List<List<Integer>>> response) {
        // Used for types 0 and 3; the answer phase opens in the completion callback.
        shuffleCupController.goToPosition(gameViewModel, response.body(), moveDuration, () -> gameViewModel.startChooseAnswer(), false);
    }


}
