// Stand-in for the app's backend: teaching questions: asking, applying, picking a coach, teaching records.
package standin.server;

/** The actions of teaching questions: asking, applying, picking a coach, teaching records. */
public final class QuestionActions {
    private QuestionActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();
    }
}
