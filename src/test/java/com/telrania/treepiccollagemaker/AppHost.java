package com.telrania.treepiccollagemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a phone does for the app and Robolectric leaves out: it creates the content providers of
 * the manifest at start (Robolectric only on first use; Picasso needs its provider at once), and
 * its clock and main looper keep running while the network answers.
 */
final class AppHost {
    private AppHost() {}

    static <T extends Activity> T launch(Class<T> activity) {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.telrania.treepiccollagemaker.com.squareup.picasso");
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Lets time pass until the condition holds (asked once each turn), failing after 30 s. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            run(100);
        }
        throw new AssertionError("timed out");
    }

    /** Taps the view as a phone short of memory would: Picasso's memory cache is empty and garbage is collected at once. */
    static void tapLowOnMemory(View view) {
        ReflectionHelpers.<Cache>getField(Picasso.get(), "cache").clear();
        view.performClick();
        WeakReference<Object> probe = new WeakReference<>(new Object());
        while (probe.get() != null) System.gc();
    }

    /**
     * Lets the given time pass on the app's clock and the wall clock alike, running the main looper,
     * so answers from the content server and delayed messages arrive.
     */
    static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
