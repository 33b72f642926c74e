/*
 * Click handler for the photo button of the avatar dialog. It stores isPick=yes in preferences,
 * closes the dialog, and starts the camera with request code 9002.
 */
package org.oblalio.candy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.oblalio.library.helper.c_preference;

import java.io.File;

import org.oblalio.candy.util.CppCallJava;

class CameraCaptureListener implements DialogInterface.OnClickListener {

    private final AvatarDialogTask owner;

    CameraCaptureListener(AvatarDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        c_preference.set(c_game_candy.instance, "isPick", "yes");
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its photo to the same userId + "temporary.png" file that the rename
        // task later moves to userId + ".png".
        Uri uri = Uri.fromFile(new File(CppCallJava.getCandyPicDir(), "/" + c_game_candy.userId + "temporary.png"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        c_game_candy.instance.startActivityForResult(intent, 9002);
    }

}
