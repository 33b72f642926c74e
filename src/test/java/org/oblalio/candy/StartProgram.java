package org.oblalio.candy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalio.sdk.helper.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblalio.candy.activity.c_game_candy;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The program's start (README: mvn -q -Pstart test): starts the stand-in server, launches the
 * launcher activity c_game_candy under Robolectric against it, prints how the game's SDK login went,
 * saves the window as target/start.png and prints the texts on the screen. The window is drawn with
 * Robolectric's native graphics where it has them (x86_64: the start profile sets
 * robolectric.graphicsMode=NATIVE there); elsewhere the PNG holds what its legacy graphics draw.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.out.println("stand-in server: " + server.baseUrl() + ", chat socket " + server.socketHost() + ":" + server.socketPort());
        try {
            start(server);
        } finally {
            server.close();
        }
    }

    private void start(StandInServer server) throws Exception {
        c_game_candy game = Robolectric.buildActivity(c_game_candy.class).setup().get();
        // the SDK login (204) runs in the background; its reply arrives on the main looper
        long end = System.currentTimeMillis() + 15000;
        while (!game.isSDKLogin && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Application app = game.getApplication();
        System.out.println(game.isSDKLogin ? "SDK login: succeeded as user " + UserHelper.getUserid(app)
                : "SDK login: failed " + ShadowToast.getTextOfLatestToast());
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
            System.out.println("service started: " + service.getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        View decor = game.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + game.getClass().getName() + " " + decor.getWidth() + "x" + decor.getHeight()
                + ", screenshot " + png.getAbsolutePath());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
