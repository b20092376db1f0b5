package onyx.mediamanager.wizard;

/**
 * The Class AbstractStep implements some of the methods that most steps shouldn't need to override. 
 */
public abstract class AbstractStep implements IStep {

	/** The print performed flag, indicates whether performPrint has been called yet for this step. */
	protected boolean printPerformed = false;

	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IStep#toString()
	 */
	public String toString() {
		// Lets a step show by its display name wherever it is rendered as text, such as in lists.
		return this.getName();
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IStep#getShortname()
	 */
	public String getShortName() {
		// Strips the package prefix, so "a.b.Foo" gives "Foo"; a name with no dot is returned
		// whole, and a nested class keeps its "Outer$Inner" form.
		String s = this.getClass().getName();
		int i;
		if ((i = s.lastIndexOf('.')) >= 0)
			s = s.substring(i + 1);
		return s;
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IStep#setPrintPerformed(boolean)
	 */
	public void setPrintPerformed(boolean performed) {
		this.printPerformed = performed;
	}
	
	/**
	 * Checks if performPrint has been called yet for this step.
	 *
	 * @return true if print has been performed
	 */
	protected boolean isPrintPerformed() {
		return this.printPerformed;
	}
}
