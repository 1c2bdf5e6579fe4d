package net.vallara.ads.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** The views a native ad is bound into. */
public final class ContainerView {

    private ContainerView() {
    }

    /** Layout and view ids of a custom native ad layout; this app registers none. */
    public interface NativeAdLayout {
        int getLayoutId();

        int getTitleViewId();

        int getDescriptionViewId();

        int getActionViewId();

        int getIconViewId();

        int getPrimaryViewId();

        int getChoiceViewId();
    }

    /** The ad's icon. A target size bounds the drawn image. */
    public static class AcbNativeAdIconView extends ImageView {

        public AcbNativeAdIconView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setTargetSizePX(int width, int height) {
            // ImageView honours max width and height only with adjustViewBounds on. The image then
            // keeps its aspect ratio within width by height.
            setAdjustViewBounds(true);
            setMaxWidth(width);
            setMaxHeight(height);
        }

        /** No network here hands over bitmaps, so nothing is decoded with the config. */
        public void setBitmapConfig(Bitmap.Config config) {
        }
    }

    /** The ad's main image. */
    public static class AcbNativeAdPrimaryView extends AcbNativeAdIconView {

        public AcbNativeAdPrimaryView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setImageViewScaleType(ImageView.ScaleType scaleType) {
            setScaleType(scaleType);
        }
    }

    /** Holds a native ad's content view and fills its parts from the ad. */
    public static class NativeAdContainerView extends FrameLayout {
        /**
         * Each part view stays null until its setter runs.
         */
        private TextView titleView;
        private TextView subtitleView;
        private TextView bodyView;
        private View actionView;

        public NativeAdContainerView(Context context) {
            super(context);
        }

        public void setContentView(View contentView) {
            // Drops any earlier content first, so setting content twice never stacks two layouts.
            removeAllViews();
            addView(contentView);
        }

        /**
         * The setters only remember views. Nothing is filled until bindNativeAd, so call it after
         * all the setters.
         */
        public void setAdTitleView(TextView view) {
            titleView = view;
        }

        public void setAdSubTitleView(TextView view) {
            subtitleView = view;
        }

        public void setAdBodyView(TextView view) {
            bodyView = view;
        }

        public void setAdActionView(View view) {
            actionView = view;
        }

        public View getAdActionView() {
            return actionView;
        }

        // Audience Network, the only native network here, draws its own badge, icon and image,
        // so these views are only placed, not filled.
        public void setAdChoiceView(ViewGroup view) {
        }

        public void setAdIconView(AcbNativeAdIconView view) {
        }

        public void setAdPrimaryView(AcbNativeAdPrimaryView view) {
        }

        /**
         * Fills only the views set beforehand and skips unset parts. A setter called afterwards
         * does not refill anything.
         */
        public void bindNativeAd(NativeAd nativeAd) {
            if (titleView != null) {
                titleView.setText(nativeAd.getTitle());
            }
            if (subtitleView != null) {
                subtitleView.setText(nativeAd.getSubtitle());
            }
            if (bodyView != null) {
                bodyView.setText(nativeAd.getBody());
            }
            // The action text is set only when the view is a TextView (a Button is one). Other
            // views keep their own content.
            if (actionView instanceof TextView) {
                ((TextView) actionView).setText(nativeAd.getCallToAction());
            }
        }
    }
}
