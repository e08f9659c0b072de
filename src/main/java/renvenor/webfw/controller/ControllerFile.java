/*
 * Builds a Controller from the XML configuration named by a context-relative path. get runs the
 * inherited synchro step and returns the Controller built by the latest reload, turning any
 * failure into a ServletException. reload creates a new Controller, parses the resource with a
 * ControllerSAXHandler that fills it, then records the load time that lastModified reports.
 */
package renvenor.webfw.controller;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import renvenor.webfw.utils.reload.Reloadable;
import renvenor.webfw.utils.reload.ReloadableFile;

public class ControllerFile extends Reloadable {
    protected ServletContext context;
    protected Controller controller;
    protected String config_path;
    protected long load_time;

    public ControllerFile(String config, ServletContext context) {
        this.context = context;
        this.config_path = config;
        // Registers the configuration file on disk as a dependency. getRealPath returns null when
        // the application is not unpacked to the file system; the file is then loaded once.
        String real_path = context.getRealPath(config_path);
        if (real_path != null) {
            addDependency(
                    new ReloadableFile(
                            new File(real_path)));
        }
    }

    public Controller get() throws ServletException {
        try {
            synchro();
            return controller;
        } catch (Exception e) {
            throw new ServletException(
                    "Cannot load controller configuration: " + config_path, e);
        }
    }

    protected void reload() throws Exception {
        controller = new Controller(config_path, context);
        ControllerSAXHandler handler = new ControllerSAXHandler(controller);
        SAXParserFactory saxFact = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill in localName, which ControllerSAXHandler uses
        // to match element names.
        saxFact.setNamespaceAware(true);
        // Do not resolve external entities.
        saxFact.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
        saxFact.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false);
        XMLReader sax = saxFact.newSAXParser().getXMLReader();
        sax.setDTDHandler(handler);
        sax.setContentHandler(handler);
        sax.setEntityResolver(handler);
        sax.setErrorHandler(handler);
        // The file is read through the servlet context, so loading works even when getRealPath
        // gave no file to watch.
        sax.parse(new InputSource(context.getResourceAsStream(config_path)));
        // Set only after the parse succeeds, so lastModified returns 0 until the first successful
        // load.
        load_time = System.currentTimeMillis();
    }

    protected long lastModified() {
        return load_time;
    }
}
