/*
 * Static DOM helpers for building, parsing and writing documents, adding elements from attribute
 * pairs, listing elements by tag, and converting id lists to and from space-separated text. Parse
 * failures become InvalidInputException and I/O failures UnexpectedException. Write failures also
 * become InvalidInputException.
 */
package ics.eaat.abstractmodeller.utilities;

import ics.eaat.abstractmodeller.throwables.exceptions.*;

import java.io.*;
import java.util.*;
import java.util.stream.*;

import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;

import org.w3c.dom.*;
import org.xml.sax.*;

public class XmlUtility {

	public static Document newDocument(String rootTag) {
		Document document = builder().newDocument();
		document.appendChild(document.createElement(rootTag));
		return document;
	}

	public static Document read(File file) throws InvalidInputException, UnexpectedException {
		try {
			// A new builder is made for each call, so reads share no parser state.
			return builder().parse(file);
		} catch (SAXException e) {
			throw new InvalidInputException("Invalid file", file.getName() + ": " + e.getMessage());
		} catch (IOException e) {
			throw new UnexpectedException(e.getMessage());
		}
	}

	public static void write(Document document, File file) throws InvalidInputException {
		try {
			// newTransformer() with no stylesheet copies the DOM unchanged into the file.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
		} catch (TransformerException e) {
			throw new InvalidInputException("File not written", file.getName() + ": " + e.getMessage());
		}
	}

	/** Adds a child with the attributes given as name, value, name, value... */
	public static Element add(Element parent, String tag, Object... attributes) {
		Element element = parent.getOwnerDocument().createElement(tag);
		for (int i = 0; i < attributes.length; i += 2) {
			// Arguments pair up as name, value. An odd count fails on the last name, and a name
			// that is not a String fails the cast. Values go through String.valueOf, so add(root,
			// "class", "id", 7L) adds a class element with id 7.
			element.setAttribute((String) attributes[i], String.valueOf(attributes[i + 1]));
		}
		parent.appendChild(element);
		return element;
	}

	public static List<Element> elements(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		// getElementsByTagName searches all descendants in document order, not just direct
		// children.
		return IntStream.range(0, nodes.getLength()).mapToObj(i -> (Element) nodes.item(i)).toList();
	}

	public static String ids(List<Long> ids) {
		// Joins with single spaces: [3, 5, 8] gives 3 5 8.
		return ids.stream().map(String::valueOf).collect(Collectors.joining(" "));
	}

	public static ArrayList<Long> ids(String text) {
		// Splits on whitespace. A token that is not a long throws NumberFormatException.
		return new ArrayList<Long>(new Scanner(text).tokens().map(Long::valueOf).toList());
	}

	public static long id(Element element) {
		return Long.parseLong(element.getAttribute("id"));
	}

	private static DocumentBuilder builder() {
		try {
			// A parser configuration failure becomes an unchecked IllegalStateException.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
