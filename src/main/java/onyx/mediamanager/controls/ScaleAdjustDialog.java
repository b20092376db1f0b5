/*
 * A modal dialog for calibrating a printing mode's per-axis scale. The user picks a page size and
 * a desired length for width and height, prints a solid strip of that length, and enters its
 * measured length; the scale for each axis is desired divided by measured. The constructor works
 * on a clone of the mode's first ResScaleAdjust (or a new 1.0/1.0 one), kept in
 * currentScaleAdjust, plus a second clone in origScaleAdjust. Change and action events then keep
 * the scale fields and currentScaleAdjust in step. Each print runs as a ScaleAdjustRunnable on a
 * single-thread executor, which swaps a neutral 1.0/1.0 adjust onto the mode while printing and
 * puts origScaleAdjust back afterwards; accept adds currentScaleAdjust to the mode, and accept or
 * cancel hides the dialog and shuts the executor down.
 */
package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.printservice.IPrintStatusListener;
import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.UnitConvert;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.printer.ColorInfo;
import onyx.printer.IMode;
import onyx.printer.PageSize;
import onyx.printer.ResScaleAdjust;
import onyx.printer.exception.PrintException;

/**
 * Listens to itself three ways: as ActionListener for the page size combo, print buttons and
 * checkboxes; as ChangeListener for the four InchEdit fields; and, through setListener(this), as
 * DialogListener for accept, cancel and help.
 */
@LanguageResourceKey("mediamanager/controls")
public class ScaleAdjustDialog extends BasicDialog implements ActionListener, ChangeListener, BasicDialog.DialogListener {

    /**
     * Set to true only in accept, so after the modal dialog closes a caller can tell a save from a
     * cancel through isAcceptPressed.
     */
    private boolean acceptPressed = false;
    private TransPanel panel;
    private TransPanel topPanel, widthPanel, heightPanel, statusPanel;
    StatusDisplayPanel statusDisplayPanel;
    JButton printWidthButton;
    JButton printHeightButton;
    private JCheckBox widthNoPrintCheck;
    private JCheckBox heightNoPrintCheck;
    private InchEdit heightMeasuredField;
    private JTextField heightScaleField;
    private InchEdit widthMeasuredField;
    private JTextField widthScaleField;
    private JComboBox<PageSize> pageSizeCombo;
    private JLabel pageSizeLabel;
    private JLabel pageSizeStringLabel;
    InchEdit heightEdit;
    InchEdit widthEdit;
    /**
     * origScaleAdjust is the clone taken at construction and put back on the mode after every test
     * print; currentScaleAdjust is the copy the fields edit and accept hands to the mode.
     */
    ResScaleAdjust origScaleAdjust;
    ResScaleAdjust currentScaleAdjust;
    IMode mode;
    PageSize pageSize;
    ColorSpace colorSpace;
    private DecimalFormat decimalFormat;
    /**
     * The isPrinting flags mark which axis the running print is for, and run reads them to decide
     * which hasPrinted flag to set. A hasPrinted flag enables that axis's measured field through
     * setMeasuredFields.
     */
    boolean isPrintingWidth = false;
    boolean isPrintingHeight = false;
    boolean hasPrintedWidth = false;
    boolean hasPrintedHeight = false;
    private boolean isMetric = false;
    /**
     * String form of the desired value at the last successful print of each axis.
     * setMeasuredFields compares it with the current value, so going back to the printed value
     * enables the measured field again.
     */
    String lastPrintedWidth;
    String lastPrintedHeight;
    /**
     * One worker thread, so prints run off the event thread and one at a time; both print buttons
     * are also disabled while a print runs.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Most recent print task; the status panel's cancel button forwards to it.
     */
    ScaleAdjustRunnable scaleAdjustRunnable;

