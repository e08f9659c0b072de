package renvenor.webfw.view.runtime.tree;

import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.processor.ViewException;

/**
 * A <i>text</i> tree fragment is a piece of static text of the problem HTML 
 * page.
 * It just appends the text to its escaped text string (which is the text of
 * this page that is written directly into the answer).
 *
 */
public class TextNode extends ActionNode
{
    /** The (escaped) text that is the content of this node. */
    protected String escaped_text;
    
    /** Constructs this fragment just sets escaped_text. */
    public TextNode(Fragment container, String etext)
    {
        super(container);
        escaped_text = etext;
    }
    
    /** Adds more text at the end of this fragment */
    public void addText(String etext)
    {
        // Appended text must already be escaped, since invoke prints it unchanged.
        escaped_text += etext;
    }
    
    /** Executes this fragment by printing the text in the context writer. */
    public void invoke(ViewContext context) throws ViewException
    {
        // No escaping is done here; the stored text is written as is.
        context.getOutput().print(escaped_text);
    }
    
    /**
     * Puts in the given <code>out</code> a string representation of this node,
     * indented with <code>tabs</code> tabs.
     * Here we append the (escaped) text in brackets ("<code>[]</code>").
     * @param tabs indentation level
     * @param out output string buffer
     */
    public void toStringIn(int tabs, StringBuffer out)
    {
        for (int t = 0; t < tabs; t++) out.append("  ");
        out.append("Text: [");
        out.append(escaped_text);
        out.append(']');
    }
}
