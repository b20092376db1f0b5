/*
 * Lays out round wizard navigation buttons in a row and forwards their clicks to a parent listener
 * as events from this panel, with the button constant as the event id. Each setNavigationButtons
 * call rebuilds all four buttons and adds only the requested ones, putting a strut as wide as the
 * button in place of each omitted one. It notes which old button had focus before the rebuild, so
 * callers can get the matching new button from getFocusedComponent. Each rebuild also refills the
 * list of focusable components.
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.wizard.WizardUtils.RoundButton;
import onyx.mediamanager.wizard.WizardUtils.WizardButton;

/**
 * This class is the navigation button panel for all the wizard dialog boxes
 *
 */
@LanguageResourceKey("mediamanager/controls")
public class NavigationButtonPanel extends TransPanel implements ActionListener
{
   private static final long serialVersionUID = 2696991395197389785L;
   /**
    * Receives the events sent by actionPerformed; it must be non-null before any button is
    * clicked.
    */
   private ActionListener parentListener;
   private boolean opaque = false;
   
	/**
	 * These ids serve as the ActionEvent id sent to parentListener and as the selector for
	 * enableButton.
	 */
	public static final int BACK_BUTTON = 0;
	public static final int CANCEL_BUTTON = 1;
	public static final int NEXT_BUTTON = 2;
	public static final int FINISH_BUTTON = 3;

	private RoundButton backButton;
	private RoundButton cancelButton;
	private RoundButton nextButton;
	private RoundButton finishButton;

	/**
	 * Set by setNavigationButtons to the new button that replaces the one focused before, or null
	 * when none had focus or that button is now hidden.
	 */
	private Component focusedComponent;
	
   /*
    * Store all of the focusable components
    */
   private ArrayList<Component> focusableComponents = new ArrayList<Component>();
   
	/**
	 * Only a back button is created here and it is not added, so the panel stays empty until
	 * setNavigationButtons is called.
	 */
	public NavigationButtonPanel(ActionListener parentListener)
	{
	   this.parentListener = parentListener;
	   
	   // Lay the buttons out in a single row
		setLayout(new StackedBorderLayout( 2,  2));

		// Set up the standard navigation buttons
		backButton = createButton(WizardButton.BACK, getString("back"));
		backButton.setFocusable(true);
      backButton.setOpaque(opaque);
	}

	/**
	 * addButton adds a button to the panel and to the list of focusable components.
	 * @param btn the button to add
	 */
	 protected void addButton(JButton btn)
	 {
	   btn.addActionListener(this);
		// Buttons and the struts that stand in for them all use the WestCenter constraint and are
		// placed in the order they are added.
		add(btn,"WestCenter");
		focusableComponents.add(btn);
	 }

