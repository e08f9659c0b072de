package renvenor.webfw.view.runtime.tree.def_impl;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import renvenor.webfw.view.processor.ViewComponent;
import renvenor.webfw.view.processor.ViewProcessor;
import renvenor.webfw.view.processor.ViewReaderException;
import renvenor.webfw.view.runtime.expression.ConcatExpression;
import renvenor.webfw.view.runtime.expression.Expression;
import renvenor.webfw.view.runtime.expression.ExpressionParser;
import renvenor.webfw.view.runtime.expression.StringExpression;
import renvenor.webfw.view.runtime.tree.CallNode;
import renvenor.webfw.view.runtime.tree.ExpressionNode;
import renvenor.webfw.view.runtime.tree.Fragment;
import renvenor.webfw.view.runtime.tree.TextNode;
import renvenor.webfw.view.runtime.tree.TreeCompiler;

/**
 * The TreeCompiler implementation
 */
public class DefaultTreeCompiler implements TreeCompiler {

   
   // parser state

   protected DocumentBuilder docBuilder;
   protected ServletContext servlet_context;
   /**
    * Read from the view's root element in parse_xml; a space-separated list of prefixes, with
    * "#default" standing for unprefixed elements.
    */
   protected String component_prefixes;
   /**
    * Reused by every parse_text call and cleared at its start, so one compiler instance handles
    * one parse at a time.
    */
   protected StringBuffer buffer;


   public void init(ServletContext c) throws ViewReaderException {
      servlet_context = c;
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness is needed: without it getNamespaceURI and getLocalName return null,
      // and every view and library document would be rejected.
      factory.setNamespaceAware(true);
      try {
	 docBuilder = factory.newDocumentBuilder();
      } catch (ParserConfigurationException e) {
	 throw new ViewReaderException("Cannot create XML parser: " + e.toString(), e);
      }
   }


   public Fragment parse_file(File view_file) throws ViewReaderException {

      Document document;
      try {
	 document = docBuilder.parse(view_file);
      } catch (Exception e) {
	 throw new ViewReaderException("Cannot parse file '" + view_file.getPath()
	    + "': " + e.toString(), e);
      }

      return parse_xml(document);
   }


   public Fragment parse_xml(Document document) throws ViewReaderException {

      // get the document element
      Element view_node = document.getDocumentElement();

      // check namespace and name of document element
      String view_ns = view_node.getNamespaceURI();
      if (view_ns == null || ! view_ns.equals(ViewProcessor.VIEW_NS_URI)) {
	 throw new ViewReaderException("Invalid document element '"
	    + view_node.getTagName() + "' (bad namespace)");
      }
      if (! view_node.getLocalName().equals("view")) {
	 throw new ViewReaderException("Invalid document element '"
	    + view_node.getTagName() + "'");
      }

      // get the list of namespace-prefixes of component libs
      component_prefixes = view_node.getAttribute("component-element-prefixes");

      // build the initial Fragment for the top-level Action-chain
      Fragment result = new Fragment(null);

      // recursively parse all children
      parse_children(result, view_node);

      return result;
   }


   protected void parse_children(Fragment result, Element frag_node)
	 throws ViewReaderException {

      // normalize the input tree
      frag_node.normalize();

      // process children recursively
      for (Node node=frag_node.getFirstChild(); node != null; node=node.getNextSibling()) {
	 if (node instanceof Element) {
	    parse_element(result, (Element)node);

	 } else if (node instanceof Text) {
	    // CDATA sections are Text nodes too, so their content also goes through expression
	    // parsing. normalize() keeps them apart from the text beside them, so each node gives
	    // only its own data.
	    parse_text(result, ((Text) node).getData());

	 } else if (node instanceof Comment) {
	    // ignore comment nodes

	 } else {
	    // Processing instructions, entity references and other node types are rejected.
	    throw new ViewReaderException("Invalid node type (node name='"
	       + node.getNodeName() + "')");
	 }
      }
   }


