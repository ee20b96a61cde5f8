package com.pribenix.robotrain.game.domain;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GameServiceFactory {

    /**
     * Builds a new Retrofit instance per call; Gson decodes the typed replies, while ResponseBody
     * is passed through raw. The system property robotrain.server overrides the base URL.
     */
    public GameService create() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("robotrain.server", "https://robotrain.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(GameService.class);
    }
}
