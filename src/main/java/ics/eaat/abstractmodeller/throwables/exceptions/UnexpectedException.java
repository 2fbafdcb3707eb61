/*
 * Checked exception for XML reads that fail with an IOException.
 */
package ics.eaat.abstractmodeller.throwables.exceptions;

public class UnexpectedException extends Exception {

	public UnexpectedException(String message) {
		super(message);
	}
}
