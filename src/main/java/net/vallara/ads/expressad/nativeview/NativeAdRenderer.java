/*
 * Builds, binds and caches the view for one native ad inside an express ad slot. The constructor
 * makes sure the base class gets an ExpressAdConfig and refreshes the view on every ad event. The
 * view is built once, on first request, and kept in containerView. It comes from a theme, from the
 * default layout, or from a caller-supplied NativeAdLayout, and each route fills a ViewHolder that
 * bindViews attaches to a NativeAdContainerView. Target sizes and the bitmap config affect only
 * views built after they are set. startBubbleAnimation replays the call-to-action bubble effect
 * through a Handler until the configured count is reached, and release cancels pending replays.
 */
package net.vallara.ads.expressad.nativeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.vallara.ads.R;
import net.vallara.ads.base.AdEvent;
import net.vallara.ads.base.BaseAdView;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.base.ContainerView.NativeAdContainerView;
import net.vallara.ads.base.ContainerView.NativeAdLayout;
import net.vallara.ads.base.ExpressAdConfig;
import net.vallara.ads.base.NativeAd;
import net.vallara.ads.common.annotation.ViewBinding;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.expressad.ExpressAdSpec;
import net.vallara.ads.expressad.UI.FlashBubbleTextView;
import net.vallara.ads.expressad.theme.ThemeViewFactory;

public class NativeAdRenderer extends BaseAdView {
    private NativeAdContainerView containerView;
    /**
     * A zero in any target size means "not set"; a size is applied only when both its width and
     * height are above zero.
     */
    private int iconHeight = 0;
    private int iconWidth = 0;
    private int primaryHeight = 0;
    private int primaryWidth = 0;
    private final NativeAd nativeAd;
    /**
     * Counts finished bubble plays; startBubbleAnimation never resets it, so a second start
     * continues the earlier count.
     */
    private int playCount;
    /**
     * Set only by bindViews, when the container's action view is a FlashBubbleTextView.
     */
    private FlashBubbleTextView bubbleView;
    private Handler handler;
    private Runnable bubbleRunnable;
    /**
     * Set by release; it stops startBubbleAnimation from starting anything afterwards.
     */
    private boolean destroyed;
    
    private Bitmap.Config bitmapConfig;
    
    public NativeAdRenderer(final NativeAd nativeAd, final ExpressAdSpec expressAdSpec) {
        // An ExpressAdConfig is used as it is; any other config is rebuilt from its placement id
        // and the spec's width and height.
        super(nativeAd.getConfig() instanceof ExpressAdConfig ? nativeAd.getConfig()
                : ExpressAdConfig.create(nativeAd.getConfig().getPlacementId(), expressAdSpec.getWidth(), expressAdSpec.getHeight()));
        this.nativeAd = nativeAd;
        // Every event type triggers the same refresh; the event itself is ignored.
        this.nativeAd.setNativeAdListener(new NativeAd.NativeAdListener() {
            @Override
            public void onAdEvent(final AdEvent adEvent) {
                refreshView();
            }
        });
    }
    
    /**
     * Returns null when no content view or no ViewHolder tag could be obtained. The caller then
     * leaves containerView null, so a later request tries again.
     */
    private NativeAdContainerView createContainerView(final Context context, final String id, final NativeAd nativeAd) {
        NativeAdContainerView nativeAdContainerView = null;

        String acbThemeId = getConfig().getThemeId();
        View nativeAdView = null;
        NativeAdContainerView container = new NativeAdContainerView(context);
        // The theme route runs only for a non-empty theme id. Its result must carry a ViewHolder
        // as its tag, because the shared step below reads one.
        if (!TextUtils.isEmpty(acbThemeId)) {
            long startTime = System.currentTimeMillis();
            nativeAdView = ThemeViewFactory.getInstance().createThemeView(context, acbThemeId, id, container, ViewHolder.class);
            if (Logger.isEnabled()) {
                Logger.log(getClass().getName(), "getNativeAdThemeView cost time : " + (System.currentTimeMillis() - startTime) + "ms");
            }
        }

        if (null == nativeAdView) {
            Logger.log(getClass().getName(), "getNativeAdThemeView null, try default view");
            // The default layout is inflated with the container as parent but not attached, so its
            // layout params are built for that parent. setContentView in bindViews adds it.
            nativeAdView = LayoutInflater.from(context).inflate(R.layout.acb_expressad_native_layout, container, false);
            if (nativeAdView != null) {
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.iconView = nativeAdView.findViewById(R.id.ad_icon);
                viewHolder.titleView = nativeAdView.findViewById(R.id.ad_title);
                viewHolder.subtitleView = nativeAdView.findViewById(R.id.ad_subtitle);
                viewHolder.actionView = nativeAdView.findViewById(R.id.ad_call_to_action);
                viewHolder.primaryView = nativeAdView.findViewById(R.id.ad_cover_img);
                viewHolder.choiceView = nativeAdView.findViewById(R.id.ad_conner);

                // Storing the holder as the tag lets the step below treat themed and default views
                // the same way.
                nativeAdView.setTag(viewHolder);
            }
        }

        if (nativeAdView != null) {
            ViewHolder viewHolder = (ViewHolder) nativeAdView.getTag();
            if (viewHolder == null) {
                Logger.log(getClass().getName(), "viewHolder == null");
            } else {
                bindViews(container, nativeAdView, viewHolder, nativeAd);
                nativeAdContainerView = container;
            }
        }

        return nativeAdContainerView;
    }
    
