package com.pribenix.robotrain.game.domain;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the bytes returned by the start call; until that call succeeds, flag stays empty.
 */
public class FlagController {
    private byte[] flag = new byte[0];
    private GameService gameService;

    public FlagController(GameService gameService) {
        this.gameService = gameService;
        gameService.start(UUIDController.uuid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An HTTP error status has no body, so flag stays empty as after a failure.
                if (response.body() == null) {
                    return;
                }
                try {
                    flag = response.body().bytes();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    // XORs the stored flag bytes with the given key, repeated as needed
    public String decrypt(byte[] key) {
        // Output length follows flag, not key. A non-empty flag with an empty key throws
        // ArithmeticException from the modulo.
        byte[] decryptFlag = new byte[flag.length];
        for (int i = 0; i < flag.length; i++) {
            decryptFlag[i] = (byte) (flag[i] ^ key[i % key.length]);
        }
        return new String(decryptFlag, StandardCharsets.UTF_8);


    }
}
