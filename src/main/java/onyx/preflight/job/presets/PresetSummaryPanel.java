/*
 * Shows a read-only summary of a preset's options as titled sections of text labels, rebuilt
 * whenever the preset changes. updatePresetSettings clears the panel, reads the preset's
 * PresetOptions and calls one builder per section: sizing, finishing, marks, color and other. Each
 * builder fills a PersistencePanel with a bold grey header and returns it only when at least one
 * option in that section is set, otherwise null. Sizes and magnifications are formatted with the
 * "precision" and "metric" application properties, and label text comes from the resource provider
 * keyed by this class.
 */
package onyx.preflight.job.presets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.labels.TextSourceLabel;
import onyx.core.marks.ISourceMarkFactory;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

@SuppressWarnings("nls")
@LanguageResourceKey("preflight/presets")
public class PresetSummaryPanel extends JPanel
{
    private static final long serialVersionUID = -7537709311985608150L;
    /**
     * May be null, in which case the panel is left empty.
     */
    private Preset preset;

    public PresetSummaryPanel()
    {
        this(null);
    }

    public PresetSummaryPanel(Preset preset)
    {
        // The layout must be in place before updatePresetSettings adds any sections.
        setLayout(new StackedBorderLayout());
        this.preset = preset;
        updatePresetSettings();
    }

    /**
     * @return the preset
     */
    public Preset getPreset()
    {
        return preset;
    }

    /**
     * @param preset the preset to set
     */
    public void setPreset(Preset preset)
    {
        this.preset = preset;
        // Rebuilds every section at once; nothing from the previous preset is kept.
        updatePresetSettings();
    }

    private void updatePresetSettings()
    {
        // Clearing first stops repeated setPreset calls from piling up sections; a null preset
        // therefore leaves the panel blank.
        removeAll();
        if (preset == null) {
            return;
        }

        // Every builder reads from this same options object and returns null when it has nothing
        // to show, so a preset with no options set produces an empty panel.
        PresetOptions options = preset.getPresetOptions();

        // Sizing
        JPanel sizingPanel = createSizingPanel(options);
        if (sizingPanel != null) {
            // Sections are added in a fixed order: sizing, finishing, marks, color, then other.
            add(sizingPanel, BorderLayout.NORTH);
        }

        // Finishing options
        JPanel finishingPanel = createFinishingPanel(options);
        if (finishingPanel != null) {
            add(finishingPanel, BorderLayout.NORTH);
        }

        // Labels, bleed and marks
        JPanel marksPanel = createMarksPanel(options);
        if (marksPanel != null) {
            add(marksPanel, BorderLayout.NORTH);
        }

        // Color corrections
        JPanel colorPanel = createColorPanel(options);
        if (colorPanel != null) {
            add(colorPanel, BorderLayout.NORTH);
        }

        // Template, weedborder, variable data
        JPanel otherPanel = createOtherPanel(options);
        if (otherPanel != null) {
            add(otherPanel, BorderLayout.NORTH);
        }
    }

    /**
     * Weedborder, templates, variable data
     */
    private JPanel createOtherPanel(PresetOptions options)
    {
        // Every builder follows this pattern: the header panel is built up front, and hasOptions
        // decides whether it is returned or dropped.
        boolean hasOptions = false;
        PersistencePanel otherPanel = new PersistencePanel(getString("other"));

        if (options.getWeedborder() != null) {
            hasOptions = true;
            otherPanel.add(new JLabel(getString("weedborder")), BorderLayout.NORTH);
        }

        // Template
        if (options.getImageTemplate() != null) {
            hasOptions = true;
            // Only the template's name is shown, after the localized "templates" label.
            otherPanel.add(new JLabel(getString("templates") + ": " + options.getImageTemplate().getName()), BorderLayout.NORTH);
        }

        // Variable data
        if (options.getVariableData() != null) {
            hasOptions = true;
            otherPanel.add(new JLabel(getString("variable_data")), BorderLayout.NORTH);
        }

        if (hasOptions) {
            return otherPanel;
        }
        return null;
    }