    /**
     * The order matters: currentScaleAdjust must exist before initUI reads it, and
     * setMeasuredFields must come after initUI because it reads the widgets that initUI creates.
     */
    public ScaleAdjustDialog(IMode m) {
        super(OnyxApp.getOwningFrame(), true);
        mode = m;
        // Only the first entry of the mode's adjust collection is used; with none, a neutral
        // 1.0/1.0 adjust for the mode's engine resolution is made instead.
        if (!m.getResScaleAdjusts().isEmpty()) {
            currentScaleAdjust = ((ResScaleAdjust) m.getResScaleAdjusts().iterator().next()).clone();
        } else {
            currentScaleAdjust = new ResScaleAdjust(m.getResolution().getEngineResName(), 1.0, 1.0);
        }
        origScaleAdjust = currentScaleAdjust.clone();
        // The "metric" property switches every InchEdit and the paper size label to millimetres.
        isMetric = Boolean.parseBoolean(OnyxApp.getProperty("metric", "false"));
        decimalFormat = new DecimalFormat();
        // With these limits, 0.98765 is shown as "0.988" and 1.0 as "1".
        decimalFormat.setMinimumIntegerDigits(1);
        decimalFormat.setMaximumFractionDigits(3);
        // Carrying the saved printed flags over lets a reopened dialog enable the measured fields
        // without printing again.
        hasPrintedWidth = currentScaleAdjust.getWidthPrinted();
        hasPrintedHeight = currentScaleAdjust.getHeightPrinted();
        getColorSpace();
        initUI();
        setMeasuredFields();
        setIconsOnButtons(false);
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        setAcceptText(getString("save_settings"));
        setListener(this);
        setTitle(getString("scale_adjust"));
        setView(panel);
    }

