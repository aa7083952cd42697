// Stand-in for the app's backend: orders: bookings, purchases, payment and enrolments.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The actions of orders (table {@link #ORDERS}, keyed as the app's Order reads it, plus "uniOrderId",
 * "buyerId", "mobile", "month", "paidTime"). A student books an experience of a club or coach
 * (actionType 1), of a course (2), buys a course (3) or VIP (4); an order starts unpaid (status 1).
 * Only a payment notice (payment_callback, sent by Alipay to the order's notify_url) marks it paid
 * (status 2), and {@link #onPaid} applies what a paid order brings. Prices are the server's own:
 * a course's expPrice or price, data.json's "vipPrices"; an experience of a club or coach costs what
 * the app sends (its fixed experience price, or a question's fee).
 */
public final class OrderActions {
    public static final String ORDERS = "orders";
    public static final int EXPERIENCE = 1;
    public static final int COURSE_EXPERIENCE = 2;
    public static final int COURSE = 3;
    public static final int VIP = 4;
    public static final int UNPAID = 1;
    public static final int PAID = 2;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String SIGN_KEY = "stand-in merchant key";
    private static final String[] TABLE = {null, CourseActions.CLUB_COURSES, CourseActions.COACH_COURSES};
    private static final String[] PREFIX = {null, "hg", "jl"};

    private OrderActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();

        // toUserType (1 club, 2 coach), toUserId, price, expTime, mobile, lessonId if a course is chosen
        // (also a question's coach pick).
        server.register("appoint_club_or_coach", request -> {
            int type = request.intParam("toUserType", 0);
            JsonObject target = store.find(Store.USERS, request.longParam("toUserId", 0));
            if (target == null || type < 1 || type > 2 || target.get("userType").getAsInt() != type) {
                throw new Failure("预约对象不存在");
            }
            JsonObject payload = created(store, request, EXPERIENCE, type, target.get("id").getAsLong(),
                    request.longParam("lessonId", 0), request.doubleParam("price", 0));
            if (type == Users.COACH) { // a question's coach, paid at its fee, takes the question once paid
                QuestionActions.link(store, find(store, payload.get("uniOrderId").getAsString()));
            }
            return payload;
        });
        // toUserType, toUserId, lessonId, expTime, mobile: an experience of the course at its expPrice.
        server.register("appoint_club_or_coach_course", request -> {
            JsonObject course = course(store, request);
            return created(store, request, COURSE_EXPERIENCE, request.intParam("toUserType", 0), owner(course),
                    course.get("id").getAsLong(), course.get("expPrice").getAsDouble());
        });
        // toUserType, toUserId, lessonId, price, mobile: the course at its price.
        server.register("buy_course", request -> {
            JsonObject course = course(store, request);
            return created(store, request, COURSE, request.intParam("toUserType", 0), owner(course),
                    course.get("id").getAsLong(), course.get("price").getAsDouble());
        });
        server.register("get_vip_price", request -> {
            JsonObject payload = new JsonObject();
            payload.add("vipPriceList", store.data("vipPrices"));
            return payload;
        });
        // month (6 or 12; "mount", the price shown, is not taken): VIP for the student, at data.json's price.
        server.register("buy_vip", request -> {
            for (JsonElement price : store.data("vipPrices").getAsJsonArray()) {
                JsonObject vip = price.getAsJsonObject();
                if (vip.get("month").getAsString().equals(request.param("month", ""))) {
                    JsonObject payload = created(store, request, VIP, Users.STUDENT, store.requireUser(request)
                            .get("id").getAsLong(), 0, vip.get("price").getAsDouble());
                    find(store, payload.get("uniOrderId").getAsString()).add("month", vip.get("month"));
                    return payload;
                }
            }
            throw new Failure("请选择VIP期限");
        });
        // content: the order string the app hands to Alipay. Signing never pays.
        server.register("get_alipay_sign", request -> {
            store.requireUser(request);
            String content = request.param("content", "");
            if (content.isEmpty()) {
                throw new Failure("订单信息为空");
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("sign", sign(content));
            return payload;
        });
        // Alipay's notice of a payment, posted to the order's notify_url: out_trade_no, trade_status, total_fee.
        server.register("payment_callback", request -> {
            JsonObject order = find(store, request.param("out_trade_no", ""));
            if (order == null || order.get("status").getAsInt() != UNPAID) {
                throw new Failure("订单不存在或已支付");
            }
            if (!request.param("trade_status", "").matches("TRADE_SUCCESS|TRADE_FINISHED")
                    || Math.abs(request.doubleParam("total_fee", -1) - order.get("price").getAsDouble()) > 0.005) {
                throw new Failure("支付通知无效");
            }
            order.addProperty("status", PAID);
            order.addProperty("paidTime", now());
            onPaid(store, order);
            return null;
        });
        // page, pageSize: the student's bookings and course purchases, newest first, with what they are for.
        server.register("get_order_list", request -> {
            long buyer = store.requireUser(request).get("id").getAsLong();
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject order : store.table(ORDERS)) {
                if (order.get("buyerId").getAsLong() == buyer && order.get("actionType").getAsInt() != VIP) {
                    items.add(0, orderItem(store, order));
                }
            }
            return Paging.page(request, items, "eoList");
        });
        // toUserType, toUserId, lessonId: the paid purchases and experiences of the owner's course.
        server.register("get_enroll_count", request -> {
            int courses = enrolments(store, request, "3").size();
            int experiences = enrolments(store, request, "2").size();
            JsonObject payload = new JsonObject();
            payload.addProperty("totalCount", courses + experiences);
            payload.addProperty("lessonCount", courses);
            payload.addProperty("eoCount", experiences);
            return payload;
        });
        // the same and page, pageSize, actType ("2,3", "3" or "2"): who booked or bought, newest first.
        server.register("get_enroll_user_list", request -> {
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject order : enrolments(store, request, request.param("actType", "2,3"))) {
                items.add(0, enrolment(store, order));
            }
            return Paging.page(request, items, "userList");
        });
        // page, pageSize (a JSON body): the balance history of the user the credentials name, if any:
        // each paid order as spending ({title, date, amount}), newest first.
        server.register("placeholder", request -> {
            JsonObject user = store.currentUser(request);
            List<JsonObject> history = new ArrayList<JsonObject>();
            for (JsonObject order : store.table(ORDERS)) {
                if (user != null && order.get("buyerId").equals(user.get("id")) && order.has("paidTime")) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("title", order.get("productName").getAsString());
                    entry.addProperty("date", order.get("paidTime").getAsString().substring(0, 10));
                    entry.addProperty("amount", -order.get("price").getAsDouble());
                    history.add(0, entry);
                }
            }
            return Paging.page(request, history);
        });
        // page, pageSize: data.json's "videos", for a VIP only.
        server.register("get_video_list", request -> {
            JsonObject user = store.requireUser(request);
            if (!Users.isVip(user)) {
                throw new Failure("该功能仅对VIP会员开放");
            }
            List<JsonObject> videos = new ArrayList<JsonObject>();
            for (JsonElement element : store.data("videos").getAsJsonArray()) {
                JsonObject video = element.getAsJsonObject().deepCopy();
                video.addProperty("thumb", store.absoluteUrl(video.get("thumb").getAsString()));
                video.addProperty("url", store.absoluteUrl(video.get("url").getAsString()));
                videos.add(video);
            }
            return Paging.page(request, videos, "vipVideoList");
        });
    }

    /**
     * What a paid order brings, in one place: VIP months for a VIP order, a student more for a
     * course bought, a question handed to its coach for an order linked to it ("teachId").
     */
    private static void onPaid(Store store, JsonObject order) {
        int type = order.get("actionType").getAsInt();
        if (type == VIP) {
            JsonObject student = store.find(Store.USERS, order.get("buyerId").getAsLong());
            LocalDateTime from = LocalDateTime.now();
            if (Users.isVip(student)) {
                from = LocalDateTime.parse(student.get("expireDate").getAsString(), TIME);
            }
            student.addProperty("isVIP", 1);
            student.addProperty("expireDate", from.plusMonths(order.get("month").getAsInt()).format(TIME));
        } else if (order.has("teachId")) {
            QuestionActions.handOver(store, order);
        } else if (type == COURSE) {
            JsonObject course = store.find(TABLE[order.get("toUserType").getAsInt()], order.get("toLessonId").getAsLong());
            if (course != null) {
                course.addProperty("studentCount", course.get("studentCount").getAsInt() + 1);
            }
        }
    }

    /** A new unpaid order of the logged-in student; answers its number as "uniOrderId". */
    private static JsonObject created(Store store, Request request, int actionType, int toUserType, long toUserId,
                                      long lessonId, double price) {
        JsonObject buyer = store.requireUser(request, Users.STUDENT, "只有学员可以下单");
        long id = store.nextId("order");
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("uniOrderId", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", id));
        order.addProperty("buyerId", buyer.get("id").getAsLong());
        order.addProperty("actionType", actionType);
        order.addProperty("toUserType", toUserType);
        order.addProperty("toUserId", toUserId);
        order.addProperty("toLessonId", lessonId);
        order.addProperty("price", price);
        order.addProperty("expTime", request.param("expTime", ""));
        order.addProperty("mobile", request.param("mobile", ""));
        order.addProperty("applyTime", now());
        order.addProperty("status", UNPAID);
        JsonObject product = lessonId != 0 ? store.find(TABLE[toUserType], lessonId) : store.find(Store.USERS, toUserId);
        order.addProperty("productName", actionType == VIP ? "VIP会员" : text(product, "name"));
        store.table(ORDERS).add(order);
        JsonObject payload = new JsonObject();
        payload.add("uniOrderId", order.get("uniOrderId"));
        return payload;
    }

    /** The course "lessonId" of the club (toUserType 1) or coach (2). */
    private static JsonObject course(Store store, Request request) {
        int type = request.intParam("toUserType", 0);
        JsonObject course = type == 1 || type == 2 ? store.find(TABLE[type], request.longParam("lessonId", 0)) : null;
        if (course == null) {
            throw new Failure("该课程不存在");
        }
        return course;
    }

    private static long owner(JsonObject course) {
        return course.has("hgId") ? course.get("hgId").getAsLong() : course.get("jlId").getAsLong();
    }

    /** The paid orders of the logged-in owner's course (toUserType, lessonId) whose actionType is listed. */
    private static List<JsonObject> enrolments(Store store, Request request, String actionTypes) {
        JsonObject course = course(store, request);
        if (owner(course) != store.requireUser(request).get("id").getAsLong()) {
            throw new Failure("这不是您的课程");
        }
        List<JsonObject> orders = new ArrayList<JsonObject>();
        for (JsonObject order : store.table(ORDERS)) {
            if (order.get("toLessonId").equals(course.get("id")) && order.get("status").getAsInt() >= PAID
                    && actionTypes.contains(order.get("actionType").getAsString())) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** One row of an enrolment list: the buyer (with the phone of the order) and the order. */
    private static JsonObject enrolment(Store store, JsonObject order) {
        JsonObject buyer = store.find(Store.USERS, order.get("buyerId").getAsLong());
        JsonObject course = store.find(TABLE[order.get("toUserType").getAsInt()], order.get("toLessonId").getAsLong());
        JsonObject user = new JsonObject();
        user.add("id", buyer.get("id"));
        user.addProperty("name", text(buyer, "name"));
        user.addProperty("photo", text(buyer, "photo"));
        user.addProperty("tel", order.get("mobile").getAsString().isEmpty() ? text(buyer, "tel") : order.get("mobile").getAsString());
        boolean experience = order.get("actionType").getAsInt() == COURSE_EXPERIENCE;
        String price = String.format("%.2f", order.get("price").getAsDouble());
        JsonObject info = new JsonObject();
        info.addProperty("actType", experience ? "exp" : "order");
        info.addProperty("classCount", course == null ? "0" : text(course, "classCount"));
        info.addProperty("expPrice", experience ? price : "");
        info.addProperty("expTime", order.get("expTime").getAsString());
        info.addProperty("orderPrice", experience ? "" : price);
        JsonObject item = new JsonObject();
        item.add("user", user);
        item.add("eoInfo", info);
        return item;
    }

    /** One row of "my orders": the order, its number, and the club, coach or course it is for. */
    private static JsonObject orderItem(Store store, JsonObject order) {
        JsonObject item = new JsonObject();
        item.add("expOrder", order);
        JsonObject extra = new JsonObject();
        extra.add("uniOrderId", order.get("uniOrderId"));
        item.add("extraOrderInfo", extra);
        int type = order.get("toUserType").getAsInt();
        JsonObject target = new JsonObject();
        if (order.get("toLessonId").getAsLong() == 0) {
            JsonObject user = store.find(Store.USERS, order.get("toUserId").getAsLong());
            target.addProperty("name", text(user, "name"));
            target.addProperty("pic", text(user, "pic1"));
            item.add(type == 1 ? "userHg" : "userJl", target);
        } else {
            JsonObject course = store.find(TABLE[type], order.get("toLessonId").getAsLong());
            target.addProperty("name", course == null ? order.get("productName").getAsString() : text(course, "name"));
            target.addProperty("pic", course == null ? "" : text(course, "pic"));
            JsonObject lesson = new JsonObject();
            lesson.addProperty("classCount", course == null ? "0" : text(course, "classCount"));
            item.add("lesson" + PREFIX[type].substring(0, 1).toUpperCase() + PREFIX[type].substring(1), lesson);
            item.add("lesson", target);
        }
        return item;
    }

    private static JsonObject find(Store store, String uniOrderId) {
        for (JsonObject order : store.table(ORDERS)) {
            if (order.get("uniOrderId").getAsString().equals(uniOrderId)) {
                return order;
            }
        }
        return null;
    }

    /** The merchant's signature of an order string: HMAC-SHA256 under the server's key, Base64. */
    private static String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonObject record, String key) {
        return record != null && record.has(key) ? record.get(key).getAsString() : "";
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
