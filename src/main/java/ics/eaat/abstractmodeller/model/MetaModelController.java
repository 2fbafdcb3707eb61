/*
 * Marker interface with no members; Prm is the shown implementer.
 */
package ics.eaat.abstractmodeller.model;

public interface MetaModelController {
}