    /**
     * Builds, top to bottom, a mode and page size row, a width section, a height section and a
     * status area, with thin separator panels between them, all stacked to the north.
     */
    private void initUI() {
        panel = new TransPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.setAlignmentX(0f);
        topPanel = new TransPanel();
        topPanel.setAlignmentX(0f);
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        widthPanel = new TransPanel();
        widthPanel.setAlignmentX(0f);
        widthPanel.setLayout(new BoxLayout(widthPanel, BoxLayout.Y_AXIS));
        heightPanel = new TransPanel();
        heightPanel.setAlignmentX(0f);
        heightPanel.setLayout(new BoxLayout(heightPanel, BoxLayout.Y_AXIS));
        panel.setLayout(new StackedBorderLayout(10, 10));
        topPanel.add(Box.createRigidArea(new Dimension(1, 30)));
        // add mode
        JLabel label = new JLabel();
        label.setFont(new Font(null, Font.BOLD, 12));
        label.setText(getString("mode"));
        topPanel.add(label);
        topPanel.add(Box.createHorizontalStrut(10));
        label = new JLabel(mode.toString());
        topPanel.add(label);
        topPanel.add(Box.createHorizontalStrut(20));
        // add page size combo
        pageSizeLabel = new JLabel();
        pageSizeLabel.setFont(new Font(null, Font.BOLD, 12));
        pageSizeLabel.setText(getString("page_size"));
        topPanel.add(pageSizeLabel);
        topPanel.add(Box.createHorizontalStrut(10));
        pageSizeCombo = new JComboBox<PageSize>();
        // Fills the combo from the media's page sizes and picks the one named in
        // currentScaleAdjust. If no such size exists, it takes the first size and writes that name
        // back; an empty collection makes iterator().next() throw NoSuchElementException.
        if (mode != null) {
            Collection<PageSize> pageSizes = mode.getMedia().getPageSizes();
            for (PageSize ps : pageSizes) {
                pageSizeCombo.addItem(ps);
            }
            pageSize = mode.getMedia().getPageSizeFromName(currentScaleAdjust.getPageSizeName());
            if (pageSize != null && pageSizes.contains(pageSize)) {
                pageSizeCombo.setSelectedItem(pageSize);
            } else {
                pageSize = pageSizes.iterator().next();
                currentScaleAdjust.setPageSizeName(pageSize.getName());
            }
            PageSizeUpdateManager.setPageSize(this, pageSize);
        }
        // The listener is added after the combo is filled and selected, so those calls cannot
        // reach actionPerformed, which uses widthEdit and heightEdit before they exist.
        pageSizeCombo.addActionListener(this);
        TransPanel pageSizePanel = new TransPanel();
        pageSizePanel.setLayout(new StackedBorderLayout());
        pageSizePanel.add(pageSizeCombo, "North");
        pageSizeStringLabel = new JLabel(getSizeLabel(pageSize.getPaperSize()));
        pageSizePanel.add(pageSizeStringLabel, "North");
        topPanel.add(pageSizePanel);
        topPanel.add(Box.createHorizontalGlue());
        // WIDTH
        TransPanel widthTitlePanel = new TransPanel();
        widthTitlePanel.setAlignmentX(0f);
        widthTitlePanel.setLayout(new BoxLayout(widthTitlePanel, BoxLayout.X_AXIS));
        JLabel widthLabel = new JLabel();
        widthLabel.setFont(new Font(null, Font.BOLD, 11));
        widthLabel.setText(getString("width"));
        widthTitlePanel.add(widthLabel);
        // DESIRED WIDTH
        TransPanel widthDesiredPanel = new TransPanel();
        widthDesiredPanel.setAlignmentX(0f);
        widthDesiredPanel.setLayout(new BoxLayout(widthDesiredPanel, BoxLayout.X_AXIS));
        widthDesiredPanel.add(new JLabel(getString("desired")));
        widthDesiredPanel.add(Box.createHorizontalStrut(10));
        // The default desired width is the paper width run through UnitConvert.mm2inches and
        // capped at 36: a result of 39.37 gives 36, and 8.5 stays 8.5. The uncapped value is
        // passed in the slot that actionPerformed later resets with setmmMaximum.
        double odWidth = Math.min(36, UnitConvert.mm2inches((int) pageSize.getPaperSize().getWidth()));
        widthEdit = new InchEdit(
                odWidth,
                1.0d,
                UnitConvert.mm2inches((int) pageSize.getPaperSize().getWidth()),
                0.1d);
        widthEdit.setMaximumSize(widthEdit.getPreferredSize());
        widthEdit.setDisplay(isMetric ? InchEdit.DISPLAY_TYPE.MILLIMETERS : InchEdit.DISPLAY_TYPE.INCHES);
        // Because scale = desired / measured, desired = measured × scale. A saved measurement of
        // 10.2 with scale 0.98 restores 9.996; a zero product means nothing was saved, and the
        // default stays.
        double scaleWidth = currentScaleAdjust.getMeasuredWidth() * currentScaleAdjust.getScaleX();
        if (scaleWidth != 0d) {
            widthEdit.setValue(scaleWidth);
        }
        // The listener is added after setValue, so loading the saved value cannot reach
        // stateChanged and clear the printed flags.
        widthEdit.addChangeListener(this);
        widthDesiredPanel.add(widthEdit);
        // width button panel
        TransPanel widthButtonPanel = new TransPanel();
        widthButtonPanel.setAlignmentX(0f);
        widthButtonPanel.setLayout(new BoxLayout(widthButtonPanel, BoxLayout.X_AXIS));
        printWidthButton = new JButton(getString("print_width_adjustment"));
        printWidthButton.addActionListener(this);
        // Print buttons start enabled only when MediaManagerApp reports printing as enabled.
        printWidthButton.setEnabled(MediaManagerApp.isPrintingEnabled());
        widthButtonPanel.add(printWidthButton);
        widthButtonPanel.add(Box.createHorizontalStrut(15));
        // Unchecked by default; checking it lets the user type a measurement without printing a
        // strip first.
        widthNoPrintCheck = new JCheckBox(getString("allow_measurement"), false);
        widthNoPrintCheck.addActionListener(this);
        widthButtonPanel.add(widthNoPrintCheck);
        widthButtonPanel.add(Box.createHorizontalGlue());
        // width measured panel
        TransPanel widthMeasuredPanel = new TransPanel();
        widthMeasuredPanel.setAlignmentX(0f);
        widthMeasuredPanel.setLayout(new BoxLayout(widthMeasuredPanel, BoxLayout.X_AXIS));
        widthMeasuredPanel.add(new JLabel(getString("measured")));
        widthMeasuredPanel.add(Box.createHorizontalStrut(10));
        // The default measured width is the default desired width divided by scaleX, so the ratio
        // gives back the current scale: 36 / 0.9 = 40. A saved measurement, if nonzero, then
        // replaces it.
        widthMeasuredField = new InchEdit(odWidth / currentScaleAdjust.getScaleX(), 1.0d, 1000.0d, 0.1d);
        double measuredWidth = currentScaleAdjust.getMeasuredWidth();
        if (measuredWidth != 0d) {
            widthMeasuredField.setValue(measuredWidth);
        }
        widthMeasuredField.setMaximumSize(widthMeasuredField.getPreferredSize());
        widthMeasuredField.setDisplay(isMetric ? InchEdit.DISPLAY_TYPE.MILLIMETERS : InchEdit.DISPLAY_TYPE.INCHES);
        // Starts disabled; the setMeasuredFields call at the end of the constructor sets the real
        // state.
        widthMeasuredField.setEnabled(false);
        widthMeasuredField.setMaximumSize(widthMeasuredField.getPreferredSize());
        widthMeasuredField.addChangeListener(this);
        widthMeasuredPanel.add(widthMeasuredField);
        widthMeasuredPanel.add(Box.createHorizontalStrut(30));
        widthMeasuredPanel.add(new JLabel(getString("scale")));
        widthMeasuredPanel.add(Box.createHorizontalStrut(10));
        // Read-only; only updateWidthFields and this line write the scale text.
        widthScaleField = new JTextField(8);
        widthScaleField.setEditable(false);
        widthScaleField.setMaximumSize(widthScaleField.getPreferredSize());
        widthScaleField.setText(decimalFormat.format(currentScaleAdjust.getScaleX()));
        widthMeasuredPanel.add(widthScaleField);
        widthMeasuredPanel.add(Box.createHorizontalGlue());
        widthPanel.add(widthTitlePanel);
        widthPanel.add(Box.createVerticalStrut(10));
        widthPanel.add(widthDesiredPanel);
        widthPanel.add(Box.createVerticalStrut(10));
        widthPanel.add(widthButtonPanel);
        widthPanel.add(Box.createVerticalStrut(10));
        widthPanel.add(widthMeasuredPanel);
        widthPanel.add(Box.createVerticalStrut(10));
        // HEIGHT
        TransPanel heightTitlePanel = new TransPanel();
        heightTitlePanel.setAlignmentX(0f);
        heightTitlePanel.setLayout(new BoxLayout(heightTitlePanel, BoxLayout.X_AXIS));
        JLabel heightLabel = new JLabel();
        heightLabel.setFont(new Font(null, Font.BOLD, 11));
        heightLabel.setText(getString("height"));
        heightTitlePanel.add(heightLabel);
        // DESIRED HEIGHT
        TransPanel heightDesiredPanel = new TransPanel();
        heightDesiredPanel.setAlignmentX(0f);
        heightDesiredPanel.setLayout(new BoxLayout(heightDesiredPanel, BoxLayout.X_AXIS));
        heightDesiredPanel.add(new JLabel(getString("desired")));
        heightDesiredPanel.add(Box.createHorizontalStrut(10));
        double odHeight = Math.min(36, UnitConvert.mm2inches((int) pageSize.getPaperSize().getHeight()));
        heightEdit = new InchEdit(
                odHeight,
                1.0d,
                UnitConvert.mm2inches((int) pageSize.getPaperSize().getHeight()),
                0.1d);
        heightEdit.setMaximumSize(heightEdit.getPreferredSize());
        heightEdit.setDisplay(isMetric ? InchEdit.DISPLAY_TYPE.MILLIMETERS : InchEdit.DISPLAY_TYPE.INCHES);
        double scaleHeight = currentScaleAdjust.getMeasuredHeight() * currentScaleAdjust.getScaleY();
        if (scaleHeight != 0d) {
            heightEdit.setValue(scaleHeight);
        }
        heightEdit.addChangeListener(this);
        heightDesiredPanel.add(heightEdit);
        // height button panel
        TransPanel heightButtonPanel = new TransPanel();
        heightButtonPanel.setAlignmentX(0f);
        heightButtonPanel.setLayout(new BoxLayout(heightButtonPanel, BoxLayout.X_AXIS));
        printHeightButton = new JButton(getString("print_height_adjustment"));
        printHeightButton.addActionListener(this);
        printHeightButton.setEnabled(MediaManagerApp.isPrintingEnabled());
        heightButtonPanel.add(printHeightButton);
        heightButtonPanel.add(Box.createHorizontalStrut(15));
        heightNoPrintCheck = new JCheckBox(getString("allow_measurement"), false);
        heightNoPrintCheck.addActionListener(this);
        heightButtonPanel.add(heightNoPrintCheck);
        heightButtonPanel.add(Box.createHorizontalGlue());
        // height measured panel
        TransPanel heightMeasuredPanel = new TransPanel();
        heightMeasuredPanel.setAlignmentX(0f);
        heightMeasuredPanel.setLayout(new BoxLayout(heightMeasuredPanel, BoxLayout.X_AXIS));
        heightMeasuredPanel.add(new JLabel(getString("measured")));
        heightMeasuredPanel.add(Box.createHorizontalStrut(10));
        // Same derivation as for width: default desired height divided by scaleY, replaced by a
        // nonzero saved measurement. This field's enabled state is set only by setMeasuredFields.
        heightMeasuredField = new InchEdit(odHeight / currentScaleAdjust.getScaleY(), 1.0d, 1000.0d, 0.1d);
        double measuredHeight = currentScaleAdjust.getMeasuredHeight();
        if (measuredHeight != 0d) {
            heightMeasuredField.setValue(measuredHeight);
        }
        heightMeasuredField.setMaximumSize(heightMeasuredField.getPreferredSize());
        heightMeasuredField.setDisplay(isMetric ? InchEdit.DISPLAY_TYPE.MILLIMETERS : InchEdit.DISPLAY_TYPE.INCHES);
        heightMeasuredField.addChangeListener(this);
        heightMeasuredPanel.add(heightMeasuredField);
        heightMeasuredPanel.add(Box.createHorizontalStrut(30));
        heightMeasuredPanel.add(new JLabel(getString("scale")));
        heightMeasuredPanel.add(Box.createHorizontalStrut(10));
        heightScaleField = new JTextField(8);
        heightScaleField.setEditable(false);
        heightScaleField.setMaximumSize(heightScaleField.getPreferredSize());
        heightScaleField.setText(decimalFormat.format(currentScaleAdjust.getScaleY()));
        heightMeasuredPanel.add(heightScaleField);
        heightMeasuredPanel.add(Box.createHorizontalGlue());
        heightPanel.add(heightTitlePanel);
        heightPanel.add(Box.createVerticalStrut(10));
        heightPanel.add(heightDesiredPanel);
        heightPanel.add(Box.createVerticalStrut(10));
        heightPanel.add(heightButtonPanel);
        heightPanel.add(Box.createVerticalStrut(10));
        heightPanel.add(heightMeasuredPanel);
        heightPanel.add(Box.createVerticalStrut(10));
        //STATUS
        statusPanel = new TransPanel();
        statusPanel.setLayout(new StackedBorderLayout());
        // Cancel on the status panel cancels the current print task's future; close does nothing.
        statusDisplayPanel = new StatusDisplayPanel(
                new StatusDisplayPanel.StatusDisplayPanelListener() {
            @Override
            public void cancel() {
                scaleAdjustRunnable.cancel();
            }

            @Override
            public void close() {
            }
        });
        statusDisplayPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
        statusPanel.add(statusDisplayPanel, "Center");
        // SEPARATORS
        JPanel bluePanel1 = new JPanel();
        bluePanel1.setBackground(new Color(0, 0, 0));
        bluePanel1.setPreferredSize(new Dimension(2, 2));
        JPanel bluePanel = new JPanel();
        bluePanel.setBackground(new Color(0, 0, 0));
        bluePanel.setPreferredSize(new Dimension(1, 1));
        JPanel bluePanel2 = new JPanel();
        bluePanel2.setBackground(new Color(0, 0, 0));
        bluePanel2.setPreferredSize(new Dimension(2, 2));
        panel.add(topPanel, "North");
        panel.add(bluePanel1, "North");
        panel.add(widthPanel, "North");
        panel.add(bluePanel, "North");
        panel.add(heightPanel, "North");
        panel.add(bluePanel2, "North");
        panel.add(statusPanel, "North");
    }

