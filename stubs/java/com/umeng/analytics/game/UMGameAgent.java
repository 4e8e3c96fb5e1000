/*
 * Stand-in for UMeng's UMGameAgent (game analytics): sends nothing; records each call it is told
 * in MobclickAgent.getRecord(), in the same form.
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Each call only appends one line to MobclickAgent's shared list through the inherited record()
 * and sends nothing to UMeng; Context arguments are dropped.
 */
public class UMGameAgent extends MobclickAgent {

    public static void setDebugMode(boolean debug) {
        record("setDebugMode", debug);
    }

    public static void init(Context context) {
        record("init");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void pay(double money, String item, int number, double price, int source) {
        record("pay", money, item, number, price, source);
    }

    public static void pay(double money, double coin, int source) {
        record("pay", money, coin, source);
    }

    public static void startLevel(String level) {
        record("startLevel", level);
    }

    public static void finishLevel(String level) {
        record("finishLevel", level);
    }

    public static void failLevel(String level) {
        record("failLevel", level);
    }

    public static void buy(String item, int number, double price) {
        record("buy", item, number, price);
    }

    public static void use(String item, int number, double price) {
        record("use", item, number, price);
    }
}
