package onyx.framework.controls.table.editableheader;

import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;

public class EditableHeaderUI extends BasicTableHeaderUI
{

	// Overridden Methods

	@Override
	protected MouseInputListener createMouseInputListener()
	{
		// The cast means this UI can only be installed on an EditableHeader; any other header
		// throws ClassCastException here.
		return new EditableHeaderUI$MouseInputHandler(this, (EditableHeader) header);
	}
}
