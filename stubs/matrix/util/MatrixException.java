// Stand-in for the host platform's API: the checked exception of its calls.
package matrix.util;

public class MatrixException extends Exception {

	public MatrixException(String message) {
		super(message);
	}
}
