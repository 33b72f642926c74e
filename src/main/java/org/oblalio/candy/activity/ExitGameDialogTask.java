/*
 * Builds and shows the exit confirmation dialog on the game activity. The negative button keeps
 * the game running and the positive button quits the process.
 */
package org.oblalio.candy.activity;

import android.app.AlertDialog;

class ExitGameDialogTask implements Runnable {

    @Override
    public void run() {
        AlertDialog.Builder exitGameDialog = new AlertDialog.Builder(c_game_candy.instance).setTitle("退出游戏");
        exitGameDialog.setNegativeButton("再玩一会", new StayInGameListener(ExitGameDialogTask.this));
        exitGameDialog.setPositiveButton("下次再玩", new ExitAppListener(ExitGameDialogTask.this));
        exitGameDialog.show();
    }

}
