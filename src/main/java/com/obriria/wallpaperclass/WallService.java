/*
 * Provides a live wallpaper whose engine repaints the whole surface white and draws black text
 * centred on it. While the wallpaper is visible, each frame schedules the next one on a Handler
 * after 500 ms. Visibility changes, surface changes and destruction start or stop that loop
 * through the visible flag and removeCallbacks.
 */
package com.obriria.wallpaperclass;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class WallService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallEngine();
    }

    private class WallEngine extends Engine {

        /**
         * Read after each frame to decide whether to schedule the next one; cleared when the
         * surface is destroyed and when the engine is destroyed.
         */
        private boolean visible = false;

        private final Handler handler = new Handler();

        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        private void drawFrame() {

            // Drawing is wrapped in try-finally so the canvas is always posted back
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;

            try {
                // lockCanvas returns null when the surface is not ready. In that case this frame
                // draws nothing, but scheduling still proceeds.
                c = holder.lockCanvas();

                if (c != null) {

                    Paint paintText = new Paint();

                    paintText.setTextSize(80);
                    paintText.setAntiAlias(true);

                    // Center the text on the canvas
                    int xDraw = (int) paintText.measureText("", 0, "".length()) / 2;
                    xDraw = (c.getWidth() / 2) - xDraw;
                    int yDraw = (c.getHeight() / 2);

                    paintText.setColor(Color.WHITE);
                    // The same Paint fills the whole canvas white, then switches to black for the
                    // text.
                    c.drawRect(0, 0, c.getWidth(), c.getHeight(), paintText);

                    paintText.setColor(Color.BLACK);

                    //Draw the text
                    c.drawText("", xDraw, yDraw, paintText);
                }
            } finally {
                // Posting only a canvas that was actually locked keeps each lock paired with one
                // unlock.
                if (c != null) holder.unlockCanvasAndPost(c);
            }

            // Reschedule the next redraw
            handler.removeCallbacks(drawRunnable);
            if (visible) {
                // Repeat every half second
                handler.postDelayed(drawRunnable, 500);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {

            this.visible = visible;
            if (visible) {
                drawFrame();
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Redraws at the new size; if the wallpaper is not visible, no repeat is scheduled.
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            this.visible = false;
            handler.removeCallbacks(drawRunnable);
        }
    }

}
