/*
 * Checked exception for slot edits and Ecore export failures.
 */
package ics.eaat.abstractmodeller.throwables.exceptions;

public class InCompatibleException extends Exception {

	public InCompatibleException(String message) {
		super(message);
	}
}
