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

    /** Layout and view ids of a custom native ad layout. */
    public static class NativeAdLayout {
        private final int layoutId;
        private final int titleViewId;
        private final int descriptionViewId;
        private final int actionViewId;
        private final int iconViewId;
        private final int primaryViewId;
        private final int choiceViewId;

        public NativeAdLayout(int layoutId, int titleViewId, int descriptionViewId, int actionViewId,
                              int iconViewId, int primaryViewId, int choiceViewId) {
            this.layoutId = layoutId;
            this.titleViewId = titleViewId;
            this.descriptionViewId = descriptionViewId;
            this.actionViewId = actionViewId;
            this.iconViewId = iconViewId;
            this.primaryViewId = primaryViewId;
            this.choiceViewId = choiceViewId;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public int getTitleViewId() {
            return titleViewId;
        }

        public int getDescriptionViewId() {
            return descriptionViewId;
        }

        public int getActionViewId() {
            return actionViewId;
        }

        public int getIconViewId() {
            return iconViewId;
        }

        public int getPrimaryViewId() {
            return primaryViewId;
        }

        public int getChoiceViewId() {
            return choiceViewId;
        }
    }

    /** The ad's icon. A target size bounds the drawn image. */
    public static class AcbNativeAdIconView extends ImageView {
        private Bitmap.Config bitmapConfig;

        public AcbNativeAdIconView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setTargetSizePX(int width, int height) {
            setAdjustViewBounds(true);
            setMaxWidth(width);
            setMaxHeight(height);
        }

        /** The config for decoding an image the network hands over as a bitmap. */
        public void setBitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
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
        private TextView titleView;
        private TextView subtitleView;
        private TextView bodyView;
        private View actionView;
        private ViewGroup choiceView;
        private AcbNativeAdIconView iconView;
        private AcbNativeAdPrimaryView primaryView;

        public NativeAdContainerView(Context context) {
            super(context);
        }

        public void setContentView(View contentView) {
            removeAllViews();
            addView(contentView);
        }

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

        public void setAdChoiceView(ViewGroup view) {
            choiceView = view;
        }

        public void setAdIconView(AcbNativeAdIconView view) {
            iconView = view;
        }

        public void setAdPrimaryView(AcbNativeAdPrimaryView view) {
            primaryView = view;
        }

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
            if (actionView instanceof TextView) {
                ((TextView) actionView).setText(nativeAd.getCallToAction());
            }
        }
    }
}