	 /**
	  * Example: (true, true, true, true) shows back, cancel and finish, since doFinish turns
	  * doNext off; (false, true, false, false) gives a back-width strut, cancel, then a next-width
	  * strut.
	  */
	 public void setNavigationButtons(boolean doBack, boolean doCancel, boolean doNext, boolean doFinish)
	 {
		// Only one of doNext and doFinish can be true
		if (doFinish) doNext = false;

		// Clearing both the panel and the list first keeps focusableComponents in step with the
		// buttons actually shown.
		removeAll();
		focusableComponents.clear();
		
		// Focus must be read from the old buttons before they are replaced, because the new ones
		// have never held focus.
		boolean backFocused = false;
		boolean cancelFocused = false;
		boolean nextFocused = false;
		boolean finishFocused = false;

		// Check for focus
		if (backButton != null && backButton.hasFocus())
			backFocused = true;

		if (cancelButton != null &&  cancelButton.hasFocus())
			cancelFocused = true;

		if (nextButton != null && nextButton.hasFocus())
			nextFocused = true;

		if (finishButton != null && finishButton.hasFocus())
			finishFocused = true;

		// Remake the buttons
		backButton = createButton(WizardButton.BACK, getString("back"));
		cancelButton = createButton(WizardButton.CANCEL, getString("cancel_description"));
		nextButton = createButton(WizardButton.NEXT, getString("next"));
		finishButton = createButton(WizardButton.FINISH, getString("finish"));

		backButton.setFocusPainted(true);
		cancelButton.setFocusPainted(true);
		nextButton.setFocusPainted(true);
		finishButton.setFocusPainted(true);

		// Reset so that a focused button which is now hidden leaves no stale reference.
		focusedComponent = null;

		if (doBack)
		{
		   addButton(backButton);

			if (backFocused)
				focusedComponent = backButton;

		}
		else
		{
		   // The strut takes the hidden button's preferred width so the buttons after it do not
		   // shift.
		   add(Box.createHorizontalStrut(backButton.getPreferredSize().width),"WestCenter");
		}

		if (doCancel)
		{
		   addButton(cancelButton);

			if (cancelFocused)
				focusedComponent = cancelButton;
		}
		else
		{
		   add(Box.createHorizontalStrut(cancelButton.getPreferredSize().width),"WestCenter");
		}

		if (doNext || doFinish)
		{
			if (doFinish)
			{
	         addButton(finishButton);

				if (finishFocused)
					focusedComponent = finishButton;
			}
			else if (doNext)
			{
			   addButton(nextButton);

				if (nextFocused)
					focusedComponent = nextButton;
			}
		}
		else
		{
		   add(Box.createHorizontalStrut(nextButton.getPreferredSize().width),"WestCenter");
		}

		// Repaint the buttons

		validate();
		// The validate call lays out the newly added children before the repaint.
		repaint();
	 }
	 
	 /**
	  * Returns the live list rather than a copy, so it changes with the next rebuild.
	  */
	 public ArrayList<Component> getFocusableComponents()
	 {
	    return this.focusableComponents;
	 }
	 
	 public Component getFocusedComponent()
	 {
	    return focusedComponent;
	 }	 

		// Utility method to create a button
		private RoundButton createButton(WizardButton button, String lbl)
		{
			// Every button is 32 by 32, and the label is used only as a tooltip, so a null label
			// means no tooltip.
			RoundButton b = new RoundButton(button, new Dimension(32, 32));
			if (lbl != null)
         b.setToolTipText(lbl);

			return b;
		}

	/**
	 * Only the current button instances are changed; the next setNavigationButtons call creates
	 * new buttons and this state is not carried over.
	 */
	public void enableButton(int button, boolean enable)
	{
		switch (button)
		{
			case BACK_BUTTON:
				if (backButton != null)
					backButton.setEnabled(enable);
				break;
			case CANCEL_BUTTON:
				if (cancelButton != null)
					cancelButton.setEnabled(enable);
				break;
			case NEXT_BUTTON:
				if (nextButton != null)
					nextButton.setEnabled(enable);
				break;
			case FINISH_BUTTON:
				if (finishButton != null)
					finishButton.setEnabled(enable);
				break;
			default:
				break;
		}
	}

	/**
	 * Sources are matched by identity against the current buttons, and the forwarded event names
	 * this panel as its source, not the button.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == backButton)
			parentListener.actionPerformed(new ActionEvent(this,BACK_BUTTON,"BACK_BUTTON"));
		else if (ae.getSource() == cancelButton)
			parentListener.actionPerformed(new ActionEvent(this,CANCEL_BUTTON,"CANCEL_BUTTON"));
		else if (ae.getSource() == nextButton)
			parentListener.actionPerformed(new ActionEvent(this,NEXT_BUTTON,"NEXT_BUTTON"));
		else if (ae.getSource() == finishButton)
			parentListener.actionPerformed(new ActionEvent(this,FINISH_BUTTON,"FINISH_BUTTON"));
	}
	
	public static String getString(String key)
	{
	   return ResourceProvider.Factory.getInstance().getString(NavigationButtonPanel.class, key);
	}
}
