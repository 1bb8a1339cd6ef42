/*
 * Builds one Retrofit implementation of Office2Image the first time the object is accessed and
 * keeps it. The base URL is chosen from the default locale only at that moment, so a later locale
 * change does not move it. Each request passes through an interceptor that sets User-Agent and
 * Accept-Language headers, and that header is read from the locale at request time.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

import android.os.Build
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit

object Office2ImageService {
    private val baseUrlCnEva   = "https://eval-cn.cloudconvert.example/CloudProcessor/"
    private val baseUrlCnFinal = "https://cn.cloudconvert.example/CloudProcessor/"
    private val baseUrlWwEva   = "https://eval-ww.cloudconvert.example/CloudProcessor/"
    private val baseUrlWwFinal = "https://ww.cloudconvert.example/CloudProcessor/"

    // China locale uses the China node, everything else the worldwide node
    private val nodeUrl: String
        get() {
            // Locale equality is exact: zh_CN picks the China node, while zh_TW or plain zh falls
            // to the worldwide one.
            return if (Locale.PRC == Locale.getDefault()) baseUrlCnFinal else baseUrlWwFinal
        }

    val instance: Office2Image = run {
        val retrofit = Retrofit.Builder()
                .baseUrl(nodeUrl)
                .client(OkHttpClient.Builder().addInterceptor(MyInterceptor()).build())
                .build()

        retrofit.create(Office2Image::class.java)
    }

    private class MyInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
                chain.request().newBuilder()
                        .header("User-Agent", String.format("Protocol/1.0 Vendor/EXA Device/android(%s) Application/mobileconnect(%s)",
                                Build.VERSION.RELEASE, "1.0.0"))
                        .header("Accept-Language", Locale.getDefault().toString().replace("_", "-"))
                        .build()
        )
    }
}
