package onyx.framework.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.FileSystemDO;
import onyx.framework.persistence.XMLDataTreeStrategy;

/**
 * This class restores the size, location and state of frames and saves them to a placement file in the settings
 * directory when the frame closes.
 *
 */
public class FramePlacement {
	// ----------------------------------------------------
	// Variables.
	// ----------------------------------------------------
	public static final Dimension defaultFrameSize = new Dimension(1280, 1024);

	// File keys.
	private static final String normalSizeXKey = "normalSizeX";
	private static final String normalSizeYKey = "normalSizeY";
	private static final String normalLocationXKey = "normalLocationX";
	private static final String normalLocationYKey = "normalLocationY";
	private static final String frameStateKey = "state";
	
	// ----------------------------------------------------
	// Public Methods.
	// ----------------------------------------------------

	/**
	 * Persist the placement data using the default, internal methods.
	 *
	 * @param frame the frame to track
	 */
	public static void trackFramePlacement(Frame frame) {
		new FramePlacement(frame);
	}

	/**
	 * Applies the saved placement to the frame and saves it again when the frame closes.
	 *
	 * @param frame the frame to track
	 */
	private FramePlacement(Frame frame) {
		// First see if the screen resolution is at least the default size.
		// If not, then resize the default available.
		Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// On a 1024x768 work area the default becomes 1024x768, because each side is clamped on
		// its own.
		defaultFrameSize.width = Math.min(defaultFrameSize.width, bounds.width);
		defaultFrameSize.height = Math.min(defaultFrameSize.height, bounds.height);

		// Expose the actual frame.
		File placementFile = createFile(frame);
		
		// We need to re-orient this to the correct location/size settings.
		int state = Frame.NORMAL;
		// Not copied, so the frame takes the shared default Dimension itself as its size.
		Dimension size = defaultFrameSize;
		Point location = frame.getLocation();
		// A negative starting coordinate is moved to 0, so an off-screen origin doesn't carry over
		// into the default placement.
		if (location.x < 0){
			location.x = 0;
		}
		if (location.y < 0){
			location.y = 0;
		}

		// Now see if we have a placement file defined.  If one is
		// present, use it rather than the default resource.
		if (placementFile.exists()) {
			try {
				DataTree dataTree = new DataTree(new FileSystemDO(placementFile), new XMLDataTreeStrategy());
				String normalSizeX = dataTree.getNodeValue(normalSizeXKey);
				String normalSizeY = dataTree.getNodeValue(normalSizeYKey);
				if ( normalSizeX!= null && normalSizeY!= null) {
					// Size is used only when both keys are present; one missing key keeps the
					// default for both.
					size = new Dimension(Integer.parseInt(dataTree.getNodeValue(normalSizeXKey)) ,Integer.parseInt(dataTree.getNodeValue(normalSizeYKey)));
				}
				String normalLocationX = dataTree.getNodeValue(normalLocationXKey);
				String normalLocationY = dataTree.getNodeValue(normalLocationYKey);
				if ( normalLocationX!= null && normalLocationY!= null) {
					location = new Point(Integer.parseInt(dataTree.getNodeValue(normalLocationXKey)), Integer.parseInt(dataTree.getNodeValue(normalLocationYKey)));
				}
				String frameState = dataTree.getNodeValue(frameStateKey);
				if ( frameState!= null) {
					// State 0 is Frame.NORMAL and is never applied; any other saved value is
					// passed to setExtendedState as it stands.
					state = Integer.parseInt(dataTree.getNodeValue(frameStateKey));
				}
			} catch (Exception e) {
				// Any error reading the placement file
				// simply results in the default values
			}
		}
		
		// Now, re-orient
		frame.setSize(size);
		frame.setLocation(location);
		
		if (state != Frame.NORMAL){
			// The state goes on after setSize and setLocation, so those set the normal bounds and
			// the saved maximized state sits on top.
			frame.setExtendedState(state);
		}

		// Also add the listener that responds to the module's
		// window close. This listener will store the frame's
		// current location on disk.
		frame.addWindowListener(new WindowAdapter() {
			/**
			 * Override the windowClosing method to intercept the frame close
			 * event so we can store the location
			 *
			 * @param event :
			 *            the window event that triggered this method
			 */
			public void windowClosing(WindowEvent event) {
				// Store the frame's placement
				saveFrameLocation(event.getWindow());
			}
		});
	}
	
