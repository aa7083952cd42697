// Stand-in for the app's backend: a business failure an action reports to the app.
package standin.server;

/**
 * Thrown by an action: the reply becomes success=false with this message and status
 * (400 by default, {@link StandInServer#STATUS_INVALID_TOKEN} for bad credentials).
 */
public class Failure extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int status;

    public Failure(String message) {
        this(StandInServer.STATUS_FAILURE, message);
    }

    public Failure(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
