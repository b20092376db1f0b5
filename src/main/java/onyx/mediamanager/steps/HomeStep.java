package onyx.mediamanager.steps;

import com.smardec.mousegestures.MouseGestures;
import com.smardec.mousegestures.MouseGesturesListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ToolBar;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicAppWizardManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.IWizardManager;
import onyx.mediamanager.wizard.WizardUtils;

/**
 * Represents the Home step.
 */
public class HomeStep extends BasicStep implements MouseGesturesListener
{

	/**
	 * The mouse gestures handler.
	 */
	private MouseGestures mouseGestures;
	
	/**
	 * The main UI panel.
	 */
	private JPanel mainPanel;
	/**
	 * The label that has the Get Started text.
	 */
	private JLabel startedLabel;
	/**
	 * The help panel.
	 */
	private HelpPanel helpPanel;
	
	@GuardedBy("HomeStep.class") private static HomeStep instance;
	
	/**
	 * Gets the singleton instance of this class.
	 * @param wizard the wizard which contains this step.
	 * @return the singleton instance of this class.
	 */
	public static synchronized HomeStep getInstance(final IWizard wizard)
	{
		// Creation and initUI run under the class lock, so concurrent first calls build the panel
		// and start the gesture handler only once.
		if(instance==null)
		{
			instance=new HomeStep(wizard);
			instance.initUI();
		}
		else
		{
			// The singleton outlives any one wizard, so each call rebinds it to the caller's
			// wizard; the UI and gesture listener built on first use are kept and reused.
			instance.wizard=wizard;
		}
		return instance;
	}
	
	/**
	 * Private Constructor.
	 * @param wizard the wizard which contains this step.
	 */
	private HomeStep(final IWizard wizard)
	{
		// The step has no parent step.
		super(wizard, null);
	}
	
	/**
	 * Does nothing.
	 * @param toolBar Ignored.
	 */
	@Deprecated
	public void setToolBar(final ToolBar toolBar)
	{
	}
	
	/**
	 * Creates the user interface.
	 */
	private void initUI()
	{
		// Topics are cleared so the Home step shows none of its own.
		topics.clear();
		mainPanel=new JPanel();
		mainPanel.setOpaque(false);
		mainPanel.setLayout(new StackedBorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(50,70,50,50));
		Font font=(new JLabel()).getFont();
		JLabel topLabel=new JLabel(StepUtils.getString("welcome_to_media_manager"));
		// Title is bold and 16 points larger than the default label font, e.g. 12 becomes 28.
		topLabel.setFont(font.deriveFont(font.getStyle()|Font.BOLD, font.getSize()+16));
		startedLabel=new JLabel(StepUtils.getString("get_started"));
		// Get Started text is 8 points larger than the default, e.g. 12 becomes 20.
		Font startedFont=font.deriveFont(font.getStyle(), font.getSize()+8);
		startedLabel.setFont(startedFont);
		helpPanel=new HelpPanel(this);
		// StackedBorderLayout stacks each "North" entry below the previous one, so the add order
		// sets the vertical order: title, gap, Get Started, gap, help.
		mainPanel.add(topLabel, "NorthLeft");
		mainPanel.add(Box.createVerticalStrut(25), "North");
		mainPanel.add(startedLabel, "NorthLeft");
		mainPanel.add(Box.createVerticalStrut(25), "North");
		mainPanel.add(helpPanel, "NorthLeft");
		
		stepUI = new MainMenuPanel(mainPanel, null, null, null)
		{
			private static final long serialVersionUID = -6308563739620497855L;

			@Override
			public void paintComponent(final Graphics g)
			{
				super.paintComponent(g);
				
			}
		};
		
		mouseGestures=new MouseGestures();
		mouseGestures.addMouseGesturesListener(this);
		// Only one MouseGestures handler is ever started, because initUI runs once per singleton;
		// gestures are then checked against whichever wizard was last bound.
		mouseGestures.start();
		
		
	}
	
	/**
	 * Returns the name associated with this step.
	 * @return the name associated with this step.
	 */
	@Override
	public String getName()
	{
		return StepUtils.getString("home");
	}
	
	/**
	 * Returns the short name associated with this step.
	 * @return the short name associated with this step.
	 */
	@Override
	public String getShortName()
	{
		return StepUtils.getString("home");
	}
	
