/*
 * Stand-in for AppsFlyer (an attribution service, not rebuilt): told how the app was opened.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);
}
