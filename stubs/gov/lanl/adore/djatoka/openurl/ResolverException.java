/* Stand-in for djatoka's ResolverException, which no registry serves. */
package gov.lanl.adore.djatoka.openurl;

public class ResolverException extends Exception {
	public ResolverException(String message) {
		super(message);
	}

	public ResolverException(Exception cause) {
		super(cause);
	}
}