	/**
	 * Returns the large icon associated with this step.
	 * @return the large icon associated with this step.
	 */
	@Override
	public Icon getLargeIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/home.png");
	}
	
	/**
	 * Returns the headline to be displayed at the top portion of the step.
	 * @return the headline to be displayed at the top portion of the step.
	 */
	@Override
	public String getHeadline()
	{
		return StepUtils.getString("home_headline");
	}
	
	/**
	 * Handles a recognized gesture, if the wizard's window is focused.
	 * @param gesture the recognized gesture.
	 */
	@Override
	public void processGesture(final String gesture)
	{
		// quit on down-right gesture
		
		if(gesture.compareTo("DR")==0)
		{
			// Quitting only happens when the wizard's window has focus, so a gesture made over
			// another window does not close the application. The focus checks below are the same
			// as for the left gesture and must be kept in step with them.
			if(wizard!=null&&wizard instanceof AbstractWizard)
			{
				IWizardManager wizardManager=((AbstractWizard)wizard).getWizardManager();
				if(wizardManager==null)
				{
					return;
				}
				if(wizardManager instanceof BasicWizardManager)
				{
					JDialog dialog=((BasicWizardManager)wizardManager).getDialog();
					// A manager with no dialog yet is treated as focused and falls through to the
					// action.
					if(dialog!=null&&!dialog.isFocused())
					{
						return;
					}
				}
				else if(wizardManager instanceof BasicAppWizardManager)
				{
					Window window=SwingUtilities.getWindowAncestor((BasicAppWizardManager)wizardManager);
					if(window!=null)
					{
						if(!window.isFocused())
						{
							return;
						}
					}
					else
					{
						// With no window ancestor, focus is judged on the manager component
						// itself.
						if(!((BasicAppWizardManager)wizardManager).isFocusOwner())
						{
							return;
						}
					}
				}
				// Any other manager type skips the focus checks and acts at once.
				MediaManagerApp.getInstance().shutdown();
			}
		}
		
		// select previous step on left gesture
		
		else if(gesture.compareTo("L")==0)
		{
			if(wizard!=null&&wizard instanceof AbstractWizard)
			{
				IWizardManager wizardManager=((AbstractWizard)wizard).getWizardManager();
				if(wizardManager==null)
				{
					return;
				}
				if(wizardManager instanceof BasicWizardManager)
				{
					JDialog dialog=((BasicWizardManager)wizardManager).getDialog();
					if(dialog!=null&&!dialog.isFocused())
					{
						return;
					}
				}
				else if(wizardManager instanceof BasicAppWizardManager)
				{
					Window window=SwingUtilities.getWindowAncestor((BasicAppWizardManager)wizardManager);
					if(window!=null)
					{
						if(!window.isFocused())
						{
							return;
						}
					}
					else
					{
						if(!((BasicAppWizardManager)wizardManager).isFocusOwner())
						{
							return;
						}
					}
				}
				
				// go to the preceding step, or to the parent step if the current one is not a top-level step
				
				IStep selectedStep=wizardManager.getCurrentStep();
				if(selectedStep!=null)
				{
					ArrayList<IStep> availableSteps=wizard.getSteps();
					int index=availableSteps.indexOf(selectedStep);
					// Index 0 is the first top-level step and has no predecessor, so nothing
					// happens.
					if(index>0)
					{
						wizardManager.setCurrentStep(availableSteps.get(index-1));
					}
					else if(index<0)
					{
						// A step not in the top-level list is a child step; going back selects its
						// parent through the wizard, not the manager directly.
						IStep parentStep=selectedStep.getParentStep();
						if(parentStep!=null)
						{
							wizard.stepClicked(parentStep);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing with partial gestures.
	 * @param gesture the partial gesture so far.
	 */
	@Override
	public void gestureMovementRecognized(final String gesture)
	{
	}
	
	/**
	 * Defines an internal panel containing the Help ? and Get help text.
	 */
	class HelpPanel extends JPanel
	{

		private static final long serialVersionUID = -4101158125702520955L;
		private Color color=Customizer.getInstance().getColor("desktop_color");

		public HelpPanel(final HomeStep homeStep)
		{
			super();
			setOpaque(false);
			setLayout(new StackedBorderLayout(10, 5));
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			JPanel iconPanel=new JPanel();
			iconPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			iconPanel.setOpaque(false);
			// The icon panel draws nothing itself; the 32x32 size reserves the area where the
			// parent paints the "?" marker, and it carries the hand cursor and help click.
			iconPanel.setPreferredSize(new Dimension(32,32));
			add(iconPanel, "West");
			JLabel getHelpLabel=new JLabel(StepUtils.getString("get_help"));
			Font font=getHelpLabel.getFont();
			getHelpLabel.setFont(font.deriveFont(font.getStyle(), font.getSize()+8));
			add(getHelpLabel, "West");
			iconPanel.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseReleased(MouseEvent e)
				{
					OnyxApp.showHelp();
				}
			});
				
		}

		/**
		 * Returns the preferred size widened by 20 pixels.
		 * @return the preferred size of this panel.
		 */
        @Override
        public Dimension getPreferredSize()
        {
        	Dimension superPreferredSize=super.getPreferredSize();
        	// The 20 extra pixels keep the enlarged help text from being clipped, e.g. a 150x32
        	// layout size is reported as 170x32.
        	return new Dimension(superPreferredSize.width+20, superPreferredSize.height);
        }
        
		/**
		 * Paints this panel and the "?" marker in its top-left corner.
		 * @param g the graphics context with which to paint.
		 */
		@Override
		public void paintComponent(final Graphics g)
		{
			super.paintComponent(g);
			// The marker is painted after the children, over the 32x32 icon panel placed at the
			// left edge.
			WizardUtils.paintStepNumber(g, 0, 0, 32, 32, "?", true, color, null);
	    }
	}
	
}
