// Stand-in for the app's backend: evaluations and remarks.
package standin.server;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The actions of evaluations and remarks. A remark is a record of the table {@link #REMARKS}:
 * id, remarkType (1 teaching, 2 experience), stars, content, remarkTime, fromUserId (the student),
 * toUserId and toUserType (the club or coach), plus teachId (the question) or expOrderId (the order).
 */
public final class EvaluationActions {
    public static final String REMARKS = "remarks";

    private EvaluationActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();
    }

    /** Stores a student's remark on a club or coach and updates the target's averageRemark. */
    public static JsonObject addRemark(Store store, JsonObject student, JsonObject target, int remarkType,
                                       int stars, String content) {
        JsonObject remark = new JsonObject();
        remark.addProperty("id", store.nextId("remark"));
        remark.addProperty("remarkType", remarkType);
        remark.addProperty("stars", stars);
        remark.addProperty("content", content);
        remark.addProperty("remarkTime",
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        remark.addProperty("fromUserId", student.get("id").getAsLong());
        remark.addProperty("toUserId", target.get("id").getAsLong());
        remark.addProperty("toUserType", target.get("userType").getAsInt());
        store.table(REMARKS).add(remark);

        int count = 0, sum = 0;
        for (JsonObject other : store.table(REMARKS)) {
            if (other.get("toUserId").getAsLong() == target.get("id").getAsLong()) {
                count++;
                sum += other.get("stars").getAsInt();
            }
        }
        target.addProperty("averageRemark", String.format("%.1f", (double) sum / count));
        return remark;
    }
}
