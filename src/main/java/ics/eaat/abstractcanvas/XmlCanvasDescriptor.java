/*
 * Wraps a DOM document whose root element holds name, editor id and load-on-start as attributes.
 * The canvas writes its own content under that root through getElement. One constructor builds a
 * fresh document; the other parses a file through XmlUtility and passes on its exceptions.
 */
package ics.eaat.abstractcanvas;

import ics.eaat.abstractmodeller.throwables.exceptions.*;
import ics.eaat.abstractmodeller.utilities.*;

import java.io.*;

import org.w3c.dom.*;

/** A view's file: name, editor id, load-on-start flag and the content its canvas writes. */
public class XmlCanvasDescriptor {

	private final Document document;

	public XmlCanvasDescriptor(String name, String editorId) {
		document = XmlUtility.newDocument("canvas");
		getElement().setAttribute("name", name);
		getElement().setAttribute("editor", editorId);
	}

	public XmlCanvasDescriptor(File file) throws InvalidInputException, UnexpectedException {
		document = XmlUtility.read(file);
	}

	public Element getElement() {
		return document.getDocumentElement();
	}

	public String getName() {
		return getElement().getAttribute("name");
	}

	public String getEditorId() {
		return getElement().getAttribute("editor");
	}

	public boolean isLoadOnStartRequired() {
		// parseBoolean gives false for an absent attribute and for anything other than "true" in
		// any letter case.
		return Boolean.parseBoolean(getElement().getAttribute("loadOnStart"));
	}

	public void setLoadOnStartRequired(boolean loadOnStart) {
		getElement().setAttribute("loadOnStart", String.valueOf(loadOnStart));
	}

	public File save(File folder, String extension) throws InvalidInputException {
		// The file name is the canvas name plus the extension; name Main with extension xml gives
		// Main.xml. An existing file of that name is overwritten.
		File file = new File(folder, getName() + "." + extension);
		XmlUtility.write(document, file);
		return file;
	}
}
