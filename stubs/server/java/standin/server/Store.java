// Stand-in for the app's backend: everything the server holds, in memory, plus the stored files.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's state. Actions run one at a time, synchronized on this object; code on another
 * thread (a test) that walks a table should synchronize on it too.
 * <ul>
 * <li>tables: named lists of JSON records ({@link #table}), with id sequences ({@link #nextId});</li>
 * <li>users: the table {@link #USERS}, records holding at least {@code id} (number, unique over all
 * user types), {@code userType} (0 student, 1 club, 2 coach), {@code user_Name} and
 * {@code user_Password} (the string the app sends, compared as sent);</li>
 * <li>reference data set by the operator: {@link #data} (data.json);</li>
 * <li>stored files, served at {@link #fileUrl}; the app's log messages; the mails sent ({@link #outbox}).</li>
 * </ul>
 */
public class Store {
    public static final String USERS = "users";

    private final String baseUrl;
    private final File filesDir;
    private final JsonObject data;
    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final Map<String, Long> sequences = new HashMap<String, Long>();
    private final List<String> logMessages = new ArrayList<String>();
    private final List<JsonObject> outbox = new ArrayList<JsonObject>();
    private final Map<String, String> signs = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    Store(String baseUrl, File filesDir, JsonObject data) {
        this.baseUrl = baseUrl;
        this.filesDir = filesDir;
        this.data = data;
    }

    /** e.g. "http://localhost:8080/" */
    public String baseUrl() {
        return baseUrl;
    }

    /** A URL as it is, or a path of this server made absolute, e.g. "static/a.png". */
    public String absoluteUrl(String url) {
        return url.isEmpty() || url.matches("(?i)https?://.*") ? url : baseUrl + url.replaceAll("^/+", "");
    }

    /** One kind of reference data from data.json (e.g. "version"), or null. */
    public synchronized JsonElement data(String kind) {
        return data.get(kind);
    }

    /** The records of one kind, created empty on first use; the list itself, to add to. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<JsonObject>();
            tables.put(name, table);
        }
        return table;
    }

    /** The next id of a sequence: 1, 2, 3... */
    public synchronized long nextId(String sequence) {
        Long last = sequences.get(sequence);
        long next = last == null ? 1 : last + 1;
        sequences.put(sequence, next);
        return next;
    }

    /** The record of a table with that "id", or null. */
    public synchronized JsonObject find(String table, long id) {
        for (JsonObject record : table(table)) {
            if (record.has("id") && record.get("id").getAsLong() == id) {
                return record;
            }
        }
        return null;
    }

    // Users and credentials.

    /** The user of that login name and type, or null. */
    public synchronized JsonObject findUser(String username, int userType) {
        for (JsonObject user : table(USERS)) {
            if (user.get("userType").getAsInt() == userType
                    && user.get("user_Name").getAsString().equals(username)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The user the request's credentials name, or null for an anonymous request. Credentials that
     * match no user fail with the invalid-token status.
     */
    public synchronized JsonObject currentUser(Request request) {
        if (request.isAnonymous()) {
            return null;
        }
        JsonObject user = findUser(request.username(), request.userType());
        if (user == null || !user.get("user_Password").getAsString().equals(request.password())) {
            throw new Failure(StandInServer.STATUS_INVALID_TOKEN, "登录信息已失效，请重新登录");
        }
        return user;
    }

    /** Like {@link #currentUser}, but an anonymous request fails with the invalid-token status too. */
    public synchronized JsonObject requireUser(Request request) {
        JsonObject user = currentUser(request);
        if (user == null) {
            throw new Failure(StandInServer.STATUS_INVALID_TOKEN, "请先登录");
        }
        return user;
    }

    /** Like {@link #requireUser}, for an action of one identity: a user of another fails with the refusal. */
    public synchronized JsonObject requireUser(Request request, int userType, String refusal) {
        JsonObject user = requireUser(request);
        if (user.get("userType").getAsInt() != userType) {
            throw new Failure(refusal);
        }
        return user;
    }

    // Files and logs.

    public File filesDir() {
        return filesDir;
    }

    /** Stores bytes under a new unique name made from the suggested one; returns that name. */
    public String storeFile(byte[] bytes, String suggestedName) throws IOException {
        String safe = suggestedName == null ? "" : suggestedName.replaceAll("[^A-Za-z0-9._-]", "_");
        safe = safe.replaceAll("^[._]+", "");
        String name = nextId("file") + "-" + (safe.isEmpty() ? "file" : safe);
        OutputStream out = new FileOutputStream(new File(filesDir, name));
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return name;
    }

    /** The URL a stored file is served at. */
    public String fileUrl(String storedName) {
        return baseUrl + "files/" + storedName;
    }

    /** Keeps a message of the app's log and appends it to app.log beside the stored files. */
    public synchronized void log(String message) throws IOException {
        logMessages.add(message);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Writer out = new OutputStreamWriter(new FileOutputStream(new File(filesDir, "app.log"), true),
                StandardCharsets.UTF_8);
        try {
            out.write(time + " " + message + "\n");
        } finally {
            out.close();
        }
    }

    /** The messages the app has logged so far (a copy). */
    public synchronized List<String> logMessages() {
        return new ArrayList<String>(logMessages);
    }

    /** Sends a mail: keeps it (to, subject, body) and appends it to outbox.txt beside the stored files. */
    public synchronized void mail(String to, String subject, String body) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        mail.addProperty("body", body);
        outbox.add(mail);
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(new File(filesDir, "outbox.txt"), true),
                    StandardCharsets.UTF_8);
            try {
                out.write("To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n\n");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new Failure(StandInServer.STATUS_ERROR, "邮件发送失败");
        }
    }

    /** The mails sent so far (a copy of the list). */
    public synchronized List<JsonObject> outbox() {
        return new ArrayList<JsonObject>(outbox);
    }

    // Video cloud signs.

    /** Issues a new random sign for a bucket. */
    public synchronized String issueSign(String bucket) {
        String sign = new BigInteger(128, random).toString(16);
        signs.put(sign, bucket == null ? "" : bucket);
        return sign;
    }

    /** True when the sign was issued, for that bucket. */
    public synchronized boolean isSignValid(String sign, String bucket) {
        return sign != null && signs.containsKey(sign) && signs.get(sign).equals(bucket == null ? "" : bucket);
    }
}
