/*
 * Model class with a fixed id and name and an ordered attribute list. getAttributeById gives the
 * first attribute with that id, or null.
 */
package ics.eaat.abstractmodeller.model;

import java.util.*;

public class PrmClass {

	private final long id;
	private final String name;
	private final ArrayList<Attribute> attributes = new ArrayList<Attribute>();

	public PrmClass(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list; Prm adds attributes to it directly while loading and cloning.
	 */
	public ArrayList<Attribute> getAttributes() {
		return attributes;
	}

	public Attribute getAttributeById(long id) {
		return attributes.stream().filter(attribute -> attribute.getId() == id).findFirst().orElse(null);
	}
}
