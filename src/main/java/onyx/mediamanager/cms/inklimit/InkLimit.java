package onyx.mediamanager.cms.inklimit;

/**
 * An ink limit setting as stored in a mode's ink limit table.
 */
public interface InkLimit {

	/**
	 * @return the setting in the table file form: an SCTB block, followed by an SCTBAUTOVALUES
	 *         block for the forms with automatic black and chromatic values
	 */
	public String getRepresentation();

	/**
	 * @return a short readable description of the setting, used as the swatch label
	 */
	public String getLabel();
}
