/*
 * An ImageView that records the outcome of its latest image change in a LoadStatus. Before showing
 * an image set directly, it cancels any pending load task and bitmap loader. Bitmaps can be drawn
 * as circles on a white disc, and onDraw can clip the view to rounded corners chosen one by one. A
 * failed or missing resource falls back to a configurable failure image. Direct setters go through
 * cancelLoading, which leaves the loader cancelled, so getImageLoader builds a fresh one with the
 * current dispatcher and decode options on next use.
 */
package com.tormerio.libcommon.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormerio.commons.util.Logger;
import com.tormerio.libcommon.bitmap.BitmapLoader;
import com.tormerio.libcommon.bitmap.BitmapUtils;
import com.tormerio.libcommon.request.ListenerRequest;
import com.tormerio.libcommon.task.RunnableTimer;
import com.tormerio.libcommon.task.TaskDispatcher;

public class HSImageView extends ImageView {

    /**
     * Handed to each loader when it is created; changing it later affects only loaders created
     * afterwards.
     */
    public TaskDispatcher taskDispatcher;

    protected String imageUrl;

    private BitmapLoader imageLoader;
    private Bitmap currentBitmap;
    private RunnableTimer loadTask;
    /**
     * Captured by createImageLoader at creation time, in the same way as taskDispatcher.
     */
    private BitmapFactory.Options decodeOptions = BitmapLoader.defaultOptions;

    public enum LoadStatus {
        INIT,      // initial
        LOADING,   // loading is in progress
        FINISHED,  // success
        FAILED,    // failed to load
        CANCELED       // loading was canceled
    }

    private LoadStatus loadStatus = LoadStatus.INIT;

    // Image shown when loading fails; 0 clears the image
    private int failedImageResId = -1; // Less than 0 for nothing

    private ListenerRequest.ProgressListener remoteProgressListener;

    private boolean circular = false;
    private int borderWidth = 0;

    /**
     * Corner rounding in onDraw applies only when this value is positive; the four flags below
     * choose which corners get an arc.
     */
    private int cornerRadius = 0;
    private boolean roundTopLeft = false;
    private boolean roundTopRight = false;
    private boolean roundBottomRight = false;
    private boolean roundBottomLeft = false;

    public HSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFailedImageResId(int failedImageResId) {
        this.failedImageResId = failedImageResId;
    }

    public void setBitmapFactoryOptions(BitmapFactory.Options options) {
        decodeOptions = options;
    }

    public LoadStatus getImageLoadStatus() {
        return loadStatus;
    }

    public void setRemoteProgressListener(ListenerRequest.ProgressListener progressListener) {
        remoteProgressListener = progressListener;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    private BitmapLoader createImageLoader() {
        BitmapLoader imageLoader = new BitmapLoader(getContext());
        imageLoader.setDispatcher(taskDispatcher);
        imageLoader.setOptions(decodeOptions);
        return imageLoader;
    }

    private BitmapLoader getImageLoader() {
        // A cancelled loader is replaced rather than reused, so the call after any cancelLoading
        // returns a new loader.
        if (imageLoader == null || imageLoader.isCancelled()) {
            imageLoader = createImageLoader();
        }
        return imageLoader;
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        if (bmp != null && circular) {
            Bitmap roundedBitmap = BitmapUtils.getRoundedBitmap(bmp);
            // The canvas side is the rounded image width plus a border on each side. For example,
            // width 100 and borderWidth 4 give radius 54 and a 108x108 disc.
            int radius = roundedBitmap.getWidth() / 2 + borderWidth;
            Bitmap circularImage = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circularImage);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);

            canvas.drawCircle(radius, radius, radius, paint);                       // Draw base shape: filled circle
            bmp = BitmapUtils.mergeBitmaps(circularImage, roundedBitmap);
        }

        // Stops the pending task and the loader before the bitmap is shown. CANCELED is set only
        // if a load was in progress, and the FINISHED below then overwrites it.
        cancelLoading();
        super.setImageBitmap(bmp);

        currentBitmap = bmp;
        // A null bitmap clears the view and forgets the URL, but still counts as FINISHED.
        if (bmp == null) {
            imageUrl = null;
        }

