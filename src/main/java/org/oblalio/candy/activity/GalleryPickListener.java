/*
 * Click handler for the gallery button of the avatar dialog. It stores isPick=yes in preferences,
 * closes the dialog, and starts the system image picker with request code 9001, distinct from the
 * camera's 9002.
 */
package org.oblalio.candy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.oblalio.library.helper.c_preference;

class GalleryPickListener implements DialogInterface.OnClickListener {

    private final AvatarDialogTask owner;

    GalleryPickListener(AvatarDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        c_preference.set(c_game_candy.instance, "isPick", "yes");
        dialog.dismiss();
        Intent pickImage = new Intent(Intent.ACTION_PICK, null);
        pickImage.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        c_game_candy.instance.startActivityForResult(pickImage, 9001);
    }

}
