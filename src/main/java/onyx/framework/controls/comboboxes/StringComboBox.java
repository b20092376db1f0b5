/*
 * A GenericComboBox fixed to String items that adds no behavior.
 */
package onyx.framework.controls.comboboxes;

public class StringComboBox extends GenericComboBox<String> {

	private static final long serialVersionUID = 5746478401028648147L;

}
