// Stand-in for the app's backend: profiles: each identity's own data, editing it, and the regions of the address pickers.
package standin.server;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The actions of profiles: get_user answers the current user; modify_user (student), modify_coach
 * and modify_club store every field the screen sends under its own name, which is the key the
 * entity reads (Student, Coach, Club fromJson); "" clears a field.
 */
public final class ProfileActions {
    /** The credentials, and the keys only the server sets. */
    private static final Set<String> NOT_PROFILE = new HashSet<String>(Arrays.asList("username", "password",
            "userType", "id", "user_Name", "user_Password", "balance", "isVIP", "expireDate", "renzheng"));

    private ProfileActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();

        server.register("get_user", request -> {
            JsonObject payload = new JsonObject();
            payload.add("user", Users.publicView(store.requireUser(request)));
            return payload;
        });
        server.register("modify_user", request -> modify(store, request, Users.STUDENT));
        server.register("modify_coach", request -> modify(store, request, Users.COACH));
        server.register("modify_club", request -> modify(store, request, Users.CLUB));
    }

    private static JsonObject modify(Store store, Request request, int userType) {
        JsonObject user = store.requireUser(request);
        if (user.get("userType").getAsInt() != userType) {
            throw new Failure("身份不符");
        }
        for (Map.Entry<String, String> field : request.params().entrySet()) {
            if (!NOT_PROFILE.contains(field.getKey())) {
                user.addProperty(field.getKey(), field.getValue());
            }
        }
        return null;
    }
}
