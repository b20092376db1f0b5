/*
 * Shows heap use as a filled bar labelled "used of total", next to a button that requests garbage
 * collection. The constructor starts a background updater thread at once. That thread does nothing
 * until getUI has built the bar component. After that, it reads used and free bytes from the
 * shared MemoryUsageProvider, formats infoString and asks the bar to repaint, then sleeps for the
 * delay. Painting reads the same fields to size the bar and draw the text. Static helpers force a
 * collection or print Runtime figures to stdout.
 */
package onyx.framework.monitoring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.utils.ImageUtil;

public class MemoryMonitor {
    /**
     * Shared singleton source of the used and free heap figures.
     */
    MemoryUsageProvider memoryUsage;
    private JPanel panel = null;
    /**
     * Null until getUI runs, and the updater skips its work while it is null.
     */
    InfoPanel infoPanel;
    /**
     * Text centred on the bar, for example "45M of 128M", and empty until the first update.
     */
    String infoString;
    Color darkColor;
    Color lightColor;
    /**
     * Milliseconds the updater sleeps between readings.
     */
    int delay;
    /**
     * Byte counts written by the updater; their sum is the total that the bar's ratio is taken
     * against.
     */
    long freeMemory;
    long usedMemory;
    
    public MemoryMonitor(int delay) {      
        this.memoryUsage = MemoryUsageProvider.getInstance();
        new MemoryUpdater(this).start();
        this.delay = delay;
        this.infoString = "";
        // Default light and dark blues, used by the bar gradient and the button hover effect.
        setColors(new Color(165, 180, 229), new Color(112, 135, 214)); 
    }
    
    public void setColors(Color lightColor, Color darkColor){
        this.lightColor = lightColor;
        this.darkColor = darkColor;
    }
    
