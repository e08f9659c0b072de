/*
 * Offers number parsing, arithmetic and date formatting to views, which reach it under the "utils"
 * context key.
 */
package renvenor.webfw.view.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilsHelper {
	public Integer parseInt(String s) {
		// Null or unparsable text such as "12a" yields null rather than an exception.
		if (s == null) return null;
		try {
			return new Integer(s);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Operands are widened to double, so divide(1, 0) gives Infinity instead of throwing.
	 */
	public Double add(Number n1, Number n2) { return new Double(n1.doubleValue()+n2.doubleValue()); }
	public Double subtract(Number n1, Number n2) { return new Double(n1.doubleValue()-n2.doubleValue()); }
	public Double multiply(Number n1, Number n2) { return new Double(n1.doubleValue()*n2.doubleValue()); }
	public Double divide(Number n1, Number n2) { return new Double(n1.doubleValue()/n2.doubleValue()); }
	public String formatDate(Date d, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(d);
	}
}
