package renvenor.webfw.view.runtime.tree;

import java.util.Hashtable;

import javax.servlet.ServletContext;

import renvenor.webfw.view.processor.ViewPage;
import renvenor.webfw.view.processor.ViewProcessor;
import renvenor.webfw.view.processor.ViewReaderException;
import renvenor.webfw.view.runtime.tree.def_impl.DefaultTreeCompiler;

/**
 * A view processor which produces page maps ({@link Page}).
 * A page map associated to a page is stored in a hash table, keyed by path.
 *
 */
public class TreeProcessor extends ViewProcessor 
{
    protected TreeCompiler compiler;
    
    /** Cache, map of path to page maps. */
    protected Hashtable<String,Page> cache;
    
    /** Stored servlet context. */
    protected ServletContext servlet_context;
    
    public void init(ServletContext context) throws ViewReaderException
    {
        servlet_context = context;
        try
        {
            // An init parameter named after the interface selects the compiler class, which needs
            // a no-argument constructor. Without the parameter, the default compiler is used.
            String class_name =
                servlet_context.getInitParameter(
                    "renvenor.webfw.view.runtime.tree.TreeCompiler");
            if (class_name != null) 
                compiler = 
                    (TreeCompiler) Class.forName(class_name).newInstance();
            else
                compiler = new DefaultTreeCompiler();
        }
        catch (Exception e)
        {
            throw new ViewReaderException(
                "Cannot create VIEW compiler: " + e.toString(),
                e);
        }
        // This call is outside the try block, so a ViewReaderException from the compiler's init
        // propagates unwrapped.
        compiler.init(servlet_context);
    }
    
    
    /**
     * Reads a page (probably from a file) and returns the object that 
     * represents in the page reader's page representation model.
     * The returning object is normally a node tree
     */
    public synchronized ViewPage getViewPage(String servlet_path) 
        throws ViewReaderException
    {
        // The method is synchronized, so each path gets one Page even when requests arrive
        // concurrently.
        if (cache == null)
            cache = new Hashtable<String,Page>();
        
        Page view = cache.get(servlet_path);
        if (view == null)
        {
            // The Page is cached before translation. If translation fails, it stays cached, and
            // the next request tries again through synchro.
            view = new Page(servlet_context, servlet_path, compiler);
            cache.put(servlet_path, view);
        }
        
        // if old translation, makes the translation
        try
        {
            view.synchro();
            return view;
        } 
        catch (ViewReaderException e)
        {
            // Rethrown as is so that it is not wrapped twice.
            throw e;
        }
        catch (Exception e)
        {
            throw new ViewReaderException(
                "Unknown exception translating view with path '" 
               + servlet_path + "':\n\t" + e,
                e);
        }
    }
}
