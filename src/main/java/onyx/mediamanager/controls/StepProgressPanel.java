package onyx.mediamanager.controls;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils;
import onyx.mediamanager.wizard.WizardUtils.OptionalSymbol;

/**
 * Used as a progress indicator in a wizard.  Each step has a 
 * different look depending on what state was set.  it can be 
 * incomplete, complete, failed or in a custom state.  Custom text
 * can be set for each state.
 */
@LanguageResourceKey("framework/controls")
public class StepProgressPanel extends JPanel {

	private static final long serialVersionUID = -7016513241428392708L;
	/**
	 * Width and height of the step marker; the panel borders and the body's left edge are inset by
	 * half of it.
	 */
	private static int STEP_NUMBER_SIZE = 28;
	
	// keeps track of the three states and one custom state
	public enum State { INCOMPLETE, COMPLETE, FAILURE, CUSTOM }
	
	// child panels, the description area and the per-state data
	private JPanel topPanel;
	private JPanel mainPanel;
	private JPanel collapsePanel;
	JTextArea stepDescriptionLabel;
	private State state;
	private int stepNumber;
	private StepProgressData incompleteData;
	private StepProgressData completeData;
	private StepProgressData failureData;
	private StepProgressData customData;
	
	// images to be drawn in the completed and failure states
	private static Image okImage;
	private static Image failImage;
	
	// flag for optional settings
	private boolean optional = false;
	private OptionalSymbol optionalSymbol = OptionalSymbol.NONE;
	
	private CollapseButton collapseButton;
	private boolean collapsible = false;
	boolean collapsed = false;
	
	/** Container used to store the properties to be used
	 * when drawing the progress panel in one of the different
	 * states.
	 */
	public static class StepProgressData {
		public StepProgressData(String description, boolean useTextIcon) {
			this.description = description;
		}
		public StepProgressData(String description, ImageIcon completeIcon, ImageIcon failureIcon) {
			this.description = description;
		}
		
		/** The description to be used with the panel in a certain state */
		public String description;
	}

	/** Constructor.
	 * @param stepNumber The number to draw in the step marker
	 * @param incompleteDescription The text to display while the step is incomplete
	 * @param completeDescription The text to display once the step is complete
	 * @param failureDescription The text to display when the step failed
	 */
	public StepProgressPanel(int stepNumber, String incompleteDescription,
							 String completeDescription, String failureDescription) {
		this(stepNumber, incompleteDescription, completeDescription, failureDescription, 
			 State.INCOMPLETE);
	}
	
	/** Constructor.
	 * @param stepNumber The number to draw in the step marker
	 * @param incompleteDescription The text to display while the step is incomplete
	 * @param completeDescription The text to display once the step is complete
	 * @param failureDescription The text to display when the step failed
	 * @param state The initial state of the panel
	 */
	public StepProgressPanel(int stepNumber, String incompleteDescription,
							 String completeDescription, String failureDescription,
							 State state) {
		
		super();
		
		// turn off the opaque property
		super.setOpaque(false);

		// save the step number
		this.stepNumber = stepNumber;
		
		// save the data
		this.incompleteData = new StepProgressData(incompleteDescription, false);
		this.completeData = new StepProgressData(completeDescription, false);
		this.failureData = new StepProgressData(failureDescription, false);
		this.customData = new StepProgressData("", false);
		
		// save the initial state
		this.state = state;
		
		// create all the settings
		createUI();
		
	}
	
	/** Constructor.
	 * @param stepNumber The number to draw in the step marker
	 * @param description The text to display in the panel for every state
	 */
	public StepProgressPanel(int stepNumber, String description) {
		// create this panel with all the same descriptions
		this(stepNumber, description, description, description, State.INCOMPLETE);
	}
	
	/** Constructor for a panel without a step number.
	 * @param incompleteDescription The text to display while the step is incomplete
	 * @param completeDescription The text to display once the step is complete
	 * @param failureDescription The text to display when the step failed
	 */
	public StepProgressPanel(String incompleteDescription, 
							 String completeDescription, String failureDescription) {
		// -1 is stored as the step number and, unless the panel is made optional, paintComponent
		// draws it as "-1".
		this(-1, incompleteDescription, completeDescription, failureDescription);
	}

	/** 
	 * This makes the step optional.  An optional step is drawn with a
	 * gradient and shows a symbol from the WizardUtils.OptionalSymbol enum
	 * instead of the step number.  A <code>null</code> symbol is treated as
	 * OptionalSymbol.NONE.
	 * @param optional Set to <code>true</code> if this is an optional step
	 * @param optionalSymbol The symbol to display when the panel is optional
	 */
	public void setOptional(boolean optional, OptionalSymbol optionalSymbol) {
		this.optional = optional;
		if (optionalSymbol == null) {
			optionalSymbol = OptionalSymbol.NONE;
		}
		this.optionalSymbol = optionalSymbol;
	}
	