    /**
     * A measured field is editable when its checkbox is ticked, when its axis has printed, or when
     * the desired value's text equals the value last printed. For example, after printing at 12.0,
     * changing to 13 disables the field, and changing back to 12.0 enables it again. This is
     * called from the constructor, stateChanged, both checkboxes and the print task's finally
     * block.
     */
    final void setMeasuredFields() {
        boolean measuredifmatch = false;
        if (lastPrintedWidth != null) {
            measuredifmatch = lastPrintedWidth.equals(widthEdit.getValue().toString());
        }
        widthMeasuredField.setEnabled(widthNoPrintCheck.isSelected() || hasPrintedWidth || measuredifmatch);
        // measuredifmatch still holds the width result here, so the else branch resets it before
        // the height check.
        if (lastPrintedHeight != null) {
            measuredifmatch = lastPrintedHeight.equals(heightEdit.getValue().toString());
        } else {
            measuredifmatch = false;
        }
        heightMeasuredField.setEnabled(heightNoPrintCheck.isSelected() || hasPrintedHeight || measuredifmatch);
    }

    /**
     * Builds "W x H units". The decimal places come from the "precision" property, which defaults
     * to 2 and must parse as an integer. In inches, a converted 8.5 by 11 gives "8.5 x 11"
     * followed by the localized inches string.
     */
    private String getSizeLabel(Dimension paperSize) {
        int precision = Integer.parseInt(OnyxApp.getProperty("precision", "2"));
        DecimalFormat decFrmt = new DecimalFormat();
        decFrmt.setMaximumFractionDigits(precision);
        String width = isMetric ? decFrmt.format(paperSize.getWidth() / 100.0d) : decFrmt.format(UnitConvert.mm2inches((int) paperSize.getWidth()));
        String height = isMetric ? decFrmt.format(paperSize.getHeight() / 100.0d) : decFrmt.format(UnitConvert.mm2inches((int) paperSize.getHeight()));
        String units = isMetric ? getString("mm") : getString("inches");
        return width + " x " + height + " " + units;
    }