   protected void parse_element(Fragment fragment, Element node)
	 throws ViewReaderException {
      String namespace = node.getNamespaceURI();
      // The content is added without escaping and without ${...} expression parsing.
      if (namespace != null && namespace.equals(ViewProcessor.VIEW_NS_URI)) {
	 // Element in the View namespace: insert its text content verbatim into
	 // the output document.

	 // get element name
	 String name = node.getLocalName();

	 if (name.equals("text")) {
	    add_literal_text(fragment, node.getTextContent());

	 } else {
	    throw new ViewReaderException("Unknown element '" + node.getTagName() + "'");
	 }

      } else if (has_component_prefix(node)) {
	 // Element with a namespace-prefix of one of the component libs

	 parse_component_call(fragment, node);

      } else {
	 // any other element (non-component element)

	 parse_template_element(fragment, node);
      }
   }

   
   protected boolean has_component_prefix(Node element) {
      boolean result = false;

      String prefix = element.getPrefix();
      if (prefix == null) {
	 prefix = "#default";
      }

      // parse_xml sets this to "" when the attribute is absent; null is only seen when called
      // before any parse_xml.
      if (component_prefixes == null) {
	 component_prefixes = "";
      }
      // Match whole tokens only. With "ab c" and prefix "b", the hit at index 1 follows 'a' and is
      // rejected. Searching again from first + 1 tries every later occurrence.
      int first = component_prefixes.indexOf(prefix);
      int p_len = prefix.length();
      // check every occurrence, the prefix must be a whole space-separated token
      while (first != -1 && !result) {
	 if ((first <= 0 || component_prefixes.charAt(first-1) == ' ')
	       && (first + p_len >= component_prefixes.length()
	       || component_prefixes.charAt(first + p_len) == ' ')) {
	    result = true;
	 }
	 first = component_prefixes.indexOf(prefix, first + 1);
      }

      return result;
   }


   protected void parse_text(Fragment fragment, String text)
	 throws ViewReaderException {

      // parse text into expressions and text blocks
      Vector<Expression> exprs = parse_text(text);

      // build actions for each expression
      for (int i=0; i<exprs.size(); i++) {
	 Expression e = exprs.get(i);

	 // if expression is a literal string, add it to the output document,
	 // else create an ExpressionNode for this output
	 if (e instanceof StringExpression) {
	    // Literal text from the template is XML-escaped here, while view:text content is not.
	    add_literal_text(fragment,
	       Expression.xml_escaped(((StringExpression) e).getValue()));
	 } else {
	    new ExpressionNode(fragment, e);
	 }
      }
   }


   /**
    * Parse text into expressions end verbatim literal strings.
    * @param text the text to parse
    * @return a Vector of Expression and StringExpression objects for each
    * component of the original text.
    * @throws ViewReaderException if a parse error occurs.
    */
   protected Vector<Expression> parse_text(String text) throws ViewReaderException {

      Vector<Expression> result = new Vector<Expression>();

      if (buffer == null) {
	 buffer = new StringBuffer();
      }
      buffer.setLength(0);

      // States: 0 plain text, 1 just read '$', 2 expression parsed and a '}' expected, 3 just read
      // a backslash. For example, "a\$b" gives the literal "a$b", "x$y" stays "x$y", and "a${e}b"
      // gives "a", e, "b".
      int state = 0;
      int pos = 0;
      while (pos < text.length()) {
	 char ch = text.charAt(pos++);

	 switch (state) {
	    case 0:
	       switch (ch) {
		  case '$':
		     state = 1;
		     break;

		  case '\\':
		     state = 3;
		     break;

		  default:
		     buffer.append(ch);
		     state = 0;
		     break;
	       }
	       break;

	    case 1:
	       switch (ch) {
		  case '{':
		     // Flush pending literal text first so the result keeps source order.
		     if (buffer.length() > 0) {
			result.add(new StringExpression(buffer.toString()));
			buffer.setLength(0);
		     }
		     // call expression parser and update position
		     ExpressionParser parser = new ExpressionParser(text, pos);
		     // The parser starts just after '{' and hands back where it stopped, so the next
		     // character read has to be the closing '}'.
		     pos = parser.lastTokenPosition();
		     result.add(parser.getResult());
		     state = 2;
		     break;

		  default:
		     buffer.append('$');
		     buffer.append(ch);
		     state = 0;
		     break;
	       }
	       break;

	    case 2:
	       switch (ch) {
		  case '}':
		     state = 0;
		     break;

		  default:
		     throw new ViewReaderException("Invalid character: '" + ch
			+ "' (position '" + text.substring(pos-1) + "')", null);
	       }
	       break;

	    case 3:
	       buffer.append(ch);
	       state = 0;
	       break;
	 }
      }

      switch (state) {
	 case 0:
	    if (buffer.length() > 0) {
	       result.add(new StringExpression(buffer.toString()));
	       buffer.setLength(0);
	    }
	    break;

	 // A '$' at the very end is kept as literal text.
	 case 1:
	    buffer.append('$');
	    result.add(new StringExpression(buffer.toString()));
	    buffer.setLength(0);
	    break;

	 case 2:
	    // At end of input pos equals text.length().
	    throw new ViewReaderException("Expected '}' (position " + pos + ")", null);

	 case 3:
	    throw new ViewReaderException("Expected escape sequence (position " + pos + ")", null);
      }

      return result;
   }


