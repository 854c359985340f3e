/*
 * Where the cloud account service is: its base URL, to which the handlers append /user/... paths.
 * The URL is a setting: given to the constructor, or read from the system property
 * ralmefen.cloud.baseUrl.
 */
package com.ralmefen.backend.api;

public class RestClient {

    public static final String BASE_URL_PROPERTY = "ralmefen.cloud.baseUrl";

    private final String baseUrl;

    public RestClient() {
        this(System.getProperty(BASE_URL_PROPERTY));
    }

    public RestClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
