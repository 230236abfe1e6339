/*
 * Retrofit interface with two GET calls: one fetches a country list, the other sends a version and
 * the current country code as query parameters.
 */
package com.cydelor.service.country;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CountryCodeService {

	@GET("blackListApi/commentCountry")
	Call<BlackCountryReponse> getBlackCountryList();
	
	@GET("inetApi/getCountryCode")
	Call<CountryResponse> getCountryCode(@Query("ver") int version, @Query("code") String currCountryCode);
}
