// Stand-in for the app's backend: accounts: register, log in, find and change the password.
package standin.server;

/** The actions of accounts: register, log in, find and change the password. */
public final class AccountActions {
    private AccountActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();
    }
}
