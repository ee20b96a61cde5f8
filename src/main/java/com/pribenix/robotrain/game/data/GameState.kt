/*
 * Holds a score and an optional byte key, mapped to JSON fields by Gson.
 */
package com.pribenix.robotrain.game.data

import com.google.gson.annotations.SerializedName

data class GameState(
    @SerializedName("score")
    val score: Int,
    @SerializedName("key")
    val key: ByteArray?,
)
