/*
 * Stamps each outgoing OkHttp request with one fixed User-Agent string, built when the interceptor
 * is created.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Build
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * This is a custom interceptor,
 * for adding a new header "User-Agent" to the
 * request.
 */
class UserAgentInterceptor(context: Context) : Interceptor {

    companion object {
        private const val USER_AGENT = "User-Agent"
    }

    /**
     * Built once from the context's string form, "/1.0.4 (", the package name, "; build:6 Android
     * SDK ", the device SDK level and ") "; on SDK 34 the tail reads "Android SDK 34) ".
     */
    private val userAgent: String = context.applicationContext.toString() + "/1.0.4 (" + context.packageName + "; build:" + 6 + " Android SDK " + Build.VERSION.SDK_INT + ") "

    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest = chain.request()

        // header() replaces any User-Agent already present instead of adding a second one.
        val requestWithUserAgent: Request = originalRequest.newBuilder()
            .header(USER_AGENT, userAgent)
            .build()

        return chain.proceed(requestWithUserAgent)
    }
}
