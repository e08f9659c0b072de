/*
 * Example command that copies the uploaded 'file' part into memory and releases the part. It then
 * sets the file's name, size, type and UTF-8 text as request attributes for the "done" view.
 */
package example;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import renvenor.webfw.controller.CommandSupport;
import renvenor.webfw.controller.multipart.FormFile;

/**
 * Example command: reads the uploaded 'file' and hands its details and text to the view.
 */
public class UploadCommand extends CommandSupport {

    public String execute(HttpServletRequest request) throws Exception {
        // This is the FormFile attribute that the multipart wrapper sets for a file field named
        // 'file'. If no such part was sent, the attribute is null and the next call fails.
        FormFile file = (FormFile) request.getAttribute("file");
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        InputStream in = file.getInputStream();
        try {
            byte[] buffer = new byte[4096];
            // The read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                content.write(buffer, 0, n);
            }
        } finally {
            in.close();
            // The release runs in the finally block, so the part's storage is freed even when
            // reading fails.
            file.destroy();
        }
        request.setAttribute("fileName", file.getFileName());
        request.setAttribute("fileSize", file.getFileSize());
        request.setAttribute("contentType", file.getContentType());
        // The collected bytes are decoded as UTF-8 text.
        request.setAttribute("content", content.toString("UTF-8"));
        return "done";
    }
}
