/*
 * Shows and edits the scaling of one cut file, either as a width and height in a chosen length
 * unit or as X and Y magnification, with a lock button that keeps the X to Y scale ratio when
 * either value is edited. Spinner edits reach stateChanged, which works out new X and Y scales,
 * writes them into the cut file, calls updateProxy to reload every spinner from the file, then
 * tells the single registered change listener. At 90 or 270 degrees the displayed width and X
 * magnification map to the file's height and Y scale. Admin settings messages reapply the unit and
 * precision properties.
 */
package onyx.cutserver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.util.ITool;
import onyx.cutfile.CutRotation;
import onyx.cutfile.ICutFile;
import onyx.framework.controls.comboboxes.UnitsComboBox;
import onyx.framework.controls.comboboxes.UnitsComboBox.Units;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey(value = "cutserver")
public class SizingTool extends JPanel implements ActionListener, ChangeListener, ITool, ISubscriber {
	private static final long serialVersionUID = 3661483042324058228L;
    
	/**
	 * Lock states: 0 lets the X and Y scales change independently; 1, the starting state here and
	 * on the button, keeps their ratio when either is edited.
	 */
	private static final int ALLOW_DIS_SCALING = 0;
    private static final int DONT_ALLOW_DIS_SCALING = 1;
	
    public InchEdit heightSpinner;
    public InchEdit widthSpinner;
    public PercentEdit magnificationXSpinner;
    public PercentEdit magnificationYSpinner;
    private LockPanel lockPanel;
    public LockButton lockButton;
   
    private JPanel componentPanel;
    private GridBagConstraints componentConstraints;
    public UnitsComboBox unitsCombo;
    private JLabel widthLabel;
    private JLabel heightLabel;
    
    /**
     * True while spinners are written from code; stateChanged ignores spinner events while it is
     * set.
     */
    private boolean updating = false;
    private ICutFile cf;
    
    private ChangeListener changeListener = null;
    private ActionListener actionListener = null;
    private int scalingState = DONT_ALLOW_DIS_SCALING;
    /**
     * Rotation as last read by updateProxy; stateChanged uses this cached value to decide which
     * spinner maps to which axis.
     */
    private CutRotation rotation;
	
	/**
	 * Order matters: createComponentsPanel builds the lock panel, which creates lockButton, and
	 * updateProxy dereferences it. While cf is still unset, updateProxy shows null size displays
	 * and stateChanged returns at once, so events fired during setup change nothing.
	 */
	public SizingTool(ICutFile cf) {
		
		super();
		setLayout(new StackedBorderLayout(5,5));

		setBorder(BorderFactory.createCompoundBorder(
		            BorderFactory.createTitledBorder(getString("scale")),
		            BorderFactory.createEmptyBorder(0,3,3,3)));
		
		updating = true;
		createComponents();
		
		createComponentsPanel();
		setDisplayUnits();
		add(componentPanel, BorderLayout.NORTH);

		
		updating = false;
		this.cf = cf;
		
		if (cf != null) {
			rotation = cf.getRotation();
		}
		
		updateProxy(null);
		
        // Lets receiveMessage reapply units and precision when admin settings change.
        Messenger.subscribe(this,
        		AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);

		
	}

	/* (non-Javadoc)
	 * @see onyx.core.util.ITool#getComponent()
	 */
	public JComponent getComponent() {
		
		return this;
		
	}

	/* (non-Javadoc)
	 * @see onyx.core.util.ITool#getToolName()
	 */
	public String getToolName() {

		return getString("sizingtool_name");
		
	}

	/* (non-Javadoc)
	 * @see onyx.core.util.ITool#getToolIcon()
	 */
	public ImageIcon getToolIcon() {
		
		return ImageUtil.createImageIcon(SizingTool.class, "images/sizingtool.png");
		
	}

	/* (non-Javadoc)
	 * @see onyx.core.util.ITool#getToolMenu()
	 */
	public JMenu getToolMenu() {
		
		return null;
		
	}

	/* (non-Javadoc)
	 * @see onyx.core.util.ITool#updateTool()
	 */
	public void updateTool() {
		
	}

