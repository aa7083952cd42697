// Stand-in for the app's backend: what anyone may browse, the home page first.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * get_marquee (data.json "marquees"), the recommended clubs and coaches of the home page, the club
 * and coach lists with their filters, and a club's or coach's page (which counts a visit).
 */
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
        // page, pageSize; filters, each only when sent: appCity, renzheng, liupai (and "offline",
        // which no club is flagged for, so it is not a filter).
        server.register("get_club_list", request -> list(store, request, Users.CLUB, "userhgList"));
        // the same, and sex, waiyu, and age as "min-max" (years, from the birthday).
        server.register("get_coach_list", request -> list(store, request, Users.COACH, "userjlList"));
        server.register("get_club_info", request -> info(store, request, Users.CLUB, "clubId", "userhg"));
        server.register("get_coach_info", request -> info(store, request, Users.COACH, "coachId", "userjl"));
    }

    /** The users of a type that match every filter sent, in the order they registered, paged. */
    private static JsonObject list(Store store, Request request, int userType, String key) {
        String[] age = request.param("age", "0-1000").split("-");
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonObject user : Users.ofType(store, userType)) {
            JsonObject view = Users.publicView(user);
            boolean match = view.get("age").getAsInt() >= Integer.parseInt(age[0])
                    && view.get("age").getAsInt() < Integer.parseInt(age[1]);
            for (String filter : new String[]{"appCity", "renzheng", "liupai", "sex", "waiyu"}) {
                String value = view.has(filter) ? view.get(filter).getAsString() : filter.equals("renzheng") ? "0" : "";
                match &= request.param(filter, value).equals(value);
            }
            if (match) {
                users.add(view);
            }
        }
        return Paging.page(request, users, key);
    }

    /** One user's page under its key; counts the visit, in all and by the visitor's type. */
    private static JsonObject info(Store store, Request request, int userType, String idKey, String key) {
        JsonObject user = store.find(Store.USERS, request.longParam(idKey, 0));
        if (user == null || user.get("userType").getAsInt() != userType) {
            throw new Failure(userType == Users.CLUB ? "该会馆不存在" : "该教练不存在");
        }
        JsonObject visitor = store.currentUser(request);
        String counter = new String[]{"userVisitCount", "hgVisitCount", "jlVisitCount"}[
                visitor == null ? Users.STUDENT : visitor.get("userType").getAsInt()];
        user.addProperty("visitCount", visits(user) + 1);
        user.addProperty(counter, user.has(counter) ? user.get(counter).getAsLong() + 1 : 1);
        JsonObject payload = new JsonObject();
        payload.add(key, Users.publicView(user));
        return payload;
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
