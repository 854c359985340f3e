/*
 * The store of the Ralmefen ID stand-in, read from stubs/ralmefen-id-store.json: the current legal
 * documents, the accounts (e-mail, password, verified, accepted document versions) and the Home
 * Centers with their owner account, or the login of the remote-access account they still belong
 * to. It applies the service's operations to itself and keeps the mails it "sends".
 */
package com.ralmefen.stub.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every change in memory only: registrations, verifications, accepted terms, bindings and
 * migrations alter the parsed JSON object, and nothing writes them back to the store file, so each
 * load starts again from what the file holds, unlike a live account service, which keeps what it
 * is told.
 */
public class AccountStore {

    static final String STORE_FILE = "ralmefen-id-store.json";

    /** A refused operation: the HTTP status and message the service answers with. */
    public static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final JsonObject store;
    private final List<String> mails = new ArrayList<>();

    public AccountStore(JsonObject store) {
        this.store = store;
    }

    public static AccountStore load(String path) {
        try {
            if (path != null) return new AccountStore(parse(new File(path)));
            InputStream in = AccountStore.class.getResourceAsStream("/" + STORE_FILE);
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return new AccountStore(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
            List<File> tried = new ArrayList<>();
            tried.add(new File("stubs", STORE_FILE));
            java.security.CodeSource code = AccountStore.class.getProtectionDomain().getCodeSource();
            URL classes = code == null ? null : code.getLocation();
            if (classes != null && classes.getProtocol().equals("file"))
                for (File dir = new File(classes.toURI()); dir != null; dir = dir.getParentFile())
                    tried.add(new File(new File(dir, "stubs"), STORE_FILE));
            for (File f : tried)
                if (f.isFile()) return new AccountStore(parse(f));
            throw new IllegalStateException("no " + STORE_FILE + " found; tried " + tried);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the account store", e);
        }
    }

    private static JsonObject parse(File f) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- accounts

    public synchronized JsonObject account(String email) {
        for (JsonElement e : store.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("email").getAsString().equalsIgnoreCase(email)) return a;
        }
        return null;
    }

    public synchronized String emailState(String email) {
        JsonObject a = account(email);
        if (a == null) return "NOT_PRESENT";
        return a.get("verified").getAsBoolean() ? "VERIFIED" : "NOT_VERIFIED";
    }

    /** The account with this e-mail and password; 401 otherwise. */
    public synchronized JsonObject authenticate(String email, String password) {
        JsonObject a = email == null ? null : account(email);
        if (a == null || !a.get("password").getAsString().equals(password)) throw new Refused(401, "wrong e-mail or password");
        return a;
    }

    public synchronized boolean termsAccepted(JsonObject account) {
        JsonObject docs = store.getAsJsonObject("documents");
        return version(docs, "termsOfService").equals(string(account, "acceptedTermsOfService"))
                && version(docs, "privacyPolicy").equals(string(account, "acceptedPrivacyPolicy"));
    }

