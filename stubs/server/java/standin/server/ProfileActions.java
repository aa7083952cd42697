// Stand-in for the app's backend: profiles: each identity's own data, editing it, and the regions of the address pickers.
package standin.server;

/** The actions of profiles: each identity's own data, editing it, and the regions of the address pickers. */
public final class ProfileActions {
    private ProfileActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();
    }
}
