// Stand-in for the app's backend: the app's own actions, its version and its log.
package standin.server;

import com.google.gson.JsonObject;

import java.io.IOException;

/** get_version (from data.json) and upload_log. */
public final class AppActions {
    private AppActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();

        // The current version, set by the operator in data.json "version". The app reads apkVer,
        // apkUrl (a path there is made absolute against this server) and apkUpdateInfo.
        server.register("get_version", request -> {
            JsonObject version = store.data("version").getAsJsonObject();
            String apkUrl = store.absoluteUrl(version.has("apkUrl") ? version.get("apkUrl").getAsString() : "");
            JsonObject payload = new JsonObject();
            payload.addProperty("apkVer", version.get("apkVer").getAsString());
            payload.addProperty("apkUrl", apkUrl);
            payload.addProperty("apkUpdateInfo",
                    version.has("apkUpdateInfo") ? version.get("apkUpdateInfo").getAsString() : "");
            return payload;
        });

        server.register("upload_log", request -> {
            try {
                store.log(request.param("message", ""));
            } catch (IOException e) {
                throw new Failure(StandInServer.STATUS_ERROR, "日志保存失败");
            }
            return null;
        });
    }
}