    /**
     * Looks up a localized string under this class's resource key.
     */
    private String getString(String s) {
        return Factory.getInstance().getString(this.getClass(), s);
    }

    /**
     * The color space comes from the media's ColorInfo if present, otherwise from the mode's ink
     * configuration. run casts it to OnxColorSpace, so each source must supply that type or run
     * throws ClassCastException.
     */
    private void getColorSpace() {
        if (mode != null) {
            ColorInfo colorInfo = mode.getMedia().getColorInfo();
            if (colorInfo != null) {
                colorSpace = colorInfo.getCompatibleColorSpace();
            } else {
                colorSpace = mode.getInkConfig().getCompatibleColorSpace();
            }
        } else {
            // no mode: fall back to a default color space
            colorSpace = OnxColorSpace.getInstance(3000);
        }
    }

    /**
     * The scale is desired inches over measured inches: desired 36 and measured 36.5 give
     * 0.98630…, shown as "0.986". Both the scale and the measurement are stored in
     * currentScaleAdjust. If getInchValue throws NumberFormatException, the measured field is
     * reset to the paper width instead.
     */
    private void updateWidthFields() {
        try {
            Double scale = widthEdit.getInchValue() / widthMeasuredField.getInchValue();
            widthScaleField.setText(decimalFormat.format(scale));
            currentScaleAdjust.setScaleX(scale);
            currentScaleAdjust.setMeasuredWidth(widthMeasuredField.getInchValue());
        } catch (NumberFormatException e) {
            // invalid input: reset to the paper width
            widthMeasuredField.setmmValue(pageSize.getPaperSize().getWidth());
        }
    }

