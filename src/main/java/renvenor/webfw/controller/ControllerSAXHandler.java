/*
 * Turns the controller XML into RequestMaps as SAX events arrive. An action element opens a map in
 * last_map from its path, class and optional transition attributes. Transition elements inside it
 * add label-to-path entries, and the end of the action puts the map into the controller and clears
 * last_map. For example, an action with path /index.do holding a transition labelled ok with path
 * /index.jsp yields a map that sends ok to /index.jsp.
 */
package renvenor.webfw.controller;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ControllerSAXHandler extends DefaultHandler {
    Controller controller;
    int level;
    RequestMap last_map;
    Locator locator;

    ControllerSAXHandler(Controller controller) {
        this.controller = controller;
    }

    public void setDocumentLocator(Locator l) {
        locator = l;
    }

    public void startDocument() {
    }

    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes atts)
            throws SAXParseException {
        if (localName.equals("controller")) {
            // Nothing.
        } else if (localName.equals("action")) {
            // getIndex returns -1 for a missing attribute and getValue(-1) returns null, so absent
            // attributes come back as null.
            String path = atts.getValue(atts.getIndex("", "path"));
            String classname = atts.getValue(atts.getIndex("", "class"));
            String transition =
                    atts.getValue(atts.getIndex("", "transition"));
            // last_map stays set while an action is open, so a second action start before the
            // first one ends is rejected.
            if (last_map != null) {
                throw new SAXParseException(
                        "Cannot nest 'action' elements", locator);
            }
            last_map = new RequestMap(path, classname);
            if (transition != null) {
                last_map.set_transition(transition);
            }
        } else if (localName.equals("transition")) {
            String label = atts.getValue(atts.getIndex("", "label"));
            String path = atts.getValue(atts.getIndex("", "path"));
            if (label == null) {
                throw new SAXParseException(
                        "'label' attribute is required", locator);
            }
            if (path == null) {
                throw new SAXParseException(
                        "'path' attribute is required", locator);
            }
            if (last_map == null) {
                throw new SAXParseException(
                        "'transition' element must be inside 'action' element",
                        locator);
            }
            last_map.add_transition(label, path);
        }
        level++;
    }

    public void endElement(String uri, String localName, String qName) {
        level--;
        // Only the end of an action commits its map, so a map is added after all its transitions
        // have been read.
        if (localName.equals("action")) {
            controller.put(last_map);
            last_map = null;
        }
    }
}
