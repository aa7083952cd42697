// Stand-in for the app's backend: what anyone may browse, the home page first.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/** get_marquee (data.json "marquees") and the recommended clubs and coaches of the home page. */
public final class BrowseActions {
    private BrowseActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();

        server.register("get_marquee", request -> {
            JsonArray marquees = new JsonArray();
            for (JsonElement url : store.data("marquees").getAsJsonArray()) {
                marquees.add(store.absoluteUrl(url.getAsString()));
            }
            JsonObject payload = new JsonObject();
            payload.add("marquees", marquees);
            return payload;
        });
        server.register("get_club_for_main_page", request -> recommended(store, request, Users.CLUB, "clubs"));
        server.register("get_coach_for_main_page", request -> recommended(store, request, Users.COACH, "coaches"));
    }

    /** Up to "count" users of a type, the most visited first, then the newest. */
    private static JsonObject recommended(Store store, Request request, int userType, String key) {
        List<JsonObject> users = Users.ofType(store, userType);
        users.sort(Comparator.comparingLong((JsonObject user) -> visits(user))
                .thenComparingLong(user -> user.get("id").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject user : users.subList(0, Math.min(users.size(), request.intParam("count", 4)))) {
            list.add(Users.publicView(user));
        }
        JsonObject payload = new JsonObject();
        payload.add(key, list);
        return payload;
    }

    private static long visits(JsonObject user) {
        return user.has("visitCount") ? user.get("visitCount").getAsLong() : 0;
    }
}
