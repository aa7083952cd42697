// Stand-in for the app's backend: evaluations and remarks.
package standin.server;

/** The actions of evaluations and remarks. */
public final class EvaluationActions {
    private EvaluationActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();
    }
}
