/*
 * Holds the app's server endpoints as mutable static fields, loaded from PreferenceStore once when
 * the class initializes and changed later through setters that write both the field and its stored
 * copy. The main API is kept as parts (scheme, domain, port) and as a joined apiAddress. The URL
 * builders read only scheme and domain, and socketAddress reads only domain. Country fields and a
 * global address are loaded and saved the same way.
 */
package unnamed;

import android.text.TextUtils;

import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.PreferenceStore;

import java.util.HashMap;

public abstract class ApiConfig {

    public static String scheme = "https";
    public static String domain = "cn.api-host.example";
    public static String port = "443";
    public static String apiAddress = scheme + "://" + domain + ":" + port;
    public static String globalApiAddress = "https://global.api-host.example";

    public static String countryScheme = "https";
    public static String countryDomain = "cn.api-host.example";
    public static String countryPort = "443";
    public static String countryName = "中国大陆";
    public static String countryCode = "+86";
    public static String countryRegion = "cn";

    static {
        String apiV2 = PreferenceStore.getInstance().getString("keyApiServerHost", null);
        if (!TextUtils.isEmpty(apiV2)) {
            scheme="https";
            domain=apiV2.replace("https://","").replace("http://","");
            port="443";
            apiAddress = scheme + "://" + domain + ":" + port;

            // 清空更改标记
            PreferenceStore.getInstance().put("keyApiServerHost", null);

            // Saving the override under the regular keys means later loads, which find the
            // override key cleared, take the else branch and keep it.
            PreferenceStore.getInstance().put("psKeyHttpApiScheme", scheme);
            PreferenceStore.getInstance().put("psKeyHttpApiDomain", domain);
            PreferenceStore.getInstance().put("psKeyHttpApiPort", port);
            PreferenceStore.getInstance().put("psKeyHttpApiAddress", apiAddress);
        } else {
            // Each read falls back to the field's current default, and apiAddress is read as
            // stored rather than rebuilt from the parts.
            scheme = PreferenceStore.getInstance().getString("psKeyHttpApiScheme", scheme);
            domain = PreferenceStore.getInstance().getString("psKeyHttpApiDomain", domain);
            port = PreferenceStore.getInstance().getString("psKeyHttpApiPort", port);
            apiAddress = PreferenceStore.getInstance().getString("psKeyHttpApiAddress", apiAddress);
        }
        // This runs after both branches, so a stored domain ending in /proxy/api is trimmed on
        // every load while its stored copy keeps it.
        domain = domain.replace("/proxy/api", "");
        apiAddress = apiAddress.replace("/proxy/api", "");

        globalApiAddress = PreferenceStore.getInstance().getString("psKeyGlobalApiAddress", globalApiAddress);

        // These reads default to null rather than to the field initializers, so with nothing
        // stored the literal values above are replaced by null.
        countryScheme = PreferenceStore.getInstance().getString("psKeyCurrentCountryHttpApiScheme", null);
        countryDomain = PreferenceStore.getInstance().getString("psKeyCurrentCountryHttpApiDomain", null);
        countryPort = PreferenceStore.getInstance().getString("psKeyCurrentCountryHttpApiPort", null);
        countryName = PreferenceStore.getInstance().getString("psKeyCurrentCountryHttpApiName", null);
        countryCode = PreferenceStore.getInstance().getString("psKeyCurrentCountryHttpApiCode", null);
        countryRegion = PreferenceStore.getInstance().getString("psKeyCurrentCountryHttpApiRegion", null);


        // Debug builds replace only apiAddress, in memory; domain, the URL builders and the stored
        // keys are unchanged.
        if (AppUtils.isDebug()) apiAddress = "http://203.0.113.10";
    }

    public static String appClockUrl() {
        String baseUrl = scheme + "://" + domain;
        return baseUrl + "/admin/appclock";
    }

    public static String appFeedbackUrl() {
        String baseUrl = scheme + "://" + domain;
        return baseUrl + "/admin/appfeedback";
    }

    public static String availUrl() {
        String baseUrl = scheme + "://" + domain;
        return baseUrl + "/admin/avail";
    }

    // The signed-in user's own page; the caller appends userId and token
    public static String getUserPageUrl() {
        String baseUrl = scheme + "://" + domain;
        return baseUrl + "/admin/userpage";
    }

    // Video instructions url
    public static String videoInstructionsUrl() {
        String baseUrl = scheme + "://" + domain;
        return baseUrl + "/api/video-instructions";
    }

    public static String socketAddress() {
        return domain + ":8978";
    }

    /**
     * Memory and storage are updated together so the values survive the next class load. The
     * arguments are stored as given, without the trimming done at load.
     */
    public static void setHttpApi(String scheme, String domain, String port) {
        ApiConfig.scheme = scheme;
        ApiConfig.domain = domain;
        ApiConfig.port = port;
        ApiConfig.apiAddress = scheme + "://" + domain + ":" + port;
        PreferenceStore.getInstance().put("psKeyHttpApiScheme", scheme);
        PreferenceStore.getInstance().put("psKeyHttpApiDomain", domain);
        PreferenceStore.getInstance().put("psKeyHttpApiPort", port);
        PreferenceStore.getInstance().put("psKeyHttpApiAddress", apiAddress);
    }


    public static void setCountryApi(String scheme, String domain, String port, String name, String code, String region) {
        ApiConfig.countryScheme = scheme;
        ApiConfig.countryDomain = domain;
        ApiConfig.countryPort = port;
        ApiConfig.countryName = name;
        ApiConfig.countryCode = code;
        ApiConfig.countryRegion = region;
        PreferenceStore.getInstance().put("psKeyCurrentCountryHttpApiScheme", scheme);
        PreferenceStore.getInstance().put("psKeyCurrentCountryHttpApiDomain", domain);
        PreferenceStore.getInstance().put("psKeyCurrentCountryHttpApiPort", port);
        PreferenceStore.getInstance().put("psKeyCurrentCountryHttpApiName", name);
        PreferenceStore.getInstance().put("psKeyCurrentCountryHttpApiCode", code);
        PreferenceStore.getInstance().put("psKeyCurrentCountryHttpApiRegion", region);
    }

    /**
     * Stored under the key the static block reads, so the address carries over to later launches.
     */
    public static void setGlobalApiAddress(String address) {
        ApiConfig.globalApiAddress = address;
        PreferenceStore.getInstance().put("psKeyGlobalApiAddress", ApiConfig.globalApiAddress);
    }


    /**
     * A raw-typed anonymous HashMap subclass filled by its instance initializer; final fixes only
     * the reference, so entries can still change.
     */
    public static final HashMap countryCodeMap = new HashMap() {
        {
            put("002A", "V66");
        }
    };

}
