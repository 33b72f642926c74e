/*
 * Click handler for the quit button of the exit dialog. After closing the dialog it ends the whole
 * process with System.exit(0).
 */
package org.oblalio.candy.activity;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {

    private final ExitGameDialogTask owner;

    ExitAppListener(ExitGameDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        System.exit(0);
    }

}
