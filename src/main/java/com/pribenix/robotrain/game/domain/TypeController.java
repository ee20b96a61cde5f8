/*
 * Chooses a shuffle type from the score in three bands. Below 3, type 3 comes 70% of the time;
 * from 3 to 5, 40%; from 6 up, never, since nextInt(3) only yields 0, 1 or 2, which share the rest
 * equally.
 */
package com.pribenix.robotrain.game.domain;

import java.util.Random;

// Picks the shuffle type: 0 fast, 1 join, 2 closed, 3 slow; lower scores favour the slow one
public class TypeController {
    private static Random random = new Random();


    public static int getType(int score) {
        if (score < 3) {
            return honest();
        } else if (score < 6) {
            return almostHonest();
        }
        return random.nextInt(3);
    }

    private static int almostHonest() {
        int i = random.nextInt(10);

        if (i < 4) {
            return 3;
        }
        return random.nextInt(3);

    }

    private static int honest() {
        int i = random.nextInt(10);
        if (i < 7) {
            return 3;
        }
        return random.nextInt(3);
    }
}
