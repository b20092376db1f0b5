/*
 * Offers the label color as an optional wizard step; its combo lists one name per channel found in
 * the ink configuration's MLInfo. updateLabelColorSelection rebuilds the combo from an InkConfig
 * and a wanted index. setMedia passes it the media's saved label color, while
 * updateLabelColorSelectionWidthInkCfg keeps whatever index is selected when the ink configuration
 * changes. When no names can be listed, the combo is disabled and holds a single default entry.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

import onyx.framework.utils.NameValuePair;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.PrinterCapabilities;

class PrintLabelColorStep extends BasicStep implements ActionListener {

    final BasicSettingsStep settings;

    PrintLabelColorStep(BasicSettingsStep settings) {
        super(settings.wizard, settings);
        this.settings = settings;
        settings.labelColorCombo = new JComboBox<String>();
        settings.labelColorCombo.setOpaque(false);
        settings.labelColorCombo.setSelectedIndex(-1);
        settings.labelColorCombo.addActionListener(this);
        Dimension d = settings.labelColorCombo.getPreferredSize();
        // Width is set to exactly 300 pixels, whatever the preferred width was.
        d.width = 300;
        settings.labelColorCombo.setPreferredSize(d);

        StepProgressPanel p = new StepProgressPanel(
                0,
                BasicSettingsStep.getString("label_color_select"));
        p.setOptional(true, null);
        p.addTop(settings.labelColorCombo);

        stepUI = p;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(settings.labelColorCombo)) {
            // label color changed
        }
    }

    @Override
    public String getHeadline() {
        return BasicSettingsStep.getString("label_color_config");
    }

    @Override
    public String getName() {
        return BasicSettingsStep.getString("label_color_config");
    }

    @Override
    public StepState getState() {
        return StepState.COMPLETED;
    }

    /**
     * A null media leaves the combo as it is.
     */
    public void setMedia(IMedia media) {
        if (media == null) {
            return;
        }
        InkConfig ic = media.getInkConfig();
        updateLabelColorSelection(ic, media.getLabelColor());
    }

    public void updateLabelColorSelectionWidthInkCfg(InkConfig ic) {
        // Keeps the index, not the name: index 2 stays 2 if the rebuilt list has at least 3
        // entries, otherwise it becomes 0. An empty combo reports -1, which also becomes 0.
        updateLabelColorSelection(ic, settings.labelColorCombo.getSelectedIndex());
    }

    public void updateLabelColorSelection(InkConfig ic, int colorSelection) {
        settings.labelColorCombo.removeAllItems();
        ArrayList<NameValuePair> colorOrder = ic.getColorOrder();

        int selection = colorSelection;
        boolean enabled = false;
        // With exactly three process colors, or when the printer marks all separations, no specific label color can be chosen
        boolean processOnly = ((ic.getNumColors() - ic.getNumSpotColors() == 3) || MediaManagerApp.getActivePrinter().hasAbility(PrinterCapabilities.SP_MARK_ALL_SEPS)) ? true : false;

        if (colorOrder != null && !processOnly) {
            MLInfo mlInfo = ic.getMLInfo();

            ArrayList<String> channelNames = new ArrayList<String>();
            // For each channel, takes the name with the largest integer value. Because the
            // comparison is strict, the first of equal values wins, and a channel with no value
            // above 0 contributes an empty name.
            for (MLInfo.Channel chan : (ArrayList<MLInfo.Channel>) (ArrayList) mlInfo.getChannelsPresent()) {
                ArrayList<NameValuePair> codes = mlInfo.getChannelData(chan);
                String firstColorName = "";
                int max = 0;
                for (NameValuePair nvp : codes) {
                    if ((Integer) nvp.getValue() > max) {
                        firstColorName = nvp.getName();
                        max = (Integer) nvp.getValue();
                    }
                }
                channelNames.add(firstColorName);
            }

            // Move the fourth channel's name to the front
            if (channelNames.size() > 3) { // an extra channel
                String firstName = channelNames.get(3);
                channelNames.remove(3);
                channelNames.add(0, firstName);
            }

            for (String name : channelNames) {
                settings.labelColorCombo.addItem(name);
                enabled = true; // we will enable only if we have real names
            }
        }

        settings.labelColorCombo.setEnabled(enabled); // don't enable unless we have real selection options

        // The default entry keeps the combo from being empty, so selecting index 0 below always
        // has an item.
        if (!enabled) { // no label color to choose from, so it can only be the default
            settings.labelColorCombo.addItem(BasicSettingsStep.getString("label_color_default"));
        }

        // The index is checked against the combo's item count.
        // Out-of-range and negative values fall back to 0. A -1 from an empty combo also becomes
        // 0.
        if (colorOrder == null || colorSelection >= settings.labelColorCombo.getItemCount()) {
            selection = 0;
        } else if (colorSelection < 0) {
            selection = 0;
        }

        settings.labelColorCombo.setSelectedIndex(selection);
    }

}
