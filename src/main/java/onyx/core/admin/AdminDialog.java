package onyx.core.admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.controls.GradientPanel;
import onyx.framework.controls.RoundedPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;

/**
 * Main dialog for the administrative properties of a program. Once created it is
 * populated with individual tabs for each property.
 * <p>
 * Once the dialog has been created items can be added to the dialog. Each item
 * will be added as a new tab.
 */
@LanguageResourceKey("core/admin")
public class AdminDialog extends BasicDialog implements BasicDialog.DialogListener
{
    /** Minimum size */
    private static final Dimension MIN_SIZE = new Dimension(400, 300);

    /** Number of pixels for the spacing between entries in this dialog */
    private static final int BUTTON_SPACING = 5;

    /** Panel which contains all of the divisions for the dialog */
    private JPanel mainPanel;

    /** Panel which displays the different items being configured */
    private JPanel tabPanel;

    /** Viewport which displays the given settings */
    JViewport viewport;

    /** Label which displays the name of the tab */
    private JLabel titleLabel;

    /** Selected tab label */
    JLabel selectedLabel;

    /** Default size of the view space */
    private Dimension viewSize = new Dimension(MIN_SIZE);

	/** Map from MenuLabels to AdminTabs */
    private HashMap<MenuLabel, AdminTab> labelTabMap = new HashMap<MenuLabel, AdminTab>();
    
    /** Map from AdminTabs to MenuLabels */
    HashMap<AdminTab, MenuLabel> tabLabelMap = new HashMap<AdminTab, MenuLabel>();
    
    /** Flag which is set if there is an active search */
    boolean searchActivated = false;

    /** List of searchable items */
    ArrayList<SearchableComponent> searchableComponentList = new ArrayList<SearchableComponent>();

    /** Searched string */
    String searchString;

    /** Search bar */
    JTextField searchField;
    
    /** Normal color for the background of the tabPanel */
	private Color normalColor;

	/** Glass pane used to display the dimmed search areas */
    private GlassPane glassPane;

    /** Layered pane which overlays the glass pane on the viewport */
    private JLayeredPane layeredPane;

    /** Starting color in the gradient for the items displayed */
    private static Color gradientStartColor;
    
    /** Ending color in the gradient for the items displayed */
    static Color gradientEndColor;

	/**
     * Constructor for this AdminDialog which creates the dialog around an open
     * dialog
     * 
     * @param obj
     *        Window or more specifically JDialog for the top level component
     * @param name
     *        Optional name for the dialog
     * @param addSearch
     *        Boolean which is set if the dialog is to contain a search
     *        component
     */
    public AdminDialog(JComponent obj, String name, boolean addSearch)
    {
        super(obj, true);
        setup(name, addSearch);
    }

    /**
     * Constructor for this AdminDialog which creates the dialog around an open
     * dialog
     * 
     * @param obj
     *        Window or more specifically JDialog for the top level component
     * @param name
     *        Optional name for the dialog
     * @param addSearch
     *        Boolean which is set if the dialog is to contain a search
     *        component
     */
    public AdminDialog(Component obj, String name, boolean addSearch)
    {
        super(obj, true);
        setup(name, addSearch);
    }

