package coldfusion.wddx;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stands in for the WDDX deserializer of the CFML application server's library, which is not
 * served: reads a WDDX 1.0 packet back into Java values. A struct becomes a Hashtable, an array a
 * Vector, a string a String, a number a Double, a boolean a Boolean, a dateTime a Date (local
 * time), and null null (left out of structs).
 */
public class WddxDeserializer
{
	public Object deserialize(InputSource source) throws Exception
	{
		Element packet = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
		if (!packet.getTagName().equals("wddxPacket")) {
			throw new IllegalArgumentException("Not a WDDX packet: " + packet.getTagName());
		}
		for (Element data : children(packet)) {
			if (data.getTagName().equals("data")) {
				Vector<Element> values = children(data);
				return values.isEmpty() ? null : read(values.get(0));
			}
		}
		return null;
	}

	private Object read(Element e) throws Exception
	{
		String tag = e.getTagName();
		switch (tag) {
		case "null":
			return null;
		case "string":
			return text(e);
		case "number":
			return Double.valueOf(text(e).trim());
		case "boolean":
			return Boolean.valueOf(e.getAttribute("value"));
		case "dateTime":
			return new SimpleDateFormat("yyyy-M-d'T'H:m:s").parse(text(e).trim());
		case "array": {
			Vector<Object> v = new Vector<Object>();
			for (Element c : children(e)) {
				v.add(read(c));
			}
			return v;
		}
		case "struct": {
			Hashtable<String, Object> h = new Hashtable<String, Object>();
			for (Element var : children(e)) {
				Vector<Element> value = children(var);
				Object o = value.isEmpty() ? null : read(value.get(0));
				if (o != null) {
					h.put(var.getAttribute("name"), o);
				}
			}
			return h;
		}
		default:
			throw new IllegalArgumentException("Unknown WDDX element: " + tag);
		}
	}

	/** The text of a string element, with its char elements as the characters they code. */
	private static String text(Element e)
	{
		StringBuilder b = new StringBuilder();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && ((Element) n).getTagName().equals("char")) {
				b.append((char) Integer.parseInt(((Element) n).getAttribute("code"), 16));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				b.append(n.getNodeValue());
			}
		}
		return b.toString();
	}

	private static Vector<Element> children(Element e)
	{
		Vector<Element> v = new Vector<Element>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				v.add((Element) nodes.item(i));
			}
		}
		return v;
	}
}
