/*
 * Click handler for the stay button of the exit dialog; it only dismisses the dialog, so the game
 * keeps running.
 */
package org.oblalio.candy.activity;

import android.content.DialogInterface;

class StayInGameListener implements DialogInterface.OnClickListener {

    private final ExitGameDialogTask owner;

    StayInGameListener(ExitGameDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
