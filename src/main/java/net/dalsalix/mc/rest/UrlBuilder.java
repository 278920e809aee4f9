/*
 * Wraps Android's Uri.Builder for building API URLs. Each add method changes the one builder and
 * returns this, so a chained call and separate calls give the same URL.
 */
package net.dalsalix.mc.rest;

import android.net.Uri;

public class UrlBuilder {

    private Uri.Builder builder;

    public UrlBuilder(String baseUrl) {
        // The base URL is taken as already encoded and is not encoded again
        this.builder = new Uri.Builder().encodedPath(baseUrl);
    }

    public UrlBuilder addEncodedPath(String path) {
        this.builder.appendEncodedPath(path);
        return this;
    }

    public UrlBuilder addPath(String path) {
        // Percent-encodes the segment, unlike addEncodedPath, which inserts it unchanged.
        this.builder.appendPath(path);
        return this;
    }

    public UrlBuilder addQueryParameter(String name, String value) {
        // Name and value are percent-encoded, and parameters appear in the order they were added.
        this.builder.appendQueryParameter(name, value);
        return this;
    }

    @Override
    public String toString() {
        return builder
                .build()
                .toString();
    }
}
