/*
 * Requests and shows ads from AdMob, Facebook Audience Network and IronSource, plus app-defined
 * image ads, for numbered ad slots. chooseAdProvider reads a slot's entry in
 * AppConstants.adConfigList (enabled, percent, provider) and rolls a random number, and the load
 * and show methods for banners, native ads and interstitials switch on the provider name it
 * returns. Loaded ads and ad views are kept in static fields shared by all callers, so a later
 * load overwrites, and usually destroys, the earlier one, and destroyAllAds releases what is held.
 * Interstitials are loaded first and shown later by a separate call that rolls again, and the
 * popup image uses preference flags and a 30 s timer to decide whether it reappears.
 */
package ava.ringtone.nation.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Item.AdItem;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.SharedPref.PrefManager;
import ava.ringtone.nation.R;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Random;

import timber.log.Timber;

public class AdsManager {

    // Set when an AdMob native ad has been preloaded.
    public static boolean isNativeAdLoaded = false;
    /**
     * Set by loadAdMobInterstitial only when a load succeeds, and reset to null when the ad is
     * dismissed, fails to show or fails to load; loadInterstitialForType starts a new AdMob load
     * only while this is null.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Kept in step by the listener from setIronSourceInterstitialListener: true on ready, false on
     * load failure, close or show failure. loadInterstitialForType registers the listener only
     * while this is false.
     */
    public static Boolean isIronInterstitialReady = false;
    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity;
    /**
     * Replaced on each loadAdMobBanner call, so pauseAds, resumeAds and destroyAllAds act only on
     * the most recent AdMob banner.
     */
    private static com.google.android.gms.ads.AdView adMobBannerView;
    /**
     * Scratch reference set by the provider choosers to the custom image list of the slot being
     * checked; only its size is read.
     */
    private static ArrayList<AdItem> adItemList;
    /**
     * Destroyed in destroyAllAds.
     */
    private static NativeAd nativeAdMain;
    /**
     * showNativeAd destroys the previous value before storing the next, so one displayed native ad
     * is kept at a time.
     */
    private static NativeAd currentNativeAd; // native ad currently shown in a view.
    /**
     * Non-null from the start of a load until dismissal; loadInterstitialForType starts a Facebook
     * load only while it is null.
     */
    private static com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * Most recent banner from loadFacebookBanner, destroyed by the process-destroy observer or by
     * destroyAllAds.
     */
    private static AdView facebookBannerAd;
    public static NativeAd nativeAdPending;

    // Pause & Resume Ads method.
    public static void pauseAds() {
        if (adMobBannerView != null)
            adMobBannerView.pause();
        // IronSource is told of the pause even when no AdMob banner exists.
        IronSource.onPause(currentActivity);
    }

    public static void resumeAds() {
        if (adMobBannerView != null)
            adMobBannerView.resume();
        // Mirrors pauseAds for the same banner and activity.
        IronSource.onResume(currentActivity);
    }

    // Preloaded AdMob native ad.
    public static NativeAd loadedNativeAd;

