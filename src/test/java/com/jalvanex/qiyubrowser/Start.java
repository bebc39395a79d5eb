/*
 * Launches the app under Robolectric from a plain main method and reports what its first screen
 * holds. The URL argument crosses from main into the test only through the start.url system
 * property, because JUnitCore builds Run itself and main has no other way to hand it a value.
 * Run.run reaches a MainActivity and waits until it has a current tab before anything reads it. It
 * then prints readings from the home view and renders the whole window into a bitmap. The process
 * exit code reflects whether that single test passed.
 */
package com.jalvanex.qiyubrowser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Not a test: the README's start command. Robolectric is entered only through its JUnit runner, so
 * main() runs the nested class with JUnitCore. It starts the stand-in servers, then the app from the
 * launcher (or, given a URL, with a VIEW intent for it), follows SplashActivity to MainActivity,
 * writes target/start.png and prints what the screen shows.
 */
public final class Start {
    public static void main(String[] args) {
        // An empty value, whether from no argument or from an argument that is only blanks,
        // selects the launcher path in run().
        System.setProperty("start.url", args.length > 0 ? args[0].trim() : "");
        Result r = new JUnitCore().run(Request.method(Run.class, "run"));
        // Failures are only printed here; without this, a failed launch would exit with status 1
        // and give no reason.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // System.exit also ends any threads still running, such as the server's, which run() never
        // closes.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode is what makes decor.draw below put real pixels into the bitmap written
     * to the PNG.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            // Created before any activity starts, so the app's requests during startup already
            // find it.
            StandInServer servers = new StandInServer();
            System.out.println("stand-in:  " + servers.address());
            String url = System.getProperty("start.url", "");
            MainActivity main;
            // With no URL, AppRun.start() does the whole launch and get() returns the MainActivity
            // it ended on.
            if (url.isEmpty()) {
                main = AppRun.start().get();
            } else {
                // The splash runs first so its first-run work is done. The VIEW intent is then
                // aimed at MainActivity explicitly with setClass rather than being resolved.
                AppRun.runSplash();
                main = AppRun.<MainActivity>follow(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
            }
            // Every line below calls getCurrentTab(), so this waits until the activity is alive
            // and a tab exists.
            AppRun.waitFor(() -> !main.isFinishing() && main.getCurrentTab() != null);

            System.out.println("activity:  " + main.getClass().getName());
            System.out.println("url bar:   " + main.getUrlText());
            System.out.println("tabs:      " + main.getTabManager().getTabs().size());
            // A tab with touch enabled is printed as "home"; StartTest asserts the same flag for a
            // fresh home tab. Otherwise the simple class name of the current page is printed.
            System.out.println("page:      " + (main.getCurrentTab().getTouchEnabled() ? "home"
                    : main.getCurrentTab().getCurrentPage().getClass().getSimpleName()));
            View home = main.getCurrentTab().getHomeView().getRootView();
            // Yields one entry per child view of the RecyclerView that is currently attached,
            // which may be fewer than the adapter's item count.
            System.out.println("tiles:     " + texts(home.findViewById(R.id.rv_page1), R.id.tv_item_customNavigation));
            System.out.println("date:      " + text(home, R.id.tv_page2_date) + "  " + text(home, R.id.tv_page2_lunar));
            // The hot words fill in after the date does, so this waits for the first of them. If
            // the view is missing, text() returns "-", which is not empty, so the wait ends at
            // once.
            AppRun.waitFor(() -> !text(home, R.id.tv_page2_hot1).isEmpty());
            System.out.println("hot words: " + text(home, R.id.tv_page2_hot1) + "  " + text(home, R.id.tv_page2_hot2)
                    + "  " + text(home, R.id.tv_page2_hot3) + "  " + text(home, R.id.tv_page2_hot4));

            View decor = main.getWindow().getDecorView();
            // The bitmap is sized to the laid-out window; a width or height of 0 would make
            // createBitmap throw.
            Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(b));
            // The path is relative to the working directory, so the target directory must already
            // exist or FileOutputStream throws.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect here.
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getPath());
        }

        /**
         * Returns "-" when the id is not found or the view is not a TextView, so every printed
         * field has a value.
         */
        private static String text(View root, int id) {
            View v = root.findViewById(id);
            return v instanceof TextView ? ((TextView) v).getText().toString() : "-";
        }

        /**
         * Looks up id inside each direct child, giving one entry per child in child order. A
         * parent that is null or not a ViewGroup gives an empty list.
         */
        private static List<String> texts(View parent, int id) {
            List<String> out = new ArrayList<>();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                for (int i = 0; i < group.getChildCount(); i++) {
                    out.add(text(group.getChildAt(i), id));
                }
            }
            return out;
        }
    }
}
