package renvenor.webfw.view.runtime.tree;

import java.io.File;

import javax.servlet.ServletContext;

import renvenor.webfw.view.processor.ViewReaderException;

/**
 * The page reader (or page-to-intermediate-code compiler) takes a file and
 * generates a tree of {@link ActionNode}s grouped in {@link Fragment}s.
 *
 */
public interface TreeCompiler
{
    /**
     * Initialization.
     * This method is called once, when the tree processor is initialized.
     */
    public void init(ServletContext context) throws ViewReaderException;

    /**
     * Parses an input file, and returns the tree from all its content.
     * The returning fragment is the top of the tree, whose children are nested.
     * @return an entry fragment that represents the given file contents.
     */
    public Fragment parse_file(File in) throws ViewReaderException;
}
