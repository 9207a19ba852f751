/*
 * Drives the app the way a user would and waits for it by pumping the paused main looper, because
 * answers from the stub servers arrive on other threads in real time. startCatalogue, idle,
 * idleUntil and text are public static so that other tests can reuse them, as AppStartTest does
 * with text and idle.
 */
package ua.renlalix.beershop;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;
import ua.renlalix.beershop.ui.activity.BeerListActivity;
import ua.renlalix.beershop.ui.dialogs.TwoButtonDialog;

/**
 * Starts the app under Robolectric as Android would (the application from the manifest, the
 * launcher activity) against the stub servers, answers the 18+ question, waits for the catalogue,
 * prints what the grid shows and writes target/start-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BeerListActivity activity = startCatalogue();
        GridView grid = (GridView) activity.findViewById(R.id.gvBeers);
        ListAdapter adapter = grid.getAdapter();
        System.out.println("Catalogue: " + adapter.getCount() + " beers");
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, outside
            // the grid's own layout.
            View row = adapter.getView(i, null, grid);
            System.out.println("  " + text(row, R.id.tvName) + " - " + text(row, R.id.tvAmt));
        }
        // Gives work that is still posted two more seconds to land before the screenshot is drawn.
        idleFor(2000);
        File png = new File("target/start-screen.png");
        System.out.println("Screenshot: " + screenshot(activity.getWindow().getDecorView(), png).getAbsolutePath());
    }

    /** Starts the launcher, answers "Да" to the 18+ question and waits for the catalogue. */
    public static BeerListActivity startCatalogue() {
        // Started before the activity exists, so its first requests find the servers.
        StubServers.start();
        // setup runs create, start, post-create and resume, and makes the window visible.
        BeerListActivity activity = Robolectric.buildActivity(BeerListActivity.class).setup().get();
        idle();
        DialogFragment ageDialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TwoButtonDialog.class.getName());
        // Null means no question is showing, and the click is skipped.
        if (ageDialog != null) {
            // The button with id no_btn is the one labelled Yes, as AppStartTest checks.
            ageDialog.getDialog().findViewById(R.id.no_btn).performClick();
        }
        final GridView grid = (GridView) activity.findViewById(R.id.gvBeers);
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most 15 s, so background work lands. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // Checks once before sleeping, so a condition that is already true returns with no wait;
        // each later try sleeps 50 ms, and past 15 s the wait fails.
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep(50);
            idle();
        }
    }

    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // With 2000 ms this makes about 40 passes of a 50 ms sleep and one looper drain.
        while (System.currentTimeMillis() < end) {
            sleep(50);
            idle();
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static File screenshot(View view, File png) throws Exception {
        // Sizes are raised to at least 1, because createBitmap rejects a zero width or height,
        // which the view has before layout has run.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect; the stream closes even if
            // compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
