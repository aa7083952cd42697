// Stand-in for the app's backend: the users (students, clubs and coaches) and their public views.
package standin.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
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

    /**
     * A copy of a user without the password, as others see it, with the age in years derived from
     * the birthday (0 without one); a VIP membership ends at its expireDate.
     */
    public static JsonObject publicView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("user_Password");
        String birthday = user.has("birthday") ? user.get("birthday").getAsString() : "";
        view.addProperty("age", birthday.matches("\\d{4}-\\d{2}-\\d{2}.*")
                ? Period.between(LocalDate.parse(birthday.substring(0, 10)), LocalDate.now()).getYears() : 0);
        if (view.has("isVIP") && !isVip(user)) {
            view.addProperty("isVIP", 0);
        }
        return view;
    }

    /** VIP: isVIP 1 and an expireDate ("yyyy-MM-dd HH:mm:ss") still to come. */
    public static boolean isVip(JsonObject user) {
        return user.has("isVIP") && user.get("isVIP").getAsInt() == 1 && user.has("expireDate")
                && LocalDateTime.parse(user.get("expireDate").getAsString(),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).isAfter(LocalDateTime.now());
    }
}
