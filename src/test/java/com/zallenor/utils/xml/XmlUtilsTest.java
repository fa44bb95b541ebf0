/*
 * Each test drives one helper class, JDomXmlUtil, StaxUtils or NanoXMLUtils, through a
 * write-and-read round trip or a parse of a crafted document. The external-entity tests share
 * externalEntityDocument, which writes a marker file into the per-test temporary folder; a parser
 * that leaves the entity out yields only the surrounding text ab. openHandles reads /proc to check
 * that files a helper wrote or read were closed, so those tests need a system with /proc.
 */
package com.zallenor.utils.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import net.n3.nanoxml.XMLElement;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * UTIL-2: the JDOM, StAX and NanoXML helpers read and write XML, and none of them reads a local
 * file named by an external entity.
 */
public class XmlUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A document whose entity &amp;x; names a local file holding "TOPSECRET". */
	private String externalEntityDocument() throws Exception {
		File secret = tmp.newFile("secret.txt");
		Files.writeString(secret.toPath(), "TOPSECRET");
		// The entity's system id is the file's URI, so a parser that resolved it would put the
		// marker between a and b.
		return "<!DOCTYPE r [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><r>a&x;b</r>";
	}

	/** How many of this process's open files have a name that starts with prefix (Linux /proc). */
	public static int openHandles(String prefix) throws IOException {
		int n = 0;
		// Each entry is a symbolic link to what the descriptor refers to; only the last name part
		// is compared, so same-named files in other folders count too.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// A descriptor that closes between the listing and readSymbolicLink throws IOException
			// and is skipped.
			try {
				if (Files.readSymbolicLink(fd.toPath()).getFileName().toString().startsWith(prefix)) {
					n++;
				}
			} catch (IOException closedMeanwhile) {
			}
		}
		return n;
	}

	@Test
	public void jdomWritesIntoNewDirectoryAndReadsBack() throws Exception {
		Document doc = JDomXmlUtil.readXML(new StringReader("<a x=\"1\" y=\"2\"><b>t\u00e9</b></a>"));
		// new/dir does not exist yet, so writeXML has to create the parent folders.
		File out = new File(tmp.getRoot(), "new/dir/out.xml");
		JDomXmlUtil.writeXML(doc, out);
		Document back = JDomXmlUtil.readXML(out);
		assertEquals("2", back.getRootElement().getAttributeValue("y"));
		assertEquals("t\u00e9", back.getRootElement().getChildText("b"));
		// the file is in the encoding its declaration names, and closed
		JDomXmlUtil.writeXML(doc, out, "ISO-8859-1");
		assertEquals("t\u00e9", JDomXmlUtil.readXML(out).getRootElement().getChildText("b"));
		assertEquals(0, openHandles("out.xml"));
	}

	@Test
	public void jdomComparesAttributesInOrderAndContentByType() throws Exception {
		Element a = JDomXmlUtil.readXML(new StringReader("<a x=\"1\" y=\"2\"/>")).getRootElement();
		Element swapped = JDomXmlUtil.readXML(new StringReader("<a y=\"2\" x=\"1\"/>")).getRootElement();
		assertTrue(JDomXmlUtil.isIdenticalNode(a, (Element) a.clone()));
		// Swapping the order of equal attributes is enough to make the elements differ.
		assertFalse(JDomXmlUtil.isIdenticalNode(a, swapped));
		Element text = new Element("e").addContent("b");
		Element child = new Element("e").addContent(JDomXmlUtil.composeElement("b", null));
		// A text node b and a child element b differ in type, checked in both argument orders; a
		// null element never matches.
		assertFalse(JDomXmlUtil.isIdenticalNode(child, text));
		assertFalse(JDomXmlUtil.isIdenticalNode(text, child));
		assertFalse(JDomXmlUtil.isIdenticalNode((Element) null, text));
	}

	@Test
	public void jdomDoesNotReadExternalEntity() throws Exception {
		Document doc = JDomXmlUtil.readXML(new StringReader(externalEntityDocument()));
		// getText gives only the element's direct text, with nothing from the marker file.
		assertEquals("ab", doc.getRootElement().getText());
		// an internal entity still expands, and the document written out reads back the same
		doc = JDomXmlUtil.readXML(new StringReader("<!DOCTYPE r [<!ENTITY i \"c\">]><r>a&i;b</r>"));
		StringWriter out = new StringWriter();
		JDomXmlUtil.writeXML(doc, out);
		assertEquals("acb", JDomXmlUtil.readXML(new StringReader(out.toString())).getRootElement().getText());
	}

	@Test
	public void validatingBuilderRejectsWhatTheDtdForbids() throws Exception {
		String invalid = "<!DOCTYPE r [<!ELEMENT r EMPTY>]><r><x/></r>";
		// The plain builder does not validate, so the forbidden child x is accepted.
		assertNotNull(JDomXmlUtil.getSAXBuilder().build(new StringReader(invalid)));
		assertNotNull(JDomXmlUtil.getValidateSAXBuilder().build(
				new StringReader("<!DOCTYPE r [<!ELEMENT r EMPTY>]><r/>")));
		try {
			// The validating builder checks the internal DTD, where r is EMPTY, and reports the
			// child as a JDOMException.
			JDomXmlUtil.getValidateSAXBuilder().build(new StringReader(invalid));
			fail("invalid document accepted");
		} catch (JDOMException expected) {
		}
	}

	@Test
	public void staxCoalescesTextAndRoundTripsEncoding() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLStreamWriter w = StaxUtils.createXMLStreamWriter(bytes, "UTF-8");
		w.writeStartDocument("UTF-8", "1.0");
		w.writeStartElement("a");
		// The text holds a non-ASCII character and a < the writer must escape, followed by a
		// separate CDATA section.
		w.writeCharacters("\u6e2c<");
		w.writeCData("x");
		w.writeEndElement();
		w.writeEndDocument();
		w.close();

		XMLStreamReader r = StaxUtils.createXMLStreamReader(new ByteArrayInputStream(bytes.toByteArray()), "UTF-8");
		assertEquals(XMLStreamConstants.START_ELEMENT, r.nextTag());
		// A single CHARACTERS event holding both the escaped text and the CDATA shows that the
		// reader coalesces text.
		assertEquals(XMLStreamConstants.CHARACTERS, r.next());
		assertEquals("\u6e2c<x", r.getText());
	}

	@Test
	public void staxDoesNotReadExternalEntity() throws Exception {
		XMLStreamReader r = StaxUtils.createXMLStreamReader(new StringReader(externalEntityDocument()));
		StringBuilder text = new StringBuilder();
		while (r.hasNext()) {
			if (r.next() == XMLStreamConstants.CHARACTERS) {
				text.append(r.getText());
			}
		}
		// Text may arrive in several events, so all of it is gathered before looking for the
		// marker.
		assertFalse(text.toString().contains("TOPSECRET"));
	}

	@Test
	public void nanoXmlParsesAndWrites() throws Exception {
		XMLElement e = NanoXMLUtils.parseXML(new StringReader("<a k=\"v\"><b>t</b></a>"));
		assertEquals("v", e.getAttribute("k", null));
		assertEquals("t", e.getFirstChildNamed("b").getContent());
		// trim drops whatever whitespace the writer adds around the element.
		assertEquals("<n>v</n>", NanoXMLUtils.xmlToString(NanoXMLUtils.composeElement("n", "v")).trim());

		// files, by path and as File, are written whole and closed, and so are those read
		File byPath = new File(tmp.getRoot(), "nano-path.xml");
		File byFile = new File(tmp.getRoot(), "nano-file.xml");
		// The two calls differ in their third argument; both files must parse back the same
		// content.
		NanoXMLUtils.writeXML(e, byPath.getPath(), false);
		NanoXMLUtils.writeXML(e, byFile, true);
		assertEquals("t", NanoXMLUtils.parseXML(byPath.getPath()).getFirstChildNamed("b").getContent());
		assertEquals("v", NanoXMLUtils.parseXML(byFile).getAttribute("k", null));
		// Both file names start with nano-, so one count covers the writes and the reads.
		assertEquals(0, openHandles("nano-"));
	}

	@Test
	public void nanoXmlDoesNotReadExternalEntity() throws Exception {
		XMLElement e = NanoXMLUtils.parseXML(new StringReader(externalEntityDocument()));
		assertEquals("ab", e.getContent());
	}

	@Test(expected = NanoXMLException.class)
	public void nanoXmlWrapsParseErrors() throws Exception {
		// b is never closed, so the parse fails and must come out as a NanoXMLException.
		NanoXMLUtils.parseXML(new StringReader("<a><b></a>"));
	}

	@Test(expected = NanoXMLException.class)
	public void nanoXmlWrapsMissingFile() throws Exception {
		// A missing file must also come out as a NanoXMLException.
		NanoXMLUtils.parseXML(new File(tmp.getRoot(), "missing.xml"));
	}
}
