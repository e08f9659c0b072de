package renvenor.webfw.view.runtime.tree;

import javax.servlet.ServletContext;

import renvenor.webfw.utils.reload.Reloadable;
import renvenor.webfw.utils.reload.ReloadableFile;
import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.processor.ViewException;
import renvenor.webfw.view.processor.ViewPage;
import renvenor.webfw.view.processor.ViewReaderException;

/**
 * The main class to manage problem pages is this class, which represent
 * a page map.
 * It just can {@link #execute execute} the problem page or load the page
 * tree and call toString for it.
 * <p>
 * The page is translated from its source file by {@link #reload()},
 * which is done again when the source file changes.
 *
 */
public class Page
    extends Reloadable
    implements ViewPage
{
    /** Tree compiler */
    protected TreeCompiler translator;
    
    /** The source file */
    protected ReloadableFile source_file;
    
    /** Last time the page was translated. */
    protected long last_time;

    /** Entry fragment of the translated page */
    protected Fragment entry_fragment;

    /**
     * Constructor.
     * @param context servlet context, needed to find the file
     * @param path is the path of the problem page, relative to the servlet context
     */
    public Page(ServletContext context, String path, TreeCompiler trans)
    {
        source_file = new ReloadableFile(context, path);
        // The source file is registered as a dependency so that a change to it can lead to reload,
        // as described above.
        addDependency(source_file);
        translator = trans;
    }
    
    /** 
     * Translates the problem fom the source file to a tree of nodes.
     * Just uses a {@link TreeCompiler} to translate the page file.
     */
    public void reload() throws ViewReaderException
    {
        // The existence check gives a clear not-found message before the compiler is invoked.
        if (!source_file.getFile().exists())
            throw new ViewReaderException(
                "File '" + source_file.getPath() + "' not found");
        entry_fragment = translator.parse_file(source_file.getFile());
        // The time is set only after parsing succeeds. If parse_file throws, the previous tree and
        // time are kept.
        last_time = System.currentTimeMillis();
    }

    protected long lastModified()
    {
        // This returns 0 while no translation exists, so the page counts as never translated.
        if (entry_fragment == null) return 0;
        else return last_time;
    }

    /** 
     * Executes this page, that is done by executing the
     * page's entry fragment but in the given <code>context</code>.
     */
    public void execute(ViewContext context) throws ViewException
    {
        // Requires a successful reload first, because entry_fragment is null until then.
        entry_fragment.invoke(context);
    }

    /** 
     * Returns a string representation of this page, that is done
     * printing in a buffer the string representation of the entry_fragment.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Page: source_file=" + source_file + "\n");
        entry_fragment.toStringIn(0,buffer);
        return buffer.toString();
    }
}