    /**
     * Setup method for this admin dialog. This creates the main panel and the
     * title viewing area.
     * 
     * @param title
     *        Title for the display
     * @param addSearch
     *        Boolean which determines whether a search is to be added or not
     */
    private void setup(String title, boolean addSearch)
    {
    	normalColor = Customizer.getInstance().getColor("desktop_color");
		// Both colors are static, so every AdminDialog shares them, and the last dialog built sets
		// the colors all MenuLabels paint with.
		gradientEndColor = Customizer.getInstance().getColor("desktop_color");
		
		// Each channel is lifted by 32 and passed through createValidColor. For example, a desktop
		// color of (240, 100, 20) asks for (272, 132, 52) before validation.
		int gradientStartRed = gradientEndColor.getRed() + 32;
		int gradientStartGreen = gradientEndColor.getGreen() + 32;
		int gradientStartBlue = gradientEndColor.getBlue() + 32;
		
		gradientStartColor = ColorUtils.createValidColor(gradientStartRed, gradientStartGreen, gradientStartBlue);

    	// Setup listener to allow window closing through the "x" button or
    	// keyboard
        setWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                showDialog(false);
            }
        });

        // Create a main panel to go into the dialog
        mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(BUTTON_SPACING, BUTTON_SPACING, BUTTON_SPACING, BUTTON_SPACING));
        mainPanel.setLayout(new StackedBorderLayout(BUTTON_SPACING, BUTTON_SPACING));

        // Create panel to show the items while using the StackedBorderLayout
        tabPanel = new GradientPanel(BoxLayout.Y_AXIS, gradientStartColor, gradientEndColor);
        Border spacer = BorderFactory.createEmptyBorder(2,2,2,2);
        Border line = BorderFactory.createLineBorder(Color.GRAY);
		tabPanel.setBorder(BorderFactory.createCompoundBorder(line, spacer));
        tabPanel.setBackground(normalColor);
        tabPanel.setLayout(new StackedBorderLayout(BUTTON_SPACING, BUTTON_SPACING));

        // Create panel to contain all the other parts of the UI
        JPanel rightPanel = new JPanel();
        rightPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        rightPanel.setLayout(new StackedBorderLayout(BUTTON_SPACING, BUTTON_SPACING));
        rightPanel.setBorder(BorderFactory.createCompoundBorder(line, spacer));

        JPanel searchPanel = null;
        
        // Create the search components
        if (addSearch)
        {
            searchPanel = new JPanel();
            searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.X_AXIS));
            searchPanel.setBorder(BorderFactory.createEmptyBorder(BUTTON_SPACING-3, BUTTON_SPACING-3, BUTTON_SPACING-3, BUTTON_SPACING-3));
            searchPanel.setBackground(Color.WHITE);
            ImageIcon mag = getIcon("images/mag.png");
            SearchListener listener = new SearchListener(this);
            searchField = new JTextField(10);
            searchField.setBorder(null);
            searchField.setFont(new JLabel().getFont());
            searchField.getDocument().addDocumentListener(listener);
            searchPanel.add(new JLabel(mag));
            searchPanel.add(Box.createHorizontalStrut(BUTTON_SPACING-3));
            searchPanel.add(new JLabel(getString("search_colon")));
            searchPanel.add(Box.createHorizontalStrut(BUTTON_SPACING-3));
            searchPanel.add(searchField);
        }

        // Determine a lighter color for the title background
        Color titleColor = mainPanel.getBackground();
        // Each channel is lifted by 20 and capped at 255, so (250, 200, 10) becomes (255, 220,
        // 30).
        Color color = new Color(Math.min(titleColor.getRed() + 20, 255), Math.min(titleColor.getGreen() + 20, 255), Math.min(
                titleColor.getBlue() + 20, 255));

        // Create the title area for the dialog
        RoundedPanel titlePanel = new RoundedPanel(BUTTON_SPACING*2, true);
        titlePanel.setBackground(color);
        titlePanel.drawBorder(true);
        titlePanel.setLayout(new StackedBorderLayout());
        titlePanel.setBorder(BorderFactory.createEmptyBorder(BUTTON_SPACING, 2*BUTTON_SPACING, BUTTON_SPACING, 2*BUTTON_SPACING));
        titleLabel = new JLabel();
        Font font = titleLabel.getFont();
        font = font.deriveFont(font.getStyle() | Font.BOLD, font.getSize());
        titleLabel.setFont(font);
        titlePanel.add(titleLabel, BorderLayout.WEST);

        // Create viewport for the different menu settings
        viewport = new JViewport();
        viewport.setAlignmentY(Component.TOP_ALIGNMENT);

        glassPane = new GlassPane();
        layeredPane = new JLayeredPane();

        // Add components to the layered pane
        layeredPane.add(viewport, Integer.valueOf(JLayeredPane.DEFAULT_LAYER.intValue() + 0));
        layeredPane.add(glassPane, Integer.valueOf(JLayeredPane.DEFAULT_LAYER.intValue() + 1));

        // Add the different components to the pane
        if (addSearch)
        {
            // "NorthRight" is a StackedBorderLayout position, so the search bar sits above the
            // title panel, aligned to the right.
            rightPanel.add(searchPanel, "NorthRight");
        }
        rightPanel.add(titlePanel, BorderLayout.NORTH);
        rightPanel.add(layeredPane, BorderLayout.CENTER);

        mainPanel.add(tabPanel, BorderLayout.WEST);
        mainPanel.add(rightPanel, BorderLayout.CENTER);

        // Set the main component
        setView(mainPanel);

        // Set button names and close on accept by default
        setAcceptVisible(true);
        setAcceptText(getString("close"));
        setDefaultButton(SwingConstants.CENTER);

        // Add the listener for the dialog functionality
        setListener(this);
        
    	// Set the dialog title
        setTitle(title);
    }
    
    /**
     * Method to display the dialog
     * 
     * @param show
     *        Boolean which is set if the dialog is to be shown, in which case
     *        all tabs are reloaded first
     */
    @Override
    public void showDialog(final boolean show)
    {
    	// Every tab reloads before the dialog opens, so each one shows current values rather than
    	// edits left over from a dialog that was closed without accepting.
    	if(show)
    	{
        	Iterator<AdminTab> iter = tabLabelMap.keySet().iterator();
        	while(iter.hasNext())
        	{
        		AdminTab tab = iter.next();
        		tab.reload();
        	}
    	}
    	super.showDialog(show);
    }

    /**
     * Set the background color of this dialog and its button panel using the
     * specified color.
     * 
     * @param color
     *        Color to use for the background
     */
    public void setBackgroundColor(Color color)
    {
        mainPanel.setBackground(color);

        // Set the button panel to the new color
        setButtonPanelColor(color);
    }

    /**
     * Adds an admin tab to this dialog
     * 
     * @param tab
     *        Tab which is to be added
     */
    public void addTab(AdminTab tab)
    {
        // The tab is scanned for searchable text once, when it is added. Text that a tab changes
        // later is not searched against its new value.
        findSearchableComponents(tab, tab.getUI());

        MenuLabel label = createLabel(tab.getName(), tab.getImageIcon());
        labelTabMap.put(label, tab);
        tabLabelMap.put(tab, label);

        tabPanel.add(label, BorderLayout.NORTH);

        // Adjust all of the tabs to be the same size
        Set<MenuLabel> labels = labelTabMap.keySet();
        Dimension dim = new Dimension();
        Iterator<MenuLabel> iter = labels.iterator();
        while (iter.hasNext())
        {
            JLabel lab = iter.next();

            dim.width = Math.max(dim.width, lab.getPreferredSize().width);
            dim.height = Math.max(dim.height, lab.getPreferredSize().height);
        }
        
        // Get the width of the largest label
        int width = dim.width;

        // Re-iterate over the labels to set all of them to the same width
        iter = labels.iterator();
        while (iter.hasNext())
        {
            JLabel lab = iter.next();

            Dimension d = lab.getPreferredSize();
            d.width = width;
            lab.setPreferredSize(d);
        }

        // Determine if this is the first tab, if so then select its label
        if(tabLabelMap.size() == 1)
        {
        	selectLabel(label);
        }

        JComponent ui = tab.getUI();

        // The view area only grows: it is the largest preferred size of any tab so far, never less
        // than MIN_SIZE (400x300).
        viewSize.width = Math.max(viewSize.width, ui.getPreferredSize().width);
        viewSize.height = Math.max(viewSize.height, ui.getPreferredSize().height);

        // A JLayeredPane has no layout manager, so both layers need explicit, matching bounds to
        // overlap exactly.
        viewport.setBounds(0, 0, viewSize.width, viewSize.height);
        glassPane.setBounds(0, 0, viewSize.width, viewSize.height);
        layeredPane.setPreferredSize(viewSize);

        viewport.validate();
        glassPane.validate();
        mainPanel.validate();
    }
    
    /**
     * Method iterates through the tabs and sets the units and the precision for
     * the values
     * 
     * @param useCustomizerSettings
     *        Boolean which is set if the items show use units that match the
     *        customized settings
     * @param precision
     *        Precision of the values to be used in the display
     */
    public void updateUnitsAndPrecision(boolean useCustomizerSettings, int precision)
    {
    	Iterator<AdminTab> iter = tabLabelMap.keySet().iterator();
    	while(iter.hasNext())
    	{
    		AdminTab tab = iter.next();
    		tab.updateUnitsAndPrecision(useCustomizerSettings, precision);
    	}
    }
    
    /**
     * Method to add a component to the searchableComponentList
     * 
     * @param tab
     *        Reference to the tab in which this component is located
     * @param component
     *        Component which is to be highlighted when found
     * @param text
     *        Text which is searched
     */
    private void addSearchableComponent(AdminTab tab, Component component, String text)
    {
        if (text != null && text.length() > 0)
        {
            // Create a new searchable component which contains the string and
            // the component it belongs to
            SearchableComponent searchComponent = new SearchableComponent(this, tab, component, text);
            searchableComponentList.add(searchComponent);
        }
    }

    /**
     * Iterates through the given component looking for instances of text which
     * can be searched.
     * 
     * @param tab
     *        Tab in which this component is located
     * @param obj
     *        Component which can be searched within
     */
    private void findSearchableComponents(AdminTab tab, JComponent obj)
    {
        // Get the methods on this component
        Method[] mthds = obj.getClass().getMethods();
        // Any public no-argument method named getText counts, whatever class declares it. Its
        // result is cast to String, so a getText returning another type throws ClassCastException
        // here.
        for (int index = 0; index < mthds.length; index++)
        {
            if (mthds[index].getName().compareTo("getText") == 0 && mthds[index].getParameterTypes().length == 0)
            {
                try
                {
                    // Get the text from the object and create the searchable
                    // component
                    addSearchableComponent(tab, obj, (String)mthds[index].invoke(obj));
                }
                catch (IllegalAccessException e)
                {
                    // A failing getText is printed and skipped, so one bad component does not stop
                    // the scan.
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Should the child components be searched
        if (obj.getComponentCount() > 0)
        {
            // Iterate through the components
            Component[] comps = obj.getComponents();
            for (int index = 0; index < comps.length; index++)
            {
                if (comps[index] instanceof JComponent)
                {
                    // Children that are not JComponents, such as plain AWT components, are not
                    // descended into.
                    findSearchableComponents(tab, (JComponent)comps[index]);
                }
            }
        }
    }

    /**
     * Utility method to return the pretty string by getting the language
     * resource based on this AdminDialog.
     * 
     * @param key
     *        Key to the string
     * @return Language resource string
     */
    protected String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    /**
     * Utility method used to load an image icon based off the name of the image
     * file.
     * 
     * @param file
     *        File name of the image including portions of a path to the file
     *        name.
     * @return ImageIcon from the file name
     */
    protected ImageIcon getIcon(String file)
    {
        return ImageUtil.createImageIcon(getClass(), file);
    }

    /**
     * Creates a label with the given information
     * 
     * @param title
     *        Title of the label
     * @param icon
     *        Image to go with the label
     * @return Label created from the given information
     */
    protected MenuLabel createLabel(String title, ImageIcon icon)
    {
        return new MenuLabel(title, icon);
    }

    /**
     * Selects the given label thereby causing the label to display differently
     * than it does when it is not selected.
     * 
     * @param label
     *        JLabel which is to be selected
     */
    protected void selectLabel(final JLabel label)
    {
    	Set<MenuLabel> labels = labelTabMap.keySet();
    	
    	Iterator<MenuLabel> iter = labels.iterator();
        while (iter.hasNext())
        {
        	MenuLabel lab = iter.next();
            // Only one label ends up selected. This assumes the label passed in is a key of
            // labelTabMap.
            lab.setSelected(lab.equals(label));
        }

        selectedLabel = label;
        titleLabel.setText(label.getText());

        // If the label is not a known tab, only the title changes and the viewport keeps its
        // current view.
        AdminTab tab = labelTabMap.get(selectedLabel);
        if (tab != null)
        {
            viewport.setView(tab.getUI());
        }
    }

    /**
     * Method which is called when the user presses ok or apply to save the
     * given settings.
     */
    @Override
    public void accept()
    {
    	// Every tab is saved, and their flags are ORed together. One restart warning and one
    	// settings message cover all tabs.
    	Set<AdminTab> tabs = tabLabelMap.keySet();
    	
    	// Flags used to determine what to do at the end of this method
    	boolean restart = false;
    	boolean settingsChanged = false;
    	
    	Iterator<AdminTab> iter = tabs.iterator();
    	while(iter.hasNext())
    	{
    		AdminTab value = iter.next();

            TabState state = value.save();
    		
    		restart |= state.needsRestart();
    		settingsChanged |= state.itemChanged();
    	}
    	
    	// Check whether or not the settings require a restart
    	if(restart)
        {			
    		MessageDialog dialog = new MessageDialog(getDialog(), getString("restart_warning"), null, JOptionPane.WARNING_MESSAGE, true);
    		dialog.showDialog(true);
        }
    	
    	if(settingsChanged)
    	{
    		// Send out a message that indicates it is time to save the settings
    		Messenger.publish(this, new AdminSettingsChangedMessage());
    	}

        // Normal dialogs save and close as well
        showDialog(false);
    }

    @Override
    public void cancel()
    {
    }

    @Override
    public void help()
    {
    }

    /**
     * Sets a search string into this dialog
     * 
     * @param text
     *        String which is to be found
     */
    final void setSearchString(String text)
    {
        searchString = text;

        // A null or empty search clears the filter and shows every tab label.
        if (searchString != null && searchString.length() != 0)
        {
            ArrayList<AdminTab> tabs = new ArrayList<AdminTab>();

            // Iterate through the components and select only the ones with
            // matches
            for (SearchableComponent comp : searchableComponentList)
            {
                SearchableComponent item = comp;

                // Check to see if the string matches the component
                if (item.getText() != null && item.getText().length() > 0)
                {
                    // Matching is a case-insensitive substring test. A tab is added at most once,
                    // in the order its components were scanned.
                    if (item.getText().toLowerCase().indexOf(text.toLowerCase()) != -1)
                    {
                        // Add the tab to the list
                        if (tabs.contains(item.getTab()) == false)
                        {
                            tabs.add(item.getTab());
                        }
                    }
                }
            }

            // Display and highlight the options
            if (tabs.size() > 0)
            {
            	// Get all of the tabs which are to be changed
            	Set<AdminTab> set = tabLabelMap.keySet();

                // Set the flag which is set if there is an active search
                searchActivated = true;
                
                Iterator<AdminTab> iter = set.iterator();
                
            	while(iter.hasNext())
            	{
            		AdminTab tab = iter.next();
            		JLabel label = tabLabelMap.get(tab);
            		label.setVisible(tabs.contains(tab));
            	}

                // Determine if the current selected type needs to be changed
                if (selectedLabel.isVisible() == false)
                {
                    selectLabel(tabLabelMap.get(tabs.get(0)));
                }
            }
            else
            {
                // Set the flag which is set if there is an active search
                searchActivated = false;

                // No results were found turn all of the labels back on
            	Iterator<MenuLabel> iter = labelTabMap.keySet().iterator();
                while (iter.hasNext())
                {
                    iter.next().setVisible(true);
                }
            }
        }
        else
        {
            // Set the flag which is set if there is an active search
            searchActivated = false;

            // Remove the selection and highlighting
            Iterator<MenuLabel> iter = labelTabMap.keySet().iterator();
            while (iter.hasNext())
            {
            	iter.next().setVisible(true);
            }
        }

        tabPanel.validate();
        tabPanel.repaint();
        glassPane.repaint();
    }

    /**
     * Component used to layer on the main panel and draw the transparent areas
     * where the items are that are searched.
     */
    class GlassPane extends JComponent
    {
        /** Serialization UID */
        private static final long serialVersionUID = -4330676876929738950L;

        /**
         * Create a new GlassPane
         */
        GlassPane()
        {
        }

        @Override
        public void paintComponent(Graphics g)
        {
            if (searchActivated)
            {
                Graphics2D g2 = (Graphics2D)g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Positions are compared in screen coordinates and then shifted by the viewport's
                // on-screen origin. This relies on the glass pane and the viewport both sitting at
                // (0, 0) of the layered pane.
                Point loc = viewport.getLocationOnScreen();

                // Set the color to a transparent black
                g.setColor(new Color(0, 0, 0, 64));

                // Starts from the whole glass pane and cuts out every visible matching component.
                // Filling what remains dims everything except the matches.
                Area searchArea = new Area(new Rectangle(0, 0, getWidth(), getHeight()));

                if (!searchableComponentList.isEmpty())
                {
                    Iterator<SearchableComponent> iter = searchableComponentList.iterator();
                    while (iter.hasNext())
                    {
                        SearchableComponent item = iter.next();
                        Component comp = item.getComponent();
                        String text = item.getText();
                        // isShowing() leaves out components on tabs that are not in the viewport,
                        // and getLocationOnScreen needs the component to be showing.
                        if (comp.isShowing() && text.toLowerCase().indexOf(searchString.toLowerCase()) != -1)
                        {
                            // Cut out the area of the matching component
                            Point bloc = comp.getLocationOnScreen();
                            RoundRectangle2D rect = new RoundRectangle2D.Double(bloc.x - loc.x, bloc.y - loc.y,
                                    comp.getWidth(), comp.getHeight(), 6, 6);

                            // Remove this element from the polygon
                            searchArea.subtract(new Area(rect));
                        }
                    }
                }

                g2.fill(searchArea);
            }
        }
    }

    /**
     * Class used to hold the tab icon and title
     */
    class MenuLabel extends JLabel implements MouseListener
    {
    	/** Serialization UID */
		private static final long serialVersionUID = 8074007037479857117L;

        /** Boolean which is set if the option is selected */
        private boolean selected = false;

        /** Boolean which is set if the mouse cursor is on the tab */
        private boolean mouseOn = false;

        /**
         * Constructor for the tab
         * 
         * @param title
         *        String used to set the title of the tab
         * @param icon
         *        Icon which is used for the tab
         */
        public MenuLabel(String title, ImageIcon icon)
        {
            super(title, icon, SwingConstants.CENTER);

            // Transparent background with white text
            setOpaque(false);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setHorizontalTextPosition(SwingConstants.CENTER);
			setForeground(Color.white);
            setBorder(BorderFactory.createEmptyBorder(BUTTON_SPACING, BUTTON_SPACING, BUTTON_SPACING, BUTTON_SPACING));

            addMouseListener(this);
        }

        /**
         * Method used to select the current menu item
         * 
         * @param select
         *        Boolean which is set if the item is selected or not
         */
        public void setSelected(boolean select)
        {
            selected = select;

            repaint();
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
            mouseOn = true;
            repaint();
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            mouseOn = false;
            repaint();
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            // Do not do anything if this item is already selected
            if (this == selectedLabel)
            {
                return;
            }
            // Select this item which will cause the UI to change and the repaint to occur.
            selectLabel(this);
        }

        @Override
        public void paintComponent(Graphics g)
        {
            // Check if the label is selected or not, if so then draw a
            // highlight
            if (selected)
            {
                // Determine color for the stroked items and the fill within
                // the rectangle
                int red = Math.max(gradientEndColor.getRed()-16,0);
                // A selected label is filled with the desktop color darkened by 16 per channel,
                // floored at 0. For example, (10, 100, 200) becomes (0, 84, 184).
                int green = Math.max(gradientEndColor.getGreen()-16,0);
                int blue = Math.max(gradientEndColor.getBlue()-16,0);
                

                // Set the color
                Color color = new Color(red, green, blue);
                g.setColor(color);

                // Paint the rounded rectangle
                g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, BUTTON_SPACING+1, BUTTON_SPACING+1);
                g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, BUTTON_SPACING+1, BUTTON_SPACING+1);
            }
            else if (mouseOn)
            {
            	// Determine the darker color for the outer border
            	int red = Math.max(gradientEndColor.getRed()-32,0);
            	int green = Math.max(gradientEndColor.getGreen()-32,0);
            	int blue = Math.max(gradientEndColor.getBlue()-32,0);
            	
            	// Hover draws a double rounded border: an outer edge darkened by 32 and an inner
            	// edge lightened by 32. This gives a bevel over the base desktop color.
            	Color c1 = new Color(red, green, blue); 

            	// Determine the lighter color for the inner border
                red = Math.min(gradientEndColor.getRed()+32,255);
                green = Math.min(gradientEndColor.getGreen()+32,255);
                blue = Math.min(gradientEndColor.getBlue()+32,255);
                
                
                Color c2 = new Color(red,green,blue);
                

                g.setColor(gradientEndColor);
                g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, BUTTON_SPACING+1, BUTTON_SPACING+1);
                g.setColor(c1);
                g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, BUTTON_SPACING+1, BUTTON_SPACING+1);
                g.setColor(c2);
                g.drawRoundRect(1, 1, getWidth() - 3, getHeight() - 3, BUTTON_SPACING+1, BUTTON_SPACING+1);
            }
            

            // Paint the label
            super.paintComponent(g);
        }
    }
}
