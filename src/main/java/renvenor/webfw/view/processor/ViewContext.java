/*
 * Holds a page run's named variables and its current writer. Pooled instances are reused, so
 * reset() empties both.
 */
package renvenor.webfw.view.processor;

import java.io.PrintWriter;
import java.util.Hashtable;

public class ViewContext {
	protected ViewProcessor processor;
	protected Hashtable<String,Object> variables;
	protected PrintWriter output;

	public ViewContext(ViewProcessor proc) {
		processor = proc;
		variables = new Hashtable<String,Object>();
	}

	public ViewProcessor getProcessor() { return processor; }

	public void reset() {
		variables.clear();
		output = null;
	}

	public Object get(String name) { return variables.get(name); }
	public void put(String name, Object value) {
		// Hashtable rejects null values anyway; this check gives a message naming the key.
		if (value == null) throw new IllegalArgumentException("ViewContext.put(\""+name+"\",null): value cannot be null");
		variables.put(name,value);
	}
	public void remove(String name) { variables.remove(name); }
	public PrintWriter getOutput() { return output; }
	/**
	 * Returning the previous writer lets a caller capture output and later restore it, as
	 * XslTransformComponent does.
	 */
	public PrintWriter putOutput(PrintWriter new_out) {
		PrintWriter old_out = output;
		output = new_out;
		return old_out;
	}
}