	/**
	 * Helper function to get a dialog's last-saved location, so that one can re-open it at its old location.
	 * @param placementName the name of the placement file, without extension
	 * @return the saved location, or a screen-centered location if no placement file exists
	 */
	public static Point getSavedLocation(String placementName) {
		File placementFile = createFile(placementName);
		Point location = new Point(0, 0);

		// Now see if we have a placement file defined.  If one is
		// present, use it rather than the default resource.
		if (placementFile.exists()) {
			try {
				DataTree dataTree = new DataTree(new FileSystemDO(placementFile), new XMLDataTreeStrategy());
				String normalLocationX = dataTree.getNodeValue(normalLocationXKey);
				String normalLocationY = dataTree.getNodeValue(normalLocationYKey);
				if ( normalLocationX!= null && normalLocationY!= null) {
					location = new Point(Integer.parseInt(dataTree.getNodeValue(normalLocationXKey)), Integer.parseInt(dataTree.getNodeValue(normalLocationYKey)));
				}
			} catch (Exception ignored) {
				// Centres the default-sized frame, e.g. a 1920x1080 screen with a 1280x1024
				// default gives (320, 28).
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				// When the screen is smaller than the default this goes negative and the location
				// ends up off-screen.
				int w = screenSize.width - defaultFrameSize.width;
				int h = screenSize.height - defaultFrameSize.height;
				location = new Point(w / 2, h / 2);
			}
		} else {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int w = screenSize.width - defaultFrameSize.width;
			int h = screenSize.height - defaultFrameSize.height;
			location = new Point(w / 2, h / 2);
		}
		
		return location;
	}

	// ----------------------------------------------------
	// Protected Methods.
	// ----------------------------------------------------

	/**
	 * Saves the modified location and size of this module
	 *
	 * @param window
	 *            : the frame to be saved
	 */
	final void saveFrameLocation(Window window) {
		if (window instanceof Frame) {
			Frame frame = (Frame) window;
			File placementFile = createFile(frame);

			// See if the frame has been iconized. If so, de-iconize so
			// we can pick up the correct size/location for the new
			// frame location.
			int state = frame.getExtendedState();
			// Switching to NORMAL first makes getSize and getLocation report the restored bounds,
			// not the maximized ones.
			if (state != Frame.NORMAL){
				frame.setExtendedState(Frame.NORMAL);
			}
			Dimension size = frame.getSize();
			Point location = frame.getLocation();
			// Make sure the new frame state does not have the iconize bit set
			state = state & ~Frame.ICONIFIED;

			// Collect the placement values in a data tree
			// that is then written to the placement file.
			DataTree dataTree = new DataTree("Window Placement");
			dataTree.addNode(normalSizeXKey, String.valueOf(size.width));
			dataTree.addNode(normalSizeYKey, String.valueOf(size.height));
			dataTree.addNode(normalLocationXKey, String.valueOf(location.x));
			dataTree.addNode(normalLocationYKey, String.valueOf(location.y));
			dataTree.addNode(frameStateKey, String.valueOf(state));

			// Store the placement file to disk.
			try {
				dataTree.storeDataTree(new FileSystemDO(placementFile), new XMLDataTreeStrategy());
			} catch (IOException e) {
				System.out.println("Failed to save window placement: " + e.getMessage());
			}
		}
	}

	// ----------------------------------------------------
	// Private Methods.
	// ----------------------------------------------------

	/**
	 * This method creates a new file based on the specified frame's class name.
	 *
	 * @return File
	 */
	private File createFile(Frame frame) {
		// Named after the runtime class, so every instance of one frame class shares a single
		// placement file.
		return new File(OnyxApp.getProperty("settings_dir"),
				frame.getClass().getName() + ".placement");
	}

	/**
	 * This method creates a new file based on the specified placement name.
	 *
	 * @return File
	 */
	private static File createFile(String name) {
		return new File(OnyxApp.getProperty("settings_dir"),
				name + ".placement");
	}

	// ----------------------------------------------------
	// Main (Test) Method.
	// ----------------------------------------------------
	public static void main(String[] args) {
		JFrame frame = new JFrame("Test Window Placement");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(300, 600);
		frame.setLocation(400, 100);
		new FramePlacement(frame);
		frame.setVisible(true);
	}
}
