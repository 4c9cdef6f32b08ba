/*
 * Feeds self-hosted ads into an AdWhirl banner rotation. attachAdwhirlToView must run first,
 * because it creates mAdWhirlLayout, which callSmartAd, processSmartAdResponce, setSmartAdBanner
 * and getImageUrlForCorrectSize all use. callSmartAd is throttled by a timestamp. When a request
 * goes ahead, a background thread has SmartAdParser fetch and parse the ad XML from the URL built
 * by getSmartAdRequestUrl, selectAdFromList picks a random ad whose caps allow it, and that ad's
 * image is preloaded. The result then goes back to the UI thread, which either shows the ad in the
 * banner and counts it or tells AdWhirl to move on to its next network. SmartAdUnit keeps per-ad
 * counts and times in preferences to enforce its caps.
 */
package com.smart.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.ixletro.utils.AppUtils;
import com.ixletro.utils.ImageCache;
import com.ixletro.utils.LogUtils;
import com.ixletro.utils.PrefUtils;
import com.ixletro.utils.SmartDomParser;
import com.ixletro.utils.StringUtils;
import com.flurry.android.FlurryAgent;
import com.smart.tools.ExpirationTimeStamp;
import com.smart.tools.HttpManager;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Inserts SmartAd banners into the AdWhirl ad rotation
 */
public class SmartAdManager implements AdWhirlLayout.AdWhirlInterface {

    private static final String CLASS_TAG = "SmartAdManager";
    private static final String FLURRY_TAG = "Custom Ad Network";

    /**
     * The angle-bracket tokens are replaced in getSmartAdRequestUrl, and each value is first
     * passed through formatForSending.
     */
    private static final String REQUEST_ADS_URL = "http://adserver.example/api/ads?platform=<PLATFORM>&application=<APPLICATION>&device=<DEVICE>&carrier=<CARRIER>&country=<COUNTRY>&state=<STATE>";
    /**
     * <AD_ID> is replaced with the ad's id before the background POST in countSmartAdClick or
     * countSmartAdImpression.
     */
    private static final String COUNT_CLICK_URL = "http://www.adserver.example/api/ads/<AD_ID>/add.click";
    private static final String COUNT_IMPRESSION_URL = "http://www.adserver.example/api/ads/<AD_ID>/add.impression";

    private static final String APPLICATION_ID = "countdown.republican";
    private static final String PLATFORM_ID = "android.v.1.0";
    /**
     * These resource ids are read at run time: isAdSupported reads the boolean, and
     * attachAdwhirlToView reads the AdWhirl key string.
     */
    private static final int AD_BOOLEAN_ID = R.bool.adSupported;
    private static final int ADWHIRL_STRING_ID = R.string.adwhirl_id;

    /**
     * Built with 5000; the callSmartAd Javadoc treats this as the five-second window that
     * separates a fresh request from a repeat.
     */
    private ExpirationTimeStamp mSmartAdCallsTimeStamp = new ExpirationTimeStamp(5000);

    /**
     * Created lazily by attachAdwhirlToView and reused on later calls; it stays null until then,
     * which is why processSmartAdResponce checks it.
     */
    private AdWhirlLayout mAdWhirlLayout = null;
    private Activity mParentActivity = null;

    public SmartAdManager(Activity parent) {
        mParentActivity = parent;
    }

    /**
     * Is SmartAd Enabled
     */
    public boolean isAdSupported() {
        // Read from resources on every call; the value is not cached here.
        boolean ad_version = mParentActivity.getResources().getBoolean(AD_BOOLEAN_ID);
        return ad_version;
    }

