package onyx.core.source.colorreplacement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import onyx.core.source.colormanagement.ColorReplacement;
import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorchooser.ColorHelper;
import onyx.framework.color.colorchooser.ColorHelper.ColorWithName;
import onyx.framework.color.colorchooser.OnxColorChooser.IOnxColorChooserPanel;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.spotcolor.SpotColor;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * This wraps a list of available spot colors.  This class
 * allows the user to choose one of the spot colors as
 * the chosen color for this panel.
 *
 *
 */
@LanguageResourceKey("core/sourcetool/colorreplacement")
public class SpotSelectorPanel extends JPanel implements IOnxColorChooserPanel
{
    private static final long serialVersionUID = 8026491907366456436L;

    /**
     * Static, so the flag is shared by all panels; it is set when no spots are found and cleared
     * on first read.
     */
    private static boolean isSpotsCancelled = false;

    long lastTime = 0;
    int lastIndex = -1;
    /**
     * Milliseconds; a second click on the same row within this window counts as a double click.
     */
    private static final long DOUBLE_CLICK_TIME = 500;

    /** Search field **/
    JTextField searchField;
    /** the list of spot colors **/
    JList<SpotColor> spotList;

    private SpotColor selectedSpot;

    /** the current saved spot colors **/
    private HashMap<Point, SpotColor> savedSpots;
    private Point selectedLoc;

    /** all spots, and the spots that contain the text filter (all spots if filteredSpots is null) **/
    Vector<SpotColor> allSpots;
    Vector<SpotColor> filteredSpots;

    /** listeners for repaint **/
    private Collection<IResponse> repaintListeners;
    /** listeners for change of selection**/
    private Collection<IResponse> colorChangedListeners;
    /** listeners for double-click **/
    private Collection<IResponse> dblClkListeners;

    public SpotSelectorPanel()
    {
        this(null, false);
    }

    public SpotSelectorPanel(boolean useDefaultSpots)
    {
        this(null, useDefaultSpots);
    }