   protected void add_literal_text(Fragment fragment, String text) {
      // Adjacent literal pieces merge into one TextNode, so a start tag and its attributes usually
      // make a single node.
      if (fragment.lastAction() instanceof TextNode) {
	 ((TextNode) fragment.lastAction()).addText(text);
      } else {
	 new TextNode(fragment, text);
      }
   }


   protected void parse_component_call(Fragment fragment, Element node)
	 throws ViewReaderException {

      // get namespace and local name of the node
      String ns_uri = node.getNamespaceURI();
      String local_name = node.getLocalName();

      // get the URI of the library
      URL lib_url = getLibUrl(ns_uri);

      // parse the library and get the document element
      Document lib_doc;
      try {
	 // The library is read again for every component element that uses it.
	 lib_doc = docBuilder.parse(lib_url.toString());
      } catch (Exception e) {
	 throw new ViewReaderException("Cannot read library with URI '" + lib_url
	    + "': " + e.toString(), e);
      }
      Element lib = lib_doc.getDocumentElement();

      // check namespace and name of document element
      String lib_ns = lib.getNamespaceURI();
      if (lib_ns == null || ! lib_ns.equals(ViewProcessor.VIEW_NS_URI)) {
	 throw new ViewReaderException("Invalid document element '"
	    + lib.getTagName() + "' (bad namespace)");
      }
      if (! lib.getLocalName().equals("library")) {
	 throw new ViewReaderException("Invalid document element '"
	    + lib.getTagName() + "'");
      }

      // get component definitions in the library
      NodeList comp_defs = lib.getElementsByTagNameNS(ViewProcessor.VIEW_NS_URI, "component");

      // find the requested component definition
      for (int i=0; i<comp_defs.getLength(); i++) {
	 Element cdef = (Element) comp_defs.item(i);
	 // getElementsByTagNameNS searches all descendants, and the first component with a matching
	 // name is used.
	 if (cdef.getAttribute("name").equals(local_name)) {
	    parse_component_instance(fragment, node, cdef);
	    return;
	 }
      }
      throw new ViewReaderException("Undefined component '" + local_name + "' (Library URI '"
	 + lib_url + "')");
   }


   protected URL getLibUrl(String ns_uri) throws ViewReaderException {
      if (ns_uri.charAt(0) != '/') {
	 throw new ViewReaderException("Namespace URI '" + ns_uri + "' must start with '/'");
      }

      // A namespace such as "/lib.xml" is looked up as the classpath resource "/vlibs/lib.xml".
      URL vlibUrl = getClass().getResource(
	 "/vlibs" + ns_uri);
      if (vlibUrl == null) {
	 throw new ViewReaderException("Class resource '/vlibs" + ns_uri + "' not found");
      }
      return vlibUrl;
   }


