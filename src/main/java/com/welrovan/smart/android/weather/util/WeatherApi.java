/*
 * Passes the network check straight to MobiTechInterface and returns its answer.
 */
package com.welrovan.smart.android.weather.util;

import android.content.Context;

import com.welrovan.smart.android.news.api.MobiTechInterface;

public class WeatherApi {

    public static boolean isNetworkAvailable(Context context) {
        return MobiTechInterface.isNetworkAvailable(context);
    }
}
