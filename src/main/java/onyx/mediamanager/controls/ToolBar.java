/*
 * Builds the wizard's navigation bar, with one button per wizard step and an optional color base
 * button, and routes each button press back to the wizard. The constructor fetches the step
 * instances for the wizard and makes a button for each from the step's name, large icon and
 * headline. It then records button-to-step pairs in stepMap, which actionPerformed uses to find
 * the step for a clicked button. The color base button has no step and opens a web page instead.
 * Home is selected when construction finishes, and showMediaLibrary lets other code jump to the
 * media library step.
 */
package onyx.mediamanager.controls;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.AbstractToolBar;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.steps.ConfigureDevicesStep;
import onyx.mediamanager.steps.CreateProfilesStep;
import onyx.mediamanager.steps.EditProfilesStep;
import onyx.mediamanager.steps.HomeStep;
import onyx.mediamanager.steps.MeasurementToolStep;
import onyx.mediamanager.steps.RecalibrateModeStep;
import onyx.mediamanager.steps.ReportsStep;
import onyx.mediamanager.steps.ViewMediaLibraryStep;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;

@LanguageResourceKey("mediamanager/controls")
public class ToolBar extends AbstractToolBar implements ActionListener {

    private static final long serialVersionUID = -8196766447191862894L;

    /**
     * Receives stepClicked calls for ordinary buttons, and is also cast to AbstractWizard for the
     * recalibrate and measurement tool buttons, so it must be an AbstractWizard whenever those
     * buttons are pressed.
     */
    private IWizard wizard;

    private JButton homeButton;

    private JButton createButton;

    private JButton editButton;

    private JButton mediaLibraryButton;

    private JButton configureButton;

    private JButton reportsButton;

    private JButton recalibrateButton;

    private JButton measurementToolButton;

    /**
     * Null when the security provider does not report the color base feature, in which case the
     * equals check in actionPerformed is false for every source and the browser branch is never
     * taken.
     */
    private JButton colorBaseButton;

    private IStep homeStep;

    private IStep createProfilesStep;

    private IStep editProfilesStep;

    private IStep viewMediaLibraryStep;

    private IStep configureDevicesStep;

    private IStep reportsStep;

    private IStep recalibrateStep;

    private IStep measurementToolStep;


    /**
     * Maps each step button to its step; the color base button has no entry, which is why it is
     * handled before the map scan. Keys compare by identity, since JButton does not override
     * equals or hashCode.
     */
    private Map<JButton, IStep> stepMap = new HashMap<JButton, IStep>();

