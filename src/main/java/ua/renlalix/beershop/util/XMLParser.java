/*
 * Turns an XML string into a W3C DOM Document with a default factory, which is neither
 * namespace-aware nor validating; parse and setup errors go to the caller.
 */
package ua.renlalix.beershop.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLParser {

    /**
     * Parses the text as it is, so whitespace between tags stays as text nodes.
     */
    public static Document stringToDom(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }
}
