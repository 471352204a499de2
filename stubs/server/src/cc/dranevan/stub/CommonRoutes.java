// Part of the server stand-in (see StubServer): common/init, score_level_init, common/get_latest_version and the file to download.
package cc.dranevan.stub;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class CommonRoutes {

    /** The versions and tables common/init reports; a test may raise init's level_version or change the table. */
    public static class CommonState {
        public final JsonObject init;
        public JsonObject scoreLevels;
        public final JsonObject latest;
        /** The file of the latest version, made once from a fixed seed so its md5 is stable. */
        public final byte[] file;

        public CommonState(StubState state) {
            JsonObject seed = StubState.seed("common");
            init = seed.getAsJsonObject("init");
            scoreLevels = seed.getAsJsonObject("score_levels");
            latest = seed.getAsJsonObject("latest_version");
            file = new byte[latest.get("size_kb").getAsInt() * 1024];
            new Random(latest.get("i_version").getAsInt()).nextBytes(file);
        }
    }

    static void register(StubServer server) {
        StubState state = server.state;

        // The caller's login (when its token is valid) gets a fresh token, which the app must keep.
        server.route("common/init", req -> {
            CommonState common = state.area(CommonState.class);
            Map<String, Object> data = new LinkedHashMap<>();
            for (String key : common.init.keySet()) {
                data.put(key, common.init.get(key).getAsInt());
            }
            StubState.Account account = state.accountByToken(req.form.get("token"));
            data.put("login_status", account == null ? 0 : 1);
            data.put("token", account == null ? "" : state.newToken(account));
            return data;
        });

        server.route("genearch/score_level_init", req -> state.area(CommonState.class).scoreLevels);

        server.route("common/get_latest_version", req -> {
            CommonState common = state.area(CommonState.class);
            int latest = common.latest.get("i_version").getAsInt();
            int current;
            try {
                current = Integer.parseInt(req.field("i_version").trim());
            } catch (NumberFormatException e) {
                throw new StubServer.ApiError(UserRoutes.REFUSED, "版本号错误");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("must", common.latest.get("must").getAsInt());
            info.put("ignore", common.latest.get("ignore").getAsInt());
            info.put("version", common.latest.get("version").getAsString());
            info.put("i_version", latest);
            info.put("description", common.latest.get("description").getAsString());
            info.put("size", common.file.length);
            info.put("android_download", "http://" + req.headers.get("host") + "/" + common.latest.get("file").getAsString());
            info.put("android_md5", md5(common.file));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("need", latest > current ? 1 : 0);
            data.put("version_info", info);
            return data;
        });

        server.rawRoute(state.area(CommonState.class).latest.get("file").getAsString(),
                req -> state.area(CommonState.class).file);
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