	public void setCollapsible(boolean collapsible, boolean defaultCollapsed) {
		
		this.collapsible = collapsible;
		
		// stepDescriptionLabel can have only one parent, so adding it to one panel takes it out of
		// the other; the description moves between the collapse bar and the top panel.
		collapsePanel.setVisible(collapsible);
		if (collapsible) {
			collapsePanel.add(stepDescriptionLabel);
			collapsePanel.validate();
			collapsePanel.repaint();
			// setPanelCollapsed does nothing unless collapsible is true, so the flag is set first.
			setPanelCollapsed(defaultCollapsed);
		}
		else {
			topPanel.add(stepDescriptionLabel);
			topPanel.validate();
			topPanel.repaint();		
		}
	}
	
	final void setPanelCollapsed(boolean collapsed) {
		
		this.collapsed = collapsed;
		
		if (collapsible) {
			if (this.collapsed) {
				topPanel.setVisible(false);
				mainPanel.setVisible(false);
				validate();
				repaint();
				// The parent is revalidated as well, because hiding children changes this panel's
				// preferred height and the surrounding layout must shrink or grow to match.
				if (getParent() != null) {
					getParent().validate();
					getParent().repaint();					
				}
			}
			else {
				
				// The top panel always holds the WEST strut when okImage loaded, so it is shown
				// again only if something else, such as a component from addTop, was added as
				// well.
				if (topPanel.getComponentCount() > 1) {
					topPanel.setVisible(true);	
				}
				
				// An empty main panel stays hidden when expanded, which matches the rule used in
				// add().
				if (mainPanel.getComponentCount() > 0) {
					mainPanel.setVisible(true);
				}
				
				validate();
				repaint();
				if (getParent() != null) {
					getParent().validate();
					getParent().repaint();					
				}
			}
		}
	}
	
	public boolean isCollapsed() {
		return this.collapsed;
	}
	
	/**
	 * collapseButton exists once createUI has run, so listeners can be added any time after
	 * construction.
	 */
	public void addCollapseListener(ActionListener listener) {
		this.collapseButton.addCollapseListener(listener);
	}
	
	public void removeCollapseListener(ActionListener listener) {
		this.collapseButton.removeCollapseListener(listener);		
	}
	
	static {
		ImageIcon icon;
		if ((icon = ImageUtil.createImageIcon(StepProgressPanel.class, 
											  "images/ok_20.png")) != null) {
			okImage = icon.getImage();
		}

		if ((icon = ImageUtil.createImageIcon(StepProgressPanel.class, 
											  "images/close_20.png")) != null) {
			failImage = icon.getImage();
		}
	}
	
	/** Builds the child components and lays them out.
	 */
	private void createUI() {
		
		super.setLayout(new StackedBorderLayout(5, 5));
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(10, STEP_NUMBER_SIZE / 2, 5, 5));
		
		// The tooltip overrides read the outer field stepDescriptionLabel, which is assigned once
		// this constructor returns, so they only work after that point.
		stepDescriptionLabel = new JTextArea() {
			private static final long serialVersionUID = 3191157198694772871L;

			public Point getToolTipLocation(MouseEvent event) {
				Point pt = stepDescriptionLabel.getLocation();
				pt = SwingUtilities.convertPoint(stepDescriptionLabel.getParent(), pt, stepDescriptionLabel);
				return pt;
			}
			
			public String getToolTipText() {
				// A tooltip appears only when the area is narrower than its preferred width, so
				// text that already fits gets none.
				if (stepDescriptionLabel.getSize().width >= stepDescriptionLabel.getPreferredSize().width) {
					return null;
				}
				else {
					return stepDescriptionLabel.getText();
				}
			}	
		};
		// Registers the area with the tooltip manager; the text shown comes from the
		// getToolTipText override, not from this value.
		stepDescriptionLabel.setToolTipText("a");
		
		stepDescriptionLabel.setOpaque(false);
		stepDescriptionLabel.setWrapStyleWord(true);
		stepDescriptionLabel.setLineWrap(true);
		stepDescriptionLabel.setEditable(false);
		
		JLabel temp = new JLabel();
		// A JTextArea defaults to a monospaced font, so the font of a plain JLabel is copied to
		// make the text look like a label.
		stepDescriptionLabel.setFont(temp.getFont());
		
		collapseButton = new CollapseButton(this);
		