    public SpotSelectorPanel(SpotColor selectedSpot, boolean useDefaultSpots)
    {
        super();

        setOpaque(false);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        Dimension prefSize = new Dimension(210, 200);
        setPreferredSize(prefSize);

        // Create a list of spots that can be rendered by the list
        allSpots = ColorReplacement.getSpots(useDefaultSpots);
        // An empty spot list is how a cancelled load is reported.
        if (allSpots.size() == 0)
        {
            isSpotsCancelled = true;
        }

        colorChangedListeners = Collections.synchronizedCollection(new LinkedList<IResponse>());
        dblClkListeners = Collections.synchronizedCollection(new LinkedList<IResponse>());

        JPanel textPanel = new JPanel();
        textPanel.setOpaque(false);
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.X_AXIS));
        searchField = new JTextField(80);
        searchField.setMaximumSize(searchField.getPreferredSize());
        searchField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent event)
            {
                // Each key release refilters the list by case-insensitive substring of the spot
                // name.
                Vector<SpotColor> matches = filterSpots(searchField.getText());
                spotList.setListData(matches);
            }
        });
        textPanel.add(searchField);
        textPanel.add(Box.createHorizontalStrut(2));
        textPanel.add(new JLabel(getString("search")));

        spotList = new JList<SpotColor>(allSpots);
        spotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The renderer reads spots by index from this panel, so the model and filteredSpots must
        // match.
        spotList.setCellRenderer(new SpotListRenderer(this));

        add(textPanel);
        add(Box.createVerticalStrut(5));
        add(new JScrollPane(spotList));

        this.selectedSpot = selectedSpot;
        if (this.selectedSpot != null)
        {
            spotList.setSelectedValue(this.selectedSpot, true);
        }
        else if (allSpots.size() > 0)
        {
            spotList.setSelectedIndex(0);
            this.selectedSpot = allSpots.get(0);
        }
        savedSpots = new HashMap<Point, SpotColor>();
        selectedLoc = new Point();
        repaintListeners = Collections.synchronizedCollection(new LinkedList<IResponse>());
        // The initial selection is saved at location (0, 0), the starting selected location.
        savedSpots.put(selectedLoc, this.selectedSpot);

        spotList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                int idx = spotList.getSelectedIndex();
                if (idx != -1)
                {
                    if (filteredSpots == null)
                    {
                        setSelected(allSpots.get(idx));
                    }
                    else
                    {
                        setSelected(filteredSpots.get(idx));
                    }
                }

                // A native double click fires listeners before the manual timing check below is
                // reached.
                if (e.getClickCount() == 2)
                {
                    notifyDblClkListeners();
                    return;
                }

                long time = e.getWhen();
                // Fallback double-click detection: same row clicked again within 500 ms, e.g.
                // clicks at 1000 and 1400 ms.
                if ((idx == lastIndex) && (idx != -1) && ((lastTime + DOUBLE_CLICK_TIME) >= (e.getWhen())))
                {
                    notifyDblClkListeners();
                    return;
                }
                lastIndex = idx;
                lastTime = time;
            }
        });
    }

    /**
     * @return the localized string for the given name
     */
    private static String getString(String name)
    {
        return ResourceProvider.Factory.getInstance().getString(SpotSelectorPanel.class, name);
    }

    /**
     * Search the given list of spots for the given spot name.
     * @param spots the list of spots to search for name
     * @param name the spot name to find
     * @return the spot if found, null if not.
     */
    private static SpotColor findSpot(Vector<SpotColor> spots, String name)
    {
        if (name == null || name.length() == 0 || spots == null)
        {
            return null;
        }
        for (SpotColor spot: spots)
        {
            if (spot.getName().equals(name))
            {
                return spot;
            }
        }
        return null;
    }

    /**
     * check if spot exists in list of spots.
     * @param spots the list of spots.
     * @param s the spot to find, matched by name or color
     * @return true if found, false otherwise.
     */
    private static boolean foundSpot(Vector<SpotColor> spots, SpotColor s)
    {
        if (s == null || spots == null)
        {
            return false;
        }
        for (SpotColor spot: spots)
        {
            if (spot.getName().equals(s.getName()) || spot.getColor().equals(s.getColor()))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Reports whether loading the spots was cancelled and clears the flag.
     */
    public boolean isSpotsCancelled()
    {
        // Reading the flag resets it, so only the first caller sees a cancellation.
        if (isSpotsCancelled)
        {
            isSpotsCancelled = false;
            return true;
        }
        return false;
    }

    /**
     * Get the currently selected spot color.
     * @return the spot.
     */
    public SpotColor getSelected()
    {
        return selectedSpot;
    }

    /**
     * This sets the selected spot and repaints the color swatch
     * and notifies repaint listeners.
     * @param spot the color
     */
    public void setSelected(SpotColor spot)
    {
        if (spot == null)
        {
            return;
        }

        // With an empty list selectedSpot may be null.
        if (selectedSpot != null && selectedSpot.equals(spot))
        {
            return;
        }
        // A spot matches by name or by color, so a chosen color equal to a listed spot is
        // accepted.
        if (!foundSpot(allSpots, spot))
        {
            return;
        }
        selectedSpot = spot;
        savedSpots.put(selectedLoc, selectedSpot);

        // When the spot is hidden by the current filter, the filter is cleared so the selection
        // can be shown.
        if (!foundSpot(filteredSpots, spot))
        {
            spotList.setListData(filterSpots(null));
        }
        spotList.setSelectedValue(selectedSpot, true);

        notifyRepaintListeners();
        notifyColorChangedListeners();
    }

    /**
     * Add a listener for when the color is changed.
     * @param colorChangedListener the listener
     */
    public void addColorChangedListener(IResponse colorChangedListener)
    {
        if (colorChangedListener == null || colorChangedListeners.contains(colorChangedListener))
        {
            return;
        }
        colorChangedListeners.add(colorChangedListener);
    }

    /**
     * Remove a color changed listener.
     * @param colorChangedListener the listener
     */
    public void removeColorChangedListener(IResponse colorChangedListener)
    {
        if (colorChangedListener == null || !colorChangedListeners.contains(colorChangedListener))
        {
            return;
        }
        colorChangedListeners.remove(colorChangedListener);
    }

    private void notifyColorChangedListeners()
    {
        // Listeners are copied to an array so they may add or remove themselves while being
        // notified.
        IResponse[] arr = colorChangedListeners.toArray(new IResponse[0]);
        for (IResponse lst : arr)
        {
            lst.respond();
        }
    }

    /**
     * Add a listener for a double-click on the spot list.
     * @param dblClkListener the listener
     */
    public void addDblClkListener(IResponse dblClkListener)
    {
        if (dblClkListener == null || dblClkListeners.contains(dblClkListener))
        {
            return;
        }
        dblClkListeners.add(dblClkListener);
    }

    /**
     * Remove a double-click listener.
     * @param dblClkListener the listener
     */
    public void removeDblClkListener(IResponse dblClkListener)
    {
        if (dblClkListener == null || !dblClkListeners.contains(dblClkListener))
        {
            return;
        }
        dblClkListeners.remove(dblClkListener);
    }

    final void notifyDblClkListeners()
    {
        IResponse[] arr = dblClkListeners.toArray(new IResponse[0]);
        for (IResponse lst : arr)
        {
            lst.respond();
        }
    }

    /**
     * Save the current list of preferred spots.
     */
    public void saveColors()
    {
        Collection<SpotColor> spots = new LinkedList<SpotColor>();
        // Saved spots are stored row by row across a 3 by 3 grid, at most nine, skipping empty
        // cells.
        for (int y = 0; y < 3; y++)
        {
            for (int x = 0; x < 3; x++)
            {
                SpotColor spot = savedSpots.get(new Point(x, y));
                if (spot != null)
                {
                    spots.add(spot);
                }
            }
        }

        ColorHelper.setSavedColorsPropertyFromSpots(getTitle(), spots, true);
    }

    /**
     * Load the list of preferred spots.
     */
    @SuppressWarnings("unchecked")
    public void loadColors()
    {
        savedSpots.clear();
        Collection pal =
            ColorHelper.getSavedColorsProperty(getTitle(), ColorSpace.getInstance(ColorSpace.CS_sRGB), true);
        if (pal == null)
        {
            return;
        }

        int x = 0;
        int y = 0;
        for (ColorWithName swatch: (Collection<ColorWithName>) pal)
        {
            // Saved names no longer among the available spots are skipped without taking a grid
            // cell.
            SpotColor spot = findSpot(allSpots, swatch.name);
            if (spot == null)
            {
                continue;
            }

            // Cells fill left to right then down; after the ninth spot y reaches 3 and the loop
            // stops.
            savedSpots.put(new Point(x++, y), spot);
            if(y >= 3)
            {
                break;
            }
            if(x >= 3)
            {
                x = 0;
                y++;
            }
        }
    }

    // implement IOnxColorChooserPanel
    public String getTitle()
    {
        return getString("spot_panel_name");
    }

    public String getTitleHint()
    {
        return getString("spot_panel_hint");
    }

    public Component getPanel()
    {
        return this;
    }

    public int getTitleMnemonic()
    {
        return 'S';
    }

    public void setColor(OnxColor color, String name)
    {
        setSelected(new SpotColor(name, color));
    }

    public OnxColor getColor()
    {
        Color clr = selectedSpot.getColor();
        // Alpha is scaled from 0–255 to 0–1; for example, 255 becomes 1.0.
        float alpha = clr.getAlpha()/255.0f;
        return new OnxColor(clr.getColorSpace(), clr.getColorComponents(null), alpha);
    }

    public String getColorName()
    {
        return selectedSpot.getName();
    }

    /**
     * Gets the color of the saved spot at the given location.
     * @return the color, or null if no spot is saved there.
     */
    public Color getPaintColor(int x, int y)
    {
        Point p = new Point(x, y);
        SpotColor clr = savedSpots.get(p);
        if (clr == null)
        {
            return null;
        }
        Color color = clr.getColor();
        // Returned as a new Color in ARGB form, keeping its alpha.
        return new Color(color.getRGB(), true);
    }

    public void setSelectedLocation(Point p)
    {
        selectedLoc = p;
        // An empty cell yields null, which setSelected ignores, so only the location changes.
        setSelected(savedSpots.get(p));
    }

    public Point getSelectedLocation()
    {
        return selectedLoc;
    }

    public void addRepaintListener(IResponse  listener)
    {
        if (listener == null || repaintListeners.contains(listener))
        {
            return;
        }
        repaintListeners.add(listener);
    }

    public void removeRepaintListener(IResponse listener)
    {
        if (listener == null || !repaintListeners.contains(listener))
        {
            return;
        }
        repaintListeners.remove(listener);
    }

    private void notifyRepaintListeners()
    {
        IResponse[] arr = repaintListeners.toArray(new IResponse[0]);
        for (IResponse lst : arr)
        {
            lst.respond();
        }
    }

    /**
     * This returns the Vector of spots that satisfy the given filter string.
     * @param filter the filter string. If null or empty all SpotColors are returned.
     * @return the Vector of SpotColor that contain the filter text, all SpotColors otherwise.
     */
    final Vector<SpotColor> filterSpots(String filter)
    {
        if (filter == null || filter.length() == 0)
        {
            // An empty filter gives a copy of all spots, so filteredSpots is non-null from then
            // on.
            filteredSpots = new Vector<SpotColor>(allSpots);
            return filteredSpots;
        }
        else
        {
            if (filteredSpots == null)
            {
                filteredSpots = new Vector<SpotColor>();
            }
            else
            {
                // The existing vector is cleared in place rather than replaced, so holders of the
                // old reference see the new contents.
                filteredSpots.removeAllElements();
            }
        }

        filter = filter.toLowerCase();

        for (SpotColor spot : allSpots)
        {
            if (spot.getName().toLowerCase().contains(filter))
            {
                filteredSpots.add(spot);
            }
        }

        return filteredSpots;
    }
}
