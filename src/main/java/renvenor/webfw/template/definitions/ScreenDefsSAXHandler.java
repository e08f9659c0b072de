/*
 * SAX callbacks that build a ScreenDefs from screen-defs, screen and parameter elements, matched
 * by local name. A screen-defs element creates the registry. Each screen element registers an
 * entry and stays in last_screen until its end tag, and each parameter is added to that screen.
 * Any other element fails the parse.
 */
package renvenor.webfw.template.definitions;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScreenDefsSAXHandler extends DefaultHandler
{
	protected ScreenDefs	screen_defs;
	protected Screen		last_screen;
	
	public ScreenDefs getScreenDefs() {
		return screen_defs;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("screen-defs"))
			screen_defs = new ScreenDefs();
		
		else if (localName.equals("screen"))
		{
			if (last_screen != null)
				throw new SAXException("Cannot nest 'screen' elements");
			
			// getIndex gives -1 for an absent attribute, and getValue(-1) returns null, so a
			// missing attribute reads as null.
			String v_name		= atts.getValue(atts.getIndex("", "name"));
			String v_inherits	= atts.getValue(atts.getIndex("", "inherits"));
			String v_template	= atts.getValue(atts.getIndex("", "template"));
			
			// An absent or empty inherits attribute means the screen has no parent.
			if (v_inherits == null || v_inherits.length() <= 0)
				last_screen = screen_defs.addScreen(v_name, null);
			else
				last_screen = screen_defs.addScreen(v_name, v_inherits);
			
			if ( v_template != null && v_template.length() > 0)
			{
				last_screen.setTemplate(v_template);
			}
		}
			
		else if (localName.equals("parameter"))
		{
			if (last_screen == null)
				throw new SAXException("Element 'parameter' must be inside 'screen' one");
			
			String v_key = atts.getValue(atts.getIndex("", "key"));
			String v_value = atts.getValue(atts.getIndex("", "value"));
			String v_direct = atts.getValue(atts.getIndex("", "direct"));
			
			// direct is true only for the exact text "true" or "yes"; any other value, or no
			// attribute, gives false.
			Parameter param = new Parameter(v_key, v_value, (v_direct != null && (v_direct.equals("true") || v_direct.equals("yes"))));
			
			last_screen.addParameter(param);
		}
		
		else {
			throw new SAXException("Invalid element '" + localName + "'");
		}
	}
	
	public void endElement(String uri, String localName, String qName)
	{
		if (localName.equals("screen"))
			last_screen = null;
	}
}
