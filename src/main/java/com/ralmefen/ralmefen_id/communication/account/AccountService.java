/*
 * The account calls of the Ralmefen ID service: the state of an e-mail (a verified account, one
 * still to be verified, or none), registration with the accepted terms of service and privacy
 * policy versions, the verification and password reset mails, the current legal documents, and
 * accepting their current versions.
 */
package com.ralmefen.ralmefen_id.communication.account;

import android.net.Uri;

import com.ralmefen.backend.api.Credentials;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.ralmefen_id.communication.RalmefenIdCommunication;

import java.util.HashMap;
import java.util.Map;

/**
 * Every call is asynchronous and reports only through the callback it is given. Replies arrive
 * from RalmefenIdCommunication as raw strings and are turned into the callback's type here, and
 * each transport failure is passed on unchanged.
 */
public class AccountService {

    /**
     * Read from the "state" field of the /user/state reply through StateReply.
     */
    public enum EmailState {
        VERIFIED, NOT_VERIFIED, NOT_PRESENT
    }

    /**
     * The current terms of service and privacy policy: their document ids and versions.
     */
    public static class Documents {
        /**
         * There are no setters, so these fields hold values only when the JSON mapper fills them
         * in getDocuments. A Documents made with new keeps them null, and register or acceptTerms
         * would then throw NullPointerException.
         */
        private Document termsOfService;
        private Document privacyPolicy;

        public Document getTermsOfService() {
            return termsOfService;
        }

        public Document getPrivacyPolicy() {
            return privacyPolicy;
        }
    }

    public static class Document {
        /**
         * Only version is sent back by register and acceptTerms; docId is never put into a request
         * here.
         */
        private String docId;
        private String version;

        public String getDocId() {
            return docId;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * Mirrors the /user/state reply, whose single field names the e-mail state.
     */
    private static class StateReply {
        private EmailState state;
    }

    private final RalmefenIdCommunication communication;

    public AccountService(RalmefenIdCommunication communication) {
        this.communication = communication;
    }

    public void checkEmail(String email, final ApiCallback<EmailState, ApiError> callback) {
        communication.get("/user/state?email=" + Uri.encode(email), null, new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String reply) {
                StateReply state = parse(reply, StateReply.class);
                // If the mapper cannot read the reply, parse returns null; if the reply lacks the
                // field, state.state stays null. Both end as a ParsingError, never as a null
                // success.
                if (state == null || state.state == null) {
                    callback.onFailure(new ParsingError("no e-mail state"));
                } else {
                    callback.onSuccess(state.state);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Sends the versions of both documents but not their ids. Pass in a Documents from
     * getDocuments: it rejects replies missing either document, so both getters are non-null here.
     * Success carries an empty ApiResult, because empty drops the reply body.
     */
    public void register(String email, String password, Documents accepted, ApiCallback<ApiResult, ApiError> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        body.put("acceptedTermsOfService", accepted.getTermsOfService().getVersion());
        body.put("acceptedPrivacyPolicy", accepted.getPrivacyPolicy().getVersion());
        // Null goes in the slot where acceptTerms passes its Credentials, so registration is sent
        // without a signed-in account.
        communication.post("/user/register", JsonMapper.getInstance().toJson(body), null, empty(callback));
    }

    /**
     * Like resetPassword, this sends the body {"email": ...} built by emailBody, with no
     * credentials, and reports only success or failure.
     */
    public void resendVerification(String email, ApiCallback<ApiResult, ApiError> callback) {
        communication.post("/user/verification/resend", emailBody(email), null, empty(callback));
    }

    public void resetPassword(String email, ApiCallback<ApiResult, ApiError> callback) {
        communication.post("/user/password/reset", emailBody(email), null, empty(callback));
    }

    public void getDocuments(final ApiCallback<Documents, ApiError> callback) {
        communication.get("/user/doc", null, new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String reply) {
                Documents documents = parse(reply, Documents.class);
                // Both documents must be present because register and acceptTerms call getVersion
                // on them without checking, so a partial reply becomes a ParsingError here.
                if (documents == null || documents.termsOfService == null || documents.privacyPolicy == null) {
                    callback.onFailure(new ParsingError("no documents"));
                } else {
                    callback.onSuccess(documents);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * This is the only call in this class that sends credentials. Its body has the same two
     * version fields as register, without e-mail or password.
     */
    public void acceptTerms(Credentials credentials, Documents accepted, ApiCallback<ApiResult, ApiError> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("acceptedTermsOfService", accepted.getTermsOfService().getVersion());
        body.put("acceptedPrivacyPolicy", accepted.getPrivacyPolicy().getVersion());
        communication.post("/user/terms/accept", JsonMapper.getInstance().toJson(body), credentials, empty(callback));
    }

    private static String emailBody(String email) {
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        return JsonMapper.getInstance().toJson(body);
    }

    /**
     * Any RuntimeException from the mapper becomes null, so each caller must treat null as an
     * unreadable reply and report a ParsingError.
     */
    private static <T> T parse(String reply, Class<T> type) {
        try {
            return JsonMapper.getInstance().fromJson(reply, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Adapts a raw-string callback to ApiResult: the reply body is ignored and a new, empty
     * ApiResult reports success, while errors pass through unchanged.
     */
    private static ApiCallback<String, ApiError> empty(final ApiCallback<ApiResult, ApiError> callback) {
        return new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String reply) {
                callback.onSuccess(new ApiResult());
            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure(error);
            }
        };
    }
}
