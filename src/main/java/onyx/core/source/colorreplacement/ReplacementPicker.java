package onyx.core.source.colorreplacement;

import java.awt.Color;
import java.awt.Component;
import java.awt.color.ColorSpace;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.color.ColorConvert;
import onyx.core.printer.PrinterSettings;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.ColorReplacement;
import onyx.framework.color.IColorConvert;
import onyx.framework.color.colorchooser.OnxColorChooser;
import onyx.framework.color.colorchooser.OnxColorChooser.IOnxColorChooserPanel;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.spotcolor.SpotColor;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 *
 * A color picker for replacing colors.
 *
 *
 */
@LanguageResourceKey("core/sourcetool/colorreplacement")
public class ReplacementPicker
{
    /**
     * An interface for replacement picker
     * users, particularly the user in the
     * replacement tool dialog.  This manages
     * whether changes are immediately applied
     * to the source and allows replacements
     * to be set to show the final colorspace.
     */
    public static interface IReplacementPickerUser
    {
        /**
         * Returns whether the user wants changes
         * in replacement color to be applied immediately
         * to the rendered image.
         */
        boolean getApplyImmediately();

        /**
         * Returns whether the user wants updates shown
         * as a color profile version.
         */
        boolean getShowFinalColorspace();

        /**
         * Updates the user with any changes to replacements
         * colors that target colors in this picker.
         *
         * @param recalcOnly true if the source image has not changed
         *                       and only replacements need to be updated
         */
        void updateReplacements(boolean recalcOnly);

        /**
         * @return the printer settings for the user's context.
         */
        PrinterSettings getPrinterSettings();

        /**
         * @return the profile info for the user's context.
         */
        CCXData getProfileInfo();
    }

    private IReplacementPickerUser user;

    private OnxColorChooser colorChooserDialog;
    private Collection<IOnxColorChooserPanel> extraPanels;
    private Component parent;

    /**
     * Create a new picker with the specified user.
     * @param user the user of this picker.
     */
    public ReplacementPicker(Component parent, IReplacementPickerUser user)
    {
        // Only active when assertions are enabled; without them a null user is stored and checked
        // again later.
        assert (user != null);
        this.parent = parent;
        this.user = user;

        extraPanels = new LinkedList<IOnxColorChooserPanel>();
        // The panel is built with default spots; an empty spot list marks loading as cancelled,
        // and the panel is then left out.
        SpotSelectorPanel panel = new SpotSelectorPanel(true);
        // if the spots have been cancelled don't use the panel
        if (!panel.isSpotsCancelled())
        {
            extraPanels.add(panel);
        }

        // The initial chooser has no color and no color space; it is rebuilt in pickReplacement
        // when the space differs.
        colorChooserDialog = new OnxColorChooser(parent, null, "", true, null, true, false, extraPanels);
    }


    /**
     * Present to the user the ability to choose a new color for
     * the given replacement.  If one is chosen, the given
     * ColorReplacement is updated and then the user is
     * told to update its replacements.  If cancel is chosen and
     * clearOnCancel is true, then the replacement color is cleared.
     *
     * @param replacement the replacement whose color is to be changed
     * @param virtualSpace the color space for the color chooser
     * @param clearOnCancel if true and cancel is chosen, the replacement
     *                      color is cleared
     */
    public void pickReplacement(ColorReplacement replacement, ColorSpace virtualSpace, boolean clearOnCancel)
    {
        if (replacement == null)
        {
            return;
        }

        SpotColor srcColor = replacement.getReplacementColor();

        // The source pixel is wrapped with alpha 0 to seed the chooser.
        Color color =
            new Color(replacement.getColorSpace(), replacement.getPixel(), 0.0f);

        // The chooser is rebuilt only when the color space changes and a replacement color exists;
        // otherwise it is reused and just recolored.
        if (!colorChooserDialog.getComponentsColorSpace().equals(virtualSpace)
            && srcColor != null)
        {
            colorChooserDialog =
                new OnxColorChooser(parent, color, srcColor.getName(), true, virtualSpace, true, false, extraPanels);
        }
        else
        {
            colorChooserDialog.setColor(color);
        }

        if (user == null)
        {
            return;
        }

        // The converter is rebuilt on every pick from the user's current printer settings and
        // profile.
        PrinterSettings settings = user.getPrinterSettings();
        IColorConvert cc =
            ColorConvert.create(
                settings.getPrinterName(), settings.getMediaGroupName(),
                settings.getMediaName(), settings.getModeName(),
                user.getProfileInfo());

        colorChooserDialog.setColorConverter(cc);

        colorChooserDialog.showTheDialog();
        OnxColor onxColor = colorChooserDialog.getColor();

        // On cancel the replacement stays unchanged unless clearOnCancel asks for it to be
        // cleared.
        if (!colorChooserDialog.acceptPressed())
        {
            if (clearOnCancel)
            {
                replacement.setReplacementColor(null);
            }
            return;
        }

        // Picking the same RGB as the existing replacement is a no-op, so no update is triggered.
        if (srcColor != null
            && srcColor.getColor().equals(new Color(onxColor.getRGB())))
        {
            return;
        }

        SpotColor spotColor =
            new SpotColor(colorChooserDialog.getColorName(), onxColor);

        // A replacement equal to the source pixel is rejected with a message, since it would
        // change nothing.
        if (Arrays.equals(replacement.getPixel(), spotColor.getColor().getColorComponents(null)))
        {
            new MessageDialog(ResourceProvider.Factory.getInstance().getString(ReplacementPicker.class, "color_match"), "", 
                2).showDialog(true);
            return;
        }

        replacement.setReplacementColor(spotColor);
        if (user != null)
        {
            // Passing true tells the user that only replacements changed, not the source image.
            user.updateReplacements(true);
        }
    }
}