    public synchronized void register(String email, String password, String tos, String pp) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused(400, "bad e-mail");
        if (password == null || password.length() < 8) throw new Refused(400, "bad password");
        if (account(email) != null) throw new Refused(409, "account exists");
        JsonObject docs = store.getAsJsonObject("documents");
        if (!version(docs, "termsOfService").equals(tos) || !version(docs, "privacyPolicy").equals(pp))
            throw new Refused(400, "the current terms must be accepted");
        JsonObject a = new JsonObject();
        a.addProperty("email", email);
        a.addProperty("password", password);
        a.addProperty("verified", false);
        a.addProperty("acceptedTermsOfService", tos);
        a.addProperty("acceptedPrivacyPolicy", pp);
        store.getAsJsonArray("accounts").add(a);
        mail(email, "verification");
    }

    public synchronized void resendVerification(String email) {
        if (account(email) == null) throw new Refused(404, "no such account");
        mail(email, "verification");
    }

    public synchronized void resetPassword(String email) {
        if (account(email) == null) throw new Refused(404, "no such account");
        mail(email, "password reset");
    }

    /** What the link of the verification mail does. */
    public synchronized void verify(String email) {
        JsonObject a = account(email);
        if (a == null) throw new Refused(404, "no such account");
        a.addProperty("verified", true);
    }

    public synchronized void acceptTerms(JsonObject account, String tos, String pp) {
        JsonObject docs = store.getAsJsonObject("documents");
        if (!version(docs, "termsOfService").equals(tos) || !version(docs, "privacyPolicy").equals(pp))
            throw new Refused(400, "not the current versions");
        account.addProperty("acceptedTermsOfService", tos);
        account.addProperty("acceptedPrivacyPolicy", pp);
    }

    private void mail(String email, String kind) {
        mails.add(kind + " mail to " + email);
    }

    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    // ---------------------------------------------------------------- documents

    public synchronized JsonObject currentDocuments() {
        JsonObject docs = store.getAsJsonObject("documents");
        JsonObject out = new JsonObject();
        for (String kind : new String[]{"termsOfService", "privacyPolicy"}) {
            JsonObject d = new JsonObject();
            d.addProperty("docId", docs.getAsJsonObject(kind).get("docId").getAsString());
            d.addProperty("version", version(docs, kind));
            out.add(kind, d);
        }
        return out;
    }

    /** The content of a document; only its current version is kept, so another version is 404. */
    public synchronized String documentContent(String kind, String docId, String version) {
        JsonObject d = store.getAsJsonObject("documents").getAsJsonObject(kind);
        if (d == null || !d.get("docId").getAsString().equals(docId)
                || (version != null && !d.get("version").getAsString().equals(version)))
            throw new Refused(404, "no such document");
        return d.get("content").getAsString();
    }

    // ---------------------------------------------------------------- home centers

    public synchronized JsonArray devices(JsonObject account) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("homeCenters")) {
            JsonObject hc = e.getAsJsonObject();
            if (account.get("email").getAsString().equalsIgnoreCase(string(hc, "owner"))) {
                JsonObject r = new JsonObject();
                r.addProperty("serialNumber", hc.get("serialNumber").getAsString());
                r.addProperty("name", hc.get("name").getAsString());
                r.addProperty("remoteServer", string(hc, "remoteServer"));
                out.add(r);
            }
        }
        return out;
    }

    /**
     * Binds a Home Center to the account: an unknown or unowned one becomes the account's (true),
     * the account's own stays so (true), one of a remote-access account must be migrated first
     * (false), and one of another account is refused (403).
     */
    public synchronized boolean bind(JsonObject account, String serial) {
        JsonObject hc = homeCenter(serial);
        if (hc == null) {
            hc = new JsonObject();
            hc.addProperty("serialNumber", serial);
            hc.addProperty("name", serial);
            store.getAsJsonArray("homeCenters").add(hc);
        }
        String email = account.get("email").getAsString();
        String owner = string(hc, "owner");
        if (owner != null) {
            if (!owner.equalsIgnoreCase(email)) throw new Refused(403, "the Home Center belongs to another account");
            return true;
        }
        if (hc.has("legacyLogin")) return false;
        hc.addProperty("owner", email);
        return true;
    }

    /** Moves a Home Center from its remote-access account (login and password) to the account. */
    public synchronized boolean migrate(JsonObject account, String login, String password, String serial) {
        JsonObject hc = homeCenter(serial);
        if (hc == null || !hc.has("legacyLogin")) throw new Refused(404, "no remote-access account for this Home Center");
        if (!hc.get("legacyLogin").getAsString().equals(login) || !hc.get("legacyPassword").getAsString().equals(password))
            throw new Refused(401, "wrong remote-access login or password");
        hc.remove("legacyLogin");
        hc.remove("legacyPassword");
        hc.addProperty("owner", account.get("email").getAsString());
        return true;
    }

    public synchronized JsonObject homeCenter(String serial) {
        if (serial == null) return null;
        for (JsonElement e : store.getAsJsonArray("homeCenters")) {
            if (e.getAsJsonObject().get("serialNumber").getAsString().equals(serial)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String version(JsonObject docs, String kind) {
        return docs.getAsJsonObject(kind).get("version").getAsString();
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
