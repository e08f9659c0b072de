/*
 * Applies the stylesheet named by the xslref attribute to an input document and prints the result
 * to the context's current output. Compiled stylesheets are cached per path in the servlet
 * context. The input is taken from the first of these that is present: the doc attribute (a Source
 * or a DOM Document), the docref resource path, or the output of the children parsed as XML.
 */
package renvenor.webfw.view.components.xml;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

import renvenor.webfw.view.processor.ViewComponentSupport;
import renvenor.webfw.view.processor.ViewContext;

public class XslTransformComponent extends ViewComponentSupport {

	public void execute(Map<String,Object> attributes, ViewContext context) throws Exception {
		String xslpath = (String) attributes.get("xslref");
		if (xslpath == null) throw new IllegalStateException("Attribute 'XslTransformComponent.xslref' not defined");
		// Compiled templates are shared through the servlet context, one entry per path, e.g.
		// "/a.xsl" maps to "renvenor.webfw.view.components.xml.xslref-/a.xsl".
		String app_attr_name = "renvenor.webfw.view.components.xml.xslref-"+xslpath;
		ServletContext servletContext = (ServletContext) context.get("servletContext");
		CacheableTemplates xslref =
			(CacheableTemplates) servletContext.getAttribute(app_attr_name);
		if (xslref == null) {
			xslref = new CacheableTemplates(servletContext,xslpath);
			servletContext.setAttribute(app_attr_name,xslref);
		}

		Transformer transformer = xslref.newTransformer();
		// Stored before the children run, so children invoked below in this same context can read
		// the transformer.
		context.put("#transformer",transformer);
		Source doc = null;
		if (attributes.containsKey("doc")) {
			Object doc_a = attributes.get("doc");
			if (doc_a instanceof Source) {
				doc = (Source)doc_a;
			} else if (doc_a instanceof Document) {
				doc = new DOMSource((Document)doc_a);
			} else {
				// Any other doc type prints an inline error into the page instead of throwing, and
				// nothing is transformed.
				context.getOutput().print("[ERROR: Bad value of attribute 'doc' ["+doc_a+"]]");
				return;
			}
		} else if (attributes.containsKey("docref")) {
			String docref = attributes.get("docref").toString();
			doc = new StreamSource(servletContext.getResource(docref).toString());
		} else {
			StringWriter children_out = new StringWriter();
			// Children write into a string buffer instead of the page; putOutput returns the page
			// writer so it can be put back.
			PrintWriter old_out = context.putOutput(new PrintWriter(children_out));
			try {
				if (children != null) children.invoke(context);
			} finally {
				// The finally block restores the page writer even if a child fails, and the
				// returned buffer writer is closed.
				context.putOutput(old_out).close();
			}
			doc = new StreamSource(new StringReader(children_out.toString()));
		}
		transformer.transform(doc,
			new StreamResult(context.getOutput()));
	}
}