    /**
     * Each call builds new components and replaces infoPanel, so the updater repaints only the
     * most recently built bar.
     */
    public JComponent getUI() {
        panel = new JPanel();
        panel.setBorder(BorderFactory.createLoweredBevelBorder());
	infoPanel = new InfoPanel(this);
        
	Dimension preferredSize = new Dimension(100,25);
	infoPanel.setPreferredSize(preferredSize);
	
        JButton button = new JButton(ImageUtil.createImageIcon(getClass(), "images/trash.png"));
        
	button.setFocusable(false);
	// Hovering fills the button with lightColor and adds a 1px darkColor border; leaving clears
	// both, so the button looks flat again.
	button.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent evt) {}
            @Override
            public void mouseEntered(MouseEvent evt) {
                button.setBackground(lightColor);
                button.setBorder(BorderFactory.createLineBorder(darkColor, 1));
            }
            @Override
            public void mouseExited(MouseEvent evt) {
                button.setBackground(null);
                button.setBorder(null);
            }
            @Override
            public void mousePressed(MouseEvent evt) {}
            @Override
            public void mouseReleased(MouseEvent evt) {}
        });
        
        button.setBackground(null);
        button.setFocusPainted(false);
        button.setBorder(null);
        button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // A click asks the JVM to run garbage collection.
        button.addActionListener(new GarbageCollecter()); 
        
        // The button is forced to a 25x25 square whatever size its icon would give.
        preferredSize = button.getPreferredSize();
        preferredSize.width = 25;
        preferredSize.height = 25;
        button.setPreferredSize(preferredSize);
        
        panel.add(infoPanel);
        panel.add(button);
        
	// The panel is pinned to its preferred size (100x25 bar plus 25x25 button plus FlowLayout
	// gaps), so enclosing layouts cannot stretch or shrink it.
	Dimension panelSize = panel.getPreferredSize();
        
	panel.setSize(panelSize);
	panel.setMaximumSize(panelSize);
	panel.setMinimumSize(panelSize);
	// Wraps the panel with a title label above it, 5px apart.
	JPanel tmpPanel = new JPanel(new BorderLayout(5, 5));
        
        tmpPanel.add(new JLabel("Memory Usage"), BorderLayout.NORTH);
        tmpPanel.add(panel, BorderLayout.CENTER);
        
        return tmpPanel;
    }
       
    public static void forceGarbageCollector(){
        // Runtime.gc() is only a request, and the JVM may choose not to collect.
        Runtime.getRuntime().gc();
    }
    /**
     * Prints to stdout
     */
    public static void printMemoryUsageToConsole(String msgPrefix){
        // A null prefix is treated as empty, so the line does not start with "null".
        if (msgPrefix == null){
            msgPrefix = "";
        }
        // All three figures are raw byte counts taken from Runtime.
        String memUseage = msgPrefix + "Heap free = " 
                + Runtime.getRuntime().freeMemory() + 
                ", max memory = " + Runtime.getRuntime().maxMemory() + 
                ", total memory = " + Runtime.getRuntime().totalMemory();
        System.out.println(memUseage);
    }
    /**
     * Listener for garbage collector
     */
    static class GarbageCollecter implements ActionListener {   
        @Override
        public void actionPerformed(ActionEvent evt) {
            forceGarbageCollector();
        }
    }
    
    class InfoPanel extends JComponent {     
        private static final long serialVersionUID = 17544650343923226L;
        final MemoryMonitor monitor;

        InfoPanel(MemoryMonitor monitor) {
            super();
            this.monitor = monitor;
        }

        @Override
	public void paintComponent(Graphics g) {
	    Graphics2D g2 = (Graphics2D) g;
	    
            int width = getWidth();
            int height = getHeight();
            
            // Before the first update both counts are 0, so skipping the bar here also avoids
            // dividing by a zero total.
            if (monitor.freeMemory != 0) {
                 // Used share of the width, for example 30M used and 70M free on a 100px bar gives
                 // 30px.
                 int usedWidth = (int) ((monitor.usedMemory / (double) (monitor.freeMemory + monitor.usedMemory)) * width);
                 // The bar is drawn as two bands: the top goes dark to light and the bottom light
                 // to dark. For example, height 25 gives hHeight 12, with the top band on rows
                 // 0-12 and the bottom band from row 13.
                 int hHeight = height / 2;
                 g2.setPaint(new GradientPaint(0, 0, monitor.darkColor, 0, hHeight, monitor.lightColor));
                 g2.fillRect(0, 0, usedWidth, hHeight + 1);
                 g2.setPaint(new GradientPaint(0, hHeight + 1, monitor.lightColor, 0, height, monitor.darkColor));
                 g2.fillRect(0, hHeight + 1, usedWidth, height - hHeight);
            }
            
            Rectangle2D bounds = g2.getFontMetrics().getStringBounds(monitor.infoString, g2);
            g2.setColor(Color.BLACK);
            // x centres the text width; bounds.getY() is the negative ascent, so subtracting it
            // moves the baseline down until the text box is vertically centred.
            g2.drawString(monitor.infoString, (int) ((width - bounds.getWidth()) / 2), (int) ((height - bounds.getHeight()) / 2 - bounds.getY()));
	}
    }
    
    class MemoryUpdater extends Thread {
        final MemoryMonitor monitor;

        public MemoryUpdater(MemoryMonitor monitor) {
            super("memoryUpdater");
            this.monitor = monitor;
        }

        @Override
        public void run() {
            // Loops for the life of the program; an interrupt only cuts one sleep short and the
            // loop continues.
            while (true) {
                if (monitor.infoPanel != null) {
                    monitor.freeMemory = monitor.memoryUsage.getMemoryFree();
                    monitor.usedMemory = monitor.memoryUsage.getMemoryUsed();
                    // The total shown is free plus used, which is the pool maximum reported by
                    // MemoryUsageProvider.
                    String sum = getDisplaySize(monitor.freeMemory + monitor.usedMemory);
                    String used = getDisplaySize(monitor.usedMemory);
                    monitor.infoString = used + " of " + sum;
                    monitor.infoPanel.repaint();
                }
                try {
                    sleep(delay);
                } catch (InterruptedException e) { }
            }
        }

        /**Computes the display size in units. (K, M)
         */
        private String getDisplaySize(long bytes) {
            long displaySize = bytes;
            String units = "";

            // Thresholds are strictly greater than, so 3,500,000 bytes gives floor(3.34) = "3M",
            // 2048 gives "2K", and exactly 1024 stays "1,024" with no unit.
            if (bytes > Math.pow(2, 20)) {
                displaySize = (long) Math.floor(bytes / Math.pow(2, 20));
                units = "M";
            } else if (bytes > Math.pow(2, 10)) {
                displaySize = (long) Math.floor(bytes / Math.pow(2, 10));
                units = "K";
            }

            // The default-locale number format adds grouping separators to values left in bytes.
            NumberFormat num_fmt = NumberFormat.getNumberInstance();
            return num_fmt.format(displaySize) + units;
        }
    }
}
