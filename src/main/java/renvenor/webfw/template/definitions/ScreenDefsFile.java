/*
 * Loads screen definitions from an XML file under the web application's root and parses it again
 * when the file changes. The constructor registers the file as its only dependency. getScreenDefs
 * calls synchro, which reloads when nothing has been loaded yet (load_time still 0) or when the
 * file is newer than load_time, and then returns the parsed result.
 */
package renvenor.webfw.template.definitions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import renvenor.webfw.utils.reload.Reloadable;
import renvenor.webfw.utils.reload.ReloadableFile;

public class ScreenDefsFile extends Reloadable
{
	protected ScreenDefs	screen_defs;
	protected File			file;
	protected long			load_time;		// last load time
	
	public ScreenDefsFile(ServletContext context, String resourceFile)
	{
		this.file = new File( context.getRealPath( resourceFile ) );
		addDependency(new ReloadableFile(file));
	}
	
	public ScreenDefs getScreenDefs() throws Exception {
		synchro();
		return screen_defs;
	}
	
	protected void reload() throws Exception
	{
		ScreenDefsSAXHandler	handler = new ScreenDefsSAXHandler();
		SAXParserFactory		sax_factory = SAXParserFactory.newInstance();
		
		sax_factory.setNamespaceAware(true);
		// With external entities off, the parser does not fetch files or URLs named in the
		// document.
		sax_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		XMLReader				sax = sax_factory.newSAXParser().getXMLReader();
		
		sax.setDTDHandler(handler);
		sax.setContentHandler(handler);
		sax.setEntityResolver(handler);
		sax.setErrorHandler(handler);
		
		InputStream	in = new FileInputStream(file);
		
		try {
			sax.parse(new InputSource(in));
		}
		finally {
			in.close();
		}
		
		// These fields are set only after a parse succeeds, so a failed reload keeps the previous
		// definitions.
		screen_defs		= handler.getScreenDefs();
		load_time		= System.currentTimeMillis();
	}
	
	protected long lastModified() {
		return load_time;
	}
}
