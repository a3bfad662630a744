/*
 * Retrofit interface with two form-encoded POST calls. Each sends the given map as form fields and
 * returns the raw response body without parsing it.
 */
package com.weldatra.paysdk.http;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;

public interface AuthenticationRequestApi {
    //实名认证
    @FormUrlEncoded
    @retrofit2.http.POST("/flash/demo/mobileValidate/limit")
    Call<ResponseBody> authentication(@retrofit2.http.FieldMap Map<String, String> map);

    @FormUrlEncoded
    @retrofit2.http.POST("/flash/demo/mobileQuery/limit")
    Call<ResponseBody> getMobile(@retrofit2.http.FieldMap Map<String, String> map);
}
