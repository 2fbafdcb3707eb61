/*
 * Checked exception with a short title alongside the message, for example the title Invalid file
 * with a message naming the file and the parser error.
 */
package ics.eaat.abstractmodeller.throwables.exceptions;

public class InvalidInputException extends Exception {

	private final String title;

	public InvalidInputException(String title, String message) {
		super(message);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
