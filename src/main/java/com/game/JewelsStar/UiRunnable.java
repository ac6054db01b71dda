package com.game.JewelsStar;

import android.app.Activity;
import android.app.AlertDialog;

import com.dalretec.core.Services;
import com.game.JewelsStar.screen.GameHelper;

/**
 * The main menu's "more games": a dialog that leads to the game's market page, where the maker's
 * other games are listed. It runs on the UI thread.
 */
final class UiRunnable implements Runnable {
    @Override
    public void run() {
        // Services.cache must hold the running Activity, or the cast throws. AlertDialog also
        // needs the UI thread to show.
        new AlertDialog.Builder((Activity) Services.cache)
                .setTitle("More games")
                .setMessage("The market page of this game lists more games by its maker.")
                .setPositiveButton("Market", (dialog, which) -> GameHelper.openMarketPage())
                .setNegativeButton("Close", null)
                .show();
    }
}
