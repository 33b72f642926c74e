/*
 * Runs on a worker thread after a successful avatar upload. It renames the userId +
 * "temporary.png" file in the candy picture directory to userId + ".png", then sends message
 * 950001 to the game handler.
 */
package org.oblalio.candy.activity;

import java.io.File;

import org.oblalio.candy.util.CppCallJava;

class AvatarRenameTask implements Runnable {

    private final AvatarUploadCallback owner;

    AvatarRenameTask(AvatarUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (this) {
            // 将临时命名的头像文件重命名为正式文件
            File newPngFile = new File(CppCallJava.getCandyPicDir() + "/" + c_game_candy.userId + "temporary.png");
            File oldPngFile = new File(CppCallJava.getCandyPicDir() + "/" + c_game_candy.userId + ".png");
            newPngFile.renameTo(oldPngFile);
            c_game_candy.candyHandler.sendEmptyMessage(950001);
        }
    }

}
