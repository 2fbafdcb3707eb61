/*
 * Named template; Prm saves, loads and lists these by name only.
 */
package ics.eaat.abstractmodeller.model;

public class MetaTemplate {

	private final String name;

	public MetaTemplate(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
