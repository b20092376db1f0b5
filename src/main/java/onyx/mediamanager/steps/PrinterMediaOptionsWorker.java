/*
 * Runs the media options action off the event thread: it marks the step busy, suppresses
 * validation, and opens the media settings only when nothing needed saving or the save succeeded.
 * done runs on the event thread, clears the busy state and re-enables the options button when the
 * step has options.
 */
package onyx.mediamanager.steps;

import javax.swing.SwingWorker;

import onyx.mediamanager.MediaManagerApp;

class PrinterMediaOptionsWorker extends SwingWorker<Boolean, Object> {

    final BasicSettingsStep.PrinterMediaOptionsStep step;

    PrinterMediaOptionsWorker(BasicSettingsStep.PrinterMediaOptionsStep step) {
        super();
        this.step = step;
    }

    @Override
    public Boolean doInBackground() {

        step.setBusy(true);

        step.settings.skipValidation = true;

        // Save pending changes before opening the media settings
        if (!step.settings.needsSaving() || step.settings.saveChanges()) {
            step.settings.openMediaSettings(MediaManagerApp.getActivePrinter(), step.settings.media);
        }

        step.settings.skipValidation = false;

        return true;
    }

    @Override
    protected void done() {
        step.setBusy(false);
        if (step.hasOptions) {
            step.optionsButton.setEnabled(true);
        }
    }
}