   protected void parse_component_instance(Fragment fragment, Element node, Element cdef)
	 throws ViewReaderException {

      // get fully qualified view-component class name and convert it to a class object
      Class<? extends ViewComponent> targetClass;
      try {
	 targetClass = Class.forName(cdef.getAttribute("class"))
	    .asSubclass(ViewComponent.class);
      } catch (ClassNotFoundException e) {
	 throw new ViewReaderException(e.toString(), e);
      }

      // create a new component-call action
      CallNode call = new CallNode(fragment, node.getTagName(), targetClass);

      // process attributes
      NamedNodeMap attrs = node.getAttributes();
      for (int i=0; i<attrs.getLength(); i++) {
	 Node a = attrs.item(i);
	 String aname = a.getNodeName();
	 // Every attribute on the element must be declared in the component definition. The required
	 // check follows, after all given attributes are stored.
	 if (! is_declared(aname, cdef)) {
	    throw new ViewReaderException("Invalid attribute '" + aname + "'");
	 }
	 call.addAttribute(aname, parse_attribute_text(a.getNodeValue()));
      }

      // check for missing required attributes
      NodeList adecls = cdef.getElementsByTagNameNS(ViewProcessor.VIEW_NS_URI, "attribute-decl");
      for (int i=0; i<adecls.getLength(); i++) {
	 Element a = (Element) adecls.item(i);
	 if (a.getAttribute("required").equals("true")) {
	    String aname = a.getAttribute("name");
	    if (call.getAttribute(aname) == null) {
	       throw new ViewReaderException("Expected required attribute '" + aname + "'");
	    }
	 }
      }

      // process children
      Fragment child_frag = new Fragment(call);
      parse_children(child_frag, node);
      // A call with no child content keeps no children fragment.
      if (child_frag.size() > 0) {
	 call.setChildren(child_frag);
      }
   }


   protected boolean is_declared(String attr, Element cdef) throws ViewReaderException {
      NodeList adecls = cdef.getElementsByTagNameNS(ViewProcessor.VIEW_NS_URI, "attribute-decl");
      for (int i=0; i<adecls.getLength(); i++) {
	 Element a = (Element) adecls.item(i);
	 if (a.getAttribute("name").equals(attr)) {
	    return true;
	 }
      }
      return false;
   }


   protected Expression parse_attribute_text(String text) throws ViewReaderException {

      Expression result = null;

      // parse text into expressions and text blocks
      Vector<Expression> exprs = parse_text(text);
      // An empty value still yields an expression, the empty string.
      if (exprs.size() == 0) {
	 result = new StringExpression("");

      } else {
	 // build expression
	 result = exprs.get(0);
	 // Parts are chained left to right: "a${x}b" becomes Concat(Concat("a", x), "b"). Literal
	 // parts are not XML-escaped here.
	 for (int i=1; i<exprs.size(); i++) {
	    result = new ConcatExpression(result, exprs.get(i));
	 }
      }

      return result;
   }


   protected void parse_template_element(Fragment fragment, Element node)
	 throws ViewReaderException {

      // output start tag
      add_literal_text(fragment, "<" + node.getTagName());

      // output attributes
      NamedNodeMap attrs = node.getAttributes();
      for (int i=0; i<attrs.getLength(); i++) {
	 Node a = attrs.item(i);
	 add_literal_text(fragment, " " + a.getNodeName() + "=\"");
	 // Attribute values may hold ${...} expressions; literal parts are escaped and the value is
	 // always wrapped in double quotes.
	 parse_text(fragment, a.getNodeValue());
	 add_literal_text(fragment, "\"");
      }
      add_literal_text(fragment, ">");

      // output contents and sub-elements
      parse_children(fragment, node);

      // output end tag
      add_literal_text(fragment, "</" + node.getTagName() + ">");
   }
}
