// Stand-in for the app's backend: accounts: register, log in, find and change the password.
package standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The actions of accounts: register, log in, find and change the password. Passwords are kept as
 * the app sends them (its DES encoding) and compared as sent.
 */
public final class AccountActions {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();

        // username, password, email, userType: a new user with an empty profile; answers its userId.
        server.register("register", request -> {
            int userType = request.userType();
            if (request.username().isEmpty() || request.password().isEmpty() || userType < 0 || userType > 2) {
                throw new Failure("注册信息不完整");
            }
            if (store.findUser(request.username(), userType) != null) {
                throw new Failure("该用户名已被注册");
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", store.nextId("user"));
            user.addProperty("userType", userType);
            user.addProperty("user_Name", request.username());
            user.addProperty("user_Password", request.password());
            user.addProperty("mail", request.param("email", ""));
            user.addProperty("balance", "0.00");
            user.addProperty("isVIP", 0);
            user.addProperty("visitCount", 0);
            store.table(Store.USERS).add(user);
            JsonObject payload = new JsonObject();
            payload.addProperty("userId", user.get("id").getAsLong());
            return payload;
        });

        // username, password, userType: the user with its password, which the app sends from then on.
        server.register("login", request -> {
            JsonObject user = store.findUser(request.username(), request.userType());
            if (user == null || !user.get("user_Password").getAsString().equals(request.password())) {
                throw new Failure("用户名或密码错误");
            }
            JsonObject payload = new JsonObject();
            payload.add("user", user.deepCopy());
            return payload;
        });

        // username, userType: a new password, mailed to the user's address (kept in the outbox).
        server.register("find_password", request -> {
            JsonObject user = store.findUser(request.username(), request.userType());
            if (user == null) {
                throw new Failure("该用户不存在");
            }
            String password = Integer.toString(100000 + RANDOM.nextInt(900000));
            user.addProperty("user_Password", encode(password));
            store.mail(user.get("mail").getAsString(), "找回密码",
                    "您好，" + request.username() + "：您的新密码是 " + password + "，请登录后修改。");
            return null;
        });

        // The credentials with the old password as "password", and "newPassword".
        server.register("modify_password", request -> {
            JsonObject user = store.findUser(request.username(), request.userType());
            if (user == null) {
                throw new Failure(StandInServer.STATUS_INVALID_TOKEN, "登录信息已失效，请重新登录");
            }
            if (!user.get("user_Password").getAsString().equals(request.password())) {
                throw new Failure("原密码错误");
            }
            if (request.param("newPassword", "").isEmpty()) {
                throw new Failure("新密码不能为空");
            }
            user.addProperty("user_Password", request.param("newPassword"));
            return null;
        });
    }

    /** A password in the app's encoding (DES/ECB/PKCS5 with the app's key, Base64), as it sends it. */
    static String encode(String password) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec("zl@taiji".getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
