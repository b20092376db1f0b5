package onyx.core.source.colormanagement;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.core.source.colormanagement.messages.ResetImageMessage;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;

/**
 *
 * A listener for image clicks.
 *
 *
 */
public class ImageClickListener implements MouseListener
{
    /**
     *  The correcter data.
     */
    private ICData idata;

    /**
     * The constructor.
     * @param idata the correcter data.
     */
    public ImageClickListener(ICData idata) 
    {
        this.idata = idata;
    }

    /**
     * Not used.
     * @param e the event.
     */
    public void mouseEntered(MouseEvent e) {}

    /**
     * Not used.
     * @param e the event.
     */
    public void mouseExited(MouseEvent e) {}

    /**
     * Not used.
     * @param e the event.
     */
    public void mousePressed(MouseEvent e) {}

    /**
     * Resets the picture or applies the correcter of the clicked image.
     * @param e the event.
     */
    public void mouseReleased(MouseEvent e) 
    {
        // The cast assumes this listener is only attached to JLabel components; any other source
        // throws ClassCastException.
        JLabel label = (JLabel)e.getComponent();
        String toolTip = label.getToolTipText();

        // Clicking the image labelled as current does nothing, since it already shows the applied
        // corrections.
        if (toolTip.equals(getString("current"))) 
        {
            return;
        }

        // The original image clears every corrector and announces the reset, instead of applying
        // one corrector.
        if (toolTip.equals(getString("original"))) 
        {
            idata.resetAllCorrectors();
            Messenger.publish(this, new ResetImageMessage());
        }
        else 
        {
            // Correctors are matched by tooltip text, so two labels sharing a tooltip resolve to
            // the first corrector found.
            ColorCorrector cc = getColorCorrector(toolTip);
            if (cc == null) 
            {
                return;
            }
            adjustColorAction(cc);
        }
    }

    /**
     * Not used.
     * @param e the event.
     */
    public void mouseClicked(MouseEvent e) {}

    /**
     * Gets the correcter corresponding to the tool tip.
     * @param toolTip the tool tip text.
     * @return the correcter or null.
     */
    private ColorCorrector getColorCorrector(String toolTip) 
    {

        // Proxies that are not ColorCorrector, or whose component is not a JLabel, cannot match a
        // tooltip and are skipped.
        for (IVisualProxy proxy : idata.getProxies()) 
        {
            if (!(proxy instanceof ColorCorrector)) 
            {
                continue;
            }
            
            ColorCorrector cc = (ColorCorrector) proxy;

            JComponent comp = cc.getComponent();
            if (!(comp instanceof JLabel)) 
            {
                continue;
            }
            
            JLabel label = (JLabel) comp;

            if (toolTip.equals(label.getToolTipText())) 
            {
                return cc;
            }            
        }

        return null;
    }

    /**
     *  Does the color correction.
     * @param cc the correcter to use.
     */
    public void adjustColorAction(ColorCorrector cc) 
    {
        // The corrector is adjusted first so that the refresh that follows shows the new state on
        // every corrector.
        cc.adjust(true);
        idata.refreshAllCorrectors();
    }
    
    /**
     * Overloads the ResourceProvider getString
     * method using the ICData class
     * @param name the name of the object to retrieve from resources
     * @return the localized string
     */
    private static String getString(String name)
    {
        // Strings are looked up under ICData, so the "current" and "original" keys must exist in
        // its resources.
        return ResourceProvider.Factory.getInstance().getString(ICData.class, name);
    }
}
