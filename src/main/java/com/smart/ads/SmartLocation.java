package com.smart.ads;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.ixletro.utils.LogUtils;

import java.util.List;
import java.util.Locale;

/**
 * This class is used to quickly get android phone location data
 * 
 * We are going through all location providers
 * to pull the last known data
 * 
 * We also connect to Geocoder to get human readable address
 */
public class SmartLocation {

    private final static String CLASS_TAG = "SmartLocation";
    private final static String DEFAULT = "unknown";

    private double mLongitude = 0;
    private double mLatitude = 0;
    private String mAddress = DEFAULT;
    private String mStreet = DEFAULT;
    private String mCity = DEFAULT;
    private String mState = DEFAULT;
    private String mCountryCode = DEFAULT;
    private String mCountryName = DEFAULT;
    private String mPhone = DEFAULT;
    private String mZipcode = DEFAULT;
    private String mAreacode = DEFAULT;

    /**
     * Default Constructor
     * It retrieves quick location
     * @param context of application in which smart location is running
     */
    public SmartLocation(Context context) {
        // The whole lookup runs in the constructor, including Geocoder.getFromLocation, which
        // blocks. Construct this off the UI thread.
        getQuickLocation(context);
    }

    /**
     * Longitude of location
     * @return double value representing longitude of last saved location
     */
    public double longitude() {
        return mLongitude;
    }

    /**
     * Latitude of location
     * @return double value representing latitude of last saved location
     */
    public double latitude() {
        return mLatitude;
    }

    /**
     * Retrieve the address
     * @return full address built from the address lines
     */
    public String address() {
        return mAddress;
    }

    /**
     * Retrieve the street name
     * @return street of the location
     */
    public String street() {
        return mStreet;
    }

    /**
     * Pulls the city name
     * @return city name
     */
    public String city() {
        return mCity;
    }

    /**
     * Gets the state
     * @return state you are in
     */
    public String state() {
        return mState;
    }

    /**
     * Retrieves the country code
     * @return country code (ex: US)
     */
    public String countryCode() {
        return mCountryCode;
    }

    /**
     * Pulls full country name
     * @return country name in the default locale
     */
    public String countryName() {
        return mCountryName;
    }

    /**
     * Gets the phone number of the geocoded address
     * @return phone number of the address
     */
    public String phone() {
        return mPhone;
    }

    /**
     * Gets the local zip code
     * Example: 86145
     * @return zipcode of the location
     */
    public String zipcode() {
        return mZipcode;
    }

    /**
     * This is phone area code.
     * Found by parsing the phone number.
     * 
     * @return area code of the location
     */
    public String areacode() {
        return mAreacode;
    }

    /**
     * Use location manager to pull last known location
     * @param context of the application
     */
    private void getQuickLocation(Context context) {
        // Any failure, such as a missing location permission or a geocoder error, is logged and
        // leaves the remaining fields at their defaults.
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // GET ALL LOCATION PROVIDERS
            List<String> providers = locationManager.getProviders(true);

            // RECYCLE FROM END TO FRONT
            Location location = null;
            // Providers are tried from last to first. The first non-null last known location wins,
            // and it may be old.
            for (int i = providers.size() - 1; i >= 0; i--) {
                location = locationManager.getLastKnownLocation(providers.get(i));
                if (location != null)
                    break;
            }

            if (location != null) {
                mLongitude = location.getLongitude();
                mLatitude = location.getLatitude();

                Geocoder geo = new Geocoder(context, Locale.getDefault());
                // Asks for at most one result. An empty list makes get(0) throw, which the catch
                // absorbs: the coordinates stay set and the text fields stay "unknown".
                List<Address> addresses = geo.getFromLocation(mLatitude, mLongitude, 1);
                Address ad = addresses.get(0);

                if (ad != null) {
                    mAddress = getStringAddress(ad);
                    // Parts the geocoder leaves out become empty, not "unknown". Empty means a
                    // lookup happened but the field was absent.
                    mStreet = safe(ad.getThoroughfare());
                    mCity = safe(ad.getLocality());
                    mState = safe(ad.getAdminArea());
                    mCountryCode = safe(ad.getCountryCode());
                    mCountryName = safe(ad.getCountryName());
                    mPhone = safe(ad.getPhone());
                    mZipcode = safe(ad.getPostalCode());

                    mAreacode = getAreaCode(mPhone);
                }
            }
        }
        catch (Exception e) {
            LogUtils.warning(CLASS_TAG, "Error getting location", e);
        }
    }

    /**
     * Area code is the three digits preceding the last seven digits
     */
    private String getAreaCode(String phone) {
        String areacode = "";
        // Example: "+1 (555) 123-4567" gives digits 15551234567, and substring(1, 4) yields 555.
        // Fewer than 10 digits yields an empty string.
        String digits = (phone == null) ? "" : phone.replaceAll("[^0-9]", "");
        if (digits.length() >= 10) {
            areacode = digits.substring(digits.length() - 10, digits.length() - 7);
        }
        return areacode;
    }

    /**
     * Build human readable address from Location Adress object
     * @param address is system format of android
     * @return string representation of that address
     */
    private String getStringAddress(Address address) {
        StringBuilder resultAddress = new StringBuilder();

        // The maximum index is inclusive. Lines that are null or empty are skipped.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {

            String addressLine = address.getAddressLine(i);
            if (addressLine != null && addressLine.length() > 0) {

                if (i > 0)
                    resultAddress.append(" ");

                resultAddress.append(addressLine);
            }
        }

        return resultAddress.toString();
    }

    private String safe(String input) {
        if (input == null)
            return "";

        return input;
    }

    @Override
    public String toString() {
        // Longitude is printed before latitude, each with six decimals.
        return String.format("[ %6f : %6f ] %s", mLongitude, mLatitude, mAddress);
    }
}