    /**
     * Creates a new instance of ToolBar and populates it.
     *
     * @param wizard The back-reference to the wizard we are part of.
     */
    public ToolBar(IWizard wizard) {


        this.wizard = wizard;
        // Get the steps we need
        this.homeStep = HomeStep.getInstance(wizard);
        this.createProfilesStep = CreateProfilesStep.getInstance(wizard);
        this.editProfilesStep = EditProfilesStep.getInstance(wizard);
        this.viewMediaLibraryStep = ViewMediaLibraryStep.getInstance(wizard);
        this.configureDevicesStep = ConfigureDevicesStep.getInstance(wizard);
        this.reportsStep = ReportsStep.getInstance(wizard);
        this.recalibrateStep = RecalibrateModeStep.getInstance(wizard, null);
        this.measurementToolStep = MeasurementToolStep.getInstance(wizard, null);

        // Create buttons for the steps
        this.homeButton = createButton(this.homeStep);
        this.createButton = createButton(this.createProfilesStep);
        this.editButton = createButton(this.editProfilesStep);
        this.mediaLibraryButton = createButton(this.viewMediaLibraryStep);
        this.configureButton = createButton(this.configureDevicesStep);
        this.reportsButton = createButton(this.reportsStep);
        this.recalibrateButton = createButton(this.recalibrateStep);
        this.measurementToolButton = createButton(this.measurementToolStep);

        // The color base button is only created and added when the provider supports that profiler
        // feature; otherwise colorBaseButton stays null.
        if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_COLORBASE)) {

                ImageIcon icon = ImageUtil.createImageIcon(getClass(), "images/colorbase.png"); //$NON-NLS-1$
                // Unlike the step buttons, this one is built from localized strings and a bundled
                // icon and passes false as the last flag where step buttons pass true. It is also
                // the only button handed to addButton in this class.
                this.colorBaseButton = createButton(getString("color_base"), icon, null, null, getString("color_base_tooltip"), this, false); //$NON-NLS-1$ //$NON-NLS-2$
                // Add colorbase button
                addButton(colorBaseButton);

        }


        // Link the buttons to their steps
        this.stepMap.put(this.homeButton, this.homeStep);
        // Keys must be the exact button instances created above, because actionPerformed finds a
        // step by comparing the event source against these keys.
        this.stepMap.put(this.createButton, this.createProfilesStep);
        this.stepMap.put(this.editButton, this.editProfilesStep);
        this.stepMap.put(this.mediaLibraryButton, this.viewMediaLibraryStep);
        this.stepMap.put(this.configureButton, this.configureDevicesStep);
        this.stepMap.put(this.reportsButton, this.reportsStep);
        this.stepMap.put(this.recalibrateButton, this.recalibrateStep);
        this.stepMap.put(this.measurementToolButton, this.measurementToolStep);

        // Select the home button
        setSelected(this.homeButton);
    }

    /**
     * Gets a localized string
     *
     * @param key The key to look up
     * @return A localized string
     */
    private String getString(String key) {
        // Resolves the key against the runtime class, so a subclass would look keys up under its
        // own class rather than ToolBar.
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }

    /**
     * Creates a single JButton for a given step
     *
     * @param step The step to create the button for
     * @return The created JButton
     */
    protected JButton createButton(IStep step) {

        // Every step button gets this bar as its ActionListener, so all clicks arrive in
        // actionPerformed. The step headline sits in the same position where the color base button
        // passes its tooltip string.
        return createButton(step.getName(), step.getLargeIcon(), null, null, step.getHeadline(), this, true);
    }

    /**
     * Selects the media library button and activates that step
     */
    public void showMediaLibrary() {
        // Makes the same two calls as a normal step click in actionPerformed, but notifies the
        // wizard before highlighting the button.
        this.wizard.stepClicked(this.viewMediaLibraryStep);
        setSelected(this.mediaLibraryButton);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events whose source is not a JButton are ignored entirely.
        if (e.getSource() instanceof JButton) {
            JButton source = (JButton) e.getSource();

            if (source.equals(this.colorBaseButton)) {
                // Open ColorBase in Browser
                try {
                    // Uses the application property when it is set and non-empty, and falls back
                    // to the built-in address otherwise.
                    String colorBaseUrl = OnyxApp.getProperty("color_base_url"); //$NON-NLS-1$
                    if (colorBaseUrl == null || colorBaseUrl.isEmpty()) {
                        colorBaseUrl = "https://www.colorconcepts.nl/product_development/colorbase_pdc/"; //$NON-NLS-1$
                    }

                    IProvider provider = OnyxSecurityManager.getProvider();
                    String productNumber = provider.getLicenseSerial(Definitions.ReadingOptions.READING_OPT_KEYVIEWER);

                    String hexProductNumber = "";
                    int productNumberStringIndex = 0;

                    // Skip the non-numeric prefix of the serial
                    while (productNumberStringIndex < productNumber.length() && !Character.isDigit(productNumber.charAt(productNumberStringIndex))) {
                        productNumberStringIndex += 1;
                    }

                    productNumber = productNumber.substring(productNumberStringIndex);

                    if (provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_HW || provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_SW || provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_NET) {
                        if (provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_SRM_SW) {
                            hexProductNumber = productNumber;
                        } else {
                            hexProductNumber = productNumber.isEmpty() ? "" : Long.toHexString(Long.parseLong(productNumber)).toUpperCase();
                            while (hexProductNumber.length() < 8) {
                                hexProductNumber = "0" + hexProductNumber;
                            }
                        }
                    } else if (provider.getProductType() == Definitions.LicenseProvider.LICENSEPROVIDER_HASP4) {
                        hexProductNumber = productNumber;
                        while (hexProductNumber.length() < 8) {
                            hexProductNumber = "0" + hexProductNumber;
                        }
                    }
                    int releaseMajor = provider.getProductVersion(Definitions.ProductVersion.PRODUCTVERSION_RELEASE_MAJOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
                    int releaseMinor = provider.getProductVersion(Definitions.ProductVersion.PRODUCTVERSION_RELEASE_MINOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
                    String releaseVersion = ((releaseMajor == 5) && (releaseMinor == 9)) ? "beta" : "release"; //$NON-NLS-1$ //$NON-NLS-2$

                    int betaMajor = 0;
                    int betaMinor = 0;
                    if ("beta".equals(releaseVersion)) { //$NON-NLS-1$
                        betaMajor = provider.getProductVersion(Definitions.ProductVersion.PRODUCTVERSION_BETA_MAJOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
                        betaMinor = provider.getProductVersion(Definitions.ProductVersion.PRODUCTVERSION_BETA_MINOR, Definitions.ReadingOptions.READING_OPT_KEYVIEWER);
                    }

                    // Opens the address in the platform's default browser through
                    // java.awt.Desktop. A malformed address fails at new URI before anything is
                    // opened.
                    Desktop.getDesktop().browse(new URI(colorBaseUrl));
                } catch (IOException e1) {
                    // I/O failures from browse are shown to the user in an error dialog and also
                    // printed to standard error.
                    MessageDialog md = new MessageDialog(e1.getMessage(), "Error", MessageDialog.ERROR_MESSAGE); //$NON-NLS-1$
                    md.setVisible(true);
                    e1.printStackTrace();
                } catch (URISyntaxException e1) {
                    // A malformed address, for example from a bad property value, gets the same
                    // dialog and stack trace handling.
                    MessageDialog md = new MessageDialog(e1.getMessage(), "Error", MessageDialog.ERROR_MESSAGE); //$NON-NLS-1$
                    md.setVisible(true);
                    e1.printStackTrace();
                }
                // Returns on every outcome, so a color base click never reaches the step lookup
                // below.
                return;
            }

            // Cycle through steps to see which one we are looking for
            for (Map.Entry<JButton, IStep> st : this.stepMap.entrySet()) {
                // Scans the map for the entry whose key is the clicked button. The recalibrate and
                // measurement tool buttons set their step's return flag (false for recalibrate,
                // true for measurement tool) and switch steps directly through the wizard manager,
                // leaving the selected button unchanged. Every other button is selected and then
                // passed to the wizard's stepClicked.
                if (source.equals(st.getKey())) {
                    // An exception is made for recalibrate step, as it needs to know it is not a return step
                    if (st.getValue() == this.recalibrateStep) {
                        ((RecalibrateModeStep) this.recalibrateStep).setReturnStep(false);
                        ((AbstractWizard) this.wizard).getWizardManager().setCurrentStep(st.getValue(), true);
                    } else if (st.getValue() == this.measurementToolStep) {
                        ((MeasurementToolStep) this.measurementToolStep).setReturnStep(true);
                        ((AbstractWizard) this.wizard).getWizardManager().setCurrentStep(st.getValue(), true);
                    } else {
                        setSelected(st.getKey());
                        this.wizard.stepClicked(st.getValue());
                    }
                }
            }
        }
    }

}
