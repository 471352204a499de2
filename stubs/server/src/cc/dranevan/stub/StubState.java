// Part of the server stand-in (see StubServer): the state in memory. Accounts and their tokens
// and verification codes are kept here; each area keeps its own state object (area(Class)),
// seeded from data/<name>.json on the class path.
package cc.dranevan.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Logger;

public class StubState {
    private static final Logger LOG = Logger.getLogger("stub-server");

    public static class Account {
        public final String id;
        public String phone;
        public String password;
        public String name;
        public String avatar = "";
        public String token;
        /** Student ids bound to this parent, in the order they were added. */
        public final List<String> children = new ArrayList<>();
        public String defaultStudentId = "";

        Account(String id, String phone, String password, String name) {
            this.id = id;
            this.phone = phone;
            this.password = password;
            this.name = name;
        }
    }

    public final Map<String, Account> accountsByPhone = new HashMap<>();
    /** The last verification code sent, by phone and scene ("phone|type"). */
    public final Map<String, String> codes = new HashMap<>();
    private final Map<Class<?>, Object> areas = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    /** Seeds the accounts of data/user.json (phone, password, name, children bound as main account, default_student_id). */
    public StubState() {
        JsonObject seed = seed("user");
        if (seed.has("accounts")) {
            for (JsonElement e : seed.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                Account account = addAccount(a.get("phone").getAsString(), a.get("password").getAsString(),
                        a.get("name").getAsString());
                if (a.has("children")) {
                    for (JsonElement child : a.getAsJsonArray("children")) {
                        area(ChildrenRoutes.State.class).bindAgreed(account, child.getAsString());
                    }
                }
                if (a.has("default_student_id")) {
                    account.defaultStudentId = a.get("default_student_id").getAsString();
                }
            }
        }
    }

    public Account accountByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Account account : accountsByPhone.values()) {
            if (token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    public Account addAccount(String phone, String password, String name) {
        Account account = new Account(String.valueOf(nextId++), phone, password, name);
        accountsByPhone.put(phone, account);
        return account;
    }

    /** Gives the account a new token: an earlier one stops being valid. */
    public String newToken(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        return account.token;
    }

    /** Makes and keeps a six-digit code; the server's log shows it, as an SMS would. */
    public String sendCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, code);
        LOG.info("verification code for " + phone + " (" + type + "): " + code);
        return code;
    }

    public boolean checkCode(String phone, String type, String code) {
        return code != null && code.equals(codes.get(phone + "|" + type));
    }

    /** The state object of one area, made on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T area(Class<T> type) {
        return (T) areas.computeIfAbsent(type, k -> {
            try {
                return k.getDeclaredConstructor(StubState.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The seed data file data/<name>.json, read from the class path. */
    public static JsonObject seed(String name) {
        InputStream in = StubState.class.getResourceAsStream("/data/" + name + ".json");
        if (in == null) {
            return new JsonObject();
        }
        JsonElement json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        return json.getAsJsonObject();
    }
}
