/*
 * Holds the cup game's screen state as LiveData (score, cup order, play-button lock, flag text)
 * and exchanges moves with the server through a GameService. A round starts with
 * getNextTransposition, which locks the play button and passes the server's shuffle rounds to the
 * caller's callback. The caller animates them and then calls startChooseAnswer to allow one guess.
 * clickByCup sends that guess and uses the reply to update the score and, when a key comes back,
 * the flag text.
 */
package com.pribenix.robotrain.game.presentation;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pribenix.robotrain.game.data.Constants;
import com.pribenix.robotrain.game.data.GameState;
import com.pribenix.robotrain.game.domain.FlagController;
import com.pribenix.robotrain.game.domain.GameService;
import com.pribenix.robotrain.game.domain.GameServiceFactory;
import com.pribenix.robotrain.game.domain.UUIDController;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class GameViewModel extends AndroidViewModel {
    private GameService gameService;
    private FlagController flagController;

    private MutableLiveData<Integer> score = new MutableLiveData<>(0);
    /**
     * Maps slot index to cup index; ShuffleCupController replaces it after every shuffle.
     */
    private MutableLiveData<List<Integer>> currentPosition = new MutableLiveData<>(Constants.CUP_INIT_POSITION);
    private MutableLiveData<Boolean> blockPlayButton = new MutableLiveData<>(false);
    private MutableLiveData<String> flag = new MutableLiveData<>("");

    /**
     * Slot index that ShuffleCupController carries through each shuffle; it starts at the middle
     * slot, 1.
     */
    private int lastAnswer = 1;
    /**
     * Gates clickByCup: true only between startChooseAnswer and the next guess.
     */
    private boolean canTryAnswer = false;

    public GameViewModel(Application application) {
        super(application);

        GameServiceFactory gameServiceFactory = new GameServiceFactory();
        gameService = gameServiceFactory.create();
        // The flag controller gets the same service instance, so both use one client.
        flagController = new FlagController(gameService);
    }

    public void startGame() {
        blockPlayButton.setValue(false);
        score.setValue(0);
    }

    public List<Integer> getCurrentPosition() {
        return currentPosition.getValue();
    }

    public void getNextTransposition(Callback<List<List<Integer>>> callback) {
        blockPlayButton.setValue(true);

        // The same UUIDController.uuid is sent with both getNext and accept.
        gameService.getNext(UUIDController.uuid)
                .enqueue(callback);
    }

    public void clickByCup(int indexCup) {
        if (!canTryAnswer) {
            return;
        }
        // Cleared before the request is sent, so taps made while the reply is pending are ignored.
        stopChooseAnswer();
        // Turns the tapped cup index into the slot it sits in; with position [2,0,1], tapping cup
        // 1 sends slot 2.
        int ballPosition = currentPosition.getValue().lastIndexOf(indexCup);

        gameService.accept(UUIDController.uuid, ballPosition).enqueue(new Callback<GameState>() {
            @Override
            public void onResponse(Call<GameState> call, Response<GameState> response) {
                // An HTTP error status has no body and counts as a failed request.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Unlocking here lets the player start the next round after a normal reply.
                blockPlayButton.setValue(false);
                score.setValue(response.body().getScore());

                update(response.body().getKey());
            }

            @Override
            public void onFailure(Call<GameState> call, Throwable t) {
                blockPlayButton.setValue(false);
                // update returns at once on an empty key, so a failed request only unlocks the
                // play button.
                update(new byte[0]);
            }
        });
    }

    // A non-empty key means the game is won: block play and show the decrypted flag
    private void update(byte[] key) {
        if (key == null || key.length == 0) {
            return;
        }
        // The play button stays locked once the flag is shown, so no further round can start.
        blockPlayButton.setValue(true);
        flag.setValue("Шулер-андроид повержен!\n" +
                "Его последние слова:\n" + flagController.decrypt(key));
    }

    public void setNewPosition(List<Integer> newPosition) {
        currentPosition.setValue(newPosition);
    }

    public void blockPlayButton() {
        blockPlayButton.setValue(true);
    }

    public LiveData<Boolean> getBlockPlayButton() {
        return blockPlayButton;
    }

    public LiveData<String> getFlag() {
        return flag;
    }

    public int getLastAnswer() {
        return lastAnswer;
    }

    public LiveData<Integer> getScore() {
        return score;
    }

    public boolean isCanTryAnswer() {
        return canTryAnswer;
    }

    public void setLastAnswer(int lastAnswer) {
        this.lastAnswer = lastAnswer;
    }

    public void startChooseAnswer() {
        this.canTryAnswer = true;
    }

    public void stopChooseAnswer() {
        this.canTryAnswer = false;
    }
}
