// Stand-in for the app's backend: file uploads, stored on disk and served back over http.
package standin.server;

import com.google.gson.JsonObject;

import java.io.IOException;

/** upload_file: a multipart file part "file", with params fileext and filetype. */
public final class FileActions {
    private FileActions() {
    }

    public static void register(StandInServer server) {
        Store store = server.store();

        server.register("upload_file", request -> {
            Request.UploadedFile file = request.file("file");
            if (file == null) {
                throw new Failure("没有上传文件");
            }
            String ext = request.param("fileext", "");
            if (ext.isEmpty() && file.filename != null && file.filename.contains(".")) {
                ext = file.filename.substring(file.filename.lastIndexOf('.') + 1);
            }
            String name;
            try {
                name = store.storeFile(file.bytes, ext.isEmpty() ? "upload" : "upload." + ext);
            } catch (IOException e) {
                throw new Failure(StandInServer.STATUS_ERROR, "文件保存失败");
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("url", store.fileUrl(name));
            payload.addProperty("thumb", store.fileUrl(name));
            return payload;
        });
    }
}
