/*
 * Converts Java objects to and from WDDX text with the ColdFusion WDDX library: the String and
 * Reader overloads of readObject wrap their input in a SAX InputSource and pass it to the
 * InputSource overload, and writeObject serializes into an in-memory string.
 */
package com.adobe.rds.services;

import coldfusion.wddx.WddxDeserializer;
import coldfusion.wddx.WddxSerializer;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.xml.sax.InputSource;

public class WDDXUtils
{
	public static Object readObject(String wddxPacket) throws Exception
	{
		InputSource source = new InputSource(new StringReader(wddxPacket));
		return readObject(source);
	}
	public static Object readObject(Reader reader) throws Exception
	{
		InputSource source = new InputSource(reader);
		return readObject(source);
	}
	public static Object readObject(InputSource source) throws Exception
	{
		// Each call creates its own deserializer, so calls share no parser state.
		WddxDeserializer deserializer = new WddxDeserializer();
		return deserializer.deserialize(source);
	}
	public static String writeObject(Object data) throws Exception
	{
		WddxSerializer ws = new WddxSerializer();
		StringWriter sw = new StringWriter();
		ws.serialize(data, sw);
		return sw.toString();
	}
}