	/**
	 * Reloads all four spinners and the lock icon from the cut file; proxyOwner is not read.
	 * Displayed size is the unscaled mm size times the scale. Example: a 100 x 50 mm file with X
	 * scale 2 and Y scale 1 at ROTATE_90 shows width 50 mm, height 200 mm, X magnification 1 and Y
	 * magnification 2. Without a cut file both magnifications show 1.
	 */
	public void updateProxy(Object proxyOwner) {

		enableControls(true);
		
		// Without this, each setValue below would re-enter stateChanged and rewrite the file's
		// scales from half-updated spinners.
		updating = true;
		
		double cutScaleX = 1.0;
		double cutScaleY = 1.0;
		// -1 marks that there is no cut file, so the size spinners switch to a null display below.
		double cutSizeXmm = -1.0;
		double cutSizeYmm = -1.0;
		
		rotation = CutRotation.ROTATE_0;
		
		if (cf != null) {
			cutScaleX = cf.getXScale();
			cutScaleY = cf.getYScale();
			cutSizeXmm = cf.getWidth_mm() * cutScaleX;
			cutSizeYmm = cf.getHeight_mm() * cutScaleY;
			rotation = cf.getRotation();
		}
		
		//set size spinners
		if (cutSizeXmm != -1) {
			if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180){
				widthSpinner.setmmValue(cutSizeXmm);
			} else {
				widthSpinner.setmmValue(cutSizeYmm);
			}
			widthSpinner.setNullDisplay(false);
		} else {
			widthSpinner.setNullDisplay(true);
		}
		
