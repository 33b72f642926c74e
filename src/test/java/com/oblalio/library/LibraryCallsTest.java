/*
 * Robolectric tests that call the helper library the way the app does, then check what it
 * produces: bitmaps, files, broadcasts, notifications, wake locks and resource ids. Asynchronous
 * work is awaited with waitFor, which polls a condition. HTTP is served by a local StandInServer,
 * which the image and download tests each start and close themselves. Input files are written into
 * the test app's files dir before each call.
 */
package com.oblalio.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblalio.library.comm.c_download_progress;
import com.oblalio.library.comm.c_emotion_define;
import com.oblalio.library.comm.c_shortcut;
import com.oblalio.library.helper.c_apk;
import com.oblalio.library.helper.c_bitmap;
import com.oblalio.library.helper.c_image_loader;
import com.oblalio.library.helper.c_log;
import com.oblalio.library.helper.c_notify;
import com.oblalio.library.helper.c_power_ex;
import com.oblalio.library.helper.c_resource;
import com.oblalio.library.helper.c_wake_lock_for_wifi;
import com.oblalio.sdk.helper.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblalio.candy.activity.c_game_candy;
import org.oblalio.pudding.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** The helper library's calls with logic of their own, made as a caller makes them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** What an image load reported: the drawable, or the error type. */
    static class Loaded implements c_image_loader.i_image_loader {
        Drawable drawable;
        String path;
        int error;

        public void onloader_succuss(Drawable drawable, String str_local_path, Object tag) {
            this.drawable = drawable;
            path = str_local_path;
        }

        public void onloader_failed(String str_local_path, int n_error_type, String message, Object tag) {
            error = n_error_type;
        }

        /**
         * Waits until either a drawable or a nonzero error arrives. An error type of 0 would look
         * the same as no answer yet.
         */
        Loaded await() throws Exception {
            waitFor(() -> drawable != null || error != 0);
            return this;
        }
    }

    @Test
    public void imageLoaderRoundsLocalPicturesCachesThemAndFetchesServerOnes() throws Exception {
        // An opaque red 100×60 picture, so any transparent pixel must come from the loader.
        byte[] png = redPng(100, 60);
        File local = new File(app.getFilesDir(), "head.png");
        Files.write(local.toPath(), png);
        c_image_loader loader = c_image_loader.getinstance(240);

        Loaded first = new Loaded();
        loader.load_image_from_local_path(app, local.getPath(), 10, 40, first, null);
        Bitmap round = ((BitmapDrawable) first.await().drawable).getBitmap();
        // The 100×60 picture keeps its proportions at width 40: 60 × 40 / 100 = 24.
        assertEquals(40, round.getWidth());
        assertEquals(24, round.getHeight());
        // The top byte of a pixel is its alpha. 0 in opposite corners means they were cut away.
        assertEquals(0, round.getPixel(0, 0) >>> 24); // corners cut away
        assertEquals(0, round.getPixel(39, 23) >>> 24);
        assertEquals(0xffff0000, round.getPixel(20, 12));
        // The middle of the top edge stays opaque, so only the corners lose pixels.
        assertEquals(0xffff0000, round.getPixel(20, 0)); // edges kept

        Loaded again = new Loaded();
        loader.load_image_from_local_path_ex(app, local.getPath(), 10, 40, again, null);
        // The same drawable object for the same path and sizes shows the second call was served
        // from the cache.
        assertSame(first.drawable, again.drawable);

        StandInServer server = StandInServer.start();
        String url = server.putFile("avatar.png", png);
        Loaded fetched = new Loaded();
        loader.load_iamge_from_svr(app, url, 40, fetched, null);
        assertEquals(40, ((BitmapDrawable) fetched.await().drawable).getBitmap().getWidth());
        // The server picture is saved at the path c_bitmap derives from its URL, byte for byte.
        assertEquals(c_bitmap.get_local_path_by_url(url), fetched.path);
        assertArrayEquals(png, Files.readAllBytes(new File(fetched.path).toPath()));

        Loaded missing = new Loaded();
        // A file the server doesn't have is reported as type_localpath_is_null, not as a drawable.
        loader.load_iamge_from_svr(app, server.baseUrl() + "files/none.png", 40, missing, null);
        assertEquals(c_image_loader.c_error_type.type_localpath_is_null, missing.await().error);
        server.close();
    }

    @Test
    public void downloadResumesFromPartialFileWithProgress() throws Exception {
        StandInServer server = StandInServer.start();
        // A fixed seed makes the 5000 bytes the same on every run.
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        String url = server.putFile("game.apk", data);
        File dir = new File(app.getFilesDir(), "down");
        dir.mkdirs();
        // the caller's name for the file, not the URL's last part
        File target = new File(dir, "candy.apk");
        // an earlier run stopped after 2000 bytes
        Files.write(target.toPath(), Arrays.copyOf(data, 2000));
        // These side files are written as an interrupted run would leave them.
        Files.write(new File(dir, "0.txt").toPath(), "2000".getBytes());
        Files.write(new File(dir, "total.txt").toPath(), "2000".getBytes());
        List<Message> progress = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                progress.add(Message.obtain(msg));
            }
        };

        new c_download_progress(app).downLoad(url, target.getPath(), handler);
        // Waits for a message whose what is 100 or more, the last one a finished download sends.
        waitFor(() -> !progress.isEmpty() && progress.get(progress.size() - 1).what >= 100);

        Message last = progress.get(progress.size() - 1);
        assertEquals(100, last.what);
        assertEquals("5000/5000", last.obj);
        int firstDone = Integer.parseInt(((String) progress.get(0).obj).split("/")[0]);
        // The first report is past 2000 and at most 1024 bytes beyond it, so the download resumed
        // from the partial file rather than from byte 0.
        assertTrue(firstDone > 2000 && firstDone <= 3024);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // The file is written only under the caller's name, never under the URL's last part.
        assertFalse(new File(dir, "game.apk").exists());
        // Polled because the side file may be removed after the last progress message.
        waitFor(() -> !new File(dir, "0.txt").exists());
        assertFalse(new File(dir, "total.txt").exists());
        server.close();
    }

    @Test
    public void apkPackageQueries() {
        // Installed in the shadow package manager so isMTInstalled has a package to find.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.locojoy.game.immt_a_chs";
        shadowOf(app.getPackageManager()).installPackage(other);

        // The test app's own package counts as installed with version "1.0.1". A missing package
        // gives false and null.
        assertTrue(c_apk.isApkInstalled(app, "org.oblalio.candy"));
        assertFalse(c_apk.isApkInstalled(app, "com.sina.weibo"));
        assertEquals("1.0.1", c_apk.get_package_version(app, "org.oblalio.candy"));
        assertNull(c_apk.get_package_version(app, "com.sina.weibo"));
        assertEquals("com.locojoy.game.immt_a_chs", c_apk.isMTInstalled(app));
        assertTrue(Arrays.asList(c_apk.getInstalledApks(app, true)).contains("org.oblalio.candy"));
    }

    @Test
    public void logAppendsTimedLines() throws Exception {
        // Deleted first so the file holds only the two lines this test writes.
        File log = new File(FileHelper.getAppDirForLog() + "log.a.txt");
        log.delete();

        c_log.log_write("first");
        c_log.log_write("second");

        // Lines end in CRLF. Each has a bracketed, space-padded date and time, then the message.
        String[] lines = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("\r\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].matches("\\[ \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\] first"));
        assertTrue(lines[1].endsWith(" ] second"));
    }

    @Test
    public void shortcutAsksLauncherForGameEntry() {
        c_shortcut.addShortcut(app, "org.oblalio.candy.activity.c_game_candy", R.string.app_name, R.drawable.icon);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The default of true makes a missing extra fail the test.
        assertFalse(shortcut.getBooleanExtra("duplicate", true));
        Intent start = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, start.getAction());
        assertTrue(start.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("org.oblalio.candy.activity.c_game_candy", start.getComponent().getClassName());
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.icon), icon.resourceName);
    }

    @Test
    public void notifyShowsTheTitleAndCloseRemovesIt() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title argument becomes the notification's EXTRA_TITLE. The text is empty.
        c_notify.show(app, c_game_candy.class, R.drawable.icon, "干掉布丁", "");
        assertEquals("干掉布丁", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // close takes only the context and leaves no notification behind.
        c_notify.close(app);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void screenOnHoldsAWakeLockAndCloseReleasesTheOpenedOne() throws Exception {
        c_power_ex.c_wake_lock_for_wifi.screen_on(app);
        // Polled because screen_on may take the lock after it returns.
        waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld());

        c_wake_lock_for_wifi.open(app);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // close releases the lock that open took, the latest one created.
        c_wake_lock_for_wifi.close();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void emotionLookupFindsDrawablesByNameAndGivesZeroForMissingOnes() {
        assertEquals(R.drawable.icon, c_resource.getIdByName(app, "drawable", "icon"));
        // A missing name gives 0 rather than an exception.
        assertEquals(0, c_resource.getIdByName(app, "drawable", "smiley_0"));

        c_emotion_define emotions = c_emotion_define.getinstance(app);

        // The test resources have no emotion drawables, so the lists come back at their fixed
        // lengths, 18 and 14, all zeros. Lookups by id also give 0.
        assertArrayEquals(new int[18], emotions.get_emotion_id_list1(app));
        assertArrayEquals(new int[14], emotions.get_emotion_id_list5(app));
        assertEquals(0, emotions.get_Resoure_by_id(81));
        assertEquals(0, emotions.get_Resoure_by_id(82));
    }

    /**
     * Encoded with ImageIO on the JVM, so the bytes are a real PNG file that does not depend on
     * Android's bitmap code.
     */
    private static byte[] redPng(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, 0xffff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