    /**
     * Binds each asset view of the ad layout by id, then fills it from the ad. The layout must
     * contain every one of these ids: the headline, media and all optional views are dereferenced
     * through requireNonNull, so a missing view throws NullPointerException.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Headline and media content.
        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        // The ad must carry media content; a null value throws here instead of leaving the media
        // view blank.
        Objects.requireNonNull(adView.getMediaView()).setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));

        // Optional assets are hidden when missing.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the body's space in the layout so nearby views don't shift; of the
            // optional assets only the icon collapses with GONE.
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            // A missing icon frees its space, unlike the other optional assets.
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView()))
                    .setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Register the native ad with the populated view.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController videoController = nativeAd.getMediaContent().getVideoController();
        // The lifecycle callback is attached only for video ads, and its onVideoEnd defers to the
        // default behaviour.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    public static void setupPopupBanner(ViewGroup viewGroup, ImageView adImgView, ImageView imgCloseView) {
        // Config entry 8 governs the popup. When it is enabled and a roll of nextInt(100) is below
        // its percent, one popup item's image is loaded; with percent 25, rolls 0..24 show it,
        // about one call in four.
        if (AppConstants.adConfigList.get(8).enabled) { // Popup image ad is enabled.
            int adPercent = AppConstants.adConfigList.get(8).percent;
            if (new Random().nextInt(100) < adPercent) {
                // An empty popup list skips both the image and the 30 s restore timer.
                if (AppConstants.popupAdItems.size() > 0) {
                    // A second Random picks the item independently of the percentage roll.
                    ImageLoader.load(AppConstants.popupAdItems.get(new Random().nextInt(AppConstants.popupAdItems.size())).imageUrl).into(adImgView);

                    // Hide the popup on click and show it again after 30s.
                    adImgView.setOnClickListener(v -> onPopupImageClick(viewGroup, v));
                    // The 30 s timer starts when the image is set up, not on the click. When it
                    // fires it makes the group visible again, unless the popup was closed.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> restorePopup(viewGroup), 30000);
                }
            }
        }
        // The close listener is attached on every call, even when no image was loaded; closing
        // persists the day and a flag so restorePopup keeps the popup hidden.
        imgCloseView.setOnClickListener(v -> dismissPopup(viewGroup, v));
    }

    /**
     * Replaces the group's contents with a new AdMob banner kept in adMobBannerView. The adaptive
     * size is set before loadAd, since an AdMob banner needs a size before it loads.
     */
    public static void loadAdMobBanner(ViewGroup viewGroup, Context context) {
        adMobBannerView = new com.google.android.gms.ads.AdView(context);
        adMobBannerView.setAdUnitId(AppConstants.adMobBannerId);
        // Clearing first keeps a single banner in the group across repeated calls.
        viewGroup.removeAllViews();
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.addView(adMobBannerView);

        AdSize adSize = getAdaptiveAdSize(viewGroup, context);
        adMobBannerView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBannerView.loadAd(adRequest);
    }

    /**
     * Shows the ad stored by loadAdMobInterstitial, if any. The callbacks attached there clear the
     * field after dismissal or a failed show, so a fresh load is needed before the next show.
     */
    public static void showAdMobInterstitial(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }

