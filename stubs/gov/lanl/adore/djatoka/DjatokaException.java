/* Stand-in for djatoka's DjatokaException, which no registry serves. */
package gov.lanl.adore.djatoka;

public class DjatokaException extends Exception {
	public DjatokaException(String message) {
		super(message);
	}
}
