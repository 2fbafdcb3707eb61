/*
 * Relation between a parent and a child PrmClass, with a label, a role name and a multiplicity for
 * each direction, and a derived flag. The two ends and the derived flag are final. The label, role
 * names and multiplicities can change after construction.
 */
package ics.eaat.abstractmodeller.model;

public class ReferenceSlot {

	/**
	 * Saved by name and read back with valueOf. Ecore export maps ONE to upper bound 1 and MANY to
	 * unbounded.
	 */
	public enum Multiplicity {
		ONE, MANY
	}

	/**
	 * Package-private and mutable: Prm.setReferenceSlotPropertiesWithoutRefactoring writes these
	 * fields after validating the new values.
	 */
	String referenceLabel;
	private final PrmClass parent;
	private final PrmClass child;
	String parentToChildName;
	String childToParentName;
	Multiplicity parentToChildMultiplicity;
	Multiplicity childToParentMultiplicity;
	private final boolean derived;

	public ReferenceSlot(String referenceLabel, PrmClass parent, PrmClass child, String parentToChildName,
			String childToParentName, Multiplicity parentToChildMultiplicity, Multiplicity childToParentMultiplicity,
			boolean derived) {
		this.referenceLabel = referenceLabel;
		this.parent = parent;
		this.child = child;
		this.parentToChildName = parentToChildName;
		this.childToParentName = childToParentName;
		this.parentToChildMultiplicity = parentToChildMultiplicity;
		this.childToParentMultiplicity = childToParentMultiplicity;
		this.derived = derived;
	}

	public String getReferenceLabel() {
		return referenceLabel;
	}

	public PrmClass getParent() {
		return parent;
	}

	public PrmClass getChild() {
		return child;
	}

	public String getParentToChildName() {
		return parentToChildName;
	}

	public String getChildToParentName() {
		return childToParentName;
	}

	public Multiplicity getParentToChildMultiplicity() {
		return parentToChildMultiplicity;
	}

	public Multiplicity getChildToParentMultiplicity() {
		return childToParentMultiplicity;
	}

	public boolean isDerived() {
		return derived;
	}
}
