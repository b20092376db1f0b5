/*
 * Drives the ink configuration step of the media settings wizard: a combo lists the active
 * printer's enabled ink configuration names, and choosing one applies the matching InkConfig to
 * the media being edited and passes it on to the process color and label color steps. The widgets,
 * the media and the saved choice all live on the shared BasicSettingsStep, which the other steps
 * read as well. Each refill of the combo in code happens with its action listeners detached and
 * re-attached afterwards, so loading a list or a media does not fire actionPerformed. loadInkCfgs
 * and the configure button both end in setMedia, which rebuilds the list and picks the selection.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;

import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.PrinterCapabilitiesDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;

class InkConfigStep extends BasicStep implements ActionListener {

    /**
     * Shared holder of the combos, the media, the sibling steps and the saved ink config; this
     * step writes its widgets into it so the other steps can reach them.
     */
    final BasicSettingsStep settings;

    InkConfigStep(BasicSettingsStep settings) {
        super(settings.wizard, settings);
        this.settings = settings;
        StepProgressPanel p = new StepProgressPanel(
                1,
                BasicSettingsStep.getString("ink_configs_select"));

        // Stored on settings rather than here, because setMedia, the configure handler and other
        // steps all reach the combo through settings.
        settings.inkCfgsCombo = new JComboBox<String>();
        settings.inkCfgsCombo.setOpaque(false);
        loadInkCfgs();
        // Starts with no selection; loadInkCfgs has already run, and setMedia inside it may have
        // selected something.
        settings.inkCfgsCombo.setSelectedIndex(-1);
        settings.inkCfgsCombo.addActionListener(settings.inkConfigStep);

        // Widens the combo to at least 300 pixels without shrinking it: a preferred width of 180
        // becomes 300, while 350 is kept.
        Dimension d = settings.inkCfgsCombo.getPreferredSize();
        if (d.width < 300) {
            d.width = 300;
        }
        settings.inkCfgsCombo.setPreferredSize(d);

        settings.configureInkCfgsButton = new JButton(ImageUtil.createImageIcon(getClass(), "images/setup.png"));
        settings.configureInkCfgsButton.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/setupPressed.png"));
        settings.configureInkCfgsButton.setContentAreaFilled(false);
        settings.configureInkCfgsButton.setBorderPainted(false);
        settings.configureInkCfgsButton.setFocusPainted(false);
        settings.configureInkCfgsButton.setBorder(BorderFactory.createEmptyBorder());
        settings.configureInkCfgsButton.setToolTipText(StepUtils.getString("configure_ink_configs"));
        // The printer's enabled ink configurations or colors may change in the dialog, so both
        // combos are reloaded afterwards.
        settings.configureInkCfgsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PrinterCapabilitiesDialog ecld = new PrinterCapabilitiesDialog(
                        settings.configureInkCfgsButton,
                        MediaManagerApp.getActivePrinter(),
                        ConfigurePrinterCapabilitiesPanel.TAB.INKCONFIGS);
                ecld.setVisible(true);

                // Listeners on both combos are removed first so that reloading them does not fire
                // either step's handler; afterwards each combo gets back only its owning step.
                ActionListener[] als = settings.inkCfgsCombo.getActionListeners();
                for (ActionListener al : als) {
                    settings.inkCfgsCombo.removeActionListener(al);
                }

                als = settings.colorsCombo.getActionListeners();
                for (ActionListener al : als) {
                    settings.colorsCombo.removeActionListener(al);
                }

                loadInkCfgs();
                settings.processColorsStep.loadColors();

                settings.inkCfgsCombo.addActionListener(settings.inkConfigStep);
                settings.colorsCombo.addActionListener(settings.processColorsStep);
            }
        });

        p.addTop(settings.inkCfgsCombo);
        p.addTop(settings.configureInkCfgsButton);

        // The warning panel starts hidden and empty; this step only creates it and places it at
        // the top right.
        settings.inkCfgWarning = new MessagePanel("", 1);
        settings.inkCfgWarning.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        settings.inkCfgWarning.setVisible(false);
        p.add(settings.inkCfgWarning, "NorthRight");
        stepUI = p;
    }

    /**
     * Fills the combo from the active printer, then hands over to setMedia, which rebuilds the
     * list again and selects the entry for settings.media.
     */
    protected void loadInkCfgs() {
        ActionListener[] als = settings.inkCfgsCombo.getActionListeners();
        for (ActionListener al : als) {
            settings.inkCfgsCombo.removeActionListener(al);
        }

        settings.inkCfgsCombo.removeAllItems();

        // Without an active printer, or when it returns no list, the combo is left empty before
        // setMedia runs.
        IPrinter printer = MediaManagerApp.getActivePrinter();
        if (printer != null) {
            Collection<String> inkCfgs = printer.getEnabledInkConfigurations();
            if (inkCfgs != null) {
                for (String ic : inkCfgs) {
                    settings.inkCfgsCombo.addItem(ic);
                }
            }
        }

        setMedia(settings.media);

        // All listeners were removed above, so afterwards only the step stored in
        // settings.inkConfigStep listens to the combo.
        settings.inkCfgsCombo.addActionListener(settings.inkConfigStep);
    }

    @Override
    public String getHeadline() {
        return BasicSettingsStep.getString("ink_configs");
    }

    @Override
    public String getName() {
        return BasicSettingsStep.getString("ink_configs");
    }

    @Override
    public StepState getState() {
        // This step's state is always valid
        return StepState.COMPLETED;
    }

    /**
     * Copies the selected combo entry onto the media. Nothing happens when there is no media, or
     * when settings.getInkConfig finds no InkConfig for the selected name, so the media and
     * savedInkConfig keep their previous value.
     */
    private void setInkConfigToActive() {
        if (settings.media == null) {
            return;
        }

        String selInkCfg = (String) settings.inkCfgsCombo.getSelectedItem();
        InkConfig ic = settings.getInkConfig(selInkCfg);

        if (ic != null) {
            settings.media.setInkConfig(ic);
            settings.savedInkConfig = ic;
        }
    }

    /**
     * Handles a selection in the ink combo. Spots are updated first, then the chosen config is
     * applied, the state of this step and of the parent settings step is refreshed, and the
     * process color and label color steps are rebuilt for the new config.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(settings.inkCfgsCombo)) {

            // Make sure we have a media object
            if (settings.media == null) {
                return;
            }

            // The follow-up calls rebuild other combos, so listeners on both this combo and the
            // colors combo are detached until the end of the handler to stop their events from
            // re-entering the step handlers.
            ActionListener[] als = settings.inkCfgsCombo.getActionListeners();
            for (ActionListener al : als) {
                settings.inkCfgsCombo.removeActionListener(al);
            }

            als = settings.colorsCombo.getActionListeners();
            for (ActionListener al : als) {
                settings.colorsCombo.removeActionListener(al);
            }

            settings.updateSpots();
            // A null selection, for example from an emptied combo, only updates the spots and
            // applies nothing.
            if (settings.inkCfgsCombo.getSelectedItem() != null) {
                setInkConfigToActive();
                setState(getState());
                settings.setState(settings.getState());

                String selIc = (String) settings.inkCfgsCombo.getSelectedItem();
                InkConfig ic = settings.getInkConfig(selIc);

                settings.processColorsStep.updateProcessColorSelectionWithInkCfg(ic);
                settings.printLabelColorStep.updateLabelColorSelectionWidthInkCfg(ic);
            }

            settings.inkCfgsCombo.addActionListener(settings.inkConfigStep);
            settings.colorsCombo.addActionListener(settings.processColorsStep);
        }
    }

    /**
     * Rebuilds the combo for a media. When the media has an ink config, that config is selected
     * even if the printer does not list it. Otherwise the first printer entry is selected and
     * applied. Both paths then apply the selection, refresh the step states and recompute the
     * mixed ink config flag.
     */
    public void setMedia(IMedia media) {
        ActionListener[] als = settings.inkCfgsCombo.getActionListeners();
        for (ActionListener al : als) {
            settings.inkCfgsCombo.removeActionListener(al);
        }

        InkConfig ic = (media == null) ? null : media.getInkConfig();

        if (ic != null) {
            // Set whether the ink configs combo should be editable
            settings.inkCfgsCombo.setEnabled((media == null || media.getAllModes().isEmpty()));

            settings.inkCfgsCombo.removeAllItems();

            IPrinter printer = MediaManagerApp.getActivePrinter();
            if (printer != null) {
                Collection<String> inkCfgs = printer.getEnabledInkConfigurations();
                if (inkCfgs != null) {
                    for (String cic : inkCfgs) {
                        settings.inkCfgsCombo.addItem(cic);
                    }
                }
            }

            // Ensure that there is an entry corresponding to the ink config
            boolean in = false;
            // Entries are matched by the config's toString name. If the media uses a config that
            // is not among the printer's enabled ones, its name is appended so it can still be
            // shown as selected.
            String cfg = ic.toString();

            for (int x = 0; x < settings.inkCfgsCombo.getItemCount(); x++) {
                if (settings.inkCfgsCombo.getItemAt(x).equals(cfg)) {
                    in = true;
                    break;
                }
            }
            if (!in) {
                settings.inkCfgsCombo.addItem(cfg);
            }

            // Select the ink config
            settings.inkCfgsCombo.setSelectedItem(cfg);
            // The media's existing config is kept here, so spots are loaded for it rather than
            // updated as on the other paths.
            settings.loadSpots();
        } else {

            // Reload the list of ink configs
            settings.inkCfgsCombo.removeAllItems();

            IPrinter printer = MediaManagerApp.getActivePrinter();
            if (printer != null) {
                Collection<String> inkCfgs = printer.getEnabledInkConfigurations();
                if (inkCfgs != null) {
                    for (String inkCfg : inkCfgs) {
                        settings.inkCfgsCombo.addItem(inkCfg);
                    }
                }
            }

            // Ensure editable
            settings.inkCfgsCombo.setEnabled(true);

            // Select the first one if loading with null media.
            if (settings.inkCfgsCombo.getItemCount() > 0) {
                // With a null media or a media without an ink config, the first printer entry
                // becomes the selection and is applied before the spots are updated.
                settings.inkCfgsCombo.setSelectedIndex(0);

                setInkConfigToActive();
                settings.updateSpots();

            } else {
                settings.inkCfgsCombo.setSelectedIndex(-1);
            }

            // The null check lets this path run while settings.processColorsStep is not yet
            // assigned; the label color step is then reached only through the same guard.
            if (settings.processColorsStep != null) {
                String selInkCfg = (String) settings.inkCfgsCombo.getSelectedItem();
                if (selInkCfg != null) {
                    InkConfig newInkCfg = settings.getInkConfig(selInkCfg);
                    if (newInkCfg != null) {
                        settings.processColorsStep.updateProcessColorSelectionWithInkCfg(newInkCfg);
                        settings.printLabelColorStep.updateLabelColorSelectionWidthInkCfg(newInkCfg);
                    }
                }
            }
        }

        // Runs for both branches; on the null-media path setInkConfigToActive returns at once.
        setInkConfigToActive();
        setState(getState());
        settings.setState(settings.getState());

        // Determine if there are both "normal" and "compatible" ink configurations
        IPrinter printer = MediaManagerApp.getActivePrinter();
        if (printer != null) {
            // Checks every printer ink config, not only the enabled ones. The flag is only ever
            // set to true here and is never reset, so it stays set once a printer has had both
            // kinds.
            Collection<InkConfig> allIcs = printer.getAllInkConfigurations();
            if (allIcs != null) {
                boolean hasNormal = false;
                boolean hasCompatible = false;
                for (InkConfig aic : allIcs) {
                    if (InkRestrictionUtils.supportsNewInkRestrictions(aic)) {
                        hasCompatible = true;
                    } else {
                        hasNormal = true;
                    }
                }
                if (hasNormal && hasCompatible) {
                    settings.hasMixedCompatibleInkCfgs = true;
                }
            }
        }

        // Listeners were detached at the start, so afterwards only settings.inkConfigStep listens
        // to the combo.
        settings.inkCfgsCombo.addActionListener(settings.inkConfigStep);
    }
}
