// Part of the server stand-in (see StubServer): user/* (accounts, codes, login, passwords, phone).
package cc.dranevan.stub;

import java.util.LinkedHashMap;
import java.util.Map;

class UserRoutes {
    /** A refusal with a message the app shows (not one of the codes it handles specially). */
    static final int REFUSED = 10001;

    static void register(StubServer server) {
        StubState state = server.state;

        server.route("user/get_verify_code", req -> {
            String phone = phone(req.field("phone"));
            String type = req.field("type");
            boolean known = state.accountsByPhone.containsKey(phone);
            if ("register".equals(type) && known) {
                throw new StubServer.ApiError(REFUSED, "该手机号已注册");
            }
            if ("findpwd".equals(type) && !known) {
                throw new StubServer.ApiError(REFUSED, "该手机号未注册");
            }
            if ("resetphone".equals(type) && known && state.accountByToken(req.form.get("token")) != state.accountsByPhone.get(phone)) {
                throw new StubServer.ApiError(REFUSED, "该手机号已被使用");
            }
            state.sendCode(phone, type);
            return null;
        });

        server.route("user/check_verify_code", req -> {
            checkCode(state, req.field("phone"), req.field("type"), req.field("code"));
            return null;
        });

        server.route("user/register_patriarch", req -> {
            String phone = phone(req.field("account"));
            if (state.accountsByPhone.containsKey(phone)) {
                throw new StubServer.ApiError(REFUSED, "该手机号已注册");
            }
            checkCode(state, phone, "register", req.field("code"));
            String password = password(req.field("password"));
            state.codes.remove(phone + "|register");
            return userInfo(state, state.addAccount(phone, password, req.field("realname")));
        });

        server.route("user/login", req -> {
            StubState.Account account = state.accountsByPhone.get(req.field("account"));
            if (account == null || !account.password.equals(req.field("password"))) {
                throw new StubServer.ApiError(REFUSED, "账号或密码错误");
            }
            return userInfo(state, account);
        });

        server.route("user/forget_pwd", req -> {
            String phone = req.field("account");
            StubState.Account account = state.accountsByPhone.get(phone);
            if (account == null) {
                throw new StubServer.ApiError(REFUSED, "该手机号未注册");
            }
            checkCode(state, phone, "findpwd", req.field("code"));
            account.password = password(req.field("password"));
            state.codes.remove(phone + "|findpwd");
            return userInfo(state, account);
        });

        server.route("user/check_password", req -> {
            if (!req.account().password.equals(req.field("password"))) {
                throw new StubServer.ApiError(REFUSED, "密码错误");
            }
            return null;
        });

        server.route("user/change_pwd", req -> {
            StubState.Account account = req.account();
            if (!account.password.equals(req.field("oldpwd"))) {
                throw new StubServer.ApiError(REFUSED, "原密码错误");
            }
            account.password = password(req.field("newpwd"));
            return null;
        });

        server.route("user/edit_user_name", req -> {
            String name = req.field("name").trim();
            if (name.isEmpty()) {
                throw new StubServer.ApiError(REFUSED, "请输入姓名");
            }
            req.account().name = name;
            return null;
        });

        server.route("user/edit_user_phone", req -> {
            StubState.Account account = req.account();
            String phone = phone(req.field("phone"));
            if (!account.password.equals(req.field("password"))) {
                throw new StubServer.ApiError(REFUSED, "密码错误");
            }
            StubState.Account other = state.accountsByPhone.get(phone);
            if (other != null && other != account) {
                throw new StubServer.ApiError(REFUSED, "该手机号已被使用");
            }
            checkCode(state, phone, "resetphone", req.field("code"));
            state.codes.remove(phone + "|resetphone");
            state.accountsByPhone.remove(account.phone);
            account.phone = phone;
            state.accountsByPhone.put(phone, account);
            return null;
        });

        server.route("user/parent_avator_upload", req -> {
            StubState.Account account = req.account();
            if (req.files.isEmpty()) {
                throw new StubServer.ApiError(REFUSED, "请选择图片");
            }
            byte[] image = req.files.values().iterator().next();
            String path = "files/avatar_" + account.id + "_" + System.nanoTime() + ".png";
            server.rawRoute(path, r -> image);
            account.avatar = "http://" + req.headers.get("host") + "/" + path;
            return null;
        });
    }

    /** The fields of UserInfo the app reads after login, register and password reset; a new token each time. */
    static Map<String, String> userInfo(StubState state, StubState.Account account) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("token", state.newToken(account));
        ChildrenRoutes.State children = state.area(ChildrenRoutes.State.class);
        info.put("have_child", children.haveChild(account));
        info.put("is_review", children.isReview(account));
        info.put("is_name_complete", account.name == null || account.name.isEmpty() ? "0" : "1");
        return info;
    }

    static void checkCode(StubState state, String phone, String type, String code) throws StubServer.ApiError {
        if (!state.checkCode(phone, type, code)) {
            throw new StubServer.ApiError(REFUSED, "验证码错误");
        }
    }

    static String phone(String phone) throws StubServer.ApiError {
        if (!phone.matches("1\\d{10}")) {
            throw new StubServer.ApiError(REFUSED, "请输入正确的手机号");
        }
        return phone;
    }

    static String password(String password) throws StubServer.ApiError {
        if (password.length() < 6) {
            throw new StubServer.ApiError(REFUSED, "密码至少6位");
        }
        return password;
    }
}
