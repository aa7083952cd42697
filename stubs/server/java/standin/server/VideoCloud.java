// Stand-in for the app's backend: the video cloud's sign service and upload endpoint.
package standin.server;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Raw JSON replies, no envelope, reached through the host names of the hosts file:
 * GET /app/getMVSSign.htm?bucket=b answers {"sign": ...}; POST /cos/upload?bucket=b&path=p&sign=s
 * with the file as body stores it and answers {"code":0,"url":...}, or 403 {"code":-1,...}
 * for a sign this server did not issue for that bucket.
 */
public final class VideoCloud {
    private VideoCloud() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();

        server.route("/app/getMVSSign.htm", exchange -> {
            Map<String, String> query = Request.decodeForm(exchange.getRequestURI().getRawQuery());
            JsonObject reply = new JsonObject();
            reply.addProperty("sign", store.issueSign(query.get("bucket")));
            StandInServer.sendJson(exchange, 200, reply);
        });

        server.route("/cos/upload", exchange -> {
            Map<String, String> query = Request.decodeForm(exchange.getRequestURI().getRawQuery());
            byte[] bytes = Request.readAll(exchange.getRequestBody());
            JsonObject reply = new JsonObject();
            if (!store.isSignValid(query.get("sign"), query.get("bucket"))) {
                reply.addProperty("code", -1);
                reply.addProperty("message", "签名无效");
                StandInServer.sendJson(exchange, 403, reply);
                return;
            }
            String path = query.get("path") == null ? "" : query.get("path");
            String name = store.storeFile(bytes, path.substring(path.lastIndexOf('/') + 1));
            reply.addProperty("code", 0);
            reply.addProperty("url", store.fileUrl(name));
            StandInServer.sendJson(exchange, 200, reply);
        });
    }
}
