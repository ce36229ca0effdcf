/*
 * Coin-exchange pay screen with pay type 999 that creates its order right after the superclass
 * onCreate has run.
 */
package com.ralmetix.app;

import android.os.Bundle;

/***************************************
 * <p>
 * Module:柒币兑换
 */
public class ICDPayCoinExchangeActivity extends PayActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createOrder();
    }

    @Override
    protected int getPayType() {
        return 999;
    }

}