    /**
     * Same calculation for the height axis: heightEdit over heightMeasuredField into scaleY, with
     * the paper height as the reset value on NumberFormatException.
     */
    private void updateHeightFields() {
        try {
            Double scale = heightEdit.getInchValue() / heightMeasuredField.getInchValue();
            heightScaleField.setText(decimalFormat.format(scale));
            currentScaleAdjust.setScaleY(scale);
            currentScaleAdjust.setMeasuredHeight(heightMeasuredField.getInchValue());
        } catch (NumberFormatException e) {
            // invalid input: reset to the paper height
            heightMeasuredField.setmmValue(pageSize.getPaperSize().getHeight());
        }
    }

    /**
     * A new desired value makes the earlier strip for that axis meaningless, so that axis's
     * printing and printed flags are cleared before the scale is recomputed. A new measured value
     * only recomputes the scale.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource().equals(widthEdit)) {
            isPrintingWidth = hasPrintedWidth = false;
            currentScaleAdjust.setWidthPrinted(false);
            setMeasuredFields();
            updateWidthFields();
        } else if (e.getSource().equals(heightEdit)) {
            isPrintingHeight = hasPrintedHeight = false;
            currentScaleAdjust.setHeightPrinted(false);
            setMeasuredFields();
            updateHeightFields();
        } else if (e.getSource().equals(widthMeasuredField)) {
            updateWidthFields();
        } else if (e.getSource().equals(heightMeasuredField)) {
            updateHeightFields();
        }
    }

    /**
     * When the page size changes, the new name is recorded, the label is updated and both desired
     * edits are capped at the new paper size. The desired values are then copied into the measured
     * fields, so the next recomputed ratio is 1.0.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == pageSizeCombo) {
            pageSize = (PageSize) pageSizeCombo.getSelectedItem();
            currentScaleAdjust.setPageSizeName(pageSize.getName());
            pageSizeStringLabel.setText(getSizeLabel(pageSize.getPaperSize()));
            widthEdit.setmmMaximum(pageSize.getPaperSize().getWidth());
            heightEdit.setmmMaximum(pageSize.getPaperSize().getHeight());
            widthMeasuredField.setmmValue(widthEdit.getmmValue());
            heightMeasuredField.setmmValue(heightEdit.getmmValue());
        } else if (e.getSource() == printHeightButton) {
            // print the height adjustment strip
            double widthPrint = mode.getResolution().inches2PixelsX(1.0d);
            double heightPrint = mode.getResolution().inches2PixelsY(heightEdit.getInchValue());
            // Both buttons stay disabled until the task's finally block enables them again, so
            // only one strip is queued at a time.
            scaleAdjustRunnable = new ScaleAdjustRunnable(widthPrint, heightPrint);
            executor.execute(scaleAdjustRunnable);
            isPrintingHeight = true;
            printWidthButton.setEnabled(false);
            printHeightButton.setEnabled(false);
        } else if (e.getSource() == printWidthButton) {
            // print the width adjustment strip
            double widthPrint = mode.getResolution().inches2PixelsX(widthEdit.getInchValue());
            double heightPrint = mode.getResolution().inches2PixelsY(1.0d);
            scaleAdjustRunnable = new ScaleAdjustRunnable(widthPrint, heightPrint);
            executor.execute(scaleAdjustRunnable);
            isPrintingWidth = true;
            printWidthButton.setEnabled(false);
            printHeightButton.setEnabled(false);
        } else if (e.getSource() == heightNoPrintCheck) {
            setMeasuredFields();
        } else if (e.getSource() == widthNoPrintCheck) {
            setMeasuredFields();
        } else {
            // Any other source, such as the dialog's own buttons, is handled by BasicDialog.
            super.actionPerformed(e);
        }
    }

    @Override
    public void showDialog(boolean b) {
        super.showDialog(b);
    }

    public boolean isAcceptPressed() {
        return acceptPressed;
    }

    /**
     * Called through DialogListener when the accept button is pressed. The adjust is handed to the
     * mode here, but mode.save is not called in this method.
     */
    public void accept() {
        acceptPressed = true;
        mode.addResScaleAdjust(currentScaleAdjust);
        showDialog(false);
        // A print still running finishes first; the executor thread then ends.
        executor.shutdown();
    }