        loadStatus = LoadStatus.FINISHED;
    }

    @Override
    public void setImageResource(int resid) {
        // Circular mode decodes the resource and goes through setImageBitmap, which handles
        // cancellation and the status update itself.
        if (circular && resid > 0) {
            // decode the resource and set it as a circular image
            Bitmap originalImage = BitmapFactory.decodeResource(getContext().getResources(), resid);
            setImageBitmap(originalImage);
        } else {
            cancelLoading();

            // A zero or negative id, such as the 0 that getIdentifier returns for an unknown name,
            // shows the failure image instead.
            if (resid <= 0) {
                showFailedImage();
            } else {
                super.setImageResource(resid);
                imageUrl = null;
                loadStatus = LoadStatus.FINISHED;
            }
        }
    }

    public void setImageDrawable(String imageName) {
        // Looks up a drawable by name in this app's package; an unknown name gives 0, which
        // setImageResource treats as a failure.
        int imageResId = getContext().getResources().getIdentifier(getContext().getPackageName() + ":drawable/" + imageName, null, null);
        setImageResource(imageResId);
    }

    private void showFailedImage() {
        // Calls the superclass setters directly, so the overrides do not cancel loading, apply
        // circular processing or mark the status FINISHED. With a negative id the current image
        // stays and only the status changes to FAILED.
        if (failedImageResId > 0) {
            super.setImageResource(failedImageResId);
            imageUrl = null;
        } else if (failedImageResId == 0) {
            super.setImageBitmap(null);
            imageUrl = null;
        }

        loadStatus = LoadStatus.FAILED;
    }

    public void cancelLoadTask() {
        // Clearing the reference makes repeated calls do nothing.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            Path path = new Path();;
            int width = getWidth();
            int height = getHeight();

            // When all four corners are rounded, the simple round-rect path is used. Otherwise the
            // outline is traced clockwise from the top-left, and each corner is either a 90-degree
            // arc or a square point.
            if (roundTopLeft && roundTopRight && roundBottomRight && roundBottomLeft) {
                path.addRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, Path.Direction.CW);
            } else {
                // Example: for a 200x100 view with radius 10 and only the top-left corner rounded,
                // the path starts at (0,10), arcs to (10,0), then runs lines to (200,0),
                // (200,100), (0,100) and back to (0,10).
                if (roundTopLeft) {
                    path.moveTo(0, cornerRadius);
                    path.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), 180, 90);
                } else {
                    path.moveTo(0, 0);
                }

                if (roundTopRight) {
                    path.lineTo(width - cornerRadius, 0);
                    path.arcTo(new RectF(width - cornerRadius * 2, 0, width, cornerRadius * 2), 270, 90);
                } else {
                    path.lineTo(width, 0);
                }

                if (roundBottomRight) {
                    path.lineTo(width, height - cornerRadius);
                    path.arcTo(new RectF(width - cornerRadius * 2, height - cornerRadius * 2, width, height), 0, 90);
                } else {
                    path.lineTo(width, height);
                }

                if (roundBottomLeft) {
                    path.lineTo(cornerRadius, height);
                    path.arcTo(new RectF(0, height - cornerRadius * 2, cornerRadius * 2, height), 90, 90);
                } else {
                    path.lineTo(0, height);
                }

                if (roundTopLeft) {
                    path.lineTo(0, cornerRadius);
                } else {
                    path.lineTo(0, 0);
                }
            }

            // Clipping before super.onDraw keeps the image inside the traced outline.
            canvas.clipPath(path);
        }

        // Any Throwable from the superclass draw is logged and swallowed, so it does not propagate
        // out of the draw pass.
        try {
            super.onDraw(canvas);
        } catch (Throwable t) {
            Logger.error(t.toString());
        }
    }

    public void cancelLoading() {
        // Only a load in progress becomes CANCELED; FINISHED and FAILED statuses are left
        // unchanged.
        if (loadStatus == LoadStatus.LOADING) {
            loadStatus = LoadStatus.CANCELED;
        }

        cancelLoadTask();
        // Leaves the loader cancelled, so the next getImageLoader call builds a replacement.
        getImageLoader().cancel();
    }
}