    private void bindViews(NativeAdContainerView container, View contentView, ViewHolder viewHolder, NativeAd nativeAd) {
        // The container fills its parent's height only when the content asked to; otherwise it
        // wraps the content.
        if (contentView.getLayoutParams() != null && contentView.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        container.setContentView(contentView);

        View titleView = viewHolder.titleView;
        if (titleView != null && titleView instanceof TextView) {
            container.setAdTitleView((TextView) titleView);
        }

        // descriptionView is filled only by createCustomView. This single slot shows the subtitle
        // when it has non-blank text, and the body otherwise; a subtitle of "  " trims to empty
        // and so selects the body.
        View descriptionView = viewHolder.descriptionView;
        if (descriptionView != null && descriptionView instanceof TextView) {
            if (!TextUtils.isEmpty(nativeAd.getSubtitle()) &&!TextUtils.isEmpty(nativeAd.getSubtitle().trim())) {
                container.setAdSubTitleView((TextView) descriptionView);
            } else {
                container.setAdBodyView((TextView) descriptionView);
            }
        } else {
            // Without a description slot, body and subtitle have their own slots. A blank subtitle
            // makes the subtitle slot act as a body view.
            View bodyView = viewHolder.bodyView;
            if (bodyView != null && bodyView instanceof TextView) {
                container.setAdBodyView(((TextView) bodyView));
            }
            
            View subtitleView = viewHolder.subtitleView;
            if (subtitleView != null && subtitleView instanceof TextView) {
                if (!TextUtils.isEmpty(nativeAd.getSubtitle()) && !TextUtils.isEmpty(nativeAd.getSubtitle().trim())) {
                    container.setAdSubTitleView((TextView) subtitleView);
                } else {
                    container.setAdBodyView(((TextView) subtitleView));
                }
            }
        }

        View actionView = viewHolder.actionView;
        if (actionView != null) {
            container.setAdActionView(actionView);
        }

        View choiceView = viewHolder.choiceView;
        if (choiceView != null && choiceView instanceof ViewGroup) {
            container.setAdChoiceView((ViewGroup) choiceView);
        }

        View iconView = viewHolder.iconView;
        // With no icon URL the icon slot is hidden; otherwise it is registered only if it is an
        // AcbNativeAdIconView.
        if (TextUtils.isEmpty(nativeAd.getIconUrl())) {
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
        } else {
            if (iconView != null && iconView instanceof AcbNativeAdIconView) {
                if (iconWidth > 0 && iconHeight > 0) {
                    ((AcbNativeAdIconView) iconView).setTargetSizePX(iconWidth, iconHeight);
                }
                if (bitmapConfig != null) {
                    ((AcbNativeAdIconView) iconView).setBitmapConfig(bitmapConfig);
                }
                container.setAdIconView((AcbNativeAdIconView) iconView);
            }
        }

        View primaryView = viewHolder.primaryView;
        if (primaryView != null && primaryView instanceof AcbNativeAdPrimaryView) {
            if (primaryWidth > 0 && primaryHeight > 0) {
                ((AcbNativeAdPrimaryView) primaryView).setTargetSizePX(primaryWidth, primaryHeight);
            }

            if (bitmapConfig != null) {
                ((AcbNativeAdPrimaryView) primaryView).setBitmapConfig(bitmapConfig);
            }

            // Ads whose network name equals "facebooknative", ignoring case, get FIT_CENTER
            // scaling for the main image.
            if (nativeAd.getConfig().getNetworkName().equalsIgnoreCase("facebooknative")) {
                ((AcbNativeAdPrimaryView) primaryView).setImageViewScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            container.setAdPrimaryView((AcbNativeAdPrimaryView) primaryView);
        }

        // The bubble target is read back from the container, so it is whatever action view was
        // registered above.
        if (container.getAdActionView() != null && (container.getAdActionView() instanceof FlashBubbleTextView)) {
            bubbleView = (FlashBubbleTextView) container.getAdActionView();
        }

        // Binding comes last, after every slot has been handed to the container.
        container.bindNativeAd(nativeAd);
    }

    
    @Override
    public View createView(Context context) {
        // Uses an empty id for the theme lookup.
        return getNativeAdView(context, "");
    }

    /**
     * The first successful call builds and caches the container; later calls return it and ignore
     * the context and id.
     */
    public View getNativeAdView(Context context, String id) {
        View nativeAdView = null;
        if (containerView == null) {
            if (nativeAd == null) {
                Logger.log(getClass().getName(), "nativeAd is null");
            } else {
                containerView = createContainerView(context, id, nativeAd);
                if (containerView == null) {
                    Logger.log(getClass().getName(), "createContainerView return null");
                } else {
                    nativeAdView = containerView;
                }
            }
        } else {
            nativeAdView = containerView;
        }
        return nativeAdView;
    }
    
    /**
     * If a view already exists from either route, it is returned and the given layout is ignored.
     */
    public View createCustomView(Context context, NativeAdLayout layout){
        if (containerView == null) {
            if (nativeAd == null) {
                Logger.log(getClass().getName(),"nativeAd is null");
                return null;
            }

            //创建adview
            NativeAdContainerView newContainerView = new NativeAdContainerView(context);
            // Every view id comes from the layout, and findViewById returns null for ids that are
            // absent. bindViews skips null slots.
            View contentView = null;
            contentView = LayoutInflater.from(context).inflate(layout.getLayoutId(), newContainerView, false);
            if (contentView == null) {
                Logger.log(getClass().getName(),"create contentView fail");
                return null;
            }
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.actionView = contentView.findViewById(layout.getActionViewId());
            viewHolder.descriptionView = contentView.findViewById(layout.getDescriptionViewId());
            viewHolder.iconView = contentView.findViewById(layout.getIconViewId());
            viewHolder.primaryView = contentView.findViewById(layout.getPrimaryViewId());
            viewHolder.titleView = contentView.findViewById(layout.getTitleViewId());
            viewHolder.choiceView = contentView.findViewById(layout.getChoiceViewId());
            bindViews(newContainerView, contentView, viewHolder, nativeAd);

            // The view is cached only after binding, so a failed inflate leaves the next call free
            // to retry.
            containerView = newContainerView;
        }
        return containerView;
    }

    @Override
    protected void release() {
        // Setting handler to null also stops an onBubbleFinished that is still pending from
        // posting a new replay.
        super.release();
        destroyed = true;
        if (handler != null) {
            handler.removeCallbacks(bubbleRunnable);
            handler = null;
        }
    }
    
    public void setTargetSizes(int iconWidth,int iconHeight,int primaryWidth,int primaryHeight){
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.primaryWidth = primaryWidth;
        this.primaryHeight = primaryHeight;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    /**
     * Does nothing until bindViews has found a FlashBubbleTextView action view, or after release.
     */
    public void startBubbleAnimation() {
        if (destroyed || bubbleView == null) {
            return;
        }
        // The cast relies on the constructor having given the base class an ExpressAdConfig.
        final ExpressAdConfig.BubbleConfig bubbleConfig = ((ExpressAdConfig) getConfig()).getBubbleConfig();
        if (bubbleConfig.isEnabled()) {
            bubbleView.setNeedBubble(bubbleConfig.isNeedBubble());
            bubbleView.start();
            // A replay still posted by an earlier start is dropped, so only one chain runs.
            if (handler != null) {
                handler.removeCallbacks(bubbleRunnable);
            }
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one, such as the main thread.
            handler = new Handler();
            bubbleRunnable = new Runnable() {
                @Override
                public void run() {
                    bubbleView.start();
                }
            };
            bubbleView.setAnimationStateListener(new FlashBubbleTextView.AnimationStateListener() {
                @Override
                public void onBubbleFinished() {
                    // A negative count replays forever. With a count of 3, finishes raise
                    // playCount to 1 and then 2, and both replay; at 3 it stops, for three plays
                    // in all. A later restart plays once: playCount becomes 4, which is not below
                    // 3.
                    if (bubbleConfig.getPlayCount() < 0 || ++playCount < bubbleConfig.getPlayCount()) {
                        if (handler != null) {
                            handler.postDelayed(bubbleRunnable, bubbleConfig.getInterval());
                        }
                    }
                }

            });
        }
    }

    /**
     * The ViewBinding keys name the slots a theme can fill. descriptionView has no key and is set
     * only by createCustomView.
     */
    public static class ViewHolder {
        @ViewBinding(value = "title")
        public View titleView;
        @ViewBinding(value = "subtitle")
        public View subtitleView;
        @ViewBinding(value = "body")
        public View bodyView;
        @ViewBinding(value = "action")
        public View actionView;
        @ViewBinding(value = "choice")
        public View choiceView;
        @ViewBinding(value = "icon")
        public View iconView;
        @ViewBinding(value = "primary")
        public View primaryView;
        public View descriptionView;
    }

    @Override
    public void onDestroy() {
        if(null != nativeAd){
            nativeAd.onDestroy();
        }
        super.onDestroy();
    }
}
