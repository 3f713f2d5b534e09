/*
 * Signs each outgoing OkHttp request with an X-Authentication header of the form
 * device:locale:hash. Before it builds the header, it may make up to two extra calls through the
 * same chain, to /1.3.1/ip and /1.3.1/time on the request's host. It caches the returned address
 * and the offset between server and local clock in fields that later requests reuse. The hash is
 * MD5 over the address, the request path, locale, device, a fixed key and the corrected time in
 * seconds, written as lowercase hex.
 */
package com.miretro.air.radio;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Inserts the Authentication header generated using the device identifier and the
 * locale.
 */
public class AirableInterceptor implements Interceptor {

    private static final String HEADER_KEY = "X-Authentication";
    private static final String DIVIDER = ":";
    private static final String PATH_DIVIDER = "/";

    /**
     * device and locale are set once by the constructor. ipAddress and serverTimeDiff, an offset
     * in seconds, stay null until their lookup succeeds, and a null one is fetched again on the
     * next request.
     */
    private String device, locale, ipAddress;
    private Long serverTimeDiff;

    /**
     * Shared by every request, so md5 is synchronized. digest() resets it, so each hash starts
     * clean.
     */
    private MessageDigest messageDigest;

    /**
     * @param device the device identifier.
     * @param locale the current locale of the users phone.
     */
    public AirableInterceptor(String device, String locale) {
        this.device = device;
        this.locale = locale;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Both lookups run before the header is built because both values feed the hash. The side
        // requests carry the original headers but not the authentication one.
        if (ipAddress == null) {
            getExternalIpAddress(chain);
        }

        if (serverTimeDiff == null) {
            syncTimeWithServer(chain);
        }

        String path = buildPath(chain.request());
        String header = generateHeader(path);

        Headers.Builder headers = chain.request().headers().newBuilder();

        headers.add(HEADER_KEY, header);

        return chain.proceed(request.newBuilder().headers(headers.build()).build());
    }

    private String generateHeader(String path) {
        StringBuilder builder = new StringBuilder();

        // Example: device d1 and locale en-US give d1:en-US: followed by 32 hex characters.
        builder.append(device)
                .append(DIVIDER)
                .append(locale)
                .append(DIVIDER)
                .append(md5(ipAddress, path, locale, device));

        return builder.toString();
    }

    /**
     * Hashes ipAddress, path, locale, device, a fixed key and a seconds value, in that order,
     * joined by ":". The other side must rebuild the same string to check it. The seconds are the
     * server's time, or the local time while the server's is unknown.
     */
    private synchronized String md5(String ipAddress, String path, String locale, String device) {
        StringBuilder builder = new StringBuilder();

        builder.append(ipAddress).append(DIVIDER)
                .append(path).append(DIVIDER)
                .append(locale).append(DIVIDER)
                .append(device).append(DIVIDER)
                .append("YOUR_AIRABLE_SECRET").append(DIVIDER)
                .append((Calendar.getInstance().getTimeInMillis() / 1000) + (serverTimeDiff == null ? 0 : serverTimeDiff));

            messageDigest.update(builder.toString().getBytes());

            byte[] digest = messageDigest.digest();

            StringBuilder hexString = new StringBuilder();
        // Masking with 0xFF keeps negative bytes positive, and a one-digit result gets a leading
        // zero. So byte -1 gives ff and byte 10 gives 0a, and the 16-byte digest always yields 32
        // characters.
        for (byte aDigest : digest) {
            String aHexString = Integer.toHexString(0xFF & aDigest);
            while (aHexString.length() < 2) {
                aHexString = "0" + aHexString;
            }
            hexString.append(aHexString);
        }

        return hexString.toString();
    }

    private Response getExternalIpAddress(Chain chain) throws IOException {
        Request request = chain.request();

        // The new URL keeps the scheme, host and port with no path or query, so the call goes to
        // /1.3.1/ip on the request's host.
        HttpUrl.Builder newUrl = clearUrl(request.url());

        newUrl.addPathSegments("1.3.1/ip");

        Request newRequest = request.newBuilder().url(newUrl.build()).build();

        Response response = chain.proceed(newRequest);

        // Any non-200 status leaves ipAddress null, and the response is closed either way.
        if (response.code() == 200) {
            validateAndStoreIp(response.body().string());
        }
        response.close();

        return response;
    }

    private void syncTimeWithServer(Chain chain) throws IOException {
        Request request = chain.request();

        HttpUrl.Builder newUrl = clearUrl(request.url());

        newUrl.addPathSegments("1.3.1/time");

        Request newRequest = request.newBuilder().url(newUrl.build()).build();

        Response response = chain.proceed(newRequest);

        // A non-200 reply leaves serverTimeDiff null, so the hash uses the local clock and the
        // sync is retried on the next request.
        if (response.code() == 200) {
            validateAndCalculateTimeDiff(response.body().string());
        }
        response.close();
    }

    private void validateAndStoreIp(String ip) {
        // Bodies under 8 characters are ignored. Otherwise the body minus its first and last
        // characters is stored, then replaced by the full body if InetAddress.getByName accepts
        // it.
        if (ip.length() < 8) return;

        ipAddress = ip.substring(1, ip.length() - 1);

        try {
            InetAddress.getByName(ip);
            ipAddress = ip;
        } catch (UnknownHostException e) {
            // do nothing, this is handled first
        }
    }

    private void validateAndCalculateTimeDiff(String serverTime) {
        Calendar calendar = Calendar.getInstance();

        // Example: server 1700 and local 1690 give an offset of +10. A body that is not a plain
        // integer makes parseLong throw NumberFormatException out of intercept.
        Long now = calendar.getTimeInMillis() / 1000;

        // Stored once, in seconds, and added to the local time for every later header.
        serverTimeDiff = Long.parseLong(serverTime) - now;
    }

    private String buildPath(Request request) {
        StringBuilder builder = new StringBuilder();

        // A URL ending /1.3.1/radios?x=1 gives "/1.3.1/radios", because the segments are decoded
        // and the query is left out.
        request.url().pathSegments().forEach(p -> builder.append(PATH_DIVIDER).append(p));

        return builder.toString();
    }

    private HttpUrl.Builder clearUrl(HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder();

        // Removing from the last index down keeps the indices still to be removed valid.
        for (int i = url.pathSize() - 1; i >= 0; i--) {
            builder.removePathSegment(i);
        }
        for (String s : url.queryParameterNames()) {
            builder.removeAllQueryParameters(s);
        }
        return builder;
    }
}