    /**
     * currentScaleAdjust is dropped. The mode already holds origScaleAdjust again, because every
     * print task puts it back in its finally block.
     */
    public void cancel() {
        showDialog(false);
        executor.shutdown();
    }

    public void help() {
        // Do nothing.
    }

    /**
     * One test print of printWidth × printHeight pixels. It runs on the executor thread and reads
     * and writes the dialog's fields and flags.
     */
    class ScaleAdjustRunnable implements Runnable {

        private double printWidth, printHeight;
        private Future<Boolean> printFuture;
        long startTime;
        /**
         * timeRemaining is in milliseconds; the listener converts it to seconds for display.
         */
        float timeRemaining;

        public ScaleAdjustRunnable(double widthPrint, double heightPrint) {
            this.printWidth = widthPrint;
            this.printHeight = heightPrint;
        }

        /**
         * Before submitRequest returns, or after the finally block clears printFuture, this does
         * nothing.
         */
        public void cancel() {
            if (printFuture != null) {
                printFuture.cancel(true);
            }
        }

        @Override
        public void run() {
            // Black in RGB is converted to HSV and then into the target color space, so the
            // strip's pixel value is that space's version of black, cast to bytes.
            float[] rgb = new float[3];
            rgb[0] = 0f;
            rgb[1] = 0f;
            rgb[2] = 0f;
            float[] hsv = new RGBColorSpace().toHSV(rgb);
            float[] color = ((OnxColorSpace) colorSpace).fromHSV(hsv);
            Byte[] bandValues = new Byte[color.length];
            for (int i = 0; i < color.length; ++i) {
                bandValues[i] = (byte) color[i];
            }
            // An opaque byte color model without alpha, with 64×64 tiles, is passed as the image
            // layout hint so the constant image is built in the target color space.
            ComponentColorModel colorModel = new
                    ComponentColorModel(
                            colorSpace,
                            false,
                            false,
                            Transparency.OPAQUE,
                            DataBuffer.TYPE_BYTE);
            SampleModel sampleModel = colorModel.createCompatibleSampleModel(64, 64);
            ImageLayout il = new ImageLayout();
            il.setColorModel(colorModel);
            il.setSampleModel(sampleModel);
            RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);
            // A constant image of printWidth × printHeight pixels, each set to bandValues.
            final RenderedOp solidColorImage = JAICreator.createConstantOp((float) printWidth, (float) printHeight, bandValues, hints);
            final JAISourceImage sourceImage = new JAISourceImage(solidColorImage, new ImageDimension(mode.getResolution(), new Dimension((int) printWidth, (int) printHeight)));
            // The request uses the page size selected when the task starts running.
            final PrintRequest request = new PrintRequest("Scale Adjust Image", sourceImage, null, MediaManagerApp.getActivePrinter(), mode.getMedia().getMediaGroup(), mode.getMedia(), mode, pageSize);

