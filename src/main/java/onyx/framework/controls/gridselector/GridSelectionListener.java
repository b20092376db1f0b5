package onyx.framework.controls.gridselector;

import java.util.EventListener;

/**
 * Told when the selection of a {@link GridSelector}'s cells changes.
 */
public interface GridSelectionListener extends EventListener {

	public void gridSelectionPerformed(GridSelectionEvent e);
}
