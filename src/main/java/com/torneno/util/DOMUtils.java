package com.torneno.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;

/**
 * Small helpers for reading DOM trees.
 */
public final class DOMUtils {

  private DOMUtils() {
  }

  /**
   * Parses an XML string. Documents with a DOCTYPE are refused, so no external entity is read.
   */
  public static Document parseDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  /**
   * The first child element of the node with the given name, or null when there is none or the
   * node is null.
   */
  public static Node findFirstChildNamed(Node node, String name) {
    if (node == null) {
      return null;
    }
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
        return child;
      }
    }
    return null;
  }

  /**
   * The node's text as a Long, or null when the node is null or its text is blank.
   */
  public static Long getLongValueOrNull(Node node) {
    if (node == null) {
      return null;
    }
    String text = node.getTextContent().trim();
    return text.length() == 0 ? null : Long.valueOf(text);
  }
}