		this.collapsePanel = new TransPanel();
		this.collapsePanel.setBorder(
				BorderFactory.createEmptyBorder(5, STEP_NUMBER_SIZE / 2, 0, 5));
		this.collapsePanel.setLayout(new StackedBorderLayout(5, 2));
		this.collapsePanel.add(this.collapseButton, BorderLayout.EAST);
		// The strut the width of the check image lines the text up past the image drawn in
		// paintComponent; it is skipped when the image did not load.
		if (okImage != null) {
			collapsePanel.add(Box.createHorizontalStrut(okImage.getWidth(null)), BorderLayout.WEST);
		}
		collapsePanel.setVisible(false);
		
		// create the top panel containing the description text
		topPanel = new TransPanel();
		topPanel.setOpaque(false);
		topPanel.setBorder(
				BorderFactory.createEmptyBorder(5, STEP_NUMBER_SIZE / 2, 0, 5));
		topPanel.setLayout(new StackedBorderLayout(5, 2));
		if (okImage != null) {
			topPanel.add(Box.createHorizontalStrut(okImage.getWidth(null)), BorderLayout.WEST);
		}
		
		topPanel.add(stepDescriptionLabel, BorderLayout.CENTER);
		
		mainPanel = new JPanel();
		mainPanel.setOpaque(false);
		mainPanel.setLayout(new StackedBorderLayout(5, 5));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
		
		mainPanel.setVisible(false);
		
		// add the panel to this panel
		super.add(collapsePanel, BorderLayout.NORTH);
		super.add(topPanel, BorderLayout.NORTH);
		super.add(mainPanel, BorderLayout.CENTER);
				
