/*
 * Checked exception for input that cannot be parsed as a data tree, with an optional message.
 */
package onyx.framework.persistence;

public class InvalidDataTree extends Exception {

	private static final long serialVersionUID = 2965809539510457154L;
	
	public InvalidDataTree() {
		super();
	}
	
	public InvalidDataTree( String message ) {
		super(message);
	}

}
