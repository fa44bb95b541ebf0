package com.zallenor.utils.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Every reader and writer handed out here comes from the two shared factories below, so they all
 * carry the same settings.
 */
public class StaxUtils {

    private static final XMLInputFactory xmlif;
    private static final XMLOutputFactory xmlof;

    static {
        xmlif = XMLInputFactory.newInstance();
        // Coalescing merges adjacent text and CDATA into one CHARACTERS event, so a single
        // getText() call yields a whole text node.
        xmlif.setProperty(XMLInputFactory.IS_COALESCING, true);
        // Do not resolve external entities
        xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

        // The output factory keeps its defaults, so writers from it do not repair namespaces.
        xmlof = XMLOutputFactory.newInstance();
    }

    /**
     * 建立 XML Stream Reader
     *
     * @param in 輸入串流
     * @return Reader
     * @throws XMLStreamException ex
     */
    public static XMLStreamReader createXMLStreamReader(InputStream in) throws XMLStreamException {
        return xmlif.createXMLStreamReader(in);
    }

    /**
     * 建立 XML Stream Reader
     *
     * @param in Stream Reader
     * @return Reader
     * @throws XMLStreamException ex
     */
    public static XMLStreamReader createXMLStreamReader(Reader in) throws XMLStreamException {
        return xmlif.createXMLStreamReader(in);
    }

    /**
     * 建立 XML Stream Reader
     *
     * @param in       輸入串流
     * @param encoding Encoding
     * @return Reader
     * @throws XMLStreamException ex
     */
    public static XMLStreamReader createXMLStreamReader(InputStream in, String encoding) throws XMLStreamException {
        // Bytes are decoded with the named encoding rather than one detected from the stream.
        return xmlif.createXMLStreamReader(in, encoding);
    }

    /**
     * 建立 XML Event Reader
     *
     * @param in 輸入串流
     * @return Reader
     * @throws XMLStreamException ex
     */
    public static XMLEventReader createXMLEventReader(InputStream in) throws XMLStreamException {
        return xmlif.createXMLEventReader(in);
    }

    /**
     * 建立 XML Event Reader
     *
     * @param in Stream Reader
     * @return Reader
     * @throws XMLStreamException ex
     */
    public static XMLEventReader createXMLEventReader(Reader in) throws XMLStreamException {
        return xmlif.createXMLEventReader(in);
    }

    /**
     * 建立 XML Event Reader
     *
     * @param in       輸入串流
     * @param encoding Encoding
     * @return Reader
     * @throws XMLStreamException ex
     */
    public static XMLEventReader createXMLEventReader(InputStream in, String encoding) throws XMLStreamException {
        return xmlif.createXMLEventReader(in, encoding);
    }

    public static XMLStreamWriter createXMLStreamWriter(OutputStream out) throws XMLStreamException {
        return xmlof.createXMLStreamWriter(out);
    }

    public static XMLStreamWriter createXMLStreamWriter(Writer out) throws XMLStreamException {
        return xmlof.createXMLStreamWriter(out);
    }

    /**
     * The encoding sets how characters become bytes; the XML declaration is still written only by
     * writeStartDocument.
     */
    public static XMLStreamWriter createXMLStreamWriter(OutputStream out, String encoding) throws XMLStreamException {
        return xmlof.createXMLStreamWriter(out, encoding);
    }

    public static XMLEventWriter createXMLEventWriter(OutputStream out) throws XMLStreamException {
        return xmlof.createXMLEventWriter(out);
    }

    public static XMLEventWriter createXMLEventWriter(Writer out) throws XMLStreamException {
        return xmlof.createXMLEventWriter(out);
    }

    public static XMLEventWriter createXMLEventWriter(OutputStream out, String encoding) throws XMLStreamException {
        return xmlof.createXMLEventWriter(out, encoding);
    }
}