		if (cutSizeYmm != -1) {
			if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180){
				heightSpinner.setmmValue(cutSizeYmm);
			} else  {
				heightSpinner.setmmValue(cutSizeXmm);
			}
			heightSpinner.setNullDisplay(false);
		} else {
			heightSpinner.setNullDisplay(true);
		}
		
		if (cutScaleX != -1) {
			if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180){
				magnificationXSpinner.setValue(cutScaleX);
			} else {
				magnificationXSpinner.setValue(cutScaleY);
			}
			magnificationXSpinner.setNullDisplay(false);
		} else {
			magnificationXSpinner.setNullDisplay(true);
		}
		
		if (cutScaleY != -1){
			if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180){
				magnificationYSpinner.setValue(cutScaleY);
			} else {
				magnificationYSpinner.setValue(cutScaleX);
			}
			magnificationYSpinner.setNullDisplay(false);
		} else {
			magnificationYSpinner.setNullDisplay(true);
		}
					
		lockButton.setState(scalingState);
		
		componentPanel.repaint();
		// Cleared only once every spinner holds its new value.
		updating = false;
		
	}
	
	/**
	 * Turns every input on or off, including the lock button through LockPanel.setEnabled.
	 */
	private void enableControls(boolean enable) {
		
		widthSpinner.setEnabled(enable);
		heightSpinner.setEnabled(enable);
		magnificationXSpinner.setEnabled(enable);
		magnificationYSpinner.setEnabled(enable);
		unitsCombo.setEnabled(enable);
		lockPanel.setEnabled(enable);
		
		if (!enable) {
			widthSpinner.setValue(0.0);
			heightSpinner.setValue(0.0);
			magnificationXSpinner.setValue(0.0);
			magnificationYSpinner.setValue(0.0);
		}
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == lockButton) {
			// The button has already toggled its own state; this keeps scalingState in step with
			// it.
			scalingState = lockButton.getState();
		} else if (e.getSource().equals(unitsCombo)) {

			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(unitsCombo,0,""));
			}
			
			updateComponentsPanel();
		}
		
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {

		double cutScaleX;
		double cutScaleY;
		double cutSizeXmm;
		double cutSizeYmm;
		double xSpinnerValue;
		double ySpinnerValue;
		double spinnerValue;
		double cutScaleRatio;
		
		if (cf == null) {
			return;
		}
		
		if (e.getSource().equals(magnificationXSpinner)) {
			
			if (magnificationXSpinner.isChanging()) {
				return;
			}
			
			if (updating) {
				return;
			}
			
			cutScaleX = cf.getXScale();
			cutScaleY = cf.getYScale();
			// Old ratio, taken before anything is written; assumes a nonzero Y scale. Example: X
			// 2.0 and Y 1.0 give 2.0, so typing 3.0 into the X spinner while locked sets Y to 1.5.
			cutScaleRatio = cutScaleX / cutScaleY;
			
			if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180) {
				xSpinnerValue = (Double)magnificationXSpinner.getValue();
				ySpinnerValue = (Double)magnificationYSpinner.getValue();
				
				if (scalingState == DONT_ALLOW_DIS_SCALING) {
					ySpinnerValue = xSpinnerValue / cutScaleRatio;
				}
			} else {
				// Rotated: the X spinner shows the file's Y scale, so its value becomes the new Y
				// scale and, when locked, X is derived as Y times the ratio.
				xSpinnerValue = (Double)magnificationYSpinner.getValue();
				ySpinnerValue = (Double)magnificationXSpinner.getValue();
				
				if (scalingState == DONT_ALLOW_DIS_SCALING) {
					xSpinnerValue = ySpinnerValue * cutScaleRatio;
				}
			}
			
			cf.setXScale(xSpinnerValue);
			cf.setYScale(ySpinnerValue);
			
			// Reloads every spinner from the file so the linked spinner shows the derived value;
			// updating blocks the events this fires.
			updateProxy(null);
			
			// The outside listener is told only after the file and the display agree, with the
			// edited spinner as source.
			if (changeListener != null) {
				changeListener.stateChanged(new ChangeEvent(magnificationXSpinner));
			}
			
		} else if (e.getSource().equals(magnificationYSpinner)) {
			
			if (magnificationYSpinner.isChanging()) {
				return;
			}
			
			if (updating) {
				return;
			}
			
			cutScaleX = cf.getXScale();
			cutScaleY = cf.getYScale();
			cutScaleRatio = cutScaleX / cutScaleY;
			
			if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180) {
				xSpinnerValue = (Double)magnificationXSpinner.getValue();
				ySpinnerValue = (Double)magnificationYSpinner.getValue();
				
				if (scalingState == DONT_ALLOW_DIS_SCALING) {
					// Locked: X follows Y. Example: ratio 2.0 and a new Y of 1.5 give X 3.0.
					xSpinnerValue = ySpinnerValue * cutScaleRatio;
				}
			} else {
				// Rotated: the Y spinner shows the file's X scale, so the mapping is the reverse
				// of the unrotated case.
				ySpinnerValue = (Double)magnificationXSpinner.getValue();
				xSpinnerValue = (Double)magnificationYSpinner.getValue();
				
				if (scalingState == DONT_ALLOW_DIS_SCALING) {
					ySpinnerValue = xSpinnerValue / cutScaleRatio;
				}
			}
			
			cf.setXScale(xSpinnerValue);
			cf.setYScale(ySpinnerValue);
			
			updateProxy(null);
			
			if (changeListener != null) {
				changeListener.stateChanged(new ChangeEvent(magnificationYSpinner));
			}
			
		} else if (e.getSource().equals(widthSpinner)) {
			
			if (widthSpinner.isChanging()) {
				return;
			}
			
			if (updating) {
				return;
			}
			

			// Unscaled mm size of the file axis shown as width, which is the file's height at 90
			// or 270 degrees.
			if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180) {
				cutSizeXmm = cf.getWidth_mm();
			} else {
				cutSizeXmm = cf.getHeight_mm();
			}
			
			spinnerValue = widthSpinner.getmmValue();
			
			cutScaleRatio = cf.getXScale() / cf.getYScale();
			
			if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180) {
				// New X scale is the typed width over the unscaled width. Example: 250 mm over a
				// 100 mm base gives 2.5, and with a ratio of 1 the lock makes Y 2.5 too. Assumes a
				// nonzero base size.
				xSpinnerValue = spinnerValue / cutSizeXmm;
				ySpinnerValue = cf.getYScale();
				
				if (scalingState == DONT_ALLOW_DIS_SCALING) {
					ySpinnerValue = xSpinnerValue / cutScaleRatio;
				}
			} else {
				// Rotated: the width spinner shows the file's height, so the typed value sets the
				// Y scale and the lock derives X.
				ySpinnerValue = spinnerValue / cutSizeXmm;
				xSpinnerValue = cf.getXScale();
				
				if (scalingState == DONT_ALLOW_DIS_SCALING) {
					xSpinnerValue = ySpinnerValue * cutScaleRatio;
				}
			}
			
			cf.setXScale(xSpinnerValue);
			cf.setYScale(ySpinnerValue);
			
			updateProxy(null);
			
			if (changeListener != null) {
				changeListener.stateChanged(new ChangeEvent(widthSpinner));
			}
			
		} else if (e.getSource().equals(heightSpinner)) {
			
			if (heightSpinner.isChanging()) {
				return;
			}

			if (updating) {
				return;
			}
						
			// Mirror of the width branch: the unscaled axis shown as height, which is the file's
			// width at 90 or 270 degrees.
			if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180) {
				cutSizeYmm = cf.getHeight_mm();
			} else {
				cutSizeYmm = cf.getWidth_mm();
			}
			
			spinnerValue = heightSpinner.getmmValue();
			
			cutScaleX = 1.0;
			cutScaleRatio = cf.getXScale() / cf.getYScale();
			
			if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180) {
				// Example: 80 mm typed over a 40 mm base height gives Y scale 2.0; with ratio 0.5
				// the lock sets X to 1.0.
				ySpinnerValue = spinnerValue / cutSizeYmm;
				xSpinnerValue = cf.getXScale();
				
				if (scalingState == DONT_ALLOW_DIS_SCALING) {
					xSpinnerValue = ySpinnerValue * cutScaleRatio;
				}
			} else {
				// Rotated: the height spinner shows the file's width, so the typed value sets the
				// X scale and the lock derives Y as X over the ratio.
				xSpinnerValue = spinnerValue / cutSizeYmm;
				ySpinnerValue = cf.getYScale();
				
				if (scalingState == DONT_ALLOW_DIS_SCALING) {
					ySpinnerValue = xSpinnerValue / cutScaleRatio;
				}
			}
			
			cf.setXScale(xSpinnerValue);
			cf.setYScale(ySpinnerValue);
			
			updateProxy(null);
			
			if (changeListener != null) {
				changeListener.stateChanged(new ChangeEvent(heightSpinner));
			}
			
		}
		
	}
	
	/**
	 * Creates the controls and registers this panel as listener on each spinner and on the units
	 * combo; the lock panel and button are made later, in createComponentsPanel.
	 */
	private void createComponents() {
		
		widthLabel = new JLabel(getString("width_colon"));
		widthSpinner = new InchEdit();
		widthSpinner.enablePopup(false);
		widthSpinner.addChangeListener(this);
		
		heightLabel = new JLabel(getString("height_colon"));
		heightSpinner = new InchEdit();
		heightSpinner.enablePopup(false);
		heightSpinner.addChangeListener(this);
		
		magnificationXSpinner = new PercentEdit();
		// No practical upper limit; a lower limit can be set through setMinimumMagnifcation.
		magnificationXSpinner.setMaximum(Double.MAX_VALUE);
		magnificationXSpinner.addChangeListener(this);
		
		magnificationYSpinner = new PercentEdit();
		magnificationYSpinner.setMaximum(Double.MAX_VALUE);
		magnificationYSpinner.addChangeListener(this);
		
		unitsCombo = new UnitsComboBox();
		unitsCombo.setSelectedIndex(0);
		unitsCombo.addActionListener(this);
		
		componentPanel = new JPanel();
		componentPanel.setLayout(new GridBagLayout());
		componentConstraints = new GridBagConstraints();

		
	}
	
	/**
	 * Swaps which spinner pair is visible in the shared grid cells: the magnification unit shows
	 * the percent spinners, and any other unit shows the length spinners in the matching display
	 * type.
	 */
	private void updateComponentsPanel() {

		boolean magUnitsSelected = (unitsCombo.getSelectedItem() == Units.MAGNIFICATION);
		
		widthSpinner.setVisible(!magUnitsSelected);
		magnificationXSpinner.setVisible(magUnitsSelected);
		
		heightSpinner.setVisible(!magUnitsSelected);
		magnificationYSpinner.setVisible(magUnitsSelected);
		
		if (!magUnitsSelected) {
			
			Object displayType = unitsCombo.getSelectedItem();
			
			// Inches is the fallback for any length unit not matched below.
			DISPLAY_TYPE type = DISPLAY_TYPE.INCHES;
		
			if (displayType.equals(Units.FEET)) {
				type = DISPLAY_TYPE.FEET;
			} else if (displayType.equals(Units.MILLIMETERS)) {
				type = DISPLAY_TYPE.MILLIMETERS;
			} else if (displayType.equals(Units.CENTIMETERS)) {
				type = DISPLAY_TYPE.CENTIMETERS;
			} else if (displayType.equals(Units.METERS)) {
				type = DISPLAY_TYPE.METERS;
			}
			
			widthSpinner.setDisplay(type);
			heightSpinner.setDisplay(type);
			
		}
		
	}
	
	/**
	 * Labels go in column 0, rows 0 and 1. Column 1 holds the X magnification and width spinners
	 * stacked in row 0 and the Y pair in row 1, one of each pair visible, then the units combo in
	 * row 2. The lock panel spans rows 0 and 1 in column 2. One constraints object is reused, so
	 * each add depends on the fields set before it.
	 */
	private void createComponentsPanel() {
		
		componentConstraints.fill = GridBagConstraints.BOTH;
		componentConstraints.gridheight = 1;
		componentConstraints.insets = new Insets(0,0,0,0);
		componentConstraints.gridx = 0;
		componentConstraints.gridy = 0;
		componentConstraints.ipadx = 5;
		componentConstraints.ipady = 5;
		componentPanel.add(widthLabel,componentConstraints);
		
		
		componentConstraints.gridx = 0;
		componentConstraints.gridy = 1;
		componentPanel.add(heightLabel,componentConstraints);
		
		componentConstraints.insets = new Insets(1,1,1,1);
		
		componentConstraints.gridx = 1;
		componentConstraints.gridy = 0;
		componentPanel.add(magnificationXSpinner,componentConstraints);
		componentPanel.add(widthSpinner,componentConstraints);	
		
		componentConstraints.gridx = 1;
		// gridy moves from 0 to 1 here and to 2 for the units combo.
		componentConstraints.gridy++;
		componentPanel.add(magnificationYSpinner,componentConstraints);
		componentPanel.add(heightSpinner,componentConstraints);

		componentConstraints.gridx = 1;
		componentConstraints.gridy++;
		componentPanel.add(unitsCombo,componentConstraints);
		
		updateComponentsPanel();
		
		// The LockPanel constructor assigns the lockButton field, so it must run before
		// updateProxy, which sets the button's state.
		lockPanel = new LockPanel();
		
		componentConstraints.gridx = 2;
		componentConstraints.gridy = 0;
		// Spanning both spinner rows lets the bracket drawn by LockPanel reach each of them.
		componentConstraints.gridheight = 2;
		componentConstraints.insets = new Insets(0,5,0,0);
		componentPanel.add(lockPanel,componentConstraints);
		
		updateProxy(null);
		
	}
	
	/**
	 * Passes the limits straight to the spinners, without the rotation swap that updateProxy
	 * applies to displayed values.
	 */
	public void setMinimumSize(double widthMm, double heightMm) {
		widthSpinner.setMinimum(widthMm);
		heightSpinner.setMinimum(heightMm);
	}
	
	/**
	 * The X limit goes to the X spinner and the Y limit to the Y spinner.
	 */
	public void setMinimumMagnifcation(double minScaleX, double minScaleY) {
		magnificationXSpinner.setMinimum(minScaleX);
		magnificationYSpinner.setMinimum(minScaleY);
	}
	
	/**
	 * Looks up a localized string in this class's resources.
	 */
	private static String getString(String key) {
		return onyx.framework.localization.ResourceProvider.Factory.getInstance().getString(SizingTool.class, key);
	}

	/**
	 * Reapplying the settings resets the units combo to centimeters or inches, replacing the
	 * user's selection.
	 */
	public void receiveMessage(Object sender, Message message) {
	
		if (message instanceof AdminSettingsChangedMessage) {
			setDisplayUnits();
		}
		
	}
	
	private void setDisplayUnits() {

		// parseBoolean gives false for a missing or non-true property, so inches is the default.
		boolean metric = Boolean.parseBoolean(OnyxApp.getProperty("metric"));
	
		if (metric) {
			widthSpinner.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			heightSpinner.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			unitsCombo.setSelectedItem(Units.CENTIMETERS);
		} else {
			widthSpinner.setDisplay(DISPLAY_TYPE.INCHES);
			heightSpinner.setDisplay(DISPLAY_TYPE.INCHES);
			unitsCombo.setSelectedItem(Units.INCHES);
		}		
		
		int precision;
		String precisionStr = OnyxApp.getProperty("precision");
		
		// A missing precision is written back as 1, so later reads find it; a non-numeric value
		// makes parseInt throw NumberFormatException.
		if (precisionStr != null) {
			precision = Integer.parseInt(precisionStr);
		} else {
			OnyxApp.setProperty("precision","1");
			precision = 1;
		}
		
		widthSpinner.setPrecision(precision);
		heightSpinner.setPrecision(precision);
		magnificationXSpinner.setPrecision(precision);
		magnificationYSpinner.setPrecision(precision);
		
	}
	

	/**
	 * Swaps the edited file and reloads the spinners and the cached rotation from it; null gives
	 * the null size display.
	 */
	public void setCutFile(ICutFile cf) {

		this.cf = cf;
		updateProxy(null);
	}
	
	/**
	 * Holds one listener only; a later call replaces it.
	 */
	public void addChangeListener(ChangeListener cl) {
		changeListener = cl;
	}
	
	/**
	 * Also a single slot, told when the units selection changes.
	 */
	public void addActionListener(ActionListener al) {
		actionListener = al;
	}

	/**
	 * Icon button that toggles between the two lock states. Its own addActionListener does
	 * nothing, so the toggle listener is registered through super and calls
	 * SizingTool.actionPerformed directly, with this button as source.
	 */
	class LockButton extends JButton {

	    private static final long serialVersionUID = 1198963520258850893L;
	    
		int state;
		
	    private Icon lockedIcon;
	    private Icon unlockedIcon;
	    
	    public LockButton() {
	        super();
	        
	        setFocusPainted(false);
	        setMargin(new Insets(0, 0, 0, 0));

	        // Images load relative to this inner class, which is in SizingTool's package.
	        lockedIcon = ImageUtil.createImageIcon(this.getClass(), "images/lock.png");
	        unlockedIcon = ImageUtil.createImageIcon(this.getClass(), "images/unlock.png");
	        
	        // Starts locked, matching the initial scalingState.
	        setState(SizingTool.DONT_ALLOW_DIS_SCALING);
	        
	        setContentAreaFilled(false);
	        
	        setRolloverEnabled(true);
	        
	        // toggles the lock state and notifies the sizing tool
	        super.addActionListener(new ActionListener(){
	            public void actionPerformed(ActionEvent e) {
	            	
	                if (state == SizingTool.ALLOW_DIS_SCALING) {
	                    state = SizingTool.DONT_ALLOW_DIS_SCALING;
	                } else if (state == SizingTool.DONT_ALLOW_DIS_SCALING) {
	                    state = SizingTool.ALLOW_DIS_SCALING;
	                }
	                
	                setState(state);

	                // Runs after setState, so actionPerformed reads the toggled value.
	                SizingTool.this.actionPerformed(new ActionEvent(LockButton.this,0,""));
	            }
	        });
	        
	        // fill the content area while the mouse is over the button
	        addMouseListener(new MouseAdapter(){
	            public void mouseEntered(MouseEvent e) {
	                // Fills on hover only when enabled; exit always clears, so a button disabled
	                // while hovered does not stay filled.
	                if (isEnabled()) {
	                    setContentAreaFilled(true);
	                }
	            }
	            public void mouseExited(MouseEvent e) {
	                setContentAreaFilled(false);
	            }
	        });
	    }
	    
	    /**
	     * Stores any value, but only the two lock constants change the icon; any other value keeps
	     * the previous icon.
	     */
	    public void setState(int state) {
	 
	    	this.state = state;
	    	
	        switch (state) {
	        case SizingTool.ALLOW_DIS_SCALING:
	            setIcon(unlockedIcon);
	            break;
	        case SizingTool.DONT_ALLOW_DIS_SCALING:
	            setIcon(lockedIcon);
	            break;
	        }
	    }
	    
	    public int getState() {
	        return state;
	    }
	    
	    // don't allow external listeners
	    public void addActionListener(ActionListener l) {}
	}

	/**
	 * Transparent holder whose constructor sets SizingTool.lockButton; setEnabled forwards to that
	 * button.
	 */
	class LockPanel extends JPanel {

		private static final long serialVersionUID = 2178785123420555474L;

		public LockPanel() {
	        super();
	        setOpaque(false);
	        
	        setLayout(new StackedBorderLayout());
	        
	        lockButton = new LockButton();
	        
	        add(lockButton, BorderLayout.CENTER);
	    }
	    
	    public void setEnabled(boolean enabled) {
	        super.setEnabled(enabled);
	        lockButton.setEnabled(enabled);
	    }
	    
	    /**
	     * Draws after the children. Example: a 20 x 60 panel with a 20 pixel high button at y 20
	     * gets lines from (0,0) to (10,0) down to y 17, and from (0,59) to (10,59) up to y 43,
	     * leaving 3 pixels on each side of the button.
	     */
	    public void paint(Graphics g) {
	        super.paint(g);
	        
	        Dimension size = getSize();
	        
	        // bracket lines joining the two spinner rows to the lock button
	        Point p = lockButton.getLocation();
	        
	        g.drawLine(0, 0, size.width / 2, 0);
	        g.drawLine(size.width / 2, 0, size.width / 2, p.y-3);
	        
	        g.drawLine(0, size.height - 1, size.width / 2, size.height -1);
	        g.drawLine(size.width / 2, size.height - 1, size.width / 2, p.y + lockButton.getHeight()+3);
	    }
	}

}
