/*
 * Reads XML into NanoXML element trees and writes them back out. Every parse path ends in
 * parseXML(IXMLReader), which creates the default parser and rethrows its checked failures as
 * NanoXMLException. The file overloads open a FileReader and close it after parsing. Reader and
 * InputStream inputs are wrapped in a StdXMLReader whose openStream returns an empty reader, so
 * anything it opens by public or system ID reads as empty. Writing goes through XMLWriter with an
 * optional pretty-print flag.
 */
package com.zallenor.utils.xml;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLException;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

public class NanoXMLUtils {

	public static XMLElement composeElement(String name, String value) {
		XMLElement rtn = new XMLElement();
		rtn.setName(name);
		if (value != null) {
			rtn.setContent(value);
		}
		return rtn;
	}

	public static XMLElement parseXML(IXMLReader reader) throws NanoXMLException {
		try {
			IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
			parser.setReader(reader);
			// The parser's result is cast to XMLElement, the concrete type that every parse method
			// here returns.
			return (XMLElement) parser.parse();
		} catch (XMLException e) {
			throw new NanoXMLException(e);
		} catch (ClassNotFoundException e) {
			throw new NanoXMLException(e);
		} catch (InstantiationException e) {
			throw new NanoXMLException(e);
		} catch (IllegalAccessException e) {
			throw new NanoXMLException(e);
		}
	}

	/**
	 * The String is a file path. The FileReader is handed to the parser and closed when it is done.
	 */
	public static XMLElement parseXML(String file) throws NanoXMLException {
		try (Reader in = new FileReader(file)) {
			return parseXML(in);
		} catch (IOException e) {
			throw new NanoXMLException(e);
		}
	}

	public static XMLElement parseXML(File file) throws NanoXMLException {
		try (Reader in = new FileReader(file)) {
			return parseXML(in);
		} catch (IOException e) {
			throw new NanoXMLException(e);
		}
	}

	public static XMLElement parseXML(Reader in) throws NanoXMLException {
		return parseXML(new StdXMLReader(in) {
			public Reader openStream(String publicID, String systemID) {
				return new StringReader("");
			}
		});
	}

	/**
	 * The IOException declared here can come only from building the StdXMLReader on the stream,
	 * and it is not wrapped.
	 */
	public static XMLElement parseXML(InputStream in)
			throws NanoXMLException, IOException {
		return parseXML(new StdXMLReader(in) {
			public Reader openStream(String publicID, String systemID) {
				return new StringReader("");
			}
		});
	}

	public static void xmlToSystemOut(IXMLElement xml) {
		XMLWriter writer = new XMLWriter(System.out);
		try {
			writer.write(xml, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, after printing the stack trace, if writing fails; xmlToString(xml) uses no
	 * pretty-printing.
	 */
	public static String xmlToString(IXMLElement xml, boolean prettyPrint) {
		String s = null;
		StringWriter out = new StringWriter();
		try {
			writeXML(xml, out, prettyPrint);
			s = out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String xmlToString(IXMLElement xml) {
		return xmlToString(xml, false);
	}

	/**
	 * FileWriter writes in the platform default encoding, and the writer is closed when done.
	 */
	public static void writeXML(IXMLElement xml, String file, boolean prettyPrint) throws IOException {
		try (Writer out = new FileWriter(file)) {
			writeXML(xml, out, prettyPrint);
		}
	}

	public static void writeXML(IXMLElement xml, File file, boolean prettyPrint) throws IOException {
		try (Writer out = new FileWriter(file)) {
			writeXML(xml, out, prettyPrint);
		}
	}

	/**
	 * out is not closed here, so the caller keeps ownership of it.
	 */
	public static void writeXML(IXMLElement xml, OutputStream out, boolean prettyPrint) throws IOException {
		XMLWriter writer = new XMLWriter(out);
		writer.write(xml, prettyPrint);
	}

	public static void writeXML(IXMLElement xml, Writer out, boolean prettyPrint) throws IOException {
		XMLWriter writer = new XMLWriter(out);
		writer.write(xml, prettyPrint);
	}

}
