package onyx.preflight.job;

/**
 * The Class PreviewType.
 */
class PreviewType
{
	/** The display string. */
	private String displayString;
	
	/** The preview mode. */
	private int previewMode;
	
	/**
	 * Constructor.
	 * @param displayString The string to display.
	 * @param previewMode The preview mode.
	 */
	public PreviewType(String displayString, int previewMode)
	{
		this.displayString = displayString;
		this.previewMode = previewMode;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return displayString;
	}

	/**
	 * Method to return the preview mode.
	 * @return The preview mode.
	 */
	public int getPreviewMode()
	{
		return previewMode;
	}	
}
