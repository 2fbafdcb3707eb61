/*
 * Checked exception carrying only a message; Prm.clonePrmClass declares it.
 */
package ics.eaat.abstractmodeller.throwables.exceptions;

public class FaultyPostconditionException extends Exception {

	public FaultyPostconditionException(String message) {
		super(message);
	}
}
