/*
 * Looks up the device's country code and a list of blocked country codes from the server through a
 * Retrofit CountryCodeService, and stores the results in RegionInfo. Each method only enqueues an
 * asynchronous call and returns before any reply arrives. Callers get nothing back directly and
 * must read RegionInfo later. Null bodies, empty values and network failures are ignored, which
 * leaves any earlier saved values in place. getCountryCode also copies the saved country into a
 * Firebase Analytics user property.
 */
package com.cydelor.service.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.network.ApiClient;
import com.melnetor.util.AppInfoUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.RegionInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydelor.service.country.BlackCountryReponse;
import com.cydelor.service.country.CountryCodeService;
import com.cydelor.service.country.CountryResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushRegServer {
    private static final String HOST = "http://api.server.example/";

    private Context mContext = null;
    private CountryCodeService mService = null;

    public PushRegServer(Context context) {
        mContext = context;
        // Builds one Retrofit client per instance using the base URL from ApiClient.serverUrl,
        // Gson conversion and a 30-second connect timeout. Read and write timeouts stay at
        // OkHttp's defaults.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.serverUrl(HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build())
                .build();

        mService = retrofit.create(CountryCodeService.class);
    }

    public void getCountryCode() {
        LogUtil.log("code", "getCountryCode >>>>>>");
        // Sends the app version code and the country of the device's default locale.
        Call<CountryResponse> call = mService.getCountryCode(AppInfoUtil.getVersionCode(mContext), Locale.getDefault().getCountry());
        call.enqueue(new Callback<CountryResponse>() {
            @Override
            public void onResponse(Call<CountryResponse> call, Response<CountryResponse> response) {
                // Retrofit gives a null body for non-2xx responses, so error statuses are ignored
                // here.
                CountryResponse countryResponse = response.body();
                if( null != countryResponse){
                    String code = countryResponse.getData();
                    if(!TextUtils.isEmpty(code)){
                        RegionInfo.getInstance(mContext).saveCountryCode(code);
                        // The analytics property comes from RegionInfo.getCountry() after saving,
                        // not directly from the received code.
                        FirebaseAnalytics.getInstance(mContext).setUserProperty("country", RegionInfo.getInstance(mContext).getCountry());
                        Log.e("code", "saveCountryCode >>>>>> " + code);
                    }
                }
            }

            @Override
            public void onFailure(Call<CountryResponse> call, Throwable t) {

            }
        });

        // Logged right after enqueue, before the response arrives.
        LogUtil.log("code", "getCountryCode <<<<<<<");
    }

    public void getBlackCountrySet(){
        LogUtil.log("code", "getBlackCountrySet >>>>>>");

        Call<BlackCountryReponse> call = mService.getBlackCountryList();
        call.enqueue(new Callback<BlackCountryReponse>() {

            @Override
            public void onResponse(Call<BlackCountryReponse> call, Response<BlackCountryReponse> response) {

                BlackCountryReponse data = response.body();
                if(null != data){
                    List<String> dataCodes = data.getData();
                    // The set drops null and empty entries and duplicates, e.g. ["US", "", "US",
                    // "FR"] becomes {"US", "FR"}.
                    HashSet<String> codes = new HashSet<>();
                    if(null != dataCodes && !dataCodes.isEmpty()) {
                        for (String code : dataCodes) {
                            if(!TextUtils.isEmpty(code)) {
                                codes.add(code);
                            }
                        }
                        // Saves only when at least one usable code arrived, so an empty or
                        // all-blank list keeps the previously saved set.
                        if(codes.size() > 0) {
                            Log.e("code", "saveCountryCodeSet >>>>>>");
                            RegionInfo.getInstance(mContext).saveCountryCodeSet(codes);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BlackCountryReponse> call, Throwable t) {

            }
        });

        LogUtil.log("code", "getBlackCountrySet <<<<<<<");
    }
}
