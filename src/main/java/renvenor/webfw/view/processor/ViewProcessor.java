/*
 * Subclasses supply page loading through init and getViewPage. The base class lends ViewContext
 * objects from a pool that is created lazily on first use. Both pool methods are synchronized, so
 * the pool is created once.
 */
package renvenor.webfw.view.processor;

import javax.servlet.ServletContext;

import renvenor.webfw.utils.pool.Pool;

/**
 * A VIEW page factory.
 * This abstract class provides common implementations of
 * contexts pooling.
 */
public abstract class ViewProcessor {
	public static String VIEW_NS_URI = "http://soft0.upc.es:8080/web/NS/webfw/view";

	private Pool<ViewContext> view_context_pool;

	public abstract void init(ServletContext context) throws ViewReaderException;
	public abstract ViewPage getViewPage(String path) throws ViewReaderException;

	public synchronized ViewContext getViewContext() {
		if (view_context_pool == null)
			view_context_pool = new Pool<ViewContext>(10);
		ViewContext view_context = view_context_pool.get();
		// An empty pool yields null, so a fresh context bound to this processor is made.
		if (view_context == null)
			view_context = new ViewContext(this);
		return view_context;
	}

	public synchronized void releaseViewContext(ViewContext view_context) {
		// Reset before pooling, so the next borrower starts with no variables and no writer.
		view_context.reset();
		if (view_context_pool == null)
			view_context_pool = new Pool<ViewContext>(10);
		view_context_pool.put(view_context);
	}
}
