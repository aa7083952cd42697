// Stand-in for the app's backend: paging of list replies the way the app's lists ask for it.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Reads "page" (1-based) and "pageSize" (default 30) and answers the page under an array key
 * (default "datas") with "count" and "totalCount", both the total. A page past the end is empty.
 */
public final class Paging {
    public static final int DEFAULT_PAGE_SIZE = 30;

    private Paging() {
    }

    public static JsonObject page(Request request, List<? extends JsonElement> items) {
        return page(request, items, "datas");
    }

    public static JsonObject page(Request request, List<? extends JsonElement> items, String arrayKey) {
        int page = Math.max(1, request.intParam("page", 1));
        int size = request.intParam("pageSize", DEFAULT_PAGE_SIZE);
        if (size < 1) {
            size = DEFAULT_PAGE_SIZE;
        }
        JsonArray array = new JsonArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < items.size() && i < from + size; i++) {
            array.add(items.get((int) i));
        }
        JsonObject payload = new JsonObject();
        payload.add(arrayKey, array);
        payload.addProperty("count", items.size());
        payload.addProperty("totalCount", items.size());
        return payload;
    }
}
