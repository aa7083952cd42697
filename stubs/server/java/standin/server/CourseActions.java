// Stand-in for the app's backend: the courses of clubs and coaches: creating, changing and deleting them.
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The actions of the courses of clubs (table {@link #CLUB_COURSES}, owner "hgId") and coaches
 * ({@link #COACH_COURSES}, owner "jlId"). A course is keyed as ClubCourse / CoachCourse read it
 * (Gson: the field names), which are the names the create and modify screens send; the server sets
 * "id", the owner (the logged-in club or coach), "studentCount", and answers a coach course with
 * its coach's name as "coachName". Lists are the owner's courses, newest first, paged.
 */
public final class CourseActions {
    public static final String CLUB_COURSES = "clubCourses";
    public static final String COACH_COURSES = "coachCourses";
    /** By user type: the table, and the prefix of the owner key ("hgId"), list and detail keys ("hgLesson"). */
    private static final String[] TABLE = {null, CLUB_COURSES, COACH_COURSES};
    private static final String[] PREFIX = {null, "hg", "jl"};
    private static final String[] OWNER_KEY = {null, "club", "coach"};
    /** Sent with a course but not taken from the request: the credentials, and the keys only the server sets. */
    private static final Set<String> NOT_COURSE = new HashSet<String>(Arrays.asList("username", "password",
            "userType", "id", "lessonId", "hgId", "jlId", "studentCount", "coachName"));

    private CourseActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();

        server.register("create_club_course", request -> save(store, request, Users.CLUB, false));
        server.register("create_coach_course", request -> save(store, request, Users.COACH, false));
        server.register("modify_club_course", request -> save(store, request, Users.CLUB, true));
        server.register("modify_coach_course", request -> save(store, request, Users.COACH, true));
        server.register("delete_club_course", request -> delete(store, request, Users.CLUB));
        server.register("delete_coach_course", request -> delete(store, request, Users.COACH));
        server.register("get_club_lesson", request -> list(store, request, Users.CLUB));
        server.register("get_coach_lesson", request -> list(store, request, Users.COACH));
        server.register("get_coach_course_list", request -> list(store, request, Users.COACH));
        server.register("get_club_course_detail", request -> detail(store, request, Users.CLUB));
        server.register("get_coach_course_detail", request -> detail(store, request, Users.COACH));
    }

    /** Creates a course of the logged-in club or coach, or changes its course "lessonId"; a course needs a name. */
    private static JsonObject save(Store store, Request request, int type, boolean modify) {
        JsonObject course = modify ? ownCourse(store, request, type) : new JsonObject();
        JsonObject owner = modify ? null : store.requireUser(request, type, "身份不符");
        if (request.param("name", "").trim().isEmpty()) {
            throw new Failure("课程名称不能为空");
        }
        if (owner != null) {
            course.addProperty("id", store.nextId("course"));
            course.addProperty(PREFIX[type] + "Id", owner.get("id").getAsLong());
            course.addProperty("studentCount", 0);
            store.table(TABLE[type]).add(course);
        }
        for (Map.Entry<String, String> field : request.params().entrySet()) {
            if (!NOT_COURSE.contains(field.getKey())) {
                course.addProperty(field.getKey(), field.getValue());
            }
        }
        // numbers in the entity, which Gson reads as double
        course.addProperty("price", request.doubleParam("price", 0));
        course.addProperty("expPrice", request.doubleParam("expPrice", 0));
        JsonObject payload = new JsonObject();
        payload.add(PREFIX[type] + "Lesson", view(store, type, course));
        return payload;
    }

    private static JsonObject delete(Store store, Request request, int type) {
        store.table(TABLE[type]).remove(ownCourse(store, request, type));
        return null;
    }

    /** The courses of the owner "hgId" / "jlId", newest first, paged; a coach's list also answers the coach. */
    private static JsonObject list(Store store, Request request, int type) {
        long ownerId = request.longParam(PREFIX[type] + "Id", 0);
        List<JsonObject> courses = new ArrayList<JsonObject>();
        for (JsonObject course : store.table(TABLE[type])) {
            if (course.get(PREFIX[type] + "Id").getAsLong() == ownerId) {
                courses.add(view(store, type, course));
            }
        }
        Collections.reverse(courses);
        JsonObject payload = Paging.page(request, courses, PREFIX[type] + "LessonList");
        JsonObject owner = store.find(Store.USERS, ownerId);
        if (owner != null) {
            payload.add(OWNER_KEY[type], Users.publicView(owner));
        }
        return payload;
    }

    /** The course "lessonId" and its club or coach. */
    private static JsonObject detail(Store store, Request request, int type) {
        JsonObject course = course(store, request, type);
        JsonObject payload = new JsonObject();
        payload.add(PREFIX[type] + "Lesson", view(store, type, course));
        JsonObject owner = store.find(Store.USERS, course.get(PREFIX[type] + "Id").getAsLong());
        if (owner != null) {
            payload.add(OWNER_KEY[type], Users.publicView(owner));
        }
        return payload;
    }


    private static JsonObject course(Store store, Request request, int type) {
        JsonObject course = store.find(TABLE[type], request.longParam("lessonId", 0));
        if (course == null) {
            throw new Failure("该课程不存在");
        }
        return course;
    }

    /** The course "lessonId", which must be the logged-in club's (or coach's). */
    private static JsonObject ownCourse(Store store, Request request, int type) {
        JsonObject owner = store.requireUser(request, type, "身份不符");
        JsonObject course = course(store, request, type);
        if (course.get(PREFIX[type] + "Id").getAsLong() != owner.get("id").getAsLong()) {
            throw new Failure("这不是您的课程");
        }
        return course;
    }

    /** A course as the app reads it: a coach course with its coach's current name. */
    private static JsonObject view(Store store, int type, JsonObject course) {
        JsonObject view = course.deepCopy();
        if (type == Users.COACH) {
            JsonObject coach = store.find(Store.USERS, course.get("jlId").getAsLong());
            view.addProperty("coachName", coach != null && coach.has("name") ? coach.get("name").getAsString() : "");
        }
        return view;
    }
}
