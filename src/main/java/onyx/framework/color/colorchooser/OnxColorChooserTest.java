/*
 * Builds six manual Swing scenarios for the color chooser. Each scenario makes an OnxColor in a
 * chosen color space and then either opens an OnxColorChooser directly or puts an
 * OnxColorChooserConfigureButton with matching arguments into its own frame. The scenarios differ
 * in the color space, the boolean flags and the list of extra chooser panels.
 * TestOnxColorChooserPanel is such an extra panel: its red/blue radio buttons write the chosen
 * color into the saved-colors superclass and notify registered color-changed listeners.
 */
package onyx.framework.color.colorchooser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorchooser.OnxColorChooser.IOnxColorChooserPanel;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.ToolPanelUI;

public class OnxColorChooserTest
{
	public static void main(String[] args)
	{
		/**
		 * For every scenario, do the following: Test with direct dialog and
		 * test with config button
		 */

		boolean testDirectDialog = false;// test by creating/showing
											// the dialog directly
		runTest1(testDirectDialog);
		// With testDirectDialog false, each runTestN returns as soon as its frame is shown, so all
		// six frames end up open at the same time.
		runTest2(testDirectDialog);
		runTest3(testDirectDialog);
		runTest4(testDirectDialog);
		runTest5(testDirectDialog);
		runTest6(testDirectDialog);
	}

	public static void runTest1(boolean testDirectDialog)
	{
		// Only this scenario uses the JDK's built-in sRGB space; the others obtain their spaces
		// from OnxColorSpace.
		ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		// Sizing the array from getNumComponents lets the same code serve three-component and
		// larger spaces, while writing index 1 requires at least two components.
		float[] componentArray = new float[colorSpace.getNumComponents()];
		componentArray[1] = 1.0f;
		OnxColor color = new OnxColor(colorSpace, componentArray, 0.5f);

		if (testDirectDialog)
		{
			// The dialog form takes two leading arguments (null and "") that the button form below
			// lacks; the remaining six arguments are passed to both in the same order.
			OnxColorChooser onxColorChooser = new OnxColorChooser(
								 null,
								 color,
								 "",
								 true,
								 colorSpace,
								 true,
								 true,
								 null);
			onxColorChooser.setVisible(true);

		} else
		{
			OnxColorChooserConfigureButton configureButton = new OnxColorChooserConfigureButton(
																color,
																true,
																colorSpace,
																true,
																true,
																null);
			displayButtonInFrame("Test1", configureButton);
		}
	}

	public static void runTest2(boolean testDirectDialog)
	{
		ColorSpace colorSpace = OnxColorSpace.getInstance(OnxColorSpace.CS_RGB);
		float[] componentArray = new float[colorSpace.getNumComponents()];
		componentArray[1] = 1.0f;
		OnxColor color = new OnxColor(colorSpace, componentArray, 0.5f);

		if (testDirectDialog)
		{
			// Compared with runTest1, only the last boolean flag differs (false instead of true).
			OnxColorChooser onxColorChooser = new OnxColorChooser(null, color, "", true, colorSpace, true, false, null);
			onxColorChooser.setVisible(true);

		} else
		{
			OnxColorChooserConfigureButton configureButton = new OnxColorChooserConfigureButton(
																color, true,
																colorSpace, true,
																false, null);
			displayButtonInFrame("Test2", configureButton);
		}
	}

	public static void runTest3(boolean testDirectDialog)
	{
		// CMYK with both trailing flags false; runTest4 repeats this space with the flags of
		// runTest1.
		ColorSpace colorSpace = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYK);
		float[] componentArray = new float[colorSpace.getNumComponents()];
		componentArray[1] = 1.0f;
		OnxColor color = new OnxColor(colorSpace, componentArray, 0.5f);

