/*
 * Immutable model attribute: a numeric id, used by saved files and canvases, and a name.
 */
package ics.eaat.abstractmodeller.model;

public class Attribute {

	private final long id;
	private final String name;

	public Attribute(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
