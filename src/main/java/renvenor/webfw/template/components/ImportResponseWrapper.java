package renvenor.webfw.template.components;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/******************************************************************
 * Write the output to a buffer.
 *
 * This is just a wrapper on a 'ServletResponse'. The difference is
 * that the output is buffered. 'getString()' will return the
 * output written so far.
 */
class ImportResponseWrapper extends HttpServletResponseWrapper {
    private StringWriter sw;
    private PrintWriter pw;
    private ByteArrayOutputStream bos;
    private ServletOutputStream sos;
    private boolean isWriterUsed;
    private boolean isStreamUsed;
    /**
     * The status starts at SC_OK. setStatus stores it here only and never passes it to the wrapped
     * response.
     */
    private int status = HttpServletResponse.SC_OK;

    // Default encoding for OutputStream.
    public static final String DEFAULT_ENCODING = "ISO-8859-1";

    /*****************************************************************
     * Creates a new wrapper for this response.
     */
    public ImportResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    /*****************************************************************
     * Returns a Writer to write to a buffer.
     */
    public PrintWriter getWriter() {
        // This follows the servlet rule that a response uses either a Writer or an OutputStream,
        // never both.
        if (isStreamUsed) {
            throw new IllegalStateException(
                    "Cannot use response Writer: OutputStream is already used");
        }
        isWriterUsed = true;
        // Repeated calls return the same writer, so all output accumulates in one buffer.
        if (sw == null) {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
        }
        return pw;
    }


    /*****************************************************************
     * Returns an OutputStream to write to a buffer.
     */
    public ServletOutputStream getOutputStream() {
        if (isWriterUsed) {
            throw new IllegalStateException(
                    "Cannot use response OutputStream: Writer is already used");
        }
        isStreamUsed = true;
        if (bos == null) {
            bos = new ByteArrayOutputStream();
            // Every byte written goes to the in-memory buffer, never to the wrapped response.
            sos = new ServletOutputStream() {
                public void write(int b) throws IOException {
                    bos.write(b);
                }
            };
        }
        return sos;
    }

    /*****************************************************************
     * The content type is ignored.
     */
    public void setContentType(String contentType) { }


    /*****************************************************************
     * The locate is ignored.
     */
    public void setLocale(Locale locale) { }


    /*****************************************************************
     * Status code.
     */
    public void setStatus(int status) {
        // The status is kept locally, and the wrapped response's status is untouched.
        this.status = status;
    }


    /*****************************************************************
     * Returns the HTTP status code.
     */
    public int getStatus() {
        return status;
    }


    /*****************************************************************
     * Returns the string contained in the output buffer.
     */
    public String getString(String charEncoding)
            throws UnsupportedEncodingException {
        if (isWriterUsed) {
            // Writer output is already characters, so charEncoding is ignored on this path.
            return sw.toString();
        } else if (isStreamUsed){
            if (charEncoding == null || charEncoding.equals("")) {
                // ISO-8859-1 maps each byte to one character, so any byte sequence decodes without
                // error.
                return bos.toString(DEFAULT_ENCODING);
            } else {
                return bos.toString(charEncoding);
            }
        } else {
            // An empty string is returned when neither the writer nor the stream was requested.
            return "";
        }
    }
}
