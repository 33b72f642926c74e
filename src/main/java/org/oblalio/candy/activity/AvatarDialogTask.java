/*
 * Builds and shows a two-button dialog on the game activity that lets the player set an avatar
 * either by picking a gallery image or by taking a photo.
 */
package org.oblalio.candy.activity;

import android.app.AlertDialog;

class AvatarDialogTask implements Runnable {

    @Override
    public void run() {
        AlertDialog.Builder avatarSettingDialog = new AlertDialog.Builder(c_game_candy.instance).setTitle("设置头像...");
        avatarSettingDialog.setNegativeButton("相册", new GalleryPickListener(AvatarDialogTask.this));
        avatarSettingDialog.setPositiveButton("拍照", new CameraCaptureListener(AvatarDialogTask.this));
        avatarSettingDialog.show();
    }

}