            // print with a neutral ResScaleAdjust, then restore the original one.
            boolean failed = false;
            try {
                statusDisplayPanel.setCurrentJobNumber(1);
                statusDisplayPanel.setStatus(StatusDisplayPanel.DisplayStatus.PRINTING);
                statusDisplayPanel.setJobPercentageCompleted(0.0);
                startTime = System.currentTimeMillis();
                // The neutral adjust is installed and saved before submitting, so the mode's
                // stored scale is 1.0/1.0 while this strip prints.
                ErrorLog.getInstance().logConfig("Pre-print: Adding temporary ResScaleAdjust (1.0/1.0)");
                ResScaleAdjust tempResScaleAdjust = new ResScaleAdjust(mode.getResolution().getEngineResName(), 1.0, 1.0);
                mode.addResScaleAdjust(tempResScaleAdjust);
                mode.save();
                printFuture = PrintService.getInstance().submitRequest(request, new IPrintStatusListener() {
                    // jobPercentComplete is treated as a fraction: elapsed / fraction estimates
                    // the total time, and subtracting elapsed leaves the remaining time. With
                    // 20000 ms elapsed at 0.25, the total is 80000 ms and 60 s remain; below 0.005
                    // no estimate is made.
                    public void printStatusUpdated(float jobPercentComplete) {
                        statusDisplayPanel.setJobPercentageCompleted(jobPercentComplete);
                        if (jobPercentComplete > 0.005) {
                            timeRemaining = ((System.currentTimeMillis() - startTime) / jobPercentComplete) - (System.currentTimeMillis() - startTime);
                            statusDisplayPanel.setTotalTimeRemaining((int) (timeRemaining / 1000.0));
                        }
                    }

                    public void handlePrintException(PrintException pe) {
                        // The error status set here stays visible, because the ExecutionException
                        // that follows sets failed and the finally block then skips clearing it.
                        statusDisplayPanel.setStatus(StatusDisplayPanel.DisplayStatus.ERROR);
                        statusDisplayPanel.setMessage(pe.getLocalizedMessage());
                    }
                });
                if (printFuture != null) {
                    // get blocks until the print ends. On success only the axis that was printing
                    // is marked; if its desired value was edited during the print, stateChanged
                    // has already cleared that isPrinting flag, so the result is not recorded.
                    if (printFuture.get() == true) {
                        // these flags make it so the proper field is enabled for adjusting
                        if (isPrintingWidth) {
                            isPrintingWidth = false;
                            hasPrintedWidth = true;
                            currentScaleAdjust.setWidthPrinted(true);
                            lastPrintedWidth = widthEdit.getValue().toString();
                        } else if (isPrintingHeight) {
                            isPrintingHeight = false;
                            hasPrintedHeight = true;
                            currentScaleAdjust.setHeightPrinted(true);
                            lastPrintedHeight = heightEdit.getValue().toString();
                        }
                    } else {
                        // A false result clears the flags for both axes, not only the one that
                        // printed.
                        isPrintingWidth = isPrintingHeight = hasPrintedWidth = hasPrintedHeight = false;
                        currentScaleAdjust.setWidthPrinted(false);
                        currentScaleAdjust.setHeightPrinted(false);
                    }
                }
            } catch (InterruptedException ex) {
                // Restores the interrupt status and cancels the print so it does not keep running.
                Thread.currentThread().interrupt();
                if (printFuture != null) {
                    printFuture.cancel(true);
                }
            } catch (ExecutionException ex) {
                // Purposely ignored. Reported through the status listener.
                failed = true;
            } catch (CancellationException e) {
                // We cancelled this so ignore
            } finally {
                // Always runs, on success, error or cancel. It restores the saved adjust,
                // re-enables both print buttons and clears the status display unless the print
                // failed.
                ErrorLog.getInstance().logConfig("Post-print:  Changing back to old ResScaleAdjust (" + origScaleAdjust.getScaleX() + "/" + origScaleAdjust.getScaleY() + ")");
                // origScaleAdjust reflects the adjust from when the dialog opened, so each print
                // leaves the mode's saved adjust as it was before this dialog changed anything.
                mode.addResScaleAdjust(origScaleAdjust);
                mode.save();
                printHeightButton.setEnabled(true);
                printWidthButton.setEnabled(true);
                if (!failed) {
                    statusDisplayPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
                }
                // Re-evaluates the measured fields with the flags just set, so a successful print
                // makes its axis editable.
                setMeasuredFields();
                // Clearing the future makes a later cancel from the status panel a no-op.
                printFuture = null;
            }

        }
    }
}
