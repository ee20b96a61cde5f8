/*
 * Shows a money image for a count. Counts 0 to 5 pick the matching drawable, and any larger count
 * keeps the last one; for example, 9 shows money6.
 */
package com.pribenix.robotrain.game.presentation;

import android.widget.ImageView;

import com.pribenix.robotrain.R;

import java.util.Arrays;
import java.util.List;

public class MoneyController {
    private ImageView money;

    private List<Integer> res = Arrays.asList(
            R.drawable.money1,
            R.drawable.money2,
            R.drawable.money3,
            R.drawable.money4,
            R.drawable.money5,
            R.drawable.money6
    );

    public MoneyController(ImageView money) {
        this.money = money;
    }

    public void onMoneyChange(int newMoney) {
        if (newMoney >= res.size()) {
            money.setImageResource(res.get(res.size() - 1));
            return;
        }

        money.setImageResource(res.get(newMoney));
    }
}
