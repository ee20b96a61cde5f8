/*
 * Declares the three server calls of a game session, each keyed by a uuid path segment: start a
 * session, fetch the next rounds of cup positions, and submit an answer index to get a GameState.
 */
package com.pribenix.robotrain.game.domain;

import com.pribenix.robotrain.game.data.GameState;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface GameService {

    @PUT("/start/{uuid}")
    Call<ResponseBody> start(@Path("uuid") String uuid);

    @GET("/next/{uuid}")
    Call<List<List<Integer>>> getNext(@Path("uuid") String uuid);

    @GET("/accept/{uuid}/{answer}")
    Call<GameState> accept(@Path("uuid") String uuid, @Path("answer") Integer answer);
}
