/*
 * Shows a RIP's progress as a 0 to 100 progress bar with a localized label for idle, interpreting
 * and rendering. Any other state shows a blank label at zero.
 */
package onyx.core.source;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

import onyx.core.process.IRipable;
import onyx.core.process.RipStatus;
import onyx.framework.ui.IVisualProxy;

/**
 * This reads the status from the {@link RipStatus} bean and displays 3 states:
 * idle (0%), interpreting and rendering
 */
public class RipStatusMicroUI extends JProgressBar implements IVisualProxy
{
	private static final long serialVersionUID = 5379029459981029234L;
	
	private final IRipable ripable;
	private final String idleString;
	private final String interpretingString;
	private final String renderingString;

	public RipStatusMicroUI(IRipable ripable) {
		this.ripable = ripable;
		this.setOpaque(false);
		this.setMinimum(0);
		this.setMaximum(100);
		this.setStringPainted(true);


		this.idleString = Source.getString("idle");
		this.interpretingString = Source.getString("interpreting");
		this.renderingString = Source.getString("rendering");
	}
	
	
	@Override
	public JComponent getComponent()
	{
		return this;
	}

	public void updateProxy(Object ripStatus)
	{
		// The argument is not used; the status is read fresh from the ripable on each update.
		RipStatus status = ripable.getRipStatus();
		switch(status.state){
		case IDLE:
			this.setString(idleString);
			this.setValue(0);
			break;
		case INTERPRETING:
			this.setString(interpretingString);
			// Progress in the 0 to 1 range is scaled and truncated to a percent, so 0.456 shows as
			// 45.
			this.setValue((int)(status.progress * 100));
			break;
		case RENDERING:
			this.setString(renderingString);
			this.setValue((int)(status.progress * 100));
			break;
		case RIPPING:
		// RIPPING falls through to default along with BUSY and ERROR, which clears both the label
		// and the bar.
		default:
			this.setString("");
			this.setValue(0);
		}
		this.repaint();
	}

}
