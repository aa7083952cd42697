// Stand-in for the app's backend: teaching questions: asking, applying, picking a coach, teaching records.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions of teaching questions (table {@link #QUESTIONS}): a student asks with a video and a
 * fee (status 0 Pending), coaches apply ("applicants", coach ids), the student pays an applicant
 * (appoint_club_or_coach at the fee, linked as the order's "teachId"), and the paid order hands the
 * question to that coach ({@link #handOver}: status 1 Teaching, "coachId"); the coach adds teaching
 * records (table {@link #RECORDS}); the student's remark finishes it (status 2). A question is
 * answered as Question.fromJson reads it, with its student, applicants and records.
 */
public final class QuestionActions {
    public static final String QUESTIONS = "questions";
    public static final String RECORDS = "teachingRecords";
    public static final int PENDING = 0;
    public static final int TEACHING = 1;
    public static final int FINISHED = 2;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private QuestionActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();

        // content, fee, video, videoThumb: a new Pending question of the student.
        server.register("ask_for_teaching", request -> {
            JsonObject student = user(store, request, Users.STUDENT);
            JsonObject question = new JsonObject();
            question.addProperty("id", store.nextId("question"));
            question.addProperty("studentId", student.get("id").getAsLong());
            question.addProperty("status", PENDING);
            question.addProperty("coachId", "");
            question.addProperty("date", LocalDateTime.now().format(TIME));
            question.add("applicants", new JsonArray());
            edit(request, question);
            store.table(QUESTIONS).add(question);
            return teaching(store, question);
        });
        // teachId and fee, content, video, videoThumb as sent: the student's Pending question changed.
        server.register("modify_question", request -> {
            JsonObject question = own(store, request);
            if (question.get("status").getAsInt() != PENDING) {
                throw new Failure("只能修改待处理的问题");
            }
            edit(request, question);
            return null;
        });
        // teachId: the student's unfinished question and its records removed.
        server.register("delete_question", request -> {
            JsonObject question = own(store, request);
            if (question.get("status").getAsInt() == FINISHED) {
                throw new Failure("已结束的问题不能删除");
            }
            store.table(QUESTIONS).remove(question);
            store.table(RECORDS).removeIf(record -> record.get("teachId").equals(question.get("id")));
            return null;
        });
        // page, pageSize: a student's questions; a coach's: those applied to and those taught; newest first.
        server.register("get_my_question", request -> {
            JsonObject user = store.requireUser(request);
            JsonElement id = user.get("id");
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject question : store.table(QUESTIONS)) {
                boolean applied = question.get("status").getAsInt() == PENDING && question.getAsJsonArray("applicants").contains(id);
                if (applied || question.get("studentId").equals(id) || question.get("coachId").getAsString().equals(id.getAsString())) {
                    mine.add(0, view(store, question));
                }
            }
            return Paging.page(request, user.get("userType").getAsInt() == Users.CLUB ? new ArrayList<JsonObject>() : mine,
                    "teachingList");
        });
        // page, pageSize: every question, newest first; anyone may look.
        server.register("get_question_list", request -> {
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject question : store.table(QUESTIONS)) {
                all.add(0, view(store, question));
            }
            return Paging.page(request, all, "teachingList");
        });
        server.register("get_question_info", request -> teaching(store, question(store, request)));
        // teachId: whether the coach applied ("applied").
        server.register("coach_has_apply", request -> {
            JsonObject coach = user(store, request, Users.COACH);
            JsonObject payload = new JsonObject();
            payload.addProperty("applied", question(store, request).getAsJsonArray("applicants").contains(coach.get("id")));
            return payload;
        });
        // teachId: the coach applies to teach a Pending question (once), or cancels.
        server.register("apply_teaching", request -> {
            JsonArray applicants = applicants(store, request);
            JsonElement coach = user(store, request, Users.COACH).get("id");
            if (!applicants.contains(coach)) {
                applicants.add(coach);
            }
            return null;
        });
        server.register("cancel_apply_teaching", request -> {
            applicants(store, request).remove(user(store, request, Users.COACH).get("id"));
            return null;
        });
        // teachId, page, pageSize: the coaches who applied, in the order they applied.
        server.register("get_teaching_apply", request -> {
            JsonObject view = view(store, question(store, request));
            List<JsonObject> coaches = new ArrayList<JsonObject>();
            view.getAsJsonArray("applyCoachList").forEach(coach -> coaches.add(coach.getAsJsonObject()));
            return Paging.page(request, coaches, "coaches");
        });
        // teachId, jlId: the student's choice of a coach; a question goes to a coach only once paid
        // (appoint_club_or_coach and its payment), so this only confirms a paid choice.
        server.register("pick_coach", request -> {
            JsonObject question = own(store, request);
            if (question.get("status").getAsInt() != TEACHING
                    || !question.get("coachId").getAsString().equals(request.param("jlId", ""))) {
                throw new Failure("请先支付该教练的指导费用");
            }
            return null;
        });
        // teachId, page, pageSize: the question's teaching records, oldest first.
        server.register("get_teaching_record", request -> {
            JsonObject question = question(store, request);
            List<JsonObject> records = new ArrayList<JsonObject>();
            for (JsonObject record : store.table(RECORDS)) {
                if (record.get("teachId").equals(question.get("id"))) {
                    records.add(record(store, record));
                }
            }
            return Paging.page(request, records, "teachingRecord");
        });
        // teachId, content, audio (an uploaded file's URL, for a voice record): a record of the teaching coach.
        server.register("add_teaching_record", request -> {
            JsonObject coach = store.requireUser(request);
            JsonObject question = question(store, request);
            if (question.get("status").getAsInt() != TEACHING
                    || !question.get("coachId").getAsString().equals(coach.get("id").getAsString())) {
                throw new Failure("只有指导中的教练可以留言");
            }
            if (request.param("content", "").isEmpty() && request.param("audio", "").isEmpty()) {
                throw new Failure("消息不能为空");
            }
            JsonObject record = new JsonObject();
            record.addProperty("id", store.nextId("teachingRecord"));
            record.add("teachId", question.get("id"));
            record.add("userId", coach.get("id"));
            record.addProperty("date", LocalDateTime.now().format(TIME));
            record.addProperty("content", request.param("content", ""));
            record.addProperty("audio", request.param("audio", ""));
            store.table(RECORDS).add(record);
            return null;
        });
        // teachingRecordId: the author removes his record.
        server.register("delete_teaching_record", request -> {
            JsonObject record = store.find(RECORDS, request.longParam("teachingRecordId", 0));
            if (record == null || !record.get("userId").equals(store.requireUser(request).get("id"))) {
                throw new Failure("只能删除自己的留言");
            }
            store.table(RECORDS).remove(record);
            return null;
        });
        // teachId, remarkStars, remarkContent: the student's remark on the coach finishes the teaching.
        server.register("add_remark", request -> {
            JsonObject question = own(store, request);
            if (question.get("status").getAsInt() != TEACHING) {
                throw new Failure("该问题不在指导中");
            }
            JsonObject coach = store.find(Store.USERS, question.get("coachId").getAsLong());
            JsonObject remark = EvaluationActions.addRemark(store, store.requireUser(request), coach, 1,
                    request.intParam("remarkStars", 0), request.param("remarkContent", ""));
            remark.add("teachId", question.get("id"));
            question.addProperty("status", FINISHED);
            int finished = coach.has("finishedTeaching") ? coach.get("finishedTeaching").getAsInt() : 0;
            coach.addProperty("finishedTeaching", finished + 1);
            return null;
        });
    }

    /**
     * Links a new order for a coach (appoint_club_or_coach) to the buyer's newest Pending question
     * that this coach applied to and whose fee is the order's price, as "teachId".
     */
    static void link(Store store, JsonObject order) {
        for (JsonObject question : store.table(QUESTIONS)) {
            if (question.get("studentId").equals(order.get("buyerId")) && question.get("status").getAsInt() == PENDING
                    && question.getAsJsonArray("applicants").contains(order.get("toUserId"))
                    && question.get("fee").getAsDouble() == order.get("price").getAsDouble()) {
                order.add("teachId", question.get("id"));
            }
        }
    }

    /** A paid order linked to a question hands it, still Pending, to the order's coach. */
    static void handOver(Store store, JsonObject order) {
        JsonObject question = store.find(QUESTIONS, order.get("teachId").getAsLong());
        if (question != null && question.get("status").getAsInt() == PENDING) {
            question.addProperty("status", TEACHING);
            question.addProperty("coachId", order.get("toUserId").getAsString());
        }
    }

    /** Takes fee, content, video and videoThumb as sent; fee and content may not be empty. */
    private static void edit(Request request, JsonObject question) {
        if (request.doubleParam("fee", -1) < 0 || request.param("content", "").isEmpty()) {
            throw new Failure("请输入提问费用和问题描述");
        }
        question.addProperty("fee", request.doubleParam("fee", 0));
        question.addProperty("content", request.param("content"));
        for (String key : new String[]{"video", "videoThumb"}) {
            if (!request.param(key, "").isEmpty() || !question.has(key)) {
                question.addProperty(key, request.param(key, ""));
            }
        }
    }

    private static JsonObject user(Store store, Request request, int userType) {
        return store.requireUser(request, userType,
                userType == Users.STUDENT ? "只有学员可以提问" : "只有教练可以申请指导");
    }

    /** The question "teachId". */
    private static JsonObject question(Store store, Request request) {
        JsonObject question = store.find(QUESTIONS, request.longParam("teachId", 0));
        if (question == null) {
            throw new Failure("该问题不存在");
        }
        return question;
    }

    /** The question "teachId" of the logged-in student who asked it. */
    private static JsonObject own(Store store, Request request) {
        JsonObject question = question(store, request);
        if (!question.get("studentId").equals(store.requireUser(request).get("id"))) {
            throw new Failure("这不是您的问题");
        }
        return question;
    }

    /** The applicants of the Pending question "teachId". */
    private static JsonArray applicants(Store store, Request request) {
        JsonObject question = question(store, request);
        if (question.get("status").getAsInt() != PENDING) {
            throw new Failure("该问题已有教练指导");
        }
        return question.getAsJsonArray("applicants");
    }

    private static JsonObject teaching(Store store, JsonObject question) {
        JsonObject payload = new JsonObject();
        payload.add("teaching", view(store, question));
        return payload;
    }

    /** A question as Question.fromJson reads it: its student, applicants and teaching records. */
    private static JsonObject view(Store store, JsonObject question) {
        JsonObject view = question.deepCopy();
        view.remove("studentId");
        view.remove("applicants");
        view.add("student", Users.publicView(store.find(Store.USERS, question.get("studentId").getAsLong())));
        JsonArray coaches = new JsonArray();
        for (JsonElement id : question.getAsJsonArray("applicants")) {
            coaches.add(Users.publicView(store.find(Store.USERS, id.getAsLong())));
        }
        view.add("applyCoachList", coaches);
        view.addProperty("applyCoachCount", coaches.size());
        JsonArray messages = new JsonArray();
        for (JsonObject record : store.table(RECORDS)) {
            if (record.get("teachId").equals(question.get("id"))) {
                messages.add(record(store, record));
            }
        }
        view.add("messageList", messages);
        return view;
    }

    /** A teaching record as Message.fromJson reads it, with its author {id, name, user_Name, pic}. */
    private static JsonObject record(Store store, JsonObject record) {
        JsonObject author = store.find(Store.USERS, record.get("userId").getAsLong());
        JsonObject user = new JsonObject();
        user.add("id", author.get("id"));
        for (String key : new String[]{"name", "user_Name"}) {
            user.addProperty(key, author.has(key) ? author.get(key).getAsString() : "");
        }
        String pic = author.has("pic1") ? "pic1" : "photo";
        user.addProperty("pic", author.has(pic) ? author.get(pic).getAsString() : "");
        JsonObject view = record.deepCopy();
        view.remove("userId");
        view.add("user", user);
        return view;
    }
}
