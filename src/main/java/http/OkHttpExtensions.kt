/*
 * Extension and helper functions that give named entry points to OkHttp header, connection-spec,
 * cache and cookie calls; each passes its arguments unchanged to one call.
 */
package http

import javax.net.ssl.SSLSocket

import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Cookie
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

fun Headers.Builder.addHeaderLine(line: String): Headers.Builder = f(line)
fun Headers.Builder.addHeader(name: String, value: String): Headers.Builder = g(name, value)

fun ConnectionSpec.applyTo(sslSocket: SSLSocket, isFallback: Boolean) = apply(sslSocket, isFallback)

fun Cache.getCachedResponse(request: Request): Response? = get(request)

fun Cookie.cookieToString(forObsoleteRfc2965: Boolean): String = toString(forObsoleteRfc2965)

/**
 * Cookie.parse works out expiry from nowMillis and returns null if setCookie is not a valid cookie
 * for url.
 */
fun parseCookie(nowMillis: Long, url: HttpUrl, setCookie: String): Cookie? =
    Cookie.parse(nowMillis, url, setCookie)
