/*
 * Builds the HTTP headers that authenticate a request with a login and password (basic
 * authentication). Used for the HTTP client's requests and for web views that load Home Center
 * pages. Credentials that are missing or have an empty login give no header, so such a request
 * goes out unauthenticated.
 */
package com.ralmefen.backend.api;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class AuthHeaders {

    public static final String AUTHORIZATION = "Authorization";

    public Map<String, String> buildHeaders(Credentials credentials) {
        Map<String, String> headers = new HashMap<>();
        if (credentials != null && !TextUtils.isEmpty(credentials.getLogin())) {
            String password = credentials.getPassword() == null ? "" : credentials.getPassword();
            byte[] pair = (credentials.getLogin() + ":" + password).getBytes(Charset.forName("UTF-8"));
            headers.put(AUTHORIZATION, "Basic " + Base64.encodeToString(pair, Base64.NO_WRAP));
        }
        return headers;
    }
}
