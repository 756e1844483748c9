/*
 * Wraps the JSON object of a system-information reply and reads single settings from it on demand.
 * Nothing is cached, so each getter reads the held object again. Every getter copes with a null
 * object or a missing key by returning a fallback, which differs by method: an empty list, -1, 0,
 * false, an empty string, null or SAPI_VERSION_UNKNOWN.
 */
package com.gallavio.client.configuration;

import androidx.annotation.Nullable;

import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Represents the result of a system-information request.
 * It is a wrapper to the request result that accesses internal information.
 */
public class SystemInformationModel {

    private static final String LOGININFO = "logininfo";
    private static final String LOGINFIELDS = "loginfields";
    private static final String BRANDID = "brand-id";
    private static final String UNIQUE_COUNTRY_CODE = "unique-country-code";
    private static final String MONTAGE_REPORTING_URLS = "montages.reporting.urls";
    private static final String TRASH_ITEMS_EXPIRE_TIME = "trash.cleanup.items-expire-time-in-minutes";
    private static final String TAG_LOG = SystemInformationModel.class.getSimpleName();
    /**
     * Returned by getSapiVersion whenever no version can be read.
     */
    public static final String SAPI_VERSION_UNKNOWN = "SAPI_VERSION_UNKNOWN";

    private JSONObject jsonObject;

    private SystemInformationModel(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * The constructor is private, so this is the only way to build an instance, and null is
     * accepted.
     */
    public static SystemInformationModel fromJSON(JSONObject jsonObject) {
        return new SystemInformationModel(jsonObject);
    }

    /**
     * Reads the array at logininfo.loginfields. A missing object at either level gives an empty
     * list, and each call builds a new list.
     */
    public List<String> getLoginFields() {
        List<String> loginFields = new ArrayList<String>();
        if (jsonObject == null) {
            return loginFields;
        }
        JSONObject loginInfo = jsonObject.optJSONObject(LOGININFO);
        if (loginInfo == null) {
            return loginFields;
        }
        JSONArray loginFieldsArray = loginInfo.optJSONArray(LOGINFIELDS);
        if (loginFieldsArray == null) {
            return loginFields;
        }
        for (int i = 0; i < loginFieldsArray.length(); i++) {
            loginFields.add(loginFieldsArray.optString(i));
        }

        return loginFields;
    }

    public String getSapiVersion() {
        if (jsonObject == null) {
            return SAPI_VERSION_UNKNOWN;
        }
        String sapiVersion = jsonObject.optString("sapiversion");
        if (StringUtil.isNullOrEmpty(sapiVersion)) {
            return SAPI_VERSION_UNKNOWN;
        }

        // Drops the part after the last dash, so 1.2.3-45 gives 1.2.3. A value with no dash, such
        // as 1.2, is returned whole.
        int lastDash = sapiVersion.lastIndexOf("-");
        if (lastDash < 0) {
            return sapiVersion;
        }

        return sapiVersion.substring(0, lastDash);
    }

    public List<String> getMontagesReportingUrls() {
        try {
            return extractMontagesUrls();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Error while extracting montage reporting urls.", e);
            // Any exception is logged and yields an immutable empty list, unlike the modifiable
            // ArrayList returned on the normal path.
            return Collections.emptyList();
        }
    }

    private List<String> extractMontagesUrls() throws JSONException {
        List<String> ret = new ArrayList<String>();
        if (jsonObject == null) {
            return ret;
        }

        String montageUrlsString = jsonObject.optString(MONTAGE_REPORTING_URLS);
        if ("".equals(montageUrlsString)) {
            return ret;
        }

        // Comma-separated values become list entries exactly as written, with no trimming: a,b
        // gives two URLs, while a, b leaves a leading space on the second.
        String[] urls = montageUrlsString.split(",");
        Collections.addAll(ret, urls);

        return ret;
    }

    /**
     * Retrieves the max file size from SAPI payload
     * @return Max file size in Megabytes or -1 if the information could not be retrieved from SAPI
     */
    public long getMaxFileSizeInMB() {
        if (jsonObject == null) {
            return -1;
        }
        try {
            // The value is read as a string and then parsed, so 50 gives 50. A non-numeric value
            // throws inside the try and gives -1.
            if (jsonObject.has("sapi.upload.max-size-in-mb")) {
                return Long.valueOf(jsonObject.getString("sapi.upload.max-size-in-mb"));
            } else {
                return -1;
            }
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Extracts the list of features from the system information
     * @return the list of features which exist in the system information
     */
    public List<String> getFeatures() {
        List<String> availableFeatures = new ArrayList<String>();
        if (jsonObject == null) return availableFeatures;

        try {
            // getJSONArray throws when features is absent. If an element fails partway through,
            // the features already added are still returned.
            JSONArray jsonFeatures = jsonObject.getJSONArray("features");
            for (int i = 0; i < jsonFeatures.length(); i++) {
                String feature = jsonFeatures.getString(i);
                availableFeatures.add(feature);
            }
        } catch (JSONException e) {
            // Do nothing. This exception is due to the fact that the
            // features array is missing. There are no feature defined
        }
        return availableFeatures;
    }

    @Nullable
    public String getBrandId() {
        // Returns null only when there is no JSON object; otherwise it returns whatever optString
        // gives for brand-id.
        return jsonObject != null ? jsonObject.optString(BRANDID) : null;
    }

    public boolean isSingleCountryEnvironment() {
        if (jsonObject == null) return false;

        // A present, non-empty unique-country-code marks a single-country environment.
        // getSingleCountryCode returns that code, or an empty string otherwise.
        return !StringUtil.isNullOrEmpty(jsonObject.optString(UNIQUE_COUNTRY_CODE, ""));
    }

    public String getSingleCountryCode() {
        if (!isSingleCountryEnvironment()) return "";

        return jsonObject.optString(UNIQUE_COUNTRY_CODE, "");
    }

    public long getTrashItemsExpireDays() {
        long days = 0;
        try {
            // Minutes are converted to whole days, rounding down: 4320 gives 3 and 1439 gives 0. A
            // null JSON object or an unparsable value ends in the empty catch, leaving 0.
            long minutes = Long.valueOf(jsonObject.optString(TRASH_ITEMS_EXPIRE_TIME));
            days = TimeUnit.MINUTES.toDays(minutes);
        } catch (Exception e) {}
        return days;
    }
}
