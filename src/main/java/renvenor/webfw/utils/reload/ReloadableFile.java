/*
 * Leaf dependency for a file on disk: its time is the file's modification time, and reload does
 * nothing. A missing file reports Long.MAX_VALUE, so every object depending on it sees a newer
 * time and reloads on each synchro.
 */
package renvenor.webfw.utils.reload;

import java.io.File;

import javax.servlet.ServletContext;

public class ReloadableFile extends Reloadable
{
	private File file;
	
	public ReloadableFile(File file) {
		this.file = file;
	}
	
	public ReloadableFile(ServletContext context, String path) {
		this(new File(context.getRealPath(path)));
	}
		
	public final long lastModified()
	{
		if (!file.exists())
			return Long.MAX_VALUE;
		
		return file.lastModified();
	}
	
	public void reload() { }
	
	public final File getFile() {
		return file;
	}
	
	public final String getPath() {
		return file.getPath();
	}
	
	public String toString() {
		return this.getClass().getName() + "{" + file.toString() + "}";
	}
}
