package org.oblalio.candy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.oblalio.sdk.view.MyCropImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblalio.candy.activity.c_app_update;
import org.oblalio.candy.activity.c_crop_image_activity;
import org.oblalio.candy.activity.c_game_candy;
import org.oblalio.candy.util.CppCallJava;
import org.oblalio.candy.util.JavaCallCpp;
import org.oblalio.pudding.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.StandInServer;

/** The game shell's jobs that the engine asks c_game_candy for: share, avatar, exit, friend post, self-update. */
@RunWith(RobolectricTestRunner.class)
public class GameShellJobsTest extends GameJobTest {

    @Before
    public void resetEngine() {
        // -1 is neither 0 nor any value a job sets in these tests, so the waits below only pass
        // once this test's job has reported.
        JavaCallCpp.lastShareFlag = -1;
        JavaCallCpp.lastUploadFlag = -1;
        c_game_candy.oneKeySocial_ing = 0;
    }

    private static void writePicture(String path, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A single-colour 400 × 300 PNG is enough for the share and crop code to decode; only the
        // colour differs between callers.
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shareImageReencodesItAndTellsTheEngineTheShareFailedWithoutNetwork() throws Exception {
        String score = new File(game.getFilesDir(), "score.png").getPath();
        writePicture(score, 0xFF3366CC);

        c_game_candy.shareImage(score);

        File shared = new File(CppCallJava.getCandyPicDir(), "shareImage.jpeg");
        // All three conditions are checked in one wait: the engine's flag, the social state and a
        // non-empty re-encoded file.
        waitFor(() -> JavaCallCpp.lastShareFlag == 0 && c_game_candy.oneKeySocial_ing == 2 && shared.length() > 0);
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndPromoted() throws Exception {
        c_game_candy.setAvatar("u7");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the choice dialog leads to the camera; request code 9002 below
        // confirms it.
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the camera app writes the photo where it was asked to
        ShadowActivity.IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(9002, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(photo.getPath(), 0xFF33AA55);
        // The result carries no data because the photo is already at the EXTRA_OUTPUT path the
        // game chose.
        shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(c_crop_image_activity.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper is built from the intent the game sent, so it reads the same photo path.
        ActivityController<c_crop_image_activity> cropper = Robolectric.buildActivity(c_crop_image_activity.class, crop.intent).setup();
        MyCropImageView view = cropper.get().findViewById(R.id.cropImg);
        waitFor(() -> view.getCropImage() != null);
        cropper.get().findViewById(R.id.crop_ok_layout).performClick();
        waitFor(() -> cropper.get().isFinishing());
        // 9002002 is the result code the cropper returns on confirming, and the game's handler is
        // fed that same code next.
        assertEquals(9002002, shadowOf(cropper.get()).getResultCode());

        shadowOf(game).receiveResult(crop.intent, 9002002, null);
        waitFor(() -> JavaCallCpp.lastUploadFlag == 0);
        File avatar = new File(CppCallJava.getCandyPicDir(), "u7.png");
        assertTrue(avatar.exists());
        // Only the final u7.png remains; the temporary copy used on the way is gone once the
        // upload is reported.
        assertFalse(new File(CppCallJava.getCandyPicDir(), "u7temporary.png").exists());
        // The file the server stored for u7 must match the local avatar byte for byte.
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), server.file(server.game.avatars.get("u7")));
    }

    @Test
    public void exitDialogOffersExitAndStayKeepsTheGame() throws Exception {
        c_game_candy.askToExit();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
        assertEquals("下次再玩", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The negative button is the one that keeps the game: the dialog closes and the activity
        // is not finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void friendPostSendsBothPlayersToTheTypesEndpoint() throws Exception {
        c_game_candy.postToFriend("u1", "u2", 403); // the engine's type for a life

        waitFor(() -> server.requests(403).size() == 1);
        StandInServer.Request post = server.requests(403).get(0);
        // Both ids arrive as separate fields of the one request to endpoint 403.
        assertEquals("u1", post.get("userid_myself"));
        assertEquals("u2", post.get("userid_friend"));
    }

    /** Publishes an update and tells the package manager what the downloaded archive is signed with. */
    private File publishUpdate(String packageName, String archiveSignature) {
        server.game.publishUpdate("apk bytes".getBytes());
        PackageManager pm = game.getPackageManager();
        // The installed package's signature is set to 0a0b, and each test passes either that same
        // value or another for the archive.
        shadowOf(pm).getInternalMutablePackageInfo(game.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
        // candy.apk in the picture directory is where the tests expect the downloaded update.
        File apk = new File(CppCallJava.getCandyPicDir(), "candy.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[] {new Signature(archiveSignature)};
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        return apk;
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        File apk = publishUpdate(game.getPackageName(), "0a0b");

        c_game_candy.checkForUpdate();

        // peek waits without taking the intent, so the following get reads it exactly once.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult install = shadowOf(game).getNextStartedActivityForResult();
        // The installer is started for result with request code 8989, pointing at the downloaded
        // file with the package-archive MIME type.
        assertEquals(8989, install.requestCode);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        assertEquals(apk.getPath(), install.intent.getData().getPath());
        assertArrayEquals("apk bytes".getBytes(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateWhoseDownloadFailedIsDownloadedAgainAtTheNextCheck() throws Exception {
        File apk = publishUpdate(game.getPackageName(), "0a0b");
        // the first check names the archive before the file server has it, the next one its address
        String[] downUrl = {server.baseUrl() + "files/later.apk"};
        server.on("/download.php", r -> new JSONObject().put("down_url", downUrl[0]).toString());
        c_game_candy.checkForUpdate();
        waitFor(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The failed download started no installer.
        assertEquals(null, shadowOf(game).getNextStartedActivityForResult());

        // putFile returns the file's address, and the /download.php handler reads the array at
        // each call, so the next check downloads from there.
        downUrl[0] = server.putFile("candy.apk", "apk bytes".getBytes());
        c_game_candy.checkForUpdate();
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        assertArrayEquals("apk bytes".getBytes(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateSignedByAnotherIsDeletedAndNotInstalled() throws Exception {
        File apk = publishUpdate(game.getPackageName(), "0c0d");
        // the dialog is static: forget the one an earlier update left
        c_app_update.mpDialog = null;

        c_game_candy.checkForUpdate();

        // The dialog's maximum equals the 9 bytes of "apk bytes", so the download ran to its
        // length before the dialog closed; the signature mismatch then removes the file.
        waitFor(() -> c_app_update.mpDialog != null && c_app_update.mpDialog.getMax() == "apk bytes".length()
                && !c_app_update.mpDialog.isShowing());
        assertFalse(apk.exists());
        assertEquals(null, shadowOf(game).getNextStartedActivityForResult());
    }
}
