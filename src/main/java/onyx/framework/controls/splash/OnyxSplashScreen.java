package onyx.framework.controls.splash;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import onyx.framework.controls.layout.StackedBorderLayout;

/**
 * Class to provide a splash screen that provides feedback on what is loading.
 * If the JVM shows an early splash screen, this window takes over its bounds, extended by the
 * height of the progress bar.
 */
public class OnyxSplashScreen extends JWindow {
    private static final long serialVersionUID = 8202675004143066270L;

    /** Progress bar that displays loading information. */
    private JProgressBar progress;
    
    /**
     * Creates a splash screen from the image.
     * @param backgroundImage background image to display while loading.
     * @param includeProgress true to include a progress bar.
     */
    public OnyxSplashScreen(ImageIcon backgroundImage, boolean includeProgress) {
        // Passing null text keeps the progress bar's default percentage string.
        this(backgroundImage, includeProgress, null);
    }
    
    /**
     * Creates a splash screen from the image.
     * @param backgroundImage background image to display while loading.
     * @param includeProgress true to include a progress bar.
     * @param text text to display when loading. 
     */
    public OnyxSplashScreen(ImageIcon backgroundImage, boolean includeProgress, String text) {
        JPanel background = new JPanel(new StackedBorderLayout());
        JLabel imageLabel = new JLabel(backgroundImage);
        background.add(imageLabel, BorderLayout.CENTER);
        if (includeProgress) {
            progress = new JProgressBar();
            // Starts indeterminate, so no percentage is implied until setValue or
            // setIndeterminate(false) is called.
            progress.setIndeterminate(true);
            progress.setStringPainted(true);
            if (text != null) {
                progress.setString(text);
            }
            background.add(progress, BorderLayout.SOUTH);
        }
        add(background, BorderLayout.CENTER);
        // Packing first gives the progress bar a real height, which is read below when matching
        // the JVM splash bounds.
        pack();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension size = toolkit.getScreenSize();
        SplashScreen ss;
        if((ss = SplashScreen.getSplashScreen()) != null) {
            Rectangle bounds = ss.getBounds();
            if (includeProgress) {
                // The JVM splash covers only the image, so the window grows by the bar's height to
                // keep the whole image visible above the bar.
                bounds.height += progress.getHeight();
            }
            setBounds(bounds);
        } else {
            Dimension windowSize = background.getPreferredSize();
            // Centres on the primary screen; for example, a 1920x1080 screen and a 300x320 window
            // give a location of (810, 380).
            setLocation(size.width/2 - windowSize.width/2, 
                    size.height/2 - windowSize.height/2);
        }
        // Other windows may cover the splash, so the application's own frames can come in front of
        // it.
        setAlwaysOnTop(false);
        setVisible(true);
    }
    
    public void setIndeterminate(boolean indeterminate) {
        if (progress != null) {
            progress.setIndeterminate(indeterminate);
        }
    }
    
    public void setString(String deployString) {
        if (progress != null) {
            progress.setString(deployString);
        }
    }

    /**
     * Takes a fraction from 0.0 to 1.0 and clamps anything outside it; 0.456 shows as 45 because
     * the cast truncates.
     */
    public void setValue(double value) {
        if (progress != null) {
            if (value > 1.0) {
                progress.setValue(100);
            } else if (value < 0.0 ) {
                progress.setValue(0);
            } else {
                progress.setValue((int)(value * 100.0));
            }
        }
    }
    
    /** Hides and disposes the splash screen on the event dispatch thread. */
    public void hideSplash() {
        // Queued on the event dispatch thread so it runs after pending painting and is safe to
        // call from a loader thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                OnyxSplashScreen.this.setVisible(false);
                OnyxSplashScreen.this.dispose();
            }
        });
    }
    
    public static void main(String args[]) {
        OnyxSplashScreen splash = new OnyxSplashScreen(
                new ImageIcon(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)),
                true);
        // Interruptions are ignored here; the sleeps only keep the splash on screen for a visible
        // demo.
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }
        JFrame bas = new JFrame("Test Splash Screen");
        bas.setSize(1000, 1000);
        bas.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        bas.setVisible(true);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        splash.hideSplash();
    }
}
