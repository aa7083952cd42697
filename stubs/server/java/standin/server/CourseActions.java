// Stand-in for the app's backend: the courses of clubs and coaches: creating, changing and deleting them.
package standin.server;

/** The actions of the courses of clubs and coaches: creating, changing and deleting them. */
public final class CourseActions {
    private CourseActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();
    }
}