		if (testDirectDialog)
		{
			OnxColorChooser onxColorChooser = new OnxColorChooser(null, color, "", true, colorSpace, false, false, null);
			onxColorChooser.setVisible(true);

		} else
		{
			OnxColorChooserConfigureButton configureButton = new OnxColorChooserConfigureButton(
																color, true,
																colorSpace, false,
																false, null);
			displayButtonInFrame("Test3", configureButton);
		}
	}

	public static void runTest4(boolean testDirectDialog)
	{
		ColorSpace colorSpace = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYK);
		float[] componentArray = new float[colorSpace.getNumComponents()];
		componentArray[1] = 1.0f;
		OnxColor color = new OnxColor(colorSpace, componentArray, 0.5f);

		if (testDirectDialog)
		{
			OnxColorChooser onxColorChooser = new OnxColorChooser(null, color, "", true, colorSpace, true, true, null);
			onxColorChooser.setVisible(true);

		} else
		{
			OnxColorChooserConfigureButton configureButton = new OnxColorChooserConfigureButton(
																color, true,
																colorSpace, true,
																true, null);
			displayButtonInFrame("Test 4", configureButton);
		}
	}

	public static void runTest5(boolean testDirectDialog)
	{
		// Only runTest5 and runTest6 pass a non-null panel list, each holding one
		// TestOnxColorChooserPanel; every other scenario passes null.
		LinkedList<IOnxColorChooserPanel> colorChooserPanels = new LinkedList<IOnxColorChooserPanel>();
		TestOnxColorChooserPanel testOnxColorChooserPanel = new TestOnxColorChooserPanel();
		colorChooserPanels.add(testOnxColorChooserPanel);

		ColorSpace colorSpace = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKOGB);
		float[] componentArray = new float[colorSpace.getNumComponents()];
		componentArray[1] = 1.0f;
		OnxColor color = new OnxColor(colorSpace, componentArray, 0.5f);

		if (testDirectDialog)
		{
			OnxColorChooser onxColorChooser = new OnxColorChooser(null, color, "", true, colorSpace, true, true, colorChooserPanels);
			onxColorChooser.setVisible(true);

		} else
		{
			OnxColorChooserConfigureButton configureButton = new OnxColorChooserConfigureButton(
																color, true,
																colorSpace, true,
																true, colorChooserPanels);
			displayButtonInFrame("Test 5", configureButton);
		}
	}

	public static void runTest6(boolean testDirectDialog)
	{
		ColorSpace colorSpace = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKOGB);
		float[] componentArray = new float[colorSpace.getNumComponents()];
		componentArray[1] = 1.0f;
		OnxColor color = new OnxColor(colorSpace, componentArray, 0.5f);

		LinkedList<IOnxColorChooserPanel> colorChooserPanels = new LinkedList<IOnxColorChooserPanel>();
		TestOnxColorChooserPanel testOnxColorChooserPanel = new TestOnxColorChooserPanel();
		colorChooserPanels.add(testOnxColorChooserPanel);

		if (testDirectDialog)
		{
			// Passes false, a null color space and false for both flags, so the extra panel list
			// is the only non-default input.
			OnxColorChooser onxColorChooser = new OnxColorChooser(null, color, "", false, null, false, false, colorChooserPanels);
			onxColorChooser.setVisible(true);

		} else
		{
			OnxColorChooserConfigureButton configureButton = new OnxColorChooserConfigureButton(
																color, false,
																null, false,
																false, colorChooserPanels);
			displayButtonInFrame("Test 6", configureButton);
		}
	}

	/**
	 * Every call makes a new 200x200 frame at (400, 400), so the frames stack on top of one
	 * another.
	 */
	public static void displayButtonInFrame(String frameTitle, JButton button)
	{
		// create GUI components
		JFrame frame = new JFrame();
		frame.setTitle(frameTitle);
		frame.setSize(new Dimension(200, 200));
		frame.setLocation(400, 400);
		// EXIT_ON_CLOSE applies to each frame, so closing any one of them stops the JVM and closes
		// all the other test frames too.
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		JPanel panel = new JPanel();
		panel.setLayout(new StackedBorderLayout(5, 5));
		panel.add(button);

		frame.getContentPane().add(panel);

		frame.setVisible(true);
	}

	/**
	 * panel to demonstrate adding additional color chooser panels.
	 */
	public static class TestOnxColorChooserPanel
		extends SavedColorsProviderPanel implements IOnxColorChooserPanel
	{
		// .. Fields ..............................................................
		private static final long serialVersionUID = 7049028033083598706L;
		/**
		 * Both colors are static and shared by all instances; getColor, setSelectedLocation and
		 * setColor compare against them with equals.
		 */
		static OnxColor red = new OnxColor(255, 0, 0);
		static OnxColor blue = new OnxColor(0, 0, 255);
		JRadioButton redButton;
		JRadioButton blueButton;

		/**
		 * The synchronized wrapper makes add, remove and toArray atomic, and
		 * notifyColorChangedListeners iterates over a toArray snapshot so a listener may register
		 * or unregister during notification.
		 */
		private Collection<IResponse> colorChangedListeners = Collections.synchronizedCollection(new LinkedList<IResponse>());

		// .. Constructors .......................................................
		public TestOnxColorChooserPanel()
		{
			super();

			redButton = ToolPanelUI.getRadioButton("Red");
			redButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The button text ("Red") becomes the saved color's name; listeners are
					// notified only after the color is stored.
					setSelectedColor(red, redButton.getText());
					notifyColorChangedListeners();
				}
			});
			blueButton = ToolPanelUI.getRadioButton("Blue");
			blueButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setSelectedColor(blue, blueButton.getText());
					notifyColorChangedListeners();
				}
			});
			// The ButtonGroup keeps the two radio buttons mutually exclusive, so at most one is
			// selected at a time.
			ButtonGroup bg = new ButtonGroup();
			bg.add(redButton);
			bg.add(blueButton);
			add(redButton);
			add(blueButton);
		}

		// .. Implement IOnxColorChooserPanel Members
		@Override
		public OnxColor getColor()
		{
			// When the superclass holds no color yet, red is stored with a null name, so later
			// calls find it and skip the fallback.
			OnxColor c = super.getColor();
			if (c == null)
			{
				c = red;
				this.setSelectedColor(c, null);
			}
			return c;
		}

		@Override
		public void setSelectedLocation(Point selectedLoc)
		{
			// The superclass moves the selection first; the radio button is then synced to the
			// color found there. Any stored color that is not blue, including ones added by other
			// panels, selects the red button.
			super.setSelectedLocation(selectedLoc);
			if (blue.equals(getColor()))
			{
				blueButton.setSelected(true);
			} else
			{
				redButton.setSelected(true);
			}
			notifyColorChangedListeners();
		}

		@Override
		public void saveColors()
		{
			// Colors are saved under the panel title "Test", which is the same key that loadColors
			// reads.
			super.saveColors(getTitle(), false);
		}

		@Override
		public void loadColors()
		{
			// Colors are reloaded under the same "Test" key and are interpreted in the sRGB space.
			super.loadColors(getTitle(), ColorSpace.getInstance(ColorSpace.CS_sRGB), false);
		}

		@Override
		public void addColorChangedListener(IResponse eventListener)
		{
			if (eventListener == null)
				return;
			// A null listener is ignored, and a listener already present is not added a second
			// time, so it is notified once per change.
			if (colorChangedListeners.contains(eventListener) == false)
			{
				colorChangedListeners.add(eventListener);
			}
		}

		@Override
		public String getTitle()
		{
			return "Test";
		}

		@Override
		public String getTitleHint()
		{
			return "instructions for what Test does";
		}

		@Override
		public Component getPanel()
		{
			return this;
		}

		@Override
		public int getTitleMnemonic()
		{
			return KeyEvent.VK_T;
		}

		@Override
		public void removeColorChangedListener(IResponse eventListener)
		{
			if (eventListener == null)
				return;
			// Removing a listener that is null or not registered has no effect.
			if (colorChangedListeners.contains(eventListener) == true)
			{
				colorChangedListeners.remove(eventListener);
			}
		}

		public void setColor(OnxColor color, String colorName)
		{
			// Only the radio selection changes here; the saved color and the listeners are left
			// alone. A color equal to neither red nor blue leaves the current selection as it was.
			if (color.equals(red))
			{
				redButton.setSelected(true);
			} else if (color.equals(blue))
			{
				blueButton.setSelected(true);
			}
		}

		final void notifyColorChangedListeners()
		{
			// Each listener's respond() runs on the calling thread, in the order the listeners
			// were added.
			for (IResponse listener : colorChangedListeners.toArray(new IResponse[0]))
			{
				listener.respond();
			}
		}
	}
}
