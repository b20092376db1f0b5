/*
 * Shows a modal progress dialog while a background thread fetches the spot color bytes, parses
 * them as an XML data tree and fills SpotLoader.spots with one SpotColor per node, sorted. Every
 * path of the thread sets loaded and then disposes the dialog. The window listener covers the two
 * other endings: closing the window leaves an empty spot list, and opening after loading is over
 * disposes at once.
 */
package onyx.core.source.colorreplacement;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import onyx.framework.color.spotcolor.SpotColor;
import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.InvalidDataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ColorStrings;
import onyx.framework.utils.ErrorLog;

/**
 * A dialog shown while the spot colors are loaded.
 *
 *
 */
class SpotLoadingDialog extends BasicDialog
{
    /**
     * Volatile because the loader thread writes it and the event thread reads it in windowOpened.
     */
    private volatile boolean loaded;

    /**
     * Construct a dialog that loads the spot colors in a background thread.
     */
    SpotLoadingDialog()
    {
        super(OnyxApp.getOwningFrame(), true);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        panel.add(new ProgressStatusPanel(SpotLoader.getString("retrieving_spots"), true));
        setView(panel);

        setWindowListener(
            new WindowAdapter() 
            {
                public void windowClosing(WindowEvent event) 
                {
                    // A loader thread still running may later replace this empty list with the
                    // full one.
                    SpotLoader.spots = new Vector<SpotColor>();
                    dispose();
                }

                public void windowOpened(WindowEvent event)
                {
                    // A dispose by the loading thread before the dialog was shown is lost, so the
                    // dialog ends itself here once loading is over.
                    if (loaded)
                    {
                        dispose();
                    }
                }
            }
        );

        (new Thread(
            new Runnable() 
            {
                public void run()
                {
                    DataTree root;
                    try
                    {
                        // Any exception here, from the fetch or from building the byte data,
                        // reaches the outer catch. It ends loading without logging and leaves
                        // SpotLoader.spots unchanged.
                        byte[] spotColors = SpotLoader.getSpotColors();
                        ByteArrayDO byteData = new ByteArrayDO(spotColors);
                        try
                        {
                            root = new DataTree(byteData, new XMLDataTreeStrategy());
                        }
                        catch (IOException ioe)
                        {
                            ErrorLog.getInstance().logError("Unable to get spot names");
                            loaded = true;
                            dispose();
                            return;
                        }
                        catch (InvalidDataTree idt)
                        {
                            ErrorLog.getInstance().logError("Unable to get spot names");
                            loaded = true;
                            dispose();
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                        // some error getting spot colors
                        loaded = true;
                        dispose();
                        return;
                    }

                    // Each node name becomes a spot name, and its node value is turned into a
                    // color by ColorStrings.getColor.
                    SpotLoader.spots = new Vector<SpotColor>();
                    for (String spotName : root.getNodeNames())
                    {
                        Color color = ColorStrings.getColor(root.getNodeValue(spotName));
                        SpotLoader.spots.add(new SpotColor(spotName, color));
                    }
                    // Sorting relies on SpotColor's natural ordering.
                    Collections.sort(SpotLoader.spots);

                    // Set before dispose so that a dialog opening late still finds loading over
                    // and closes itself.
                    loaded = true;
                    dispose();
                }
            })
        ).start();
    }

}
