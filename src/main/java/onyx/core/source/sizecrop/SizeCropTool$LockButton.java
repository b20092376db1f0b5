package onyx.core.source.sizecrop;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;

/**
 * This is a three-state button for the proportion lock. Each click moves the state 0 → 1 → 2 → 0
 * and then calls the owning tool directly.
 */
class LockButton extends JButton {

	private static final long serialVersionUID = 6346192890080837199L;

	// 0 - unlocked, 1 - locked, 2 - mixed status
	int state;

	// images for toggle
	private Icon lockedIcon;
	private Icon unlockedIcon;
	private Icon mixedIcon;
	
	final SizeCropTool owner;
	
	/**
	 * Create a new LockButton
	 * 
	 */
	public LockButton(SizeCropTool owner) {
		super();
		this.owner = owner;
		
		// set some flags
		setFocusPainted(false);
		setMargin(new Insets(0, 0, 0, 0));

		// load our locked and unlocked icons
		lockedIcon = ImageUtil.createImageIcon(SizeCropTool.class, "images/lock.png");
		unlockedIcon = ImageUtil.createImageIcon(SizeCropTool.class, "images/unlock.png");
		mixedIcon = ImageUtil.createImageIcon(SizeCropTool.class, "images/mixedlock.png");

		// set the iconImage based on the default page state
		setState(1);

		// create the button with no border and only an image
		setContentAreaFilled(false);

		// make it so the image changes when the user moves the mouse over the button
		setRolloverEnabled(true);

		// update our state first, then notify the owning tool
		super.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// update our state
				int tmp = state + 1;

				// Clicking wraps from mixed (2) back to unlocked (0), so mixed can also be reached
				// by clicking.
				if (tmp > 2) {
					tmp = 0;
				}

				setState(tmp);

				owner.actionPerformed(evt);
			}
		});
		
		// update the tooltip when the mouse enters the button
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(@SuppressWarnings("unused") MouseEvent e) {
				// change our tooltip based on the current state
				switch(state) {
					case 2: {
						setToolTipText(ResourceProvider.Factory.getInstance().getString(SizeCropTool.class, "disable_proportion_constraint"));
						
						break;
					}
					
					case 1: {
						setToolTipText(ResourceProvider.Factory.getInstance().getString(SizeCropTool.class, "enable_proportion_constraint"));
						
						break;
					}
					
					case 0: {
						setToolTipText(ResourceProvider.Factory.getInstance().getString(SizeCropTool.class, "disable_proportion_constraint"));
						
						break;
					}
				}
			}
		});
	}

	/**
	 * Set the state of this button.
	 * 
	 * @param state
	 *            the state of this button (0-unlocked, 1-locked, 2-mixed)
	 */
	public void setState(int state) {
		this.state = state;

		// A value outside 0 to 2 is stored as it is, but the icon is left unchanged.
		switch (state) {
			case 0: {
				setIcon(unlockedIcon);
				break;
			}

			case 1: {
				setIcon(lockedIcon);
				break;
			}

			case 2: {
				setIcon(mixedIcon);
			}
		}
	}

	/**
	 * Get the current state of this button.
	 * 
	 * @return the current state of this button
	 */
	public int getState() {
		return state;
	}

	@Override
	public void addActionListener(@SuppressWarnings("unused") ActionListener l) {
		// external listeners are ignored; the owning tool is notified by the listener added in the constructor
	}
}
