package com.jaltatix;

import android.view.View;

import com.jaltatix.server.PocServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as Android would, under Robolectric: the stand-in PoC server on loopback, then
 * MyApplication and MainView from the manifest. Given -Daccount and -Dpassword it logs in through
 * the custom-IP mode. Prints the screen's texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        PocServer server = AppHost.server();
        try {
            MainView mainView = AppHost.start();
            if (System.getProperty("account") != null) {
                AppHost.login(mainView, "127.0.0.1", System.getProperty("account"), System.getProperty("password"));
            }
            AppHost.run(Long.getLong("runMs", 2000));
            View screen = mainView.getWindow().getDecorView();
            System.out.println("SCREEN:\n" + AppHost.texts(screen));
            AppHost.png(screen, new File("target/screen.png"));
        } finally {
            server.stop();
        }
    }
}
