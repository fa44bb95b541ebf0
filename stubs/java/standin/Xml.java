/*
 * Helpers for the stand-in services in this folder (stubs/): read a request's XML, write values
 * into a reply. Not part of any real service.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class Xml {
    static Document parse(String text) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the first element named tag, or null. */
    static String text(Document document, String tag) {
        NodeList list = document == null ? null : document.getElementsByTagName(tag);
        return list == null || list.getLength() == 0 ? null : list.item(0).getTextContent();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