    /**
     * Attach Adwhirl AdBanner to the Layout
     */
    public void attachAdwhirlToView(int view_id) {
        // Nothing happens if the activity has no view with this id; the cast assumes that the view
        // is a LinearLayout.
        LinearLayout adbanner_layout = (LinearLayout) mParentActivity.findViewById(view_id);
        if (adbanner_layout != null) {
            // The 320 x 50 dp banner size is converted to pixels once and captured by the
            // hierarchy listener below.
            final int scaledHeight = AppUtils.dipToPixels(50, mParentActivity);
            final int scaledWidth = AppUtils.dipToPixels(320, mParentActivity);

            // Reusing an existing layout keeps a single AdWhirl instance per manager, while the
            // interface and listener are set again on every call.
            if (mAdWhirlLayout == null) {
                String adwhirl_key = mParentActivity.getResources().getString(ADWHIRL_STRING_ID);
                mAdWhirlLayout = new AdWhirlLayout(mParentActivity, adwhirl_key);
            }

            mAdWhirlLayout.setAdWhirlInterface(this);
            mAdWhirlLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewRemoved(View parent, View child) { /* unimplemented */
                }

                @Override
                public void onChildViewAdded(View parent, View child) {
                    // Each view that AdWhirl adds is inspected. Only a ViewGroup whose first child
                    // is an ImageView gets that image stretched to at least the banner size;
                    // WebView content is only logged.
                    if (child instanceof ViewGroup) {
                        ViewGroup layout = (ViewGroup) child;
                        if (layout.getChildAt(0) instanceof ImageView) {
                            LogUtils.debug(CLASS_TAG, "### Adwhirl RelativeLayout, ImageView");

                            ImageView imageView = (ImageView) layout.getChildAt(0);
                            imageView.setMinimumHeight(scaledHeight);
                            imageView.setMinimumWidth(scaledWidth);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        else if (layout.getChildAt(0) instanceof WebView) {
                            LogUtils.debug(CLASS_TAG, "### Adwhirl RelativeLayout, WebView");
                        }
                    }
                }
            });

            // The banner wraps its content and is centred horizontally, and the LinearLayout
            // container is also given CENTER_HORIZONTAL gravity.
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            LogUtils.debug(CLASS_TAG, "Attaching Ads To View");
            adbanner_layout.setGravity(Gravity.CENTER_HORIZONTAL);
            adbanner_layout.addView(mAdWhirlLayout, relativeLayoutParams);
            // The container is shown only after the banner view has been added to it.
            adbanner_layout.setVisibility(View.VISIBLE);
            adbanner_layout.invalidate();
        }
    }

    /**
     * Adwhirl Interface Generic Method
     */
    @Override
    public void adWhirlGeneric() {
    }

    /**
     * Request a smart ad, or rotate Adwhirl to the next network
     * if called again within 5 seconds
     */
    public void callSmartAd() {

        // On the first call, or once the window has expired, the timer restarts and a fetch
        // begins. While the window is still open, the network is skipped and AdWhirl rotates
        // immediately, so two quick calls give one request and one rotation.
        if (mSmartAdCallsTimeStamp.hasExpired()) {
            mSmartAdCallsTimeStamp.updateTime();
            requestSmartAd();
        }
        else {
            // Call ADWHIRL next in the list
            mAdWhirlLayout.adWhirlManager.resetRollover();
            mAdWhirlLayout.rotateThreadedNow();
            LogUtils.debug(CLASS_TAG, "SmartAd recalled within 5 secs: Request Ignored...");
        }
    }

    /**
     * Notifies Adwhirl if there is no smart ads
     * Puts Smartd Ad in banner if there is one
     */
    private void requestSmartAd() {
        // The fetch, the parse and the image preload run off the UI thread; only the result
        // handling, which touches views, is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(CLASS_TAG, "SmartAd Requested");

                SmartAdParser smartAdParser = new SmartAdParser();
                final SmartAdUnit adUnit = smartAdParser.getAdUnit();

                if (adUnit != null) {
                    // The image URL is chosen from the current banner width and preloaded into the
                    // shared ImageCache; setSmartAdBanner later asks the cache for the URL it
                    // computes.
                    String imageUrl = getImageUrlForCorrectSize(adUnit);
                    ImageCache.getInstance().preloadToCache(imageUrl, false);
                }

                // This is posted even when adUnit is null, so that AdWhirl still rotates to
                // another network.
                mParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processSmartAdResponce(adUnit);
                    }
                });
            }
        }).start();
    }

    /**
     * Notify Adwhirl if there is a Ad
     * @param adUnit is an ad or null
     */
    private void processSmartAdResponce(SmartAdUnit adUnit) {
        if (mAdWhirlLayout != null) {
            // With no ad, AdWhirl rotates at once. With an ad, the SmartAd image is shown and the
            // next rotation is scheduled with rotateThreadedDelayed instead of running
            // immediately.
            if (adUnit == null) {
                mAdWhirlLayout.adWhirlManager.resetRollover();
                mAdWhirlLayout.rotateThreadedNow();
            }
            else {
                setSmartAdBanner(adUnit);
                mAdWhirlLayout.adWhirlManager.resetRollover();
                mAdWhirlLayout.rotateThreadedDelayed();
            }
        }
    }

    private void setSmartAdBanner(final SmartAdUnit adUnit) {
        LogUtils.debug(CLASS_TAG, "Set SmartAd Banner : " + adUnit.toString());

        // FIT_CENTER keeps the image's aspect ratio inside the 320 x 50 dp box set below.
        final ImageView smartAdImage = new ImageView(mParentActivity.getApplicationContext());
        smartAdImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageCache smartImageCache = ImageCache.getInstance();
        smartImageCache.fillImageView(smartAdImage, getImageUrlForCorrectSize(adUnit));

        int scaledHeight = AppUtils.dipToPixels(50, mParentActivity);
        int scaledWidth = AppUtils.dipToPixels(320, mParentActivity);
        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);

        // Removes whatever network view AdWhirl was showing, so the SmartAd image becomes its only
        // child.
        mAdWhirlLayout.removeAllViews();
        mAdWhirlLayout.addView(smartAdImage, imageParam);

        // Count the impression
        countSmartAdImpression(adUnit.id);
        // Records the local show used by the frequency and day caps; this is separate from the
        // server impression POST above.
        adUnit.markAsShown();

        // Each click posts a click count and then opens clickUrl with ACTION_VIEW.
        smartAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countSmartAdClick(adUnit.id);
                Uri uriUrl = Uri.parse(adUnit.clickUrl);
                mParentActivity.startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
            }
        });
    }

    /**
     * The POST and the analytics event run on a new thread without blocking the click; the return
     * value of post is not used.
     */
    private void countSmartAdClick(final String adId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String countUrl = COUNT_CLICK_URL.replace("<AD_ID>", adId);
                new HttpManager().post(countUrl, null);
                HashMap<String, String> adclick = new HashMap<String, String>();
                adclick.put("Clicks", adId);
                FlurryAgent.onEvent(FLURRY_TAG, adclick);
            }
        }).start();
    }

    /**
     * Works like countSmartAdClick, but uses the impression URL and an "Impressions" event key.
     */
    private void countSmartAdImpression(final String adId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String countUrl = COUNT_IMPRESSION_URL.replace("<AD_ID>", adId);
                new HttpManager().post(countUrl, null);
                HashMap<String, String> adimpression = new HashMap<String, String>();
                adimpression.put("Impressions", adId);
                FlurryAgent.onEvent(FLURRY_TAG, adimpression);
            }
        }).start();
    }

    /**
     * Read the smart ad and get the image url for correct size
     * @param ad smart ad read from the network
     * @return url of the image to be downloaded
     */
    private String getImageUrlForCorrectSize(SmartAdUnit ad) {
        String imageUrl = null;

        // Picks the largest variant the banner's pixel width allows and falls back when a variant
        // is empty. For example, width 720 with imageSize3 empty and imageSize2 set gives the 480
        // URL, while width 400 (not > 400) gives the 320 URL, which isValid requires to be
        // non-empty.
        int width = mAdWhirlLayout.getWidth();

        if (width > 600 && StringUtils.isNotEmpty(ad.imageUrl_650)) {
            imageUrl = ad.imageUrl_650;
        }
        else if (width > 400 && StringUtils.isNotEmpty(ad.imageUrl_480)) {
            imageUrl = ad.imageUrl_480;
        }
        else {
            imageUrl = ad.imageUrl_320;
        }

        return imageUrl;
    }

    /**
     * Construct Url for central SmartAd system
     */
    public String getSmartAdRequestUrl() {
        // SmartLocation does its provider and Geocoder lookup in its constructor, so every call
        // repeats that lookup; getAdUnit calls this on the background thread.
        SmartLocation location = new SmartLocation(mParentActivity);

        String deviceName = formatForSending(AppUtils.getDeviceManufacturer());
        String carrierName = formatForSending(AppUtils.getCarrierName(mParentActivity));
        String countryCode = formatForSending(location.countryCode());
        String state = formatForSending(location.state());

        // Each token appears exactly once in the template, so each replace fills a single slot.
        String requestUrl = REQUEST_ADS_URL
                .replace("<PLATFORM>", PLATFORM_ID)
                .replace("<APPLICATION>", APPLICATION_ID)
                .replace("<DEVICE>", deviceName)
                .replace("<CARRIER>", carrierName)
                .replace("<COUNTRY>", countryCode)
                .replace("<STATE>", state);

        return requestUrl;
    }

    /**
     * Sends the same four targeting values as getSmartAdRequestUrl, both to the debug log and as
     * one analytics event.
     */
    public void logSmartAdParams() {
        SmartLocation location = new SmartLocation(mParentActivity);
        String deviceName = formatForSending(AppUtils.getDeviceManufacturer());
        String carrierName = formatForSending(AppUtils.getCarrierName(mParentActivity));
        String countryCode = formatForSending(location.countryCode());
        String StateName = formatForSending(location.state());

        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("DEVICE", deviceName);
        dataMap.put("CARRIER", carrierName);
        dataMap.put("COUNTRY", countryCode);
        dataMap.put("STATE", StateName);

        String logMessage = String.format("Loged - D:%s C:%s C:%s S:%s", deviceName, carrierName, countryCode,
                StateName);
        LogUtils.debug(CLASS_TAG, logMessage);
        FlurryAgent.onEvent(FLURRY_TAG, dataMap);
    }

    /**
     * A null input would throw at toLowerCase; the SmartLocation getters never return null,
     * because their fields start as "unknown" and are set through safe().
     */
    private String formatForSending(String input) {
        String lowerCased = input.toLowerCase();
        String noSymbols = StringUtils.removeSymbols(lowerCased);
        return noSymbols;
    }

    /**
     * Keeps only the ads that pass shouldShow, which reads preferences and may reset the daily
     * counter, then picks uniformly among them, so each of 3 valid ads has a 1/3 chance. A null
     * list or no valid ad returns null.
     */
    private SmartAdUnit selectAdFromList(ArrayList<SmartAdUnit> allAds) {
        if (allAds != null) {
            ArrayList<SmartAdUnit> validAds = new ArrayList<SmartAdUnit>();
            for (SmartAdUnit ad : allAds) {
                if (ad.shouldShow()) {
                    validAds.add(ad);
                }
            }

            LogUtils.debug(CLASS_TAG, "SmartAd returned : " + allAds.size() + " valid : " + validAds.size());

            if (validAds.size() > 0) {
                int rand = new Random().nextInt(validAds.size());
                return validAds.get(rand);
            }
        }

        return null;
    }

    // Parse SmartAd XML
    // ##################################################################################

    class SmartAdParser extends SmartDomParser {

        /**
         * Stays null if the request fails before parseDocument runs; selectAdFromList treats that
         * as no ad.
         */
        private ArrayList<SmartAdUnit> mAdList;

        /**
         * This call blocks on HTTP and parsing, so it runs on the worker thread. Any exception is
         * logged and swallowed, the connection is closed either way, and selection still runs on
         * whatever list exists.
         */
        public SmartAdUnit getAdUnit() {
            HttpManager connection = new HttpManager();
            try {
                String smartAdUrl = getSmartAdRequestUrl();
                InputStream is = connection.getInputStream(smartAdUrl);
                parseInputStream(is);
            }
            catch (Exception e) {
                LogUtils.warning(CLASS_TAG, "Error Parsing SmartAd request", e);
            }
            finally {
                connection.close();
            }
            return selectAdFromList(mAdList);
        }

        @Override
        protected void parseDocument(Document doc) {
            // A new list is made for each parse, so ads from an earlier response do not carry
            // over.
            mAdList = new ArrayList<SmartAdUnit>();

            NodeList adNodeList = doc.getElementsByTagName("ad");
            for (int ai = 0; ai < adNodeList.getLength(); ai++) {
                Node adNode = adNodeList.item(ai);

                SmartAdUnit ad = new SmartAdUnit();
                ad.id = getNodeInnerValue(getChildByTagName(adNode, "id"));
                ad.imageUrl_320 = getNodeInnerValue(getChildByTagName(adNode, "imageSize1"));
                ad.imageUrl_480 = getNodeInnerValue(getChildByTagName(adNode, "imageSize2"));
                ad.imageUrl_650 = getNodeInnerValue(getChildByTagName(adNode, "imageSize3"));
                ad.clickUrl = getNodeInnerValue(getChildByTagName(adNode, "clickUrl"));

                // A missing or non-numeric cap is ignored and stays 0, meaning unlimited. freqCap
                // is in milliseconds, because isFreqCapReached adds it to a currentTimeMillis
                // value.
                try {
                    String freqCapStr = getNodeInnerValue(getChildByTagName(adNode, "freqCap"));
                    ad.freqCap = Long.parseLong(freqCapStr);
                }
                catch (NumberFormatException nfe) {
                }

                try {
                    String dayCapStr = getNodeInnerValue(getChildByTagName(adNode, "dayCap"));
                    ad.dayCap = Integer.parseInt(dayCapStr);
                }
                catch (NumberFormatException nfe) {
                }

                // Ads that lack an id, a clickUrl or the 320 image are dropped here.
                if (ad.isValid()) {
                    mAdList.add(ad);
                }
            }
        }
    }

    // ##################################################################################
    // ##################################################################################

    private class SmartAdUnit {

        // ID, CLICK URL AND THE 320 IMAGE URL MUST BE DEFINED FOR AD TO BE VALID.
        public String id = "";
        public String imageUrl_320 = "";
        /**
         * The larger variants are optional; getImageUrlForCorrectSize passes over them when they
         * are empty.
         */
        public String imageUrl_480 = "";
        public String imageUrl_650 = "";
        public String clickUrl = "";

        /**
         * freqCap is the minimum number of milliseconds between shows, and dayCap is the maximum
         * number of shows per 24-hour window; a value of 0 disables either cap.
         */
        public long freqCap = 0;
        public int dayCap = 0;

        // Shared pref
        private static final String DAYCOUNT_PREF = "daycount_pref_";
        /**
         * The ad id is appended to each prefix, so every ad keeps its own day count, last-shown
         * time and day-start time.
         */
        private static final String LASTMILLIS_PREF = "lastshown_pref_";
        private static final String DAYMILLIS_PREF = "daymillis_pref_";

        public boolean isValid() {
            boolean validData = StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(clickUrl)
                    && StringUtils.isNotEmpty(imageUrl_320);
            return validData;
        }

        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append("\n  Campaign ID= ");
            buff.append(id);
            buff.append("\n  Image Url= ");
            buff.append(imageUrl_320);
            buff.append("\n  Click Url= ");
            buff.append(clickUrl);
            buff.append("\n  FC= ");
            buff.append(freqCap);
            buff.append(" DC= ");
            buff.append(dayCap);

            return buff.toString();
        }

        boolean shouldShow() {
            // Short-circuits, so the day check, and any day reset it makes, runs only when the
            // frequency cap is not reached.
            return !isFreqCapReached() && !isDayCapReached();
        }

        void markAsShown() {

            // Runs on a new thread; it increments the day count and stamps the last-shown time
            // that the cap checks read.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Day Count
                    int count = PrefUtils.getInt(mParentActivity, DAYCOUNT_PREF + id, 0);
                    PrefUtils.saveInt(mParentActivity, DAYCOUNT_PREF + id, count + 1);

                    // Last shown
                    PrefUtils.saveLong(mParentActivity, LASTMILLIS_PREF + id, System.currentTimeMillis());
                }
            }).start();
        }

        private boolean isFreqCapReached() {
            boolean capReached = false; // unlimited if freqCap is 0

            if (freqCap != 0) {
                long now = System.currentTimeMillis();
                long lastShown = PrefUtils.getLong(mParentActivity, LASTMILLIS_PREF + id, 0);
                // For example, with freqCap 60000 and a last show at t=1,000,000, the cap holds
                // until t=1,060,000. An ad with no stored time reads 0, so only a freqCap larger
                // than the current millis could block it.
                capReached = now < (lastShown + freqCap);
            }
            return capReached;
        }

        private boolean isDayCapReached() {
            boolean capReached = false; // unlimited if dayCap = 0

            if (dayCap != 0) {
                // The reset runs before the count is read, so a new window starts counting from 0.
                clearDayIfNeeded();
                int count = PrefUtils.getInt(mParentActivity, DAYCOUNT_PREF + id, 0);
                capReached = count >= dayCap;
            }
            return capReached;
        }

        private void clearDayIfNeeded() {
            long now = System.currentTimeMillis();
            long dayTimeStamp = PrefUtils.getLong(mParentActivity, DAYMILLIS_PREF + id, 0);

            // The window is a rolling 24 hours from the stored stamp, not a calendar day. With no
            // stamp (0), the first check resets the count and starts the window; 86,400,000 fits
            // in an int.
            if ((now - dayTimeStamp) > (1000 * 60 * 60 * 24)) {
                LogUtils.debug(CLASS_TAG, "## Ads clear day");
                PrefUtils.saveInt(mParentActivity, DAYCOUNT_PREF + id, 0);
                PrefUtils.saveLong(mParentActivity, DAYMILLIS_PREF + id, now);
            }
        }
    }
}
