// Stand-in for the app's backend: orders: bookings, purchases, payment and enrolments.
package standin.server;

/** The actions of orders: bookings, purchases, payment and enrolments. */
public final class OrderActions {
    private OrderActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();
    }
}
