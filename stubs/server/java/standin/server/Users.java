// Stand-in for the app's backend: the users (students, clubs and coaches) and their public views.
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user is one record of the table {@link Store#USERS}, keyed as the app's entities read it
 * (Student, Club and Coach fromJson): id, userType, user_Name, name, pic1/photo, tel, ...
 */
public final class Users {
    public static final int STUDENT = 0;
    public static final int CLUB = 1;
    public static final int COACH = 2;

    private Users() {
    }

    /** The users of a type, in the order they registered. */
    public static List<JsonObject> ofType(Store store, int userType) {
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonObject user : store.table(Store.USERS)) {
            if (user.get("userType").getAsInt() == userType) {
                users.add(user);
            }
        }
        return users;
    }

    /** A copy of a user without the password, as others see it. */
    public static JsonObject publicView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("user_Password");
        return view;
    }
}
