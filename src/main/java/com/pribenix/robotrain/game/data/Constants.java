/*
 * Identity cup order, cup i at position i, used to reset the board.
 */
package com.pribenix.robotrain.game.data;

import java.util.Arrays;
import java.util.List;

public final class Constants {
    public static final List<Integer> CUP_INIT_POSITION = Arrays.asList(0, 1, 2);
}