		// Runs after every child exists, because updatePanel touches stepDescriptionLabel and
		// mainPanel.
		updatePanel();	
	}
	
	private void updatePanel() {

		String description = "";
		
		// A null data object for the current state shows an empty description. A null state throws
		// NullPointerException in this switch.
		switch (state) {
		case INCOMPLETE:
			if (incompleteData != null) {
				description = incompleteData.description;
			}
			break;
		case COMPLETE:
			if (completeData != null) {
				description = completeData.description;
			}
			break;
		case FAILURE:
			if (failureData != null) {
				description = failureData.description;
			}
			break;
		case CUSTOM:
			if (customData != null) {
				description = customData.description;
			}
			break;
		}
		
		// set the description text
		stepDescriptionLabel.setText(description);
		stepDescriptionLabel.setToolTipText(description);
		mainPanel.validate();
		mainPanel.repaint();
		
	}
	
	/** Sets the current state of the progress panel
	 * @param state The state to show, one of the State values
	 */
	public void setState(State state) {
		this.state = state;
		updatePanel();
	}
	
	/** Sets the state of the progress panel from StepState.
	 * StepState.COMPLETED and StepState.FAILED map to the complete and
	 * failure states, StepState.INCOMPLETE and StepState.INVALID map to
	 * the incomplete state.  Anything else leaves the state unchanged.
	 */
	public void setState(StepState state) {
		
		// A null StepState throws NullPointerException in this switch.
		switch (state) {
		case COMPLETED:
			setState(State.COMPLETE);
			break;
		case FAILED:
			setState(State.FAILURE);
			break;
		case INCOMPLETE:
			setState(State.INCOMPLETE);
			break;
		case INVALID:
			setState(State.INCOMPLETE);
			break;
		default:
			break;
		}

	}
	
	/** 
	 * Returns the current state of the panel
	 */
	public State getState() {
		return this.state;
	}
	
	/** Enables or disables the panel and its child controls.
	 */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		stepDescriptionLabel.setEnabled(enable);
		collapseButton.setEnabled(enable);
		repaint();
	}
	
	/** Sets the data to be used for a specified state.
	 * @param state The state in which the data is to applied.
	 * @param data The data to be applied.
	 */
	public void setData(State state, StepProgressData data) {
		if (state == State.INCOMPLETE) {
			incompleteData = data;
		}
		else if (state == State.COMPLETE) {
			completeData = data;
		}
		else if (state == State.FAILURE) {
			failureData = data;
		}
		else {
			customData = data;
		}
		
		updatePanel();
	}
	
	/** Sets the text to be displayed of a specified state.
	 * @param state The state in which the data is to applied.
	 * @param text The new text to be applied.
	 */
	public void setDescription(State state, String text) {
		
		// Unlike setData, this changes the existing data object, so a state whose data was set to
		// null throws NullPointerException here.
		if (state == State.INCOMPLETE) {
			incompleteData.description = text;
		}
		else if (state == State.COMPLETE) {
			completeData.description = text;
		}
		else if (state == State.FAILURE) {
			failureData.description = text;
		}
		else {
			customData.description = text;
		}
		
		updatePanel();		
	}
	
	/** Changes the step number in the widget.
	 * @param number The numbers of the step
	 */
	public void setStepNumber(int number) {
		stepNumber = number;
		repaint();
	}
	
	/**
	 * Sets the description of the custom state and switches the panel
	 * to the custom state.
	 * @param state The description to show in the custom state
	 */
	public void setCustomState(String state) {
		
		customData.description = state;
		setState(State.CUSTOM);
		
	}
	
	/**
	 * Used to add a component to the top of the panel
	 * @param p
	 */
	public void addTop(Component p) {
		if (p == null) {
			return;
		}
		
		// "EastCenter" is a StackedBorderLayout constraint; the component goes beside the
		// description text.
		topPanel.add(p, "EastCenter");
		topPanel.validate();
		topPanel.repaint();
	}
	
	/**
	 * Adds a component to the main area of the panel.
	 * @param component
	 */
	public Component add(Component component) {
		if (component == null) {
			return null;
		}

		component = mainPanel.add(component);
		// The main area is shown only once it has a child.
		mainPanel.setVisible(mainPanel.getComponentCount() > 0);
		return component;
	}
	
	/**
	 * Adds a component onto the panel with the specified layout constraints.
	 * @param component
	 * @param constraints
	 */
	public void add(Component component, Object constraints) {
		mainPanel.add(component, constraints);
		mainPanel.setVisible(mainPanel.getComponentCount() > 0);
	}
	
	/**
	 * Called by the JPanel constructor before mainPanel exists, so that call is ignored; later
	 * calls set the main area's layout, not this panel's own layout.
	 */
	public void setLayout(LayoutManager mgr) {
		if (mainPanel == null) {
			return;
		}
		mainPanel.setLayout(mgr);
	}
	
	public void paintComponent(Graphics g) {

		super.paintComponent(g);
		
		Graphics2D g2 = (Graphics2D)g;
		
		int w = this.getWidth();
		int h = this.getHeight();
		
		// choose the fill used for the panel body; it stays null for
		// enabled optional panels so the gradient paint is used
		Color c1 = null;
		
		if (optional && isEnabled()) {
			Color start = getOptionalColor();
			Color end = getStandardColor();
			
            // The isEnabled() test repeats the enclosing condition, so it is always true at this
            // point.
            if (optionalSymbol.equals(OptionalSymbol.BLACK_DIAMOND) &&
        		isEnabled()) {
            	start = getDifficultColor();
                end = getStandardColor();
            }

            // draw a gradient and round the rectangle
    		GradientPaint painter = new GradientPaint(
    				STEP_NUMBER_SIZE / 2, 0,
    				start, w - STEP_NUMBER_SIZE / 2 - 1, 0, end);	
    		g2.setPaint(painter);
			
		}
		else {
			c1 = getStandardColor();
		}
		
		if (!isEnabled()) {
			// When the panel is disabled and optional, c1 is still null here, so
			// WizardUtils.getDisabledColor receives null as its first argument.
			c1 = WizardUtils.getDisabledColor(c1, getBackground());
		}

		// draw the border around the panel
		
		Color border = new Color(160, 160, 160);
		if (!isEnabled()) {
			border = WizardUtils.getDisabledColor(border, getBackground());
		}
		
		// set the render hint to make the rectangles smooth
		RenderingHints oldHints = g2.getRenderingHints();
		Stroke oldStroke = g2.getStroke();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// For an enabled optional panel c1 stays null, so the fill below uses the GradientPaint
		// set earlier instead of a solid color.
		if (c1 != null) {
			g2.setColor(c1);
		}
		
		// The body starts half a marker width in, so the round step marker drawn at x = 0 sits
		// half over the left edge; the 1 pixel taken off the width and height keeps the outline
		// inside the component.
		g2.fillRoundRect(STEP_NUMBER_SIZE / 2, 0, w - STEP_NUMBER_SIZE / 2 - 1, h - 1, 8, 8);
		
		if (border != null) {
			g2.setColor(border);
			g2.setStroke(new BasicStroke(1));
			g2.drawRoundRect(STEP_NUMBER_SIZE / 2, 0, w - STEP_NUMBER_SIZE / 2 - 1, h - 1, 8, 8);
		}
		
		//////////////////////////////////////////////////////////////
		// draw the step number or optional symbol on the left edge
		//////////////////////////////////////////////////////////////
		
		if (optional == false) {
		
			Color textColor = Color.black;
			if (state == State.COMPLETE) {
				textColor = new Color(0, 128, 0);
			}
			else if (state == State.FAILURE) {
				textColor = new Color(128, 0, 0);
			}
			
			WizardUtils.paintStepNumber(g, 0, 8, 
										STEP_NUMBER_SIZE, STEP_NUMBER_SIZE,  
										Integer.toString(stepNumber),
										isEnabled(), getBackground(), null);		
		}
		else {
			WizardUtils.paintStepNumber(g, 0, 8, 
										STEP_NUMBER_SIZE, STEP_NUMBER_SIZE,  
										optionalSymbol,
										isEnabled(), getBackground());					
		}
		
		///////////////////////////////////////////////////////////
		// draw the image if it exists
		///////////////////////////////////////////////////////////
		
		Image image = null;
		// The check and cross images appear only while enabled; a disabled panel shows the step
		// marker alone, even in the complete or failure state.
		if (state == State.COMPLETE && okImage != null && isEnabled()) {
			image = okImage;
		}
		else if (state == State.FAILURE && failImage != null && isEnabled()) {
			image = failImage;
		}

		// if an image exists then draw it in the correct location	
		if (image != null) {
			// The image starts 2 pixels to the right of the step marker, which is STEP_NUMBER_SIZE
			// wide at x = 0.
			int x = STEP_NUMBER_SIZE + 2;
			// Centres the image on the step marker, which starts at y = 8 and is STEP_NUMBER_SIZE
			// tall; for a 20 pixel high image, y = 8 + 14 - 10 = 12.
			int y = 8 + STEP_NUMBER_SIZE / 2 - image.getHeight(null) / 2;
			g.drawImage(image, x, y, null);
		}

		// Restores the stroke and hints so painting that runs later with the same Graphics is not
		// left antialiased or with a changed stroke.
		g2.setStroke(oldStroke);
		g2.setRenderingHints(oldHints);
	}

	public Color getStandardColor() {
		
		Color c = getBackground();
		
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();

        // Lightens each channel by 10, capped at 255; a background of (238, 238, 238) gives (248,
        // 248, 248).
        r = Math.min(r + 10, 255);
        g = Math.min(g + 10, 255);
        b = Math.min(b + 10, 255);

        return new Color(r, g, b);
	}

	public Color getOptionalColor() {
		
		Color c = getBackground();
		
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();

        // Darkens each channel by 16, floored at 0; (238, 238, 238) gives (222, 222, 222).
        r = Math.max(r - 16, 0);
        g = Math.max(g - 16, 0);
        b = Math.max(b - 16, 0);

        return new Color(r, g, b);
	}
	
	public Color getDifficultColor() {

		Color c = getBackground();
		
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();

        // darken each channel of the background by 48
        r = r -= 48;
        g = g -= 48;
        b = b -= 48;

        Color color = ColorUtils.createValidColor(r, g, b);
        
        return color;
	}
	
	static class CollapseButton extends JButton implements ActionListener {

		private static final long serialVersionUID = -1822475116914981152L;

		private ArrayList<ActionListener> collapseListeners = new ArrayList<ActionListener>();
		
		private Dimension preferredDim = new Dimension(23, 23);
		
		final StepProgressPanel panel;
		
		public CollapseButton(StepProgressPanel panel) {
			super();
			this.panel = panel;
			addActionListener(this);
			
			setOpaque(false);
			setBorderPainted(false);
			setContentAreaFilled(false);
			
			setMargin(new Insets(0, 0, 0, 0));
			setFocusPainted(false);
			
			setPreferredSize(preferredDim);
		}
		
		public void addCollapseListener(ActionListener listener) {
			collapseListeners.add(listener);
		}
		
		public void removeCollapseListener(ActionListener listener) {
			collapseListeners.remove(listener);
		}
		
		public void paintComponent(Graphics g) {
			
			super.paintComponent(g);
			if (panel.collapsed) {
				WizardUtils.paintStepNumber(g, 0, 0, 
						preferredDim.width, preferredDim.height, OptionalSymbol.EXPAND,
						panel.isEnabled(), panel.getOptionalColor());
				
			}
			else {
				WizardUtils.paintStepNumber(g, 0, 0, 
						preferredDim.width, preferredDim.height, OptionalSymbol.COLLAPSE,
						panel.isEnabled(), panel.getOptionalColor());
			}
			
		}

		public void actionPerformed(ActionEvent e) {
			
			// change the collapse state of the panel
			panel.setPanelCollapsed(!panel.collapsed);
			
			// notify listeners
			for (ActionListener listener : collapseListeners) {
				listener.actionPerformed(e);
			}
		}
	}
}
