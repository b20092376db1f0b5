/*
 * Modal dialog that edits a spot channel's name, its CIELAB display color and, optionally, its
 * opacity. Changes to the L*, a* and b* spinners and to the opacity edit all go through
 * stateChanged. That method clears the stored RGB triple and repaints the swatch through
 * updateColor. The measure and picker buttons write new Lab values into the spinners with
 * updatingSpinners raised, so stateChanged ignores those writes. The picker keeps the RGB it
 * chose, while measuring clears it. Accept runs validateName only if validateSpotName was called
 * first, and it sets okPressed and disposes only when the name passes.
 */
package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.colorprocess.ProfileEntry;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.source.colormanagement.NativeColorUtils;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.ErrorLog;

//---------------------------------------------------------------------------

/**
 * The UI to manage spot channel display
 */
@LanguageResourceKey ("mediamanager/controls")
public class SpotChannelConfigDialog extends BasicDialog
  implements ChangeListener, BasicDialog.DialogListener {

  //-------
  // Members
  //-------

  private JTextField nameEdit;
  private JSpinner   lSpinner;
  private JSpinner   aSpinner;
  private JSpinner   bSpinner;
  private PercentEdit opacitySpinner;
  private JButton    measureButton;
  private JButton    pickerButton;
  private ColorPanel colorPanel;
  // Holds the picked sRGB color as decimal strings. A triple of nulls means no picked color, and
  // any user edit of a spinner resets it to nulls.
  private String[]   rgbArray = new String[3];
  private boolean    okPressed = false;
  // While true, stateChanged does nothing, so the dialog's own spinner writes do not discard
  // rgbArray.
  private boolean updatingSpinners = false;
  private boolean usingOpacity = false;
  // Opacity in percent (0 to 100), not as a fraction.
  private double opacity = 75.0;
  // Stays false until validateSpotName is called, so by default accept takes any name.
  private boolean validateSpotName = false;
  private String[] invalidNameArray = null;
  private boolean allowBlankName = true;

  //----------
  // Constructor
  //----------
  public SpotChannelConfigDialog(Component parent, String name, String labValue[], String rgbValue[], int loc, boolean isDef, boolean isUsingOpacity, double opacityVal) {
    super(parent, true);

    //
    // If this is the definition dialog, change the title
    // to configure.
    //
    if (isDef) {
      setTitle(getString("configure_spot_channel"));
    }
    setIconsOnButtons(false);

    setResizable(false);
    setAcceptVisible(true);
    setCancelVisible(true);
    setDefaultButton(0);
    // Keeps the dialog open after a button action, so accept can leave it up when validation
    // fails; accept and cancel dispose it themselves.
    setDisposeOnAction(false);
    setListener(this);

    if (rgbValue != null) {
      // The RGB is copied only when exactly three values are given; otherwise rgbArray stays all
      // null and the picker falls back to converting the Lab values.
      if (rgbValue.length == 3) {
	this.rgbArray[0] = rgbValue[0];
	this.rgbArray[1] = rgbValue[1];
	this.rgbArray[2] = rgbValue[2];
      }
    }

    opacity = opacityVal;
    usingOpacity = isUsingOpacity;

    nameEdit = new JTextField(name, 25);
    // L* runs 0 to 100 and starts at 100; a* and b* run -128 to 127 and start at 0, so an
    // untouched dialog shows white.
    lSpinner = new JSpinner(new SpinnerNumberModel(100.0, 0.0, 100.0, 1.0));
    lSpinner.addChangeListener(this);
    aSpinner = new JSpinner(new SpinnerNumberModel(0.0, -128.0, 127.0, 1.0));
    aSpinner.addChangeListener(this);
    bSpinner = new JSpinner(new SpinnerNumberModel(0.0, -128.0, 127.0, 1.0));
    bSpinner.addChangeListener(this);
    // PercentEdit works on a fraction, so 75 percent is passed as 0.75, with a step of 0.01.
    opacitySpinner = new PercentEdit(opacity/100.0, 0.0, 1.0, 0.01);
    opacitySpinner.addChangeListener(this);
    
    Dimension d = lSpinner.getPreferredSize();
    
    // Widens the spinners to at least 75 pixels; the same Dimension object is then applied to all
    // three spinners.
    if(d.width<75)
      d.width = 75;
    
    lSpinner.setPreferredSize(d);
    aSpinner.setPreferredSize(d);
    bSpinner.setPreferredSize(d);
    
    measureButton = new JButton(getString("measure_elipses"));
    measureButton.addActionListener(this);
    pickerButton = new JButton(getString("color_picker_elipses"));
    pickerButton.addActionListener(this);
    colorPanel = new ColorPanel(this);
    
    if (labValue != null) {
      if (labValue.length == 3) {
	// Raising the flag stops these initial setValue calls from clearing the rgbArray copied above.
	updatingSpinners = true;
	if (labValue[0] != null)
	  lSpinner.setValue(Double.parseDouble(labValue[0]));
	if (labValue[1] != null)
	  aSpinner.setValue(Double.parseDouble(labValue[1]));
	if (labValue[2] != null)
	  bSpinner.setValue(Double.parseDouble(labValue[2]));
	updatingSpinners = false;
      }
    }
    
    // Assemble interface
    
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new SpringLayout());
    fieldsPanel.add(new JLabel(getString("name_colon")));
    fieldsPanel.add(nameEdit);
    
	JLabel colorLabel = new JLabel(getString("display_color_colon"));
	JPanel colorPanelPanel = new JPanel();
	colorPanelPanel.setLayout(new StackedBorderLayout(0, 10));
	// The strut height is half the gap between the spinner and label heights plus 5, which lines
	// the label up with the spinner row; for example, a 26-pixel spinner and a 16-pixel label give
	// (26-16)/2+5 = 10.
	colorPanelPanel.add(Box.createVerticalStrut((int)((lSpinner.getPreferredSize().height-colorLabel.getPreferredSize().height)/2+5)), "North");
	colorPanelPanel.add(colorLabel, "NorthLeft");
	colorPanelPanel.add(colorPanel, "NorthCenter");
	fieldsPanel.add(colorPanelPanel);

	JPanel lPanel = new JPanel();
	lPanel.setLayout(new StackedBorderLayout(5,2));
	lPanel.add(new JLabel("L*"),"NorthCenter");
	lPanel.add(lSpinner);
	JPanel aPanel = new JPanel();
	aPanel.setLayout(new StackedBorderLayout(5,2));
	aPanel.add(new JLabel("a*"),"NorthCenter");
	aPanel.add(aSpinner);
	JPanel bPanel = new JPanel();
	bPanel.setLayout(new StackedBorderLayout(5,2));
	bPanel.add(new JLabel("b*"),"NorthCenter");
	bPanel.add(bSpinner);
	JPanel labPanel = new JPanel();
	labPanel.setLayout(new StackedBorderLayout(5,5));
	labPanel.add(lPanel,"West");
	labPanel.add(aPanel,"West");
	labPanel.add(bPanel,"West");
	JPanel labPanel2 = new JPanel();
	labPanel2.setLayout(new StackedBorderLayout(0,10));
	labPanel2.add(labPanel,"NorthLeft");
	JPanel sampleButtonPanel = new JPanel();
	sampleButtonPanel.setLayout(new StackedBorderLayout(10,0));
	sampleButtonPanel.add(measureButton,"West");
	sampleButtonPanel.add(pickerButton,"West");
	labPanel2.add(sampleButtonPanel,"NorthLeft");
	fieldsPanel.add(labPanel2);
    // The grid has two columns: a name row, a color row and, when opacity is used, an opacity row.
    // The opacity edit exists and listens either way, and its value always sets the swatch alpha.
    if (usingOpacity) {
      fieldsPanel.add(new JLabel(getString("opacity")));
      fieldsPanel.add(opacitySpinner);
      SpringUtilities.makeCompactGrid(fieldsPanel,3,2,0,0,5,15);
    } else {
      SpringUtilities.makeCompactGrid(fieldsPanel,2,2,0,0,5,15);
    }

    JLabel titleLabel;
    if (isDef) {
     // loc is substituted into the localized format string of the header.
     titleLabel = new JLabel(String.format(getString("spot_definition"), loc));
    } else {
     titleLabel = new JLabel(String.format(getString("spot_display_options"), loc));
    }
    //
    // Set the font of the header label to bold.
    //
    Font oldFont = titleLabel.getFont();
    titleLabel.setFont(new Font(oldFont.getName(), Font.BOLD, oldFont.getSize()));
        
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new StackedBorderLayout(5,20));
    contentPanel.add(titleLabel, "North");
    contentPanel.add(fieldsPanel);
    contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    setView(contentPanel);

    // Paints the swatch once at start, so it shows the initial color rather than the red cross.
    updateColor();
  } 
  public SpotChannelConfigDialog(Component parent, String name, String labValue[], 
      String rgbValue[], int loc, boolean isDef) {
	  this(parent, name, labValue, rgbValue, loc, isDef, false, 75.0);
  }
  
  //-----------------------
  // updateColor
  //-----------------------
  private void updateColor() {
	// The spinner Lab values are converted to sRGB for display. Alpha is the opacity fraction
	// times 255, truncated: 0.75 gives 191.
	int []  rgb = NativeColorUtils.convertLabTosRGB((Double) lSpinner.getValue(), (Double) aSpinner.getValue(), (Double) bSpinner.getValue());
	Color c = new Color(rgb[0], rgb[1], rgb[2], (int)(opacitySpinner.getPercentValue()*255.0));
    colorPanel.setColor(c);    
  }
  //-----------
  // Data access
  //-----------
  /** Gets the name edit value */
  public String getName() { return nameEdit.getText().trim(); }
  /** Gets the L* value */
  public String getLValue() { return Double.toString(((Double)lSpinner.getValue()).doubleValue()); }
  /** Gets the a* value */
  public String getAValue() { return Double.toString(((Double)aSpinner.getValue()).doubleValue()); }
  /** Gets the b* value */
  public String getBValue() { return Double.toString(((Double)bSpinner.getValue()).doubleValue()); }
  /** Gets the RGB values */
  public String[] getRGBValues() { return this.rgbArray; }
  /** Gets the opacity value */
  public String getOpacityString() { return Double.toString(opacitySpinner.getPercentValue()*100.0); }
  /** Gets the opacity value */
  public Double getOpacityValue() { return (Double)(opacitySpinner.getPercentValue()*100.0); }
  
  /** Enables validation of the name against the given names on accept. */
  public void validateSpotName(String[] names, boolean allowBlankName) {
    // On accept, the trimmed name is compared exactly against these names; the array is kept as
    // given, not copied.
    this.validateSpotName = true;
    this.allowBlankName = allowBlankName;
    this.invalidNameArray = names;
  }

  /** True if OK button pressed. */
  public boolean okPressed() { return okPressed; }

  /** Gets a String from the resource provider. */
  private String getString(String key) {
    return ResourceProvider.Factory.getInstance().getString(getClass(), key);
  }  

  //---------------------
  // BasicDialog methods
  //---------------------

  /** Handles actions on the UI. */
  public void actionPerformed(ActionEvent e) {
	 // Only the measure and picker buttons are handled here; every other source goes to
	 // BasicDialog.
	 if (e.getSource().equals(measureButton)) {
		try {
			ProfileEntry pe = new ProfileEntry(null);
			// measurePatch returns space-separated Lab values. A result with fewer than three
			// tokens is ignored silently.
			String[] lab = pe.measurePatch().split(" ");
			if(lab.length >= 3){
				Double l = Double.valueOf(lab[0]);
				Double a = Double.valueOf(lab[1]);
				Double b = Double.valueOf(lab[2]);
				// Rounds to at most two decimals. US symbols make the output use a dot, so
				// Double.valueOf can parse it back: 52.3456 becomes "52.35".
				DecimalFormat numFormat = new DecimalFormat("#.##");
				numFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
				l = Double.valueOf(numFormat.format(l));
				a =  Double.valueOf(numFormat.format(a));
				b = Double.valueOf(numFormat.format(b));
				updatingSpinners = true;
				lSpinner.setValue(l);
				aSpinner.setValue(a);
				bSpinner.setValue(b);
				updatingSpinners = false;
				// A measured Lab value has no matching picked RGB, so the stored triple is
				// cleared.
				rgbArray = new String[3];
				updateColor();
			}
		} catch (ColorProcessException cpe) {
			// On failure, only a log entry is written; the spinners and the swatch stay as they
			// were.
			ErrorLog.getInstance().logError("Failed to measure patch.");
			cpe.printStackTrace();
		}
	} else if (e.getSource().equals(pickerButton)) {
		int[] rgb = new int[3];
		// The chooser starts from the stored RGB when all three parts are present. Otherwise it
		// starts from the Lab values, converted with convertLabToRGBwithXform, which is a
		// different converter from the one updateColor uses.
		if (rgbArray != null && rgbArray[0] != null && rgbArray[1] != null && rgbArray[2] != null) {
				rgb[0] = Integer.parseInt(rgbArray[0]);
				rgb[1] = Integer.parseInt(rgbArray[1]);
				rgb[2] = Integer.parseInt(rgbArray[2]);
			} else {
				rgb = NativeColorUtils.convertLabToRGBwithXform(
						 (Double) lSpinner.getValue(), 
						 (Double) aSpinner.getValue(), 
						 (Double) bSpinner.getValue());			
			}
		// showDialog returns null when the chooser is cancelled, so nothing changes in that case.
		Color c = JColorChooser.showDialog(pickerButton, getString("color_picker_title"), new Color(rgb[0], rgb[1], rgb[2]));
		
		if (c != null) {
			// The chosen RGB is stored before the spinners change. The raised flag then keeps
			// stateChanged from wiping it.
			rgbArray = new String[] {
					String.valueOf(c.getRed()), 
					String.valueOf(c.getGreen()), 
					String.valueOf(c.getBlue())};
			double[] lab = NativeColorUtils.convertRGBToLab(c.getRed(), c.getGreen(), c.getBlue());
			DecimalFormat numFormat = new DecimalFormat("#.##");
			numFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
			double l = Double.valueOf(numFormat.format(lab[0]));
			double a = Double.valueOf(numFormat.format(lab[1]));
			double b = Double.valueOf(numFormat.format(lab[2]));
			updatingSpinners = true;
			lSpinner.setValue(l);
			aSpinner.setValue(a);
			bSpinner.setValue(b);
			updatingSpinners = false;
			updateColor();
		}
	} else {
		super.actionPerformed(e);
	}
  }
  public void accept() {

	  

    // On a failed validation, the dialog stays open and okPressed stays false.
    if (validateName()) { 
      okPressed = true;
      dispose();
    } 
  }
  
  
  // Cancelling disposes without touching okPressed, so it stays false.
  public void cancel() { 
    dispose();
  }
  
  
  public void help() {
  }
  public void stateChanged(ChangeEvent e) {
	  // Only user edits reach this branch. They invalidate any picked RGB, because the Lab values
	  // no longer come from it.
	  if (!updatingSpinners) {
		  rgbArray = new String[3];
		  updateColor();
	  }
  }   
  //-----------
  // Post-construction configuration  methods
  //-----------
  /**
   * Makes sure this name does not already exist.
   * Pops up an error dialog if the name is bad.
   */
  private boolean validateName() {

    if (!this.validateSpotName)
      return true;

    // getName already trims the text, so the second trim changes nothing.
    String name = getName().trim();

    // An empty name is rejected only when blank names are disallowed. With allowBlankName true, an
    // empty name goes on to the duplicate check.
    if ((name.length() == 0) && !this.allowBlankName) {
      String titleStr = getString("invalid_name");
      String errorStr = getString("no_name");
      MessageDialog ds = new MessageDialog(errorStr, titleStr, JOptionPane.ERROR_MESSAGE, true, false);
      ds.showDialog(true);
      return false;
    }

    // A null name list lets any name through.
    if (this.invalidNameArray == null)
      return true;

    for (int i=0; i<this.invalidNameArray.length; i++) {
      // The match is exact and case-sensitive. Null entries never match, because equals(null) is
      // false.
      if (name.equals(this.invalidNameArray[i])) {
        String titleStr = getString("invalid_name");
        String errorStr = getString("name_already_exists");
        MessageDialog ds = new MessageDialog(errorStr, titleStr, JOptionPane.ERROR_MESSAGE, true, false);
    	ds.showDialog(true);
        // Selects the rejected name so the user can type over it.
        nameEdit.selectAll();
        return false;
      }
    }

    return true;
  }

  /** Swatch showing the current spot display color, or a red cross before one is set. */
  static class ColorPanel extends JPanel {
  	private static final long serialVersionUID = -956993944744468237L;

    //----------
    // Constructor
    //----------
    public ColorPanel(final SpotChannelConfigDialog dialog) {
  	super();
  	this.dialog = dialog;
      Dimension d = new Dimension(40, 40);
      setPreferredSize(d);
    }

    //-----------------
    // Public methods
    //-----------------

    public void setColor(Color c) {
      this.color = c;
      // Once a color is set, valid never returns to false, so the red cross shows only until the
      // first setColor.
      this.valid = true;
      repaint();
    }

    //------------------
    // Member variables
    //------------------

    private Color color;
    private boolean valid = false;

    //------------------
    // Overridden methods
    //------------------

    public void paint(Graphics g) {
      super.paint(g);

      Dimension d = getSize();

      // With a valid color, the panel is filled with it, including any alpha; otherwise a red X is
      // drawn corner to corner.
      if (valid) {
        g.setColor(color);
        g.fillRect(0, 0, d.width, d.height);
      } else {
        g.setColor(Color.red);
        g.drawLine(0, 0, d.width, d.height);
        g.drawLine(0, d.height, d.width, 0);
      }
      // The border is drawn one pixel inside the width and height so its right and bottom edges
      // stay within the panel.
      g.setColor(Color.black);
      g.drawRect(0, 0, d.width-1, d.height-1);
    }

    final SpotChannelConfigDialog dialog;
  }
}
