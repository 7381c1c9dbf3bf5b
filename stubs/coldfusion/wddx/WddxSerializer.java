package coldfusion.wddx;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Stands in for the WDDX serializer of the CFML application server's library, which is not
 * served: writes a Java value as a WDDX 1.0 packet. A Map becomes a struct, a Collection or an
 * array an array, a Number a number, a Boolean a boolean, a Date a dateTime (local time), null a
 * null, and anything else the string of its toString.
 */
public class WddxSerializer
{
	public void serialize(Object data, Writer out) throws IOException
	{
		out.write("<wddxPacket version='1.0'><header/><data>");
		write(data, out);
		out.write("</data></wddxPacket>");
		out.flush();
	}

	private void write(Object data, Writer out) throws IOException
	{
		if (data == null) {
			out.write("<null/>");
		} else if (data instanceof Map) {
			out.write("<struct>");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
				out.write("<var name='" + escape(String.valueOf(e.getKey())) + "'>");
				write(e.getValue(), out);
				out.write("</var>");
			}
			out.write("</struct>");
		} else if (data instanceof Collection) {
			Collection<?> c = (Collection<?>) data;
			out.write("<array length='" + c.size() + "'>");
			for (Object o : c) {
				write(o, out);
			}
			out.write("</array>");
		} else if (data.getClass().isArray()) {
			int n = Array.getLength(data);
			out.write("<array length='" + n + "'>");
			for (int i = 0; i < n; i++) {
				write(Array.get(data, i), out);
			}
			out.write("</array>");
		} else if (data instanceof Number) {
			out.write("<number>" + data + "</number>");
		} else if (data instanceof Boolean) {
			out.write("<boolean value='" + data + "'/>");
		} else if (data instanceof Date) {
			out.write("<dateTime>" + new SimpleDateFormat("yyyy-M-d'T'H:m:s").format((Date) data) + "</dateTime>");
		} else {
			out.write("<string>" + escape(data.toString()) + "</string>");
		}
	}

	/** XML escapes, and control characters as WDDX char elements. */
	private static String escape(String s)
	{
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '\'': b.append("&apos;"); break;
			case '"': b.append("&quot;"); break;
			default:
				if (c < 0x20) {
					b.append(String.format("<char code='%02x'/>", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		return b.toString();
	}
}
