/*
 * Builds the on-screen view for an express interstitial. It inflates the layout chosen by an
 * effect, nests the ad's own view inside that layout's content container, and wires an optional
 * close button to finish the hosting activity. The nested enum maps each effect to a layout
 * resource and resolves effect names without regard to case, falling back to the first effect.
 */
package net.vallara.ads.interstitialad.ExpressInterstitial.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import net.vallara.ads.R;
import net.vallara.ads.interstitialad.ExpressInterstitial.ExpressInterstitialAd;

public class ExpressInterstitialViewFactory {

    public static View createView(final Activity activity, ViewGroup parent, ExpressEffect effect, final ExpressInterstitialAd expressInterstitialAd) {
        // Inflated with attachToRoot false, so parent only supplies layout params and the caller
        // must attach the returned view itself.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(activity).inflate(effect.getLayoutId(), parent, false);
        View adView = expressInterstitialAd.getView().createView(activity);
        // Each effect layout must contain a ViewGroup with id content_view; if it is missing,
        // findViewById returns null and addView throws.
        ViewGroup expressInterstitialParent = itemView.findViewById(R.id.content_view);
        expressInterstitialParent.addView(adView);

        // A close button is optional per layout; when present, clicking it finishes the whole
        // activity rather than just removing this view.
        TextView closeButton = itemView.findViewById(R.id.close_btn);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }

        return itemView;
    }

    public enum ExpressEffect {
        EXPRESS_1(R.layout.acb_express_interstitial_effect_1),
        EXPRESS_2(R.layout.acb_express_interstitial_effect_2);
        private int layoutId;
        /**
         * Keys are lower-cased constant names, e.g. "express_2" for EXPRESS_2, filled once when
         * the enum class loads.
         */
        private static final HashMap<String, ExpressEffect> effectsByName;

        static {
            effectsByName = new HashMap<String, ExpressEffect>();
            for (ExpressEffect effect: ExpressEffect.values()) {
                effectsByName.put(effect.toString().toLowerCase(Locale.ENGLISH), effect);
            }
        }

        ExpressEffect(int layoutId) {
            this.layoutId = layoutId;
        }

        public int getLayoutId() {
            return layoutId;
        }

        /**
         * Lookup ignores case: "Express_2" becomes "express_2" and yields EXPRESS_2. Unknown names
         * fall back to EXPRESS_1, and a null name throws from toLowerCase.
         */
        public static ExpressEffect fromName(String name) {
            ExpressEffect effect = effectsByName.get(name.toLowerCase(Locale.ENGLISH));
            if (effect == null) {
                return EXPRESS_1;
            }

            return effect;
        }
    }
}