    /**
     * Appends an image view for one randomly chosen item. adItems must be non-empty, because
     * nextInt(0) throws IllegalArgumentException. Unlike loadAdMobBanner, the group is not cleared
     * first, so repeated calls stack images.
     */
    public static void addCustomAdImage(ViewGroup viewGroup, Context context, ArrayList<AdItem> adItems) {
        int index = new Random().nextInt(adItems.size());

        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.load(adItems.get(index).imageUrl).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            // One helper is created per image view, when its listener is built.
            public AppHelper helper = new AppHelper(context);

            @Override
            public void onClick(View view) {
                // The literal link values kakao and share trigger AppHelper actions. Any other
                // link opens in a browser only when URLUtil accepts it as a URL; otherwise the
                // click does nothing.
                if (adItems.get(index).link.equals("kakao")) {
                    helper.openKakao();
                    return;
                }
                if (adItems.get(index).link.equals("share")) {
                    helper.share();
                    return;
                }
                if (URLUtil.isValidUrl(adItems.get(index).link)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItems.get(index).link));
                    context.startActivity(browserIntent);
                }
            }
        });

        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.addView(imageView);
    }

    /**
     * Routes a banner slot to the chosen provider, and NOTHING hides the group. For ETC only slots
     * 2 to 5 have a list here. Any other type leaves the group as it was. chooseAdProvider returns
     * ETC only after finding that slot's list non-empty, which keeps addCustomAdImage's random
     * pick valid for these types.
     */
    public static void loadBannerForType(ViewGroup viewGroup, Context context, int type) {

        switch (chooseAdProvider(type)) {
            case "ADMOB":
                loadAdMobBanner(viewGroup, context);
                break;

            case "IRON":
                loadIronSourceBanner(viewGroup, context);
                break;

            case "FACEBOOK":
                loadFacebookBanner(viewGroup, context);
                break;

            case "ETC":
                if (type == 2) {
                    AdsManager.addCustomAdImage(viewGroup, context, AppConstants.customAdItems2);
                } else if (type == 3) {
                    AdsManager.addCustomAdImage(viewGroup, context, AppConstants.customAdItems3);
                } else if (type == 4) {
                    AdsManager.addCustomAdImage(viewGroup, context, AppConstants.customAdItems4);
                } else if (type == 5) {
                    AdsManager.addCustomAdImage(viewGroup, context, AppConstants.customAdItems5);
                }
                break;

            default:
                viewGroup.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the Facebook interstitial only when one exists, has loaded and is not invalidated;
     * otherwise the call does nothing.
     */
    public static void showFacebookInterstitial(Activity activity) {
        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
            facebookInterstitialAd.show();
        }
    }

    /**
     * Adds a BANNER_HEIGHT_50 Facebook banner to the group without clearing the group, stores it
     * in facebookBannerAd, and loads it. Its listener only calls the default callbacks, so load
     * success or failure changes nothing here.
     */
    public static void loadFacebookBanner(ViewGroup viewGroup, Context context) {
        facebookBannerAd = new AdView(context, AppConstants.facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        viewGroup.addView(facebookBannerAd);
        // Create listeners for the banner.
        AbstractAdListener listener =
                new AbstractAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad failed to load.
                        super.onError(ad, adError);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        super.onAdLoaded(ad);
                    }
                };

        facebookBannerAd.setVisibility(View.VISIBLE);
        com.facebook.ads.AdView.AdViewLoadConfig config = facebookBannerAd
                .buildLoadAdConfig()
                .withAdListener(listener)
                .build();

        // Initiate a request to load an ad.
        facebookBannerAd.loadAd(config);

        // Each call registers another process-lifecycle observer. On process destroy each one
        // destroys whatever banner facebookBannerAd holds at that moment, not necessarily the one
        // this call created.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                // destroyAllAds may already have destroyed the banner and set the field to null.
                if (facebookBannerAd == null) return;
                facebookBannerAd.destroy();
            }
        });
    }

    /**
     * A fresh roll picks the provider at show time, separate from the roll in
     * loadInterstitialForType, so the chosen provider may have nothing loaded. Each show method
     * then does nothing, and ETC or NOTHING show nothing.
     */
    public static void showInterstitialForType(Activity activity, int type) {
        switch (chooseAdProvider(type)) {
            case "ADMOB":
                showAdMobInterstitial(activity);
                break;
            case "IRON":
                showIronSourceInterstitial();
                break;
            case "FACEBOOK":
                showFacebookInterstitial(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the standard and smart IronSource banners; each createBanner call overwrites it,
     * and destroyIronSourceBanner and destroyAllAds act on its current value.
     */
    @SuppressLint("StaticFieldLeak")
    public static IronSourceBannerLayout bannerLayout;

    /**
     * context must be an Activity, since it is cast for IronSource init, banner creation and the
     * lifecycle observer. Order matters: the old banner is destroyed, then IronSource is
     * initialised for banners before createBanner, the layout is added, and only then is
     * loadBanner called. The group becomes visible only in onBannerAdLoaded.
     */
    public static void loadIronSourceBanner(ViewGroup viewGroup, Context context) {
        // Replace any existing banner with a standard-size one.
        destroyIronSourceBanner(viewGroup);

        Activity activity = (Activity) context;
        IronSource.init(activity, AppConstants.ironSourceAppKey, IronSource.AD_UNIT.BANNER);
        bannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the banner before any children the group already has.
        viewGroup.addView(bannerLayout, 0, bannerLayoutParams);

        if (bannerLayout != null) {
            bannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    // Called after a banner ad has been successfully loaded
                    Timber.tag("Methods").d("onBannerAdLoaded");
                    // The group is shown only once an ad has loaded; a failed load leaves its
                    // visibility as it was.
                    viewGroup.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    // Called after a banner has attempted to load an ad but failed
                    Timber.tag("Methods").d("onBannerAdLoadFailed " + error);
                }

                @Override
                public void onBannerAdClicked() {
                    // Called after a banner has been clicked
                    Timber.tag("Methods").d("onBannerAdClicked");
                }

                @Override
                public void onBannerAdScreenPresented() {
                    // Called when a banner is about to present a full screen content
                    Timber.tag("Methods").d("onBannerAdScreenPresented");
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    // Called after a full screen content has been dismissed
                    Timber.tag("Methods").d("onBannerAdScreenDismissed");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    // Called when a user would be taken out of the application context
                    Timber.e("onBannerAdLeftApplication");
                }
            });
            IronSource.loadBanner(bannerLayout);

            // Each call adds another observer that forwards process resume and pause to
            // IronSource, always with this call's activity.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void onResume() {
                    IronSource.onResume((Activity) context);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                public void onPause() {
                    IronSource.onPause((Activity) context);
                }

            });
        }
    }

    /**
     * Uses IronSource's own readiness check, not the isIronInterstitialReady flag.
     */
    public static void showIronSourceInterstitial() {
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }

    /**
     * Native slot routing: IronSource supplies a smart banner in place of a native ad, ETC uses
     * customAdItems5 whatever the type, and FACEBOOK or NOTHING load nothing.
     */
    public static void loadNativeForType(ViewGroup viewGroup, Context context, int type) {
        switch (chooseAdProvider(type)) {
            case "ADMOB":
                loadAdMobNative(viewGroup, context);
                break;
            case "IRON":
                loadIronSourceSmartBanner(viewGroup, context);
                break;
            case "ETC":
                // Guards addCustomAdImage's random pick, because for types other than 5 and 6
                // chooseAdProvider checked a different list.
                if (AppConstants.customAdItems5.size() > 0)
                    AdsManager.addCustomAdImage(viewGroup, context, AppConstants.customAdItems5);
                break;
            default:
                break;
        }
    }

    /**
     * IronSource smart banner filling the given view group.
     */
    public static void loadIronSourceSmartBanner(ViewGroup viewGroup, Context context) {
        // The cast needs an Activity context. Unlike loadIronSourceBanner, this neither destroys
        // the previous banner nor calls IronSource.init; the earlier bannerLayout reference is
        // simply overwritten.
        Activity activity = (Activity) context;
        // add IronSource Smart Banner to the view group
        bannerLayout = IronSource.createBanner(activity, ISBannerSize.SMART);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // Both dimensions fill the parent, so the smart banner takes the group's whole area; index
        // 0 places it before existing children.
        viewGroup.addView(bannerLayout, 0, layoutParams);

        if (bannerLayout != null) {
            bannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    // Called after a banner ad has been successfully loaded
                    Timber.tag("AdsManager").d("onBannerAdLoaded");
                    // As with the standard banner, the group is shown only after a successful
                    // load.
                    viewGroup.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    // Called after a banner has attempted to load an ad but failed
                    Timber.e("onBannerAdLoadFailed " + error);
                }

                @Override
                public void onBannerAdClicked() {
                    // Called after a banner has been clicked
                    Timber.tag("AdsManager").d("onBannerAdClicked");
                }

                @Override
                public void onBannerAdScreenPresented() {
                    // Called when a banner is about to present a full screen content
                    Timber.tag("AdsManager").d("onBannerAdScreenPresented");
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    // Called after a full screen content has been dismissed
                    Timber.tag("AdsManager").d("onBannerAdScreenDismissed");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    // Called when a user would be taken out of the application context
                    Timber.e("onBannerAdLeftApplication");
                }
            });

            IronSource.loadBanner(bannerLayout);
        }
    }

    /**
     * Destroys the current bannerLayout and detaches it from the group, without resetting the
     * field; loadIronSourceBanner overwrites it right after.
     */
    private static void destroyIronSourceBanner(ViewGroup viewGroup) {
        IronSource.destroyBanner(bannerLayout);
        // Detaching is skipped when no group is given.
        if (viewGroup != null) {
            viewGroup.removeView(bannerLayout);
        }
    }

    /**
     * Admob adaptive banner size for the width of the view group, or of the screen if not laid out yet.
     */
    public static AdSize getAdaptiveAdSize(ViewGroup viewGroup, Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Fallback width for when the group has not been laid out yet.
        float widthPixels = getScreenWidth(context);
        float density = displayMetrics.density;
        float cellAdWidth = viewGroup.getWidth();
        // getWidth is 0 before layout, so the window width is used; e.g. a 1080 px window at
        // density 2.75 gives (int)(1080 / 2.75) = 392 dp.
        if (cellAdWidth == 0) cellAdWidth = widthPixels;
        // Adaptive banner sizes take a width in dp, hence the division by density; the cast
        // truncates any fraction.
        int adWidth = (int) (cellAdWidth / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Decides the provider for slot adType, which must be a valid index into adConfigList. A
     * disabled slot, or a roll of nextInt(100) at or above percent, gives NOTHING; with percent
     * 70, rolls 0..69 pass and 70..99 give NOTHING. After a pass, provider admob gives ADMOB, or
     * FACEBOOK when adNetworkMode is 2, and iron gives IRON. Other providers give ETC when the
     * slot's custom list has items.
     */
    public static String chooseAdProvider(int adType) {
        if (AppConstants.adConfigList.get(adType).enabled) {
            int adPercent = AppConstants.adConfigList.get(adType).percent;
            if (new Random().nextInt(100) < adPercent) {
                // Provider names are matched exactly, so any other spelling falls through to the
                // custom-list check.
                if (AppConstants.adConfigList.get(adType).provider.equals("admob")) {
                    if (AppConstants.adNetworkMode == 2) { // use facebook ads instead of admob.
                        return "FACEBOOK";
                    } else {
                        return "ADMOB";
                    }
                }
                if (AppConstants.adConfigList.get(adType).provider.equals("iron")) {
                    return "IRON";
                }
                // Slots 7 and 9 have no custom image list, so they end with NOTHING.
                if (adType != 7 && adType != 9) {
                    if (adType == 1) {
                        adItemList = AppConstants.customAdItems1;
                    } else if (adType == 2) {
                        adItemList = AppConstants.customAdItems2;
                    } else if (adType == 3) {
                        adItemList = AppConstants.customAdItems3;
                    } else if (adType == 4) {
                        adItemList = AppConstants.customAdItems4;
                    } else if (adType == 5) {
                        adItemList = AppConstants.customAdItems5;
                    } else if (adType == 6) {
                        // Slot 6 shares customAdItems5 with slot 5.
                        adItemList = AppConstants.customAdItems5;
                    } else if (adType == 8) {
                        // Slot 8 is the popup slot also read by setupPopupBanner.
                        adItemList = AppConstants.popupAdItems;
                    }

                    if (adItemList.size() > 0) {
                        return "ETC";
                    }
                }
            }
        }

        return "NOTHING";
    }

    /**
     * Ignores the provider field: within an enabled slot the roll alone decides between ADMOB and
     * the custom list. The comparison is <=, so percent 30 gives ADMOB on rolls 0..30, 31 in 100,
     * and percent 99 or more always gives ADMOB.
     */
    public static String chooseAdProviderNoFallback(int adType) {
        if (AppConstants.adConfigList.get(adType).enabled) {
            int adPercent = AppConstants.adConfigList.get(adType).percent;
            if (new Random().nextInt(100) <= adPercent) {
                return "ADMOB";
            } else {
                if (adType == 1) {
                    adItemList = AppConstants.customAdItems1;
                } else if (adType == 2) {
                    adItemList = AppConstants.customAdItems2;
                } else if (adType == 3) {
                    adItemList = AppConstants.customAdItems3;
                } else if (adType == 4) {
                    adItemList = AppConstants.customAdItems4;
                } else if (adType == 5) {
                    adItemList = AppConstants.customAdItems5;
                } else if (adType == 6) {
                    adItemList = AppConstants.customAdItems5;
                } else if (adType == 8) {
                    adItemList = AppConstants.popupAdItems;
                }
                // ETC only when the slot's list has items; otherwise NOTHING.
                if (adItemList.size() > 0) {
                    return "ETC";
                }
            }
        }
        return "NOTHING";
    }

    /**
     * On API 30 and later this is the window bounds minus the left and right system-bar insets,
     * whether or not the bars are visible, and context must be an Activity for the cast. For
     * example, a 2400 px wide landscape window with a 126 px bar on the right yields 2274. Earlier
     * versions use widthPixels from the resources' display metrics.
     */
    public static int getScreenWidth(Context context) {
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics metrics = ((Activity) context).getWindowManager().getCurrentWindowMetrics();
            Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            width = metrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            width = displayMetrics.widthPixels;
        }
        return width;
    }

    /**
     * Called by loadAdMobNative's loader for each ad; currentActivity must be set. If the activity
     * is destroyed, finishing, or being recreated for a configuration change, the new ad is
     * destroyed and nothing is shown.
     */
    private static void showNativeAd(ViewGroup viewGroup, NativeAd nativeAd) {
        // Check if activity is in good state.
        if (currentActivity.isDestroyed() || currentActivity.isFinishing()
                || currentActivity.isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }

        // Destroy old ones if they exist.
        if (currentNativeAd != null) {
            // The previous ad is destroyed before replacement, so one displayed native ad is live
            // at a time.
            currentNativeAd.destroy();
        }

        // set new one to current.
        currentNativeAd = nativeAd;

        // Create adView with unifiedView and populate with assets.
        NativeAdView adView = (NativeAdView) currentActivity.getLayoutInflater()
                .inflate(R.layout.ad_unified, null);
        // Inflated without a parent, so the layout params come from addView below.
        populateNativeAdView(nativeAd, adView);

        // Only load native ad view in viewGroup.
        viewGroup.removeAllViews();
        viewGroup.addView(adView);
    }

    /**
     * Preload callback registered by loadAdsForProvider; it stores the ad for later display
     * instead of showing it.
     */
    private static void onNativeAdLoaded(NativeAd nativeAd) {
        Timber.tag("MainActivity").d("mIsLoadNative true");
        // The ad it replaces is destroyed, so no preloaded ad is left behind.
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }
        loadedNativeAd = nativeAd;
        isNativeAdLoaded = true;
    }

    /**
     * Hides the popup group; bringToFront reorders it among its siblings before it is hidden. The
     * click opens no link, and the 30 s timer from setupPopupBanner may show the popup again.
     */
    private static void onPopupImageClick(ViewGroup viewGroup, View view) {
        viewGroup.bringToFront();
        viewGroup.setVisibility(View.GONE);
    }

    /**
     * Runs from the 30 s timer posted in setupPopupBanner; the AppHelper check is the only
     * condition.
     */
    private static void restorePopup(ViewGroup viewGroup) {
        // A popup closed with its close button today stays closed.
        if (AppHelper.getPopupViewed() == 0) {
            viewGroup.bringToFront();
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the current date, formatted with AppConstants.dateFormat, under popViewTime and sets
     * popViewd to true before hiding the group, so later checks can tell the popup was closed.
     */
    private static void dismissPopup(ViewGroup viewGroup, View view) {
        Date date = new Date();
        PrefManager.putString("popViewTime", AppConstants.dateFormat.format(date));
        PrefManager.putBoolean("popViewd", true);
        viewGroup.setVisibility(View.GONE);
    }

    //<editor-fold desc="PRELOAD">
    @SuppressLint("StaticFieldLeak")
    public static AdLoader adLoader; // ad loader
    /**
     * Set true when a Facebook rectangle load starts and false only on an error from that view;
     * the success callback leaves it true.
     */
    public static boolean isFacebookLoading = false; // facebook rectangle ad is loading
    /**
     * Only destroyed and cleared, in loadAdsForProvider's Facebook branch, and destroyAllAds
     * leaves it alone.
     */
    public static AdView facebookAdView;
    /**
     * Rectangle ad preloaded by the Facebook branch; each new preload destroys the previous one.
     */
    public static AdView facebookRectAdView;

    /**
     * Admob Interstitial Ads
     */
    public static void loadAdMobInterstitial(Activity activity) {
        // Loading is asynchronous: the field is set only when onAdLoaded fires, so a show call
        // made straight after this may find nothing.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, AppConstants.adMobInterstitialId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The full-screen callback is attached before the ad can be shown, so
                        // dismissal or a failed show clears the field and lets
                        // loadInterstitialForType load again.
                        interstitialAd = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                interstitialAd = null;
                                Timber.tag("TAG").d("The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                // Called when fullscreen content failed to show.
                                interstitialAd = null;
                                Timber.tag("TAG").d("The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Timber.tag("TAG").d("The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Timber.tag("AdsManager").i(loadAdError.getMessage());
                        // A failed load also clears any ad held from before.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Admob Native Ads
     */
    public static void loadAdMobNative(ViewGroup viewGroup, Context context) {
        // Loads one native ad and displays it at once through showNativeAd; load failures are
        // ignored, leaving the group as it was.
        AdLoader.Builder builder = new AdLoader.Builder(context, AppConstants.adMobNativeId);

        builder.forNativeAd(nativeAd -> showNativeAd(viewGroup, nativeAd));

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).build();

        // Requests a single ad, unlike the five requested by loadAdsForProvider.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Preloads native (AdMob) or rectangle (Facebook) ads for the given provider.
     */
    public static void loadAdsForProvider(AppCompatActivity activity, Context context, String adProvider) {
        // ADMOB preloads native ads into loadedNativeAd through onNativeAdLoaded, FACEBOOK
        // preloads a RECTANGLE_HEIGHT_250 view into facebookRectAdView, and any other value does
        // nothing. The activity is used only for the Facebook view and the context only for the
        // AdMob loader.
        switch (adProvider) {
            case "ADMOB":
                AdLoader.Builder builder = new AdLoader.Builder(context, AppConstants.adMobNativeId);
                builder.forNativeAd(nativeAd -> onNativeAdLoaded(nativeAd));
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withNativeAdOptions(adOptions);
                // Kept in the static adLoader field, unlike the local loader in loadAdMobNative.
                adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failure clears the flag even if an earlier ad is still held in
                        // loadedNativeAd.
                        isNativeAdLoaded = false;
                    }
                }).build();
                // Requests up to 5 ads. Each ad that arrives replaces and destroys loadedNativeAd,
                // so the last to arrive is the one kept.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
                break;

            case "FACEBOOK":
                // Both Facebook views are destroyed and nulled before a new one is built, so only
                // the new view is kept.
                isFacebookLoading = true;
                if (facebookRectAdView != null) {
                    facebookRectAdView.destroy();
                    facebookRectAdView = null;
                }

                if (facebookAdView != null) {
                    facebookAdView.destroy();
                    facebookAdView = null;
                }
                facebookRectAdView = new AdView(activity, AppConstants.facebookRectangleId, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);

                // Create listeners for the rectangle ad.
                com.facebook.ads.AdListener listener =
                        new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Errors are matched by identity against the current view, so an
                                // error from a replaced view does not reset the flag for the new
                                // request.
                                if (ad == facebookRectAdView) {
                                    isFacebookLoading = false;
                                    // Ad failed to load.
                                    Timber.tag("Ad failed to load: ").i(adError.getErrorMessage());
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // An ad was clicked by the user.
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // An impression was recorded for an ad.
                            }
                        };

                com.facebook.ads.AdView.AdViewLoadConfig adConfig = facebookRectAdView
                        .buildLoadAdConfig()
                        .withAdListener(listener)
                        .build();

                // Initiate a request to load an ad.
                facebookRectAdView.loadAd(adConfig);
                break;

            default:
                break;
        }
    }

    /**
     * Registers the global IronSource interstitial listener that keeps isIronInterstitialReady in
     * step; it requests no ad itself. Closing, load failure and show failure all reset the flag to
     * false.
     */
    public static void setIronSourceInterstitialListener() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                Timber.tag("IRON").d("onInterstitialAdReady");
                isIronInterstitialReady = true;
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                Timber.tag("IRON").d("onInterstitialAdLoadFailed " + error);
                isIronInterstitialReady = false;
            }

            @Override
            public void onInterstitialAdOpened() {
                Timber.tag("IRON").d("onInterstitialAdOpened");
            }

            @Override
            public void onInterstitialAdClosed() {
                isIronInterstitialReady = false;
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                Timber.tag("IRON").d("onInterstitialAdShowFailed " + error);
                isIronInterstitialReady = false;
            }

            @Override
            public void onInterstitialAdClicked() {
            }
        });
    }

    /**
     * Destroys any earlier Facebook interstitial, then creates and loads a new one with video
     * caching. Dismissal destroys it and nulls the field so loadInterstitialForType can load
     * again; a load error leaves the field set, so no new load starts from there.
     */
    public static void loadFacebookInterstitial(Activity activity) {
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(activity, AppConstants.facebookInterstitialId);

        facebookInterstitialAd.loadAd(facebookInterstitialAd.buildLoadAdConfig()
                .withAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        facebookInterstitialAd.destroy();
                        facebookInterstitialAd = null;
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                })
                .withCacheFlags(EnumSet.of(CacheFlag.VIDEO))
                .withRewardData(new RewardData("YOUR_USER_ID", "YOUR_REWARD", 10))
                .build());
    }

    /**
     * Preloads an interstitial for the provider picked by a fresh roll; each branch skips work
     * when an ad is already held or ready, and IRON only registers the listener.
     */
    public static void loadInterstitialForType(Activity activity, int type) {
        switch (chooseAdProvider(type)) {
            case "ADMOB":
                if (interstitialAd == null)
                    loadAdMobInterstitial(activity);
                break;
            case "IRON":
                if (!isIronInterstitialReady)
                    setIronSourceInterstitialListener();
                break;
            case "FACEBOOK":
                if (facebookInterstitialAd == null)
                    loadFacebookInterstitial(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Destroys the banners, native ads and Facebook interstitial held here. The Facebook banner,
     * IronSource banner and Facebook interstitial fields are nulled afterwards, while
     * adMobBannerView and the native ad fields keep their references, and isNativeAdLoaded is left
     * unchanged.
     */
    public static void destroyAllAds() {
        if (adMobBannerView != null) adMobBannerView.destroy();
        if (nativeAdMain != null) nativeAdMain.destroy();
        if (currentNativeAd != null) currentNativeAd.destroy();
        if (loadedNativeAd != null) loadedNativeAd.destroy();

        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
            facebookBannerAd = null;
        }

        // Uses the shared bannerLayout, so only the most recent IronSource banner, standard or
        // smart, is destroyed.
        if (bannerLayout != null) {
            IronSource.destroyBanner(bannerLayout);
            bannerLayout = null;
        }

        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }
    }
    // </editor-fold desc="PRELOAD">

}
