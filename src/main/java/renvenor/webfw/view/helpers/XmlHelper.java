package renvenor.webfw.view.helpers;

/**
 * Helper put into every view context as "xml".
 */
public class XmlHelper {
}
