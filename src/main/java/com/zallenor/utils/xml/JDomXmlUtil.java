/*
 * Creates JDOM SAX builders, reads documents, writes them pretty-printed and compares nodes by
 * structure. Every readXML call goes through getSAXBuilder(), which gets a new non-validating
 * builder from newSAXBuilder on each call. Every writeXML overload ends in the Writer-and-encoding
 * one, which formats with a pretty Format in that encoding and then flushes. The isIdenticalNode
 * overloads call each other recursively. Elements compare name, attributes, content and additional
 * namespaces in order, and the Object overload dispatches by node type.
 */
package com.zallenor.utils.xml;

import com.zallenor.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.input.SAXHandler;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class JDomXmlUtil {

	private JDomXmlUtil() {
		super();
	}

	/**
	 * Nothing is cached: each call builds and configures a new builder, so settings a caller
	 * changes on it do not affect other builders.
	 */
	public static SAXBuilder getSAXBuilder(boolean validate) {
		return newSAXBuilder(validate);
	}

	/**
	 * The probe parse of "<root/>" checks, on a builder of its own, that the default SAXBuilder can
	 * create an XML reader; builder itself keeps no parser, so the settings below reach the one it
	 * makes on its first build. On
	 * JDOMException a builder is made with validate in its constructor, and the Xerces-only
	 * features are skipped. On IOException the first builder is kept and isXerces stays false.
	 */
	private static SAXBuilder newSAXBuilder(boolean validate) {
		// Validation starts off here and is set from validate only after the probe succeeds.
		SAXBuilder builder = new NoExternalEntitySAXBuilder(false);
		boolean isXerces = false;
		try {
			// 偵測是否有Xerces
			new SAXBuilder().build(new StringReader("<root/>"));
			builder.setValidation(validate);

			isXerces = true;
		} catch (JDOMException e) {
			// 找不到XMLReader, 因此改用內建的SAXBuilder
			builder = new NoExternalEntitySAXBuilder(validate);
		} catch (IOException e) {

		}

		// This runs on whichever builder is left after the probe, so the SAX validation feature
		// matches validate in every case.
		builder.setFeature("http://xml.org/sax/features/validation", validate);
		if (!validate) {
			// external entities are not resolved when parsing without validation
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		// Runs only when the probe succeeded. With validate true these turn on schema validation
		// and DTD loading; with false, external DTDs are not loaded.
		if (isXerces) {
			builder.setFeature("http://apache.org/xml/features/validation/schema", validate);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", validate);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", validate);
		}
		return builder;
	}

	/**
	 * JDOM sets external-general-entities to its expand flag after the features it was given, so
	 * without validation the feature is set off again on each parser; internal entities still
	 * expand.
	 */
	private static class NoExternalEntitySAXBuilder extends SAXBuilder {
		NoExternalEntitySAXBuilder(boolean validate) {
			super(validate);
		}

		@Override
		protected void configureParser(XMLReader parser, SAXHandler contentHandler) throws JDOMException {
			super.configureParser(parser, contentHandler);
			// getValidation reads the final flag, including the setValidation call in
			// newSAXBuilder, so validating builders keep external entities as JDOM set them.
			if (!getValidation()) {
				try {
					parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				} catch (SAXException e) {
					// Wrapping the failure in JDOMException makes build fail instead of parsing
					// with external general entities still enabled.
					throw new JDOMException("external-general-entities cannot be turned off", e);
				}
			}
		}
	}

	public static SAXBuilder getSAXBuilder() {
		return getSAXBuilder(false);
	}

	public static SAXBuilder getValidateSAXBuilder() {
		return getSAXBuilder(true);
	}

	public static XMLOutputter getXMLOutputter() {
		return getXMLOutputter("utf-8");
	}

	public static XMLOutputter getXMLOutputter(String encoding) {
		XMLOutputter out = new XMLOutputter();
		// The pretty format indents nested elements, and the encoding set here is also written
		// into the XML declaration.
		Format f = Format.getPrettyFormat();
		f.setEncoding(encoding);
		out.setFormat(f);
		return out;
	}

	public static Document readXML(InputStream in) throws JDOMException, IOException {
		return getSAXBuilder().build(in);
	}

	public static Document readXML(Reader in) throws JDOMException, IOException {
		return getSAXBuilder().build(in);
	}

	public static Document readXML(File in) throws JDOMException, IOException {
		return getSAXBuilder().build(in);
	}

	/**
	 * JDOM treats this String as a system ID, that is a URI or file path, not as XML text; XML
	 * held in a String needs the Reader overload with a StringReader.
	 */
	public static Document readXML(String in) throws JDOMException, IOException {
		return getSAXBuilder().build(in);
	}

	public static void writeXML(Document doc, OutputStream out) throws IOException {
		writeXML(doc, out, "utf-8");
	}

	/**
	 * The writer uses the same encoding as the declaration so the bytes match it. It is not
	 * closed, which leaves out open for the caller, and the flush in the Writer overload pushes
	 * its buffered characters through.
	 */
	public static void writeXML(Document doc, OutputStream out, String encoding) throws IOException {
		writeXML(doc, new OutputStreamWriter(out, encoding), encoding);
	}

	public static void writeXML(Document doc, Writer out) throws IOException {
		writeXML(doc, out, "utf-8");
	}

	/**
	 * The flush matters for the OutputStream overloads, whose OutputStreamWriter would otherwise
	 * keep output in its buffer.
	 */
	public static void writeXML(Document doc, Writer out, String encoding) throws IOException {
		getXMLOutputter(encoding).output(doc, out);
		out.flush();
	}

	public static void writeXML(Document doc, File out) throws IOException {
		writeXML(doc, out, "utf-8");
	}

	/**
	 * The parent directory is created first so that opening the file does not fail on a missing
	 * directory. The file is written in the declared encoding and closed.
	 */
	public static void writeXML(Document doc, File out, String encoding) throws IOException {

		FileUtils.ensureParentDir(out);
		try (OutputStream os = new FileOutputStream(out)) {
			writeXML(doc, os, encoding);
		}

	}

	/**
	 * Returns true only when both are non-null and qualified name, value and attribute type all
	 * match; two null attributes count as not identical.
	 */
	public static boolean isIdenticalNode(Attribute attr1, Attribute attr2) {
		if (attr1 == null || attr2 == null)
			return false;
		return (attr1.getQualifiedName().equals(attr2.getQualifiedName()) && attr1.getValue().equals(attr2.getValue()) && attr1
				.getAttributeType() == attr2.getAttributeType());
	}

	/**
	 * Order counts everywhere: <a x="1" y="2"/> and <a y="2" x="1"/> differ because attributes are
	 * paired by position. Whitespace text nodes, when present, count as content as well.
	 */
	public static boolean isIdenticalNode(Element e1, Element e2) {
		if (e1 == null || e2 == null)
			return false;
		if (!e1.getQualifiedName().equals(e2.getQualifiedName()))
			return false;
		{
			List e1Attrs = e1.getAttributes();
			List e2Attrs = e2.getAttributes();
			if (e1Attrs.size() != e2Attrs.size())
				return false;
			// The sizes were checked to be equal, so it2 has an element for every step of it1.
			for (Iterator it1 = e1Attrs.iterator(), it2 = e2Attrs.iterator(); it1.hasNext();) {
				if (!isIdenticalNode((Attribute) it1.next(), (Attribute) it2.next()))
					return false;
			}
		}
		{
			List e1Content = e1.getContent();
			List e2Content = e2.getContent();
			if (e1Content.size() != e2Content.size())
				return false;

			for (Iterator it1 = e1Content.iterator(), it2 = e2Content.iterator(); it1.hasNext();) {
				Object node1 = it1.next();
				Object node2 = it2.next();
				// If node2 is not an Element the cast throws ClassCastException, which counts as a
				// mismatch.
				if (node1 instanceof Element) {
					try {
						if (!isIdenticalNode((Element) node1, (Element) node2)) {
							return false;
						}
					} catch (ClassCastException ex) {
						return false;
					}
				} else if (!isIdenticalNode(node1, node2)) {
					return false;
				}
			}

		}

		{
			List e1ns = e1.getAdditionalNamespaces();
			List e2ns = e2.getAdditionalNamespaces();
			if (e1ns.size() != e2ns.size())
				return false;

			for (Iterator it1 = e1ns.iterator(), it2 = e2ns.iterator(); it1.hasNext();) {
				Namespace ns1 = (Namespace) it1.next();
				Namespace ns2 = (Namespace) it2.next();
				if (!isIdenticalNode(ns1, ns2))
					return false;
			}

		}
		return true;
	}

	/**
	 * A wrong type for n2 shows up as ClassCastException and gives false. Namespaces are compared
	 * with equals, and any other node, such as text or a comment, is compared by its toString
	 * output.
	 */
	public static boolean isIdenticalNode(Object n1, Object n2) {
		boolean identical = false;
		try {
			if (n1 instanceof Element) {
				identical = isIdenticalNode((Element) n1, (Element) n2);
			} else if (n1 instanceof Attribute) {
				identical = isIdenticalNode((Attribute) n1, (Attribute) n2);
			} else if (n1 instanceof Namespace) {
				identical = n1.equals(n2);
			} else {
				identical = n1.toString().equals(n2.toString());
			}
		} catch (ClassCastException ex) {
			identical = false;
		}
		return identical;
	}

	/**
	 * A null value leaves the element without content instead of adding empty text.
	 */
	public static Element composeElement(String name, String value) {
		Element e = new Element(name);
		if (value != null)
			e.setText(value);
		return e;
	}
}
