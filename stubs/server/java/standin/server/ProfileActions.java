// Stand-in for the app's backend: profiles: each identity's own data, editing it, and the regions of the address pickers.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The actions of profiles: get_user answers the current user; modify_user (student), modify_coach
 * and modify_club store every field the screen sends under its own name, which is the key the
 * entity reads (Student, Coach, Club fromJson); "" clears a field, and appCityStr follows appCity.
 * The address pickers read the regions of data.json: {code, name, letter, parent} ("0" for a
 * province), the cities being the regions under a province.
 */
public final class ProfileActions {
    /** The credentials, and the keys only the server sets. */
    private static final Set<String> NOT_PROFILE = new HashSet<String>(Arrays.asList("username", "password",
            "userType", "id", "user_Name", "user_Password", "balance", "isVIP", "expireDate", "renzheng", "appCityStr"));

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

        // parentId: the regions under it as {id, f_title}; "0" gives the provinces.
        server.register("get_address_list", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject region : regions(store)) {
                if (region.get("parent").getAsString().equals(request.param("parentId", "0"))) {
                    JsonObject item = new JsonObject();
                    item.add("id", region.get("code"));
                    item.add("f_title", region.get("name"));
                    list.add(item);
                }
            }
            JsonObject payload = new JsonObject();
            payload.add("cityList", list);
            return payload;
        });

        // keyword (optional, part of a name or a letter): the cities as {id, name, letter}, by letter then name.
        server.register("get_address_list_with_letter", request -> {
            String keyword = request.param("keyword", "");
            List<JsonObject> cities = new ArrayList<JsonObject>();
            for (JsonObject region : regions(store)) {
                String name = region.get("name").getAsString();
                String letter = region.get("letter").getAsString();
                if (!region.get("parent").getAsString().equals("0")
                        && (name.contains(keyword) || letter.equalsIgnoreCase(keyword))) {
                    JsonObject city = new JsonObject();
                    city.addProperty("id", region.get("code").getAsString());
                    city.addProperty("name", name);
                    city.addProperty("letter", letter);
                    cities.add(city);
                }
            }
            cities.sort(Comparator.comparing((JsonObject city) -> city.get("letter").getAsString())
                    .thenComparing(city -> city.get("name").getAsString()));
            JsonArray list = new JsonArray();
            cities.forEach(list::add);
            JsonObject payload = new JsonObject();
            payload.add("cityList", list);
            return payload;
        });
    }

    private static List<JsonObject> regions(Store store) {
        List<JsonObject> regions = new ArrayList<JsonObject>();
        for (JsonElement region : store.data("regions").getAsJsonArray()) {
            regions.add(region.getAsJsonObject());
        }
        return regions;
    }

    private static JsonObject modify(Store store, Request request, int userType) {
        JsonObject user = store.requireUser(request, userType, "身份不符");
        for (Map.Entry<String, String> field : request.params().entrySet()) {
            if (!NOT_PROFILE.contains(field.getKey())) {
                user.addProperty(field.getKey(), field.getValue());
            }
        }
        if (request.has("appCity")) {
            String name = "";
            for (JsonObject region : regions(store)) {
                if (region.get("code").getAsString().equals(request.param("appCity"))) {
                    name = region.get("name").getAsString();
                }
            }
            user.addProperty("appCityStr", name);
        }
        return null;
    }
}
