package renvenor.webfw.controller.multipart;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**************************************************************
 * Information on a file uploaded via a HTML form.
 *
 * This interface is used to access information on files
 * uploaded from a HTML form.
 */
public interface FormFile {

    /**************************************************************
     * Returns the Content-Type of this file if it is available.
     */
    String getContentType();


    /**************************************************************
     * Returns the size of this file in bytes.
     */
    int getFileSize();


    /**************************************************************
     * Returns the file name of this file.
     */
    String getFileName();


    /**************************************************************
     * Opens an InputStream to the data for this FormFile.
     */
    InputStream getInputStream() throws FileNotFoundException, IOException;


    /**************************************************************
     * Destroys any temporary resources used by this FormFile.
     */
    void destroy();
}
