/*
 * Shows a borderless window centred on the screen, with an image canvas above an indeterminate
 * progress bar. The constructor records a start time, starts a thread running run(), and then
 * builds the window through splash(). When image loading completes, imageUpdate calls splash()
 * again. The thread loop keeps resizing the window and raises it if always-on-top could not be
 * set. It also repaints the progress bar and calls finish() once displayTime milliseconds have
 * passed. finish() clears display, which ends the loop, and disposes the window.
 */
package onyx.framework.controls.splash;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/** Main splash frame class. */
public class SplashFrame extends JWindow implements ImageObserver, Runnable {
    private static final long serialVersionUID = 6076070086831027115L;

    boolean alwaysOnTop = false;

    /** Master image. */
    Image image;

    boolean display = true;

    /**
     * Milliseconds the window stays up, counted from firstDisplayed; -1 keeps it open until
     * finish() is called.
     */
    int displayTime;

    long firstDisplayed;

    public SplashFrame(ImageIcon image, int displayTime) {
        this.displayTime = displayTime;
        this.image = image.getImage();

        try {
            setAlwaysOnTop(true);
            this.alwaysOnTop = true;
        } catch (SecurityException se) {
            // we don't have permission.
        } catch (NoSuchMethodError nsme) {
            // older JVM.
        }

        setLayout(new BorderLayout());
        firstDisplayed = System.currentTimeMillis();
        new Thread(this).start();
        splash();
    }

    /**
     * Volatile because splash() assigns it while the background thread reads it.
     */
    volatile JProgressBar progressBar;

    @Override
    public void run() {
        while(display) {
            try {
                // Passing this as the observer makes the toolkit report loading progress to
                // imageUpdate.
                image.getWidth(this);
                setSize(getPreferredSize());
                if (!alwaysOnTop) {
                    toFront();
                }
                // For example, with displayTime 3000 the first pass more than 3 s after the last
                // splash() closes the window.
                if (System.currentTimeMillis() - firstDisplayed > displayTime && displayTime != -1) {
                    finish();
                }
                Thread.sleep(90);
                JProgressBar bar = progressBar;
                if (bar != null) {
                    bar.repaint();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /** Closes the splash screen if displayed.
     * This hides and disposes of the window. */
    public void finish() {
        display = false;
        setVisible(false);
        dispose();
    }

    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        boolean frameHandled = false;
        // Only an update whose flags are exactly ALLBITS rebuilds the window. Returning false then
        // tells the producer that no further updates are wanted.
        if (infoflags == ALLBITS) {
            frameHandled = true;
            splash();
        }
        if (frameHandled) {
            return false;
        }
        return true;
    }

    private synchronized void splash() {
        // Basic window layout etc.
        ImageCanvas imgCanvas;
        Dimension imageSize;

        imgCanvas = new ImageCanvas(image);
        imgCanvas.setSize(image.getWidth(null), image.getHeight(null));
        add(imgCanvas, BorderLayout.CENTER);
        
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true);
        add(progressBar, BorderLayout.SOUTH);

        pack();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension size = toolkit.getScreenSize();
        imageSize = getSize();
        // Shift binds looser than subtraction, so this is (screen - window) / 2; a 1920-wide
        // screen and 400-wide window give x = 760.
        setLocation(size.width - imageSize.width >> 1, size.height - imageSize.height >> 1);
        setVisible(true);
        firstDisplayed = System.currentTimeMillis();
    }
}