    private JPanel createColorPanel(PresetOptions options)
    {
        boolean hasOptions = false;
        PersistencePanel colorPanel = new PersistencePanel(getString("color"));

        if (options.getCcxData() != null) {
            hasOptions = true;
            // The CCX entry has no localized label; its toString output is the whole line.
            colorPanel.add(new JLabel(options.getCcxData().toString()), BorderLayout.NORTH);
        }

        // Color table
        if (options.getUseColorTable() != null) {
            hasOptions = true;
            colorPanel.add(new JLabel(getString("color_table") + ": " + options.getUseColorTable().toString()), BorderLayout.NORTH);
        }

        // Color correction
        if (options.getIcData() != null) {
            hasOptions = true;
            colorPanel.add(new JLabel(getString("color_correction")), BorderLayout.NORTH);
        }

        // Color replacement
        if (options.getColorReplacement() != null) {
            hasOptions = true;
            colorPanel.add(new JLabel(getString("color_replacement")), BorderLayout.NORTH);
        }

        if (hasOptions) {
            return colorPanel;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private JPanel createMarksPanel(PresetOptions options)
    {
        boolean hasOptions = false;
        PersistencePanel marksPanel = new PersistencePanel(getString("image_marks"));

        // Image labels
        if (options.getSourceLabel() != null) {
            hasOptions = true;
            JLabel label = null;
            // Assumes the source label is a TextSourceLabel; any other type makes this cast throw
            // ClassCastException.
            if (((TextSourceLabel)options.getSourceLabel()).isEnableLabels()) {
                label = new JLabel(getString("labels_on"));
            } else {
                label = new JLabel(getString("labels_off"));
            }
            marksPanel.add(label, BorderLayout.NORTH);
        }

        // Image bleed
        if (options.getSourceBorder() != null) {
            hasOptions = true;
            marksPanel.add(new JLabel(getString("bleed_type") + " " + options.getSourceBorder().getType()), BorderLayout.NORTH);
        }

        // Marks
        ArrayList<ISourceMarkFactory> sourceMarks = options.getSourceMarks();
        // A non-null but empty list still counts as an option and yields a line holding only the
        // heading text and ": ".
        if (sourceMarks != null) {
            hasOptions = true;
            String labelString = getString("image_marks") + ": ";
            for (ISourceMarkFactory factory : sourceMarks) {
                // The separator goes before every entry whose first index in the list is not 0, so
                // [A, B, C] gives "A, B, C".
                if (sourceMarks.indexOf(factory) != 0) {
                    labelString += ", ";
                }
                labelString += factory.toString();
            }
            marksPanel.add(new JLabel(labelString), BorderLayout.NORTH);

        }

        if (hasOptions) {
            return marksPanel;
        }
        return null;
    }

    private JPanel createFinishingPanel(PresetOptions options)
    {
        boolean hasOptions = false;
        PersistencePanel finishingOptionsPanel = new PersistencePanel(getString("finishing"));

        if (options.getRotateFlip() != null) {
            hasOptions = true;
            finishingOptionsPanel.add(new JLabel(getString("rotate_flip")), BorderLayout.NORTH);
        }

        if (options.getCopies() != null) {
            hasOptions = true;
            finishingOptionsPanel.add(new JLabel(getString("copies") + ": " + options.getCopies()), BorderLayout.NORTH);
        }

        if (options.getTiling() != null) {
            hasOptions = true;
            finishingOptionsPanel.add(new JLabel(getString("tiling") + ": " + options.getTiling().mode), BorderLayout.NORTH);
        }

        if (hasOptions) {
            return finishingOptionsPanel;
        }
        return null;
    }

    private JPanel createSizingPanel(PresetOptions options)
    {
        PersistencePanel sizingPanel;
        boolean hasOptions = false;

        // Either value may be null; how each is read depends on the sizing mode chosen below.
        Double width  = options.getWidth();
        Double height = options.getHeight();

        PresetOptions.Sizing sizing = options.getSizing();

        sizingPanel = new PersistencePanel(getString("sizing"));

        // Switching on a null enum throws NullPointerException, so sizing must be non-null here.
        switch(sizing) {
        case ACTUAL:
            if (width != null) {
                hasOptions = true;
                sizingPanel.add(new JLabel(getString("width") + ": " + getSizeString(width)), BorderLayout.NORTH); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (height != null) {
                hasOptions = true;
                sizingPanel.add(new JLabel(getString("height") + ": " + getSizeString(height)), BorderLayout.NORTH); //$NON-NLS-1$//$NON-NLS-2$
            }
            break;
        case MAGNIFICATION:
            if (width != null) {
                hasOptions = true;
                sizingPanel.add(new JLabel(getString("width") + ": " + getMagString(width)), BorderLayout.NORTH); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (height != null) {
                hasOptions = true;
                sizingPanel.add(new JLabel(getString("height") + ": " + getMagString(height)), BorderLayout.NORTH); //$NON-NLS-1$//$NON-NLS-2$
            }
            break;
        case FIT_TO_PAGE:
            // Fit to page carries no numbers, so this section is always shown in that mode.
            hasOptions = true;
            sizingPanel.add(new JLabel(getString("fit_to_page")), BorderLayout.NORTH);
            break;
        case FITANDCROP:
        case FITANDCROP_NOROTATE:
            hasOptions = true;
            // These asserts are checked only when assertions are enabled; otherwise a null width
            // or height fails on unboxing in the calls below.
            assert width != null;
            assert height != null;
            // In both fit-and-crop modes the width field holds the short edge and the height field
            // holds the long edge.
            sizingPanel.add(new JLabel(getString("short_edge") + ": " + getSizeString(width)), BorderLayout.NORTH);
            sizingPanel.add(new JLabel(getString("long_edge") + ": " + getSizeString(height)), BorderLayout.NORTH);
            break;
        // Any other sizing mode shows no sizing section at all.
        default:
            return null;
        }

        if (hasOptions) {
            return sizingPanel;
        }
        return null;
    }

    /**
     * Get the magnification for display as a string
     * with the appropriate precision.
     *
     * @param mag magnification as a decimal (0.2 == 20%)
     */
    private String getMagString(double mag)
    {
        // The stored value is a fraction, so 0.2 becomes 20 and is shown as "20%" with the default
        // precision of 2.
        double calcmag = mag * 100;
        String prop = OnyxApp.getProperty("precision", "2");
        // A non-numeric "precision" property makes parseInt throw NumberFormatException.
        int precision = Integer.parseInt(prop);
        // Uses the default locale, so grouping and decimal separators follow the platform locale.
        NumberFormat numformat = NumberFormat.getNumberInstance();
        numformat.setMaximumFractionDigits(precision);
        // Keeps a leading zero: 0.005 becomes 0.5 and shows as "0.5%" rather than ".5%".
        numformat.setMinimumIntegerDigits(1);
        String magstring = numformat.format(calcmag) + "%"; //$NON-NLS-1$
        return magstring;
    }

    /**
     * Formats a size for display in the configured units and precision.
     */
    private String getSizeString(double mm1000ths)
    {
        // parseBoolean returns true only for "true" in any case, so any other value of the
        // property selects the inch branch.
        boolean metric = Boolean.parseBoolean(OnyxApp.getProperty("metric", "true"));
        String prop = OnyxApp.getProperty("precision", "2");
        int precision = Integer.parseInt(prop);

        double units;
        if(metric) {
            // The stored value is divided by 1000 for display in the metric branch.
            units = mm1000ths/1000;
        } else {
            // The cast to int drops any fractional part before the value is converted to inches.
            units = UnitConvert.mm2inches((int)mm1000ths);
        }

        NumberFormat numformat = NumberFormat.getNumberInstance();
        numformat.setMaximumFractionDigits(precision);
        numformat.setMinimumIntegerDigits(1);
        String formattedstring = numformat.format(units);
        String specPostfix;
        if (metric) {
            specPostfix = " cm"; //$NON-NLS-1$
        } else {
            // A double quote is used as the inch sign.
            specPostfix = "\"";
        }
        return formattedstring + specPostfix;
    }
    /**
     * Looks up localized text through the resource provider singleton, keyed by this class.
     */
    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(
                PresetSummaryPanel.class,
                key);
    }

    /**
     * A section container whose first child is a bold header label on a translucent grey
     * background; the builders add their option labels after it.
     */
    public static class PersistencePanel extends JPanel {

        private static final long serialVersionUID = 4889392763236836551L;
        /**
         * Static and created lazily, so every section header shares one bold font derived from the
         * first header built.
         */
        private static java.awt.Font font;

        /**
         * @param text the bold header text shown at the top of the panel
         */
        public PersistencePanel(String text)
        {
            if(font == null) {
                JLabel lable = new JLabel();
                float size = lable.getFont().getSize();
                java.awt.Font laf = lable.getFont();

                // OR-ing in BOLD keeps any italic style the default label font already has.
                font = laf.deriveFont(laf.getStyle() | java.awt.Font.BOLD, size);
            }

            JLabel label;
            this.setLayout(new StackedBorderLayout());

            label = new JLabel();
            label.setText(text);
            label.setFont(font);
            label.setOpaque(true);
            // Alpha 200 gives a slightly translucent grey; setOpaque(true) is needed for a JLabel
            // to paint its background at all.
            label.setBackground(new Color(200, 200, 200, 200));
            this.add(label, BorderLayout.NORTH);
        }
    }
}
