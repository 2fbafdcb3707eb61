/*
 * Checked exception carrying only a message; Prm.clonePrmClass throws it.
 */
package ics.eaat.abstractmodeller.throwables.exceptions;

public class FaultyPreconditionException extends Exception {

	public FaultyPreconditionException(String message) {
		super(message);
	}
}
