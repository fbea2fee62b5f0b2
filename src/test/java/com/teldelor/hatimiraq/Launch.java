/*
 * Opens one screen as the launcher would and reports what it shows, run by hand rather than as a
 * check. It starts the stub audio server, builds the activity named by the screen property, lets
 * Host drain the services, optionally opens track info for the row named by the info property,
 * then prints the screen's labels and controls and saves a PNG of the window. The server process
 * is destroyed however the run ends.
 */
package com.teldelor.hatimiraq;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (an example, not a test): opens the screen named by -Dscreen as the launcher does,
 * with stubs/AudioServer.java standing in for the audio servers, prints what it shows and saves a
 * picture of its window as target/<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("screen", "Audio74017");
        // inheritIO puts the stub's output in this run's console.
        Process server = new ProcessBuilder("java", "stubs/AudioServer.java", "8765", "stubs/www").inheritIO().start();
        try {
            // A fixed wait gives the stub time to start listening; nothing checks that it has.
            Thread.sleep(3000);
            Host host = new Host();
            // setup takes the activity through to visible, and host.run then lets the service work
            // it started settle.
            Activity screen = Robolectric.buildActivity(Class.forName("com.teldelor.hatimiraq." + name).asSubclass(Activity.class)).setup().get();
            host.run();
            String info = System.getProperty("info");
            if (info != null) {
                // The row index becomes the menu item id in group 6, the same item the screen
                // tests select for track info.
                int row = Integer.parseInt(info);
                screen.onContextItemSelected(new com.android.internal.view.menu.MenuBuilder(screen).add(6, row, 0, "info"));
                host.run();
            }
            print(screen);
            AudioService audio = host.service(AudioService.class);
            System.out.println("Modes: " + audio.getPlayOrder() + ", repeat " + audio.getRepeatMode());
            View window = screen.getWindow().getDecorView();
            // Drawn at the decor view's laid-out size, which relies on the native graphics mode
            // set on the class.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File file = new File("target/" + name + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the window: " + file);
        } finally {
            server.destroy();
        }
    }

    private static void print(Activity screen) {
        System.out.println("Action bar: " + ((SherlockListActivity) screen).getSupportActionBar().getTitle());
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("Row " + i + ": " + text(row, R.id.row_title) + " | " + text(row, R.id.row_description));
        }
        System.out.println("Track title: " + text(screen.getWindow().getDecorView(), R.id.track_title));
        System.out.println("Time: " + text(screen.getWindow().getDecorView(), R.id.time_current) + " / "
                + text(screen.getWindow().getDecorView(), R.id.time_total));
        for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next}) {
            System.out.println("Control " + screen.getResources().getResourceEntryName(id) + ": "
                    + (screen.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only a showing dialog with a title_text view is printed as track info; other dialogs are
        // skipped.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
            System.out.println("Track info: " + text(dialog.findViewById(R.id.scrollview), R.id.title_text));
            System.out.println(text(dialog.findViewById(R.id.scrollview), R.id.shoutcast_text));
        }
    }

    /**
     * Yields an empty string for a missing view or one that is not a TextView, so printing never
     * fails on a layout without it.
     */
    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
