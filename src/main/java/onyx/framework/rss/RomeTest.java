/*
 * Shows a window where choosing a feed in a combo box rebuilds a panel from that feed: title,
 * description with image, a scrolling list with one TopicLabel per entry, an HTML pane for the
 * chosen entry's title and an HTML pane for its description. Each combo action calls createRSSUI
 * with the selected URLItem's URL. TopicLabel clicks write into the package-visible topicLabel,
 * editor and labels fields, so these are rebuilt together on every load. Activated hyperlinks in
 * either HTML pane are opened through BrowserControl.
 */
package onyx.framework.rss;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.utils.BrowserControl;

/**
 * Experimental class for Rome (RSS)
 */
public class RomeTest extends JFrame implements ActionListener, HyperlinkListener {
	
	private static final long serialVersionUID = -4842655983159475270L;
	
	private JComboBox<URLItem> urlCombo;

    private JPanel mainPanel;
    private JPanel rssPanel;
    
    JEditorPane topicLabel;
    JEditorPane editor;
    
    /**
     * Holds the current feed's TopicLabels so a click can reset the highlight of every other
     * label; it is cleared before each rebuild.
     */
    ArrayList<TopicLabel> labels;

    public RomeTest() {

        // Closing disposes only this frame.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);       
        
        labels = new ArrayList<TopicLabel>();
        
        urlCombo = new JComboBox<URLItem>();
        urlCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The listener is attached before items are added, so actions fired while the combo is
        // being filled reach createRSSUI before rssPanel exists; the null check there absorbs
        // them.
        urlCombo.addActionListener(this);

        // Horizontal to add a glue to
        JPanel p3 = new JPanel();
        p3.setLayout(new BoxLayout(p3, BoxLayout.X_AXIS));
        p3.add(urlCombo);
        p3.add(Box.createHorizontalGlue());
        
        // If one URL fails to parse, the items after it are skipped while the earlier ones stay in
        // the combo.
        try {
            URL input = new URL("http://rss.slashdot.org/slashdot/slashdot/");
            urlCombo.addItem(new URLItem(this, input, "Slashdot"));
            
            input = new URL("http://blog.example/blog.xml?cmd=rss&nolink=1");
            urlCombo.addItem(new URLItem(this, input, "Sample Blog"));
            
            input = new URL("http://today.java.net/rss/19.rss");
            urlCombo.addItem(new URLItem(this, input, "JavaDesktop Community"));
            
            input = new URL("http://rss.cnn.com/rss/cnn_space.rss");
            urlCombo.addItem(new URLItem(this, input, "CNN - Science & Space"));
            
            input = new URL("http://plugins.intellij.net/rss.php");
            urlCombo.addItem(new URLItem(this, input, "IntelliJ IDEA Plugins"));
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        
        JLabel okLabel = new JLabel("Select the RSS feed:");
        okLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        mainPanel = new JPanel();
        mainPanel.setLayout(new StackedBorderLayout());
        
        mainPanel.add(okLabel, "North");
        mainPanel.add(p3, "North");
        
        rssPanel = new JPanel();
        rssPanel.setLayout(new StackedBorderLayout());
        rssPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        
        // Add the RSS panel
        mainPanel.add(Box.createVerticalStrut(10), "North");
        // rssPanel is created before the first-feed selection below, so the action that selection
        // fires builds the feed UI instead of stopping at the null guard.
        mainPanel.add(rssPanel);

        // Select the first feed
        urlCombo.setSelectedIndex(0);
        
        setContentPane(mainPanel);
        
        setSize(500, 700);
        setVisible(true);
    }

    private void createRSSUI(URL url) {

        // Null only while the constructor is still running, before rssPanel is assigned.
        if (rssPanel == null)
            return;
        
        try {
            // Each load starts from an empty panel; without this, components of earlier feeds
            // would stay and the new ones would be added after them.
            rssPanel.removeAll();
            
            // RSSFeed falls back to an empty feed when the URL can't be read, so a failed load
            // gives a panel with a null title and no entries rather than an exception.
            RSSFeed feed = new RSSFeed(url);
            
            setTitle(feed.getTitle());
            
            JLabel titleLabel = new JLabel("Title: " + feed.getTitle());
            titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            rssPanel.add(titleLabel, "North");
            
            rssPanel.add(Box.createVerticalStrut(10),
                    "North");

            // Add a horizontal box so it can be placed next to each
            // other
            JPanel horizontal = new JPanel();
            horizontal.setLayout(new BoxLayout(horizontal, BoxLayout.X_AXIS));

            // getImage fetches the image over the network and returns null when there is none or
            // it can't be read; the label then shows text only.
            JLabel header = new JLabel(
                    feed.getDescription(),
                    feed.getImage(),
                    SwingConstants.LEFT);

            horizontal.add(header);

            rssPanel.add(horizontal, "North");
            
            rssPanel.add(Box.createVerticalStrut(10),
                   "North");

            // This label is never added; it only supplies the default label font, which is made
            // bold at its current size, e.g. a PLAIN (0) style becomes BOLD (1).
            JLabel seperate = new JLabel();
            Font f = seperate.getFont();
            
            // make the label bold
            f = f.deriveFont(f.getStyle() | Font.BOLD, f.getSize());

            JPanel topicPanel = new JPanel();
            topicPanel.setLayout(new BoxLayout(topicPanel, BoxLayout.Y_AXIS));
            
            topicPanel.setBorder(BorderFactory.createLoweredBevelBorder());
            topicPanel.setBackground(Color.white);
            // Labels from the previous feed must go, since TopicLabel clicks iterate this list to
            // reset highlights.
            labels.clear();
            
            Iterator<?> i = feed.getEntries().iterator();  
            while (i.hasNext()) {
            	// getEntries returns only RSSFeedEntry objects, one per SyndEntryImpl in the feed.
            	RSSFeedEntry entry = (RSSFeedEntry)i.next();       
	              
	            // Add topics to the panel
	            TopicLabel  topicLabel = new TopicLabel(this, entry.getTitle(), entry.getLink(), entry.getDescription());
	            topicLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
	            topicLabel.setFont(f);
	            labels.add(topicLabel);
	            topicPanel.add(topicLabel);
            }
            
            JScrollPane topicscroll = new JScrollPane(topicPanel,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            // The 300-pixel preferred height bounds the entry list; longer lists scroll
            // vertically.
            topicscroll.setPreferredSize(new Dimension(100, 300));
            rssPanel.add(topicscroll, "North");

            rssPanel.add(Box.createVerticalStrut(10),
                    "North");            
           
            // Reassigned on every load, so TopicLabels write into the pane currently shown; it
            // renders the clicked title as HTML, including its link anchor.
            topicLabel = new JEditorPane("text/html", null);
            topicLabel.setEditable(false);
            topicLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            topicLabel.setFont(f);
            topicLabel.addHyperlinkListener(this);

            rssPanel.add(topicLabel, "North");           
            
            editor = new JEditorPane("text/html", null)
            {
				private static final long serialVersionUID = 2448544490726441394L;

				// Returning true makes the HTML wrap to the viewport width, which matches the
				// scroll pane having no horizontal scrollbar.
				public boolean getScrollableTracksViewportWidth() {
					return true;
				}
				
            };
            editor.setAlignmentX(Component.LEFT_ALIGNMENT);
            editor.setEditable(false);
            editor.addHyperlinkListener(this);            

            JScrollPane scroll = new JScrollPane(editor,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            // add the scroll below
            rssPanel.add(scroll);

            // Refresh the layout
            rssPanel.validate();
            // validate lays out the components added to an already visible panel and repaint
            // redraws it; without them the old content could stay on screen.
            rssPanel.repaint();
        } catch (Exception e) {
        	// Any failure while rebuilding is only printed, so the panel can be left partly
        	// filled.
        	e.printStackTrace();
            System.out.println("ERROR: "+e.getMessage());
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // Only combo actions are handled; the selected item is a URLItem because only URLItems are
        // added to the combo.
        if (e.getSource() == urlCombo) {
            createRSSUI(((URLItem)urlCombo.getSelectedItem()).url);
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks (ACTIVATED) open the browser; hover enter and exit events are ignored.
        if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) )
            BrowserControl.displayURL(e.getURL());
    }

    public static void main(String[] args)
    {
        // The look and feel is set before any component is created so the window uses it.
        LookAndFeelManager.setCrossPlatformLookAndFeel();
        new RomeTest();
    }
}
