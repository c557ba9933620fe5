/*
 * Retrofit declaration of a form-encoded POST that sends appKey and appSecret and parses the reply
 * into TokenResponse.
 */
package com.priberix.gate.ezui.api;

import com.priberix.gate.ezui.api.response.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TokenApi {
    @FormUrlEncoded
    @POST("/api/lapp/token/get")
    Call<TokenResponse> fetchToken(@Field("appKey") String appKey, @Field("appSecret") String appSecret);
}
