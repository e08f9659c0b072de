/*
 * Parses a 'multipart/form-data' request body with Commons FileUpload and gives it back as an
 * ordinary request. Each plain form field is appended to a copy of the request's existing
 * parameters, so query-string values come first. Each uploaded file is set as a request attribute
 * under its field name, wrapped as a FormFile. Callers check isMultipartContent first, then use
 * the returned wrapper in place of the original request, because reading the parts consumes the
 * body.
 */
package renvenor.webfw.controller.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**************************************************************
 * Access to the fields of a 'multipart/form-data' request.
 *
 * The wrapper returned by 'newServletRequestWrapper()' gives the
 * plain form fields as request parameters, after those of the
 * query string, and each uploaded file as a 'FormFile' request
 * attribute named after its form field.
 */
public class Multipart {

    /**************************************************************
     * Returns true if the request holds 'multipart' content.
     */
    public static boolean isMultipartContent(HttpServletRequest request) {
        return ServletFileUpload.isMultipartContent(request);
    }

    /**************************************************************
     * Parses the request body and returns a wrapper on the 'request'.
     */
    public static HttpServletRequest newServletRequestWrapper(
            HttpServletRequest request)
            throws IOException, ServletException {
        List<FileItem> items;
        try {
            // Parsing reads the whole body once, so a later call on the same request finds nothing
            // left to read.
            items = new ServletFileUpload(new DiskFileItemFactory())
                    .parseRequest(request);
        } catch (FileUploadException e) {
            // The upload failure is rethrown as a ServletException, so callers deal with only the
            // declared IOException and ServletException.
            throw new ServletException(
                    "Cannot parse multipart request: " + e.getMessage(), e);
        }
        // The table is built from a copy of the request's parameter map, so the original request's
        // parameters are left as they were and the query-string values stay at the front of each
        // array.
        Hashtable<String,String[]> parameters =
                new Hashtable<>(request.getParameterMap());
        // When the request names no character encoding, each field is decoded with the item's own
        // default instead.
        String encoding = request.getCharacterEncoding();
        for (FileItem item : items) {
            String name = item.getFieldName();
            if (item.isFormField()) {
                String[] values = parameters.get(name);
                // Each repeated field grows its array by one. For example, a query value title=a
                // followed by a body field title=b gives {"a", "b"}.
                values = (values == null) ? new String[1]
                        : Arrays.copyOf(values, values.length + 1);
                values[values.length - 1] = (encoding == null)
                        ? item.getString() : item.getString(encoding);
                parameters.put(name, values);
            } else {
                // Files go to attributes, not parameters. A second file part with the same field
                // name replaces the first one's attribute.
                request.setAttribute(name, new ItemFormFile(item));
            }
        }
        return new MultipartRequestWrapper(request, parameters);
    }

    /**************************************************************
     * Request whose parameters are those read from the body.
     */
    static class MultipartRequestWrapper extends HttpServletRequestWrapper {
        private Hashtable<String,String[]> parameters;

        MultipartRequestWrapper(HttpServletRequest request,
                                Hashtable<String,String[]> parameters) {
            super(request);
            this.parameters = parameters;
        }

        public String getParameter(String name) {
            String[] values = parameters.get(name);
            // Only the first value is returned, so a name given in both the query string and the
            // body yields the query-string value.
            return (values == null) ? null : values[0];
        }

        public String[] getParameterValues(String name) {
            return parameters.get(name);
        }

        public Enumeration<String> getParameterNames() {
            return parameters.keys();
        }

        public Map<String,String[]> getParameterMap() {
            // The live table is returned, not a copy, so any change made through this map is seen
            // by later getParameter calls.
            return parameters;
        }
    }

    /**************************************************************
     * A FormFile on an uploaded part.
     */
    static class ItemFormFile implements FormFile {
        private FileItem item;

        ItemFormFile(FileItem item) {
            this.item = item;
        }

        public String getContentType() {
            return item.getContentType();
        }

        public int getFileSize() {
            return (int) item.getSize();
        }

        public String getFileName() {
            return item.getName();
        }

        public InputStream getInputStream() throws IOException {
            return item.getInputStream();
        }

        public void destroy() {
            // This releases the item's stored content, so read the stream before calling it.
            item.delete();
        }
    }
}
