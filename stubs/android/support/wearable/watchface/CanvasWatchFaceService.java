// Stand-in for the Wear watch-face host (com.google.android.support:wearable's CanvasWatchFaceService):
// a plain service that creates its engine and drives it as a watch would, drawing each frame on a
// square bitmap the size of the screen's shorter side, which a caller can read or save.
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends Service {

    private Engine engine;

    public abstract Engine onCreateEngine();

    public Engine getEngine() {
        return engine;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        engine = onCreateEngine();
        engine.onCreate(null);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, side, side);
    }

    @Override
    public void onDestroy() {
        engine.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable draw = this::drawFrame;
        private boolean visible;
        private boolean ambient;
        private Bitmap frame;

        public void onCreate(SurfaceHolder holder) {
        }

        public void onDestroy() {
            handler.removeCallbacks(draw);
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public void onVisibilityChanged(boolean visible) {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onTimeTick() {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        /** Asks for one frame, drawn when the main looper next runs. */
        public void invalidate() {
            handler.removeCallbacks(draw);
            handler.post(draw);
        }

        /** The host's side: the screen is shown or hidden. */
        public void setVisibility(boolean visible) {
            this.visible = visible;
            onVisibilityChanged(visible);
        }

        /** The host's side: the watch enters or leaves ambient mode. */
        public void setAmbientMode(boolean inAmbientMode) {
            ambient = inAmbientMode;
            onAmbientModeChanged(inAmbientMode);
        }

        /** The host's side: draws a frame now and answers it. */
        public Bitmap drawFrame() {
            handler.removeCallbacks(draw);
            onDraw(new Canvas(frame), new Rect(0, 0, frame.getWidth(), frame.getHeight()));
            return frame;
        }
    }
}
