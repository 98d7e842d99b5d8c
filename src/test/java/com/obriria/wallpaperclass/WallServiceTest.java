/*
 * Checks the live wallpaper engine's frame schedule by reading when the next task is due on the
 * paused main looper. nextFrame gives that delay from now, or -1 when nothing is queued. The test
 * expects a frame 500 ms ahead whenever the engine is visible, a fresh one after each frame and
 * after a surface change, and nothing queued once the engine is hidden, its surface is destroyed
 * or it is destroyed.
 */
package com.obriria.wallpaperclass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Job 13: the live wallpaper's redraw schedule. Robolectric attaches no surface to the engine, so
 * lockCanvas gives no canvas and only the scheduling can be seen.
 */
@RunWith(RobolectricTestRunner.class)
public class WallServiceTest {

    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /** Milliseconds to the next frame on the main looper, -1 with none pending. */
    private long nextFrame() {
        Duration next = looper.getNextScheduledTaskTime();
        // A zero duration means the queue is empty; otherwise the uptime of the task is made
        // relative, e.g. a task at 1500 with uptime 1000 gives 500.
        return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void redrawsEvery500msWhileVisibleAndStopsWhenHiddenOrDestroyed() {
        WallpaperService.Engine engine = Robolectric.setupService(WallService.class).onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // Runs any startup tasks first, so that the first check sees only the engine's own
        // scheduling.
        looper.idle();
        assertEquals(-1, nextFrame());

        engine.onVisibilityChanged(true);
        assertEquals(500, nextFrame());
        // Running the due frame posts the next one, again 500 ms out.
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(500, nextFrame());
        engine.onSurfaceChanged(holder, 0, 100, 200);
        assertEquals(500, nextFrame());

        engine.onVisibilityChanged(false);
        assertEquals(-1, nextFrame());
        engine.onSurfaceChanged(holder, 0, 200, 100);
        // While the engine is hidden, a surface change schedules nothing.
        assertEquals(-1, nextFrame());

        engine.onVisibilityChanged(true);
        // Destroying the surface while visible is expected to cancel the pending frame.
        engine.onSurfaceDestroyed(holder);
        assertEquals(-1, nextFrame());
        engine.onVisibilityChanged(true);
        // The engine is made visible again first, so destroying it must cancel a pending frame.
        engine.onDestroy();
        assertEquals(-1, nextFrame());
    }
}
