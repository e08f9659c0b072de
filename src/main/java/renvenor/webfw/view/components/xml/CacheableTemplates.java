/*
 * Holds a compiled XSL stylesheet read from a servlet-context resource and hands out transformers
 * from it. The constructor resolves the path twice: as a URL, which reload() compiles, and as a
 * real file, registered as a dependency with the inherited reload machinery. newTransformer()
 * calls the inherited synchro() before reading templates, which only reload() assigns.
 */
package renvenor.webfw.view.components.xml;

import java.io.File;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import renvenor.webfw.utils.reload.Reloadable;
import renvenor.webfw.utils.reload.ReloadableFile;

public class CacheableTemplates extends Reloadable {

	public CacheableTemplates(ServletContext context, String xsl_path) throws Exception {
		xsl_url = context.getResource(xsl_path);
		this.addDependency(new ReloadableFile(new File(context.getRealPath(xsl_path))));
	}

	URL xsl_url;

	public void reload() throws TransformerException {
		templates = TransformerFactory.newInstance().newTemplates(new StreamSource(xsl_url.toString()));
		// Records when the stylesheet was compiled, not the file's modification time;
		// lastModified() reports this value.
		last_time = System.currentTimeMillis();
	}

	long last_time;

	public long lastModified() {
		return last_time;
	}

	Templates templates;

	public Transformer newTransformer() throws Exception {
		synchro();
		return templates.newTransformer();
	}
}
