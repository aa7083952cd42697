// Stand-in for the app's backend: one server action, reached at http://host:port/<name>.
package standin.server;

import com.google.gson.JsonObject;

/**
 * Handles one action. Returns the payload keys (or null for none); the server wraps them in the
 * envelope. Throw a {@link Failure} for a business error.
 */
public interface Action {
    JsonObject handle(Request request);
}
