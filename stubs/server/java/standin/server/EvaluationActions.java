// Stand-in for the app's backend: evaluations and remarks.
package standin.server;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions of evaluations and remarks. A remark is a record of the table {@link #REMARKS}:
 * id, remarkType (1 teaching, 2 experience), stars, content, remarkTime, fromUserId (the student),
 * toUserId and toUserType (the club or coach), plus teachId (the question) or expOrderId (the order).
 * A student evaluates a paid experience order (add_evaluation; the order becomes {@link #EVALUATED});
 * the lists answer a club's, a coach's and a student's remarks newest first, and the teaching
 * remarks of the logged-in student or coach (get_remark_list).
 */
public final class EvaluationActions {
    public static final String REMARKS = "remarks";
    public static final int TEACHING = 1;
    public static final int EXPERIENCE = 2;
    public static final int EVALUATED = 3;

    private EvaluationActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();

        // expOrderId, stars, content: the student's remark on the club or coach of a paid order of theirs.
        server.register("add_evaluation", request -> {
            JsonObject student = store.requireUser(request);
            JsonObject order = store.find(OrderActions.ORDERS, request.longParam("expOrderId", 0));
            if (order == null || !order.get("buyerId").equals(student.get("id"))
                    || order.get("status").getAsInt() != OrderActions.PAID || order.get("actionType").getAsInt() == OrderActions.VIP) {
                throw new Failure("该订单不能评价");
            }
            int stars = request.intParam("stars", 0);
            if (stars < 1 || stars > 5 || request.param("content", "").trim().isEmpty()) {
                throw new Failure("请选择星级并填写评价内容");
            }
            JsonObject target = store.find(Store.USERS, order.get("toUserId").getAsLong());
            addRemark(store, student, target, EXPERIENCE, stars, request.param("content")).add("expOrderId", order.get("id"));
            order.addProperty("status", EVALUATED);
            return null;
        });
        // hgId, page, pageSize: the club's remarks, each with its author.
        server.register("get_club_remark_list", request -> remarksOn(store, request, "hgId"));
        // jlId, page, pageSize, actType (1 teaching, 2 experience; all without): the coach's remarks.
        server.register("get_coach_remark_list", request -> remarksOn(store, request, "jlId"));
        // toUserId (the student's own id; the current user without), page, pageSize: the remarks the
        // student wrote, each with its club (userHg) or coach (userJl).
        server.register("get_student_remark_list", request -> {
            long author = request.longParam("toUserId", store.requireUser(request).get("id").getAsLong());
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject remark : store.table(REMARKS)) {
                if (remark.get("fromUserId").getAsLong() == author) {
                    JsonObject target = store.find(Store.USERS, remark.get("toUserId").getAsLong());
                    JsonObject item = new JsonObject();
                    item.add("remark", evaluation(remark, target));
                    item.add(remark.get("toUserType").getAsInt() == Users.CLUB ? "userHg" : "userJl", person(target));
                    items.add(0, item);
                }
            }
            return Paging.page(request, items, "remarkList");
        });
        // page, pageSize: the teaching remarks the logged-in student wrote, or that the logged-in coach got.
        server.register("get_remark_list", request -> {
            JsonObject user = store.requireUser(request);
            String side = user.get("userType").getAsInt() == Users.STUDENT ? "fromUserId" : "toUserId";
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject remark : store.table(REMARKS)) {
                if (remark.get("remarkType").getAsInt() == TEACHING && remark.get(side).equals(user.get("id"))) {
                    JsonObject item = new JsonObject();
                    item.add("teachId", remark.get("teachId"));
                    item.add("remarkStars", remark.get("stars"));
                    item.add("remarkContent", remark.get("content"));
                    item.add("time", remark.get("remarkTime"));
                    item.add("student", Users.publicView(store.find(Store.USERS, remark.get("fromUserId").getAsLong())));
                    item.add("coach", Users.publicView(store.find(Store.USERS, remark.get("toUserId").getAsLong())));
                    items.add(0, item);
                }
            }
            return Paging.page(request, items, "remarkList");
        });
    }

    /**
     * The remarks on the club or coach whose id is the parameter idKey (of the actType sent, if
     * any), newest first, paged under "remarkList", with its "averageRemark". Each item is the
     * remark as an Evaluation shown with its author (toUserName, toUserPic), and again as
     * {remark, user}, the shape of the coach's list.
     */
    private static JsonObject remarksOn(Store store, Request request, String idKey) {
        long id = request.longParam(idKey, 0);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject remark : store.table(REMARKS)) {
            if (remark.get("toUserId").getAsLong() == id
                    && request.param("actType", remark.get("remarkType").getAsString()).equals(remark.get("remarkType").getAsString())) {
                JsonObject author = store.find(Store.USERS, remark.get("fromUserId").getAsLong());
                JsonObject item = evaluation(remark, author);
                item.add("remark", evaluation(remark, author));
                item.add("user", person(author));
                items.add(0, item);
            }
        }
        JsonObject payload = Paging.page(request, items, "remarkList");
        JsonObject target = store.find(Store.USERS, id);
        payload.addProperty("averageRemark", target != null && target.has("averageRemark")
                ? target.get("averageRemark").getAsString() : "0.0");
        return payload;
    }

    /** A remark as the app's Evaluation reads it, shown with the user the list names (author or target). */
    private static JsonObject evaluation(JsonObject remark, JsonObject shown) {
        JsonObject evaluation = new JsonObject();
        for (String key : new String[]{"id", "content", "remarkTime", "stars", "remarkType"}) {
            evaluation.add(key, remark.get(key));
        }
        JsonObject person = person(shown);
        evaluation.add("toUserId", person.get("id"));
        evaluation.add("toUserName", person.get("name"));
        evaluation.add("toUserPic", person.get("pic"));
        return evaluation;
    }

    /** {id, name, pic}: a student's photo, a club's or coach's pic1. */
    private static JsonObject person(JsonObject user) {
        String picKey = user.get("userType").getAsInt() == Users.STUDENT ? "photo" : "pic1";
        JsonObject person = new JsonObject();
        person.add("id", user.get("id"));
        person.addProperty("name", user.has("name") ? user.get("name").getAsString() : "");
        person.addProperty("pic", user.has(picKey) ? user.get(picKey).getAsString() : "");
        return person;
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
