/*
 * Provides the OkHttpClient.Builder that the API classes start from, already set up with a TLS
 * SSLContext and a hostname verifier. Both wrappers pass every check through to the platform
 * defaults. Certificate chains go to the default X509TrustManager, and host names go to
 * HttpsURLConnection's default verifier. Callers then add timeouts and interceptors and call build
 * themselves.
 */
package com.valneza.telecaller.APIServices

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

object SSLCertificateChecker {

    fun createOkHttpClient(): OkHttpClient.Builder {
        try {
            val trustManagers = arrayOf<TrustManager>(CustomX509TrustManager())

            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagers, null)

            val builder = OkHttpClient.Builder()
            // The client built here is thrown away. The builder itself is returned so that callers
            // can keep configuring it.
            builder
                .sslSocketFactory(sslContext.socketFactory, trustManagers[0] as X509TrustManager)
                .hostnameVerifier(CustomHostnameVerifier())
                .build()
            return builder
        } catch (e: Exception) {
            // Any setup failure, such as SSLContext initialisation, reaches the API call site as
            // an unchecked RuntimeException.
            throw RuntimeException("Error creating custom OkHttpClient", e)
        }
    }

    private class CustomHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String, session: SSLSession): Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

    private class CustomX509TrustManager : X509TrustManager {

        // Platform trust manager that performs the actual certificate chain validation
        private val defaultTrustManager: X509TrustManager = TrustManagerFactory
            .getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers
            .filterIsInstance<X509TrustManager>()
            .first()

        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
            defaultTrustManager.checkClientTrusted(chain, authType)
        }

        /**
         * If the platform rejects the chain, this throws a CertificateException. OkHttp then fails
         * the handshake and the request ends in the callback's onFailure.
         */
        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            defaultTrustManager.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return defaultTrustManager.acceptedIssuers
        }
    }
}
