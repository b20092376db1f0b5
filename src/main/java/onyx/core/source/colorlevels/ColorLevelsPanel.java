/*
 * A Swing panel for colour levels, with input black, mid and white controls and output black and
 * white controls, plus a histogram above each group and an Auto button. Each slider is paired with
 * an integer edit box. stateChanged keeps each pair in step and keeps the values in order. Two
 * guard flags, one for the input group and one for the output group, stop writes made by the code
 * from re-entering the handlers. Registered IResponse listeners are told through respond once a
 * change is finished. setLevels pushes settings in, getLevels reads them back, and the static
 * helpers use JAI to drive a standalone test frame.
 */
package onyx.core.source.colorlevels;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.IResponse;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.ToolPanelUI;

/**
 * Each value lives in both a slider and an edit box. Whichever one fires, the handler writes the
 * other while the matching guard flag is set, so the echoed change event is ignored.
 */
@LanguageResourceKey("core/sourcetool/colorlevels")
public class ColorLevelsPanel extends JPanel implements ActionListener, ChangeListener
{
	private static final long serialVersionUID = -2960268924988218926L;

	/**
	 * Wrapped as synchronized. notifyListeners iterates over a copy, so respond can add or remove
	 * listeners without disturbing the loop.
	 */
	private Collection<IResponse> listeners;

	/**
	 * The contents of both display panels are thrown away and rebuilt by setInputHistogram and
	 * setOutputHistogram.
	 */
	private JPanel inputDisplay;
	private JPanel outputDisplay;

	private JSlider inLowSlider;
	private IntegerEdit inLowEdit;
	private JSlider inMidSlider;
	private IntegerEdit inMidEdit;
	private JSlider inHighSlider;
	private IntegerEdit inHighEdit;
	private JSlider outLowSlider;
	private IntegerEdit outLowEdit;
	private JSlider outHighSlider;
	private IntegerEdit outHighEdit;
	
	/**
	 * While a flag is true, stateChanged skips that half. setLevels, actionPerformed and
	 * stateChanged itself set the flag before writing controls, so the writes fire no nested
	 * handling or notification.
	 */
	private AtomicBoolean updatingInput = new AtomicBoolean(false);
	private AtomicBoolean updatingOutput = new AtomicBoolean(false);
	
	private JButton auto;
	/**
	 * Suggested input black and white points found by setInputHistogram and applied by the Auto
	 * button. Both stay 0 until a histogram is set.
	 */
	private int autoLow = 0;
	private int autoHigh = 0;
	/**
	 * A histogram bin whose count is at or below this value is treated as empty when the end scans
	 * look for the first populated bin.
	 */
	private static int autoThreshold = 1000;
		
	public ColorLevelsPanel()
	{
		this.listeners = Collections.synchronizedCollection(new LinkedList<IResponse>());
		
		this.setAlignmentX(LEFT_ALIGNMENT);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));	
		this.setOpaque(false);
		
		JPanel tempPanel = ToolPanelUI.getStackedBorderPanel();		
		tempPanel.add(createInputPanel(), BorderLayout.NORTH);		
		tempPanel.add(createOutputPanel(), BorderLayout.NORTH);	
		ToolPanelUI.setStackedBorderPanel(this);
		
		this.add(tempPanel, BorderLayout.CENTER);
		this.add(createButtonPanel(), BorderLayout.EAST);
	}
	
	/**
	 * Builds a 4 by 3 grid. The top row holds the histogram in the slider column, and the other
	 * three rows hold label, slider and edit for black (0), mid (128) and white (255).
	 */
	private JPanel createInputPanel()
	{
		JPanel tempPanel = new JPanel(new SpringLayout());
		JLabel tempLabel;
		JLabel midLabel;
		JLabel whiteLabel;
		
		tempLabel = ToolPanelUI.getLabel(getString("black"));
		this.inLowSlider = ToolPanelUI.getSliderHorizontal(0, 255, 0);
		this.inLowSlider.setValue(0);
		this.inLowSlider.addChangeListener(this);
		inLowEdit = ToolPanelUI.getIntegerEdit();
		ToolPanelUI.sizeComponent(inLowEdit, 40);
		inLowEdit.setMaximum(255);
		inLowEdit.setValue(0);
		inLowEdit.addChangeListener(this);
		
		midLabel = ToolPanelUI.getLabel(getString("mid"));
		this.inMidSlider = ToolPanelUI.getSliderHorizontal(0, 255, 0);
		this.inMidSlider.setValue(128);
		this.inMidSlider.addChangeListener(this);
		inMidEdit = ToolPanelUI.getIntegerEdit();
		ToolPanelUI.sizeComponent(inMidEdit, 40);
		inMidEdit.setMaximum(255);
		inMidEdit.setValue(128);
		inMidEdit.addChangeListener(this);
		
		whiteLabel = ToolPanelUI.getLabel(getString("white"));
		this.inHighSlider = ToolPanelUI.getSliderHorizontal(0, 255, 0);
		this.inHighSlider.setValue(255);
		this.inHighSlider.addChangeListener(this);
		inHighEdit = ToolPanelUI.getIntegerEdit();
		ToolPanelUI.sizeComponent(inHighEdit, 40);
		inHighEdit.setMaximum(255);
		inHighEdit.setValue(255);
		inHighEdit.addChangeListener(this);
		
		this.inputDisplay = ToolPanelUI.getStackedBorderPanel();		
		
		// Blank panels fill the label and edit columns so the histogram lines up with the sliders.
		tempPanel.add(new JPanel());	
		tempPanel.add(inputDisplay);
		tempPanel.add(new JPanel());	
		
		tempPanel.add(tempLabel);
		tempPanel.add(inLowSlider);
		tempPanel.add(inLowEdit);
				
		tempPanel.add(midLabel);
		tempPanel.add(inMidSlider);
		tempPanel.add(inMidEdit);
				
		tempPanel.add(whiteLabel);
		tempPanel.add(inHighSlider);
		tempPanel.add(inHighEdit);
		
		// The row and column counts must match the twelve components added above. Adding a control
		// means changing the row count.
		SpringUtilities.makeCompactGrid(tempPanel, 4, 3, 0, 0, 5, 5);
		ToolPanelUI.setTitledPanel(tempPanel, getString("input"));
		
		return tempPanel;
	}
	
	/**
	 * Same layout as the input grid, but with no mid row, so the grid has 3 rows. The output mid
	 * is derived in getLevels instead.
	 */
	private JPanel createOutputPanel()
	{
		JPanel tempPanel = new JPanel(new SpringLayout());
		JLabel tempLabel;
		JLabel whiteLabel;
		
		tempLabel = ToolPanelUI.getLabel(getString("black"));
		this.outLowSlider = ToolPanelUI.getSliderHorizontal(0, 255, 0);
		this.outLowSlider.setValue(0);
		this.outLowSlider.addChangeListener(this);
		outLowEdit = ToolPanelUI.getIntegerEdit();
		ToolPanelUI.sizeComponent(outLowEdit, 40);
		outLowEdit.setMaximum(255);
		outLowEdit.setValue(0);
		outLowEdit.addChangeListener(this);
		
		whiteLabel = ToolPanelUI.getLabel(getString("white"));
		this.outHighSlider = ToolPanelUI.getSliderHorizontal(0, 255, 0);
		this.outHighSlider.setValue(255);
		this.outHighSlider.addChangeListener(this);
		outHighEdit = ToolPanelUI.getIntegerEdit();
		ToolPanelUI.sizeComponent(outHighEdit, 40);
		outHighEdit.setMaximum(255);
		outHighEdit.setValue(255);
		outHighEdit.addChangeListener(this);
		
		this.outputDisplay = ToolPanelUI.getStackedBorderPanel();		
		
		tempPanel.add(new JPanel());	
		tempPanel.add(outputDisplay);
		tempPanel.add(new JPanel());	
		
		tempPanel.add(tempLabel);
		tempPanel.add(outLowSlider);
		tempPanel.add(outLowEdit);
				
		tempPanel.add(whiteLabel);
		tempPanel.add(outHighSlider);
		tempPanel.add(outHighEdit);
		
		SpringUtilities.makeCompactGrid(tempPanel, 3, 3, 0, 0, 5, 5);
		ToolPanelUI.setTitledPanel(tempPanel, getString("output"));
		
		return tempPanel;
	}

	private JPanel createButtonPanel()
	{
		auto = ToolPanelUI.getButton(getString("auto"), null);
		auto.addActionListener(this);
		JPanel tempPanel = ToolPanelUI.getStackedBorderPanel();
		tempPanel.add(auto, BorderLayout.NORTH);
		return tempPanel;
	}

	/**
	 * Looks up localized text for key, scoped to this class.
	 */
	private static String getString(String key)
	{
		return (ResourceProvider.Factory.getInstance().getString(ColorLevelsPanel.class, key));
	}
	
	/**
	 * Adds a listener for changes
	 * @param listener
	 */
	public void addListener(IResponse listener)
	{
		// Null and duplicate listeners are ignored, so each listener is called once per
		// notification.
		if (listener != null)
		{
			if (!this.listeners.contains(listener))
				this.listeners.add(listener);
		}
	}
	
	/**
	 * Removes a listener for changes
	 * @param listener
	 */
	public void removeListener(IResponse listener)
	{
		if (listener != null)
		{
			if (this.listeners.contains(listener))
				this.listeners.remove(listener);
		}
	}
	
	/**
	 * Notifies listeners that values have changed
	 */
	private void notifyListeners()
	{
		// The copy means a listener that changes the list during respond does not affect this
		// pass.
		for (IResponse response : new ArrayList<IResponse>(this.listeners))
		{
			response.respond();
		}
	}

	
	/**
	 * Works on a copy of levels. Each mid is clamped to 1..254, then low is pulled below mid and
	 * high above it. The controls are written under the guard flags, so no handler runs and no
	 * listener is notified. The returned copy carries any low or high that was moved.
	 */
	public LevelsSettings setLevels(LevelsSettings levels)
	{
		LevelsSettings validatedSettings = new LevelsSettings(levels);
		
		updatingInput.set(true);
		
		// The casts truncate any fractional part.
		int inLow = (int)levels.getInLow();
		int inMid = (int)levels.getInMid();
		int inHigh = (int)levels.getInHigh();
		
		//Enforce Limits
		if(inMid <= 0) inMid = 1;
		if(inMid > 254) inMid = 254;
		
		//Enforce ordering
		if(inLow >= inMid)
		{
			// Mid is at least 1, so low never drops below 0. For example, mid 1 with low 5 gives
			// low 0.
			inLow = inMid - 1;
			validatedSettings.setInLow(inLow);
		}
		
		if(inHigh <= inMid)
		{
			// Mid is at most 254, so high never exceeds 255. For example, mid 200 with high 150
			// gives high 201.
			inHigh = inMid + 1;
			validatedSettings.setInHigh(inHigh);
		}
		
		inLowEdit.setValue(inLow);
		inLowSlider.setValue(inLow);
		inLowSlider.updateUI();
		
		inMidEdit.setValue(inMid);
		inMidSlider.setValue(inMid);
		inMidSlider.updateUI();
		
		inHighEdit.setValue(inHigh);
		inHighSlider.setValue(inHigh);
		inHighSlider.updateUI();
		
		updatingInput.set(false);
		
		// The output mid is read and clamped only to bound the output low and high, since no
		// output mid control exists. For example, out mid 128 with out low 200 gives out low 127.
		updatingOutput.set(true);
		
		int outLow = (int)levels.getOutLow();
		int outMid = (int)levels.getOutMid();
		int outHigh = (int)levels.getOutHigh();
		
		//Enforce Limits
		if(outMid <= 0) outMid = 1;
		if(outMid > 254) outMid = 254;
		
		//Enforce ordering
		if(outLow >= outMid)
		{
			outLow = outMid - 1;
			validatedSettings.setOutLow(outLow);
		}
		
		if(outHigh <= outMid)
		{
			outHigh = outMid + 1;
			validatedSettings.setOutHigh(outHigh);
		}
		
		outLowEdit.setValue(outLow);
		outLowSlider.setValue(outLow);
		outLowSlider.updateUI();
		
		outHighEdit.setValue(outHigh);
		outHighSlider.setValue(outHigh);
		outHighSlider.updateUI();
		
		updatingOutput.set(false);
		
		return validatedSettings;
	}

	
	/**
	 * Reads the sliders, which the handlers keep equal to the edit boxes. The output mid is the
	 * rounded midpoint of output low and high: low 10 and high 245 give 10 + 117.5 = 127.5, which
	 * rounds to 128.
	 */
	public LevelsSettings getLevels()
	{
		LevelsSettings levels = new LevelsSettings();
		
		levels.setInLow(inLowSlider.getValue());
		levels.setInMid(inMidSlider.getValue());
		levels.setInHigh(inHighSlider.getValue());
		levels.setOutLow(outLowSlider.getValue());
		levels.setOutHigh(outHighSlider.getValue());
		
		double low = outLowSlider.getValue();
		levels.setOutMid((int)Math.round(low + (outHighSlider.getValue() - low) / 2d));
		
		return levels;
	}
	
	/**
	 * Replaces the input histogram and resets the auto bounds to 0 and 255. A null histogram just
	 * leaves the display empty. The band is clamped into 0..numBands-1.
	 */
	public void setInputHistogram(Histogram histogram, int band)
	{
		//Remove Existing
		inputDisplay.removeAll();
		autoLow = 0;
		autoHigh = 255;
		
		//Confirm Valid
		if(histogram == null)
		{
			this.updateUI();
			return;
		}
		
		//Adjust band 
		int numBands = histogram.getNumBands();
		int bandIndex = band;
		if(band >= numBands) bandIndex = numBands - 1;
		if(bandIndex < 0) bandIndex = 0;
		
		//Create Panel
		HistogramPanel panel = new HistogramPanel(histogram, "", bandIndex, false);
		panel.setHeight(160);
		panel.setHistogramColor(panel.getBackground());
		panel.setBinWidth(1);
		inputDisplay.add(panel, BorderLayout.CENTER);
		this.updateUI();
		
		//Get some basic stats
		int lowThreshold = 0;
		int highThreshold = histogram.getNumBins(bandIndex) - 1;
		while(lowThreshold < histogram.getNumBins(bandIndex) && histogram.getBinSize(bandIndex, lowThreshold) <= autoThreshold)
		{
			autoLow = lowThreshold;
			lowThreshold++;
		}
		
		// If every bin is at or under the threshold, the auto bounds keep the full range.
		if(lowThreshold >= histogram.getNumBins(bandIndex))
		{
			// Setting highThreshold to -1 skips the downward scan, so autoHigh keeps 255.
			autoLow = 0;
			highThreshold = -1;
		}
				
		// Mirror of the low scan from the top bin. With 256 bins, if bins 250..255 qualify and bin
		// 249 does not, autoHigh is 250.
		while(highThreshold >= 0 && histogram.getBinSize(bandIndex, highThreshold) <= autoThreshold)
		{
			autoHigh = highThreshold;
			highThreshold--;
		}
		
		// Keeps the two-level gap the handlers enforce between black and white. For example,
		// autoHigh 3 with autoLow 4 gives autoLow 1.
		if(autoLow > autoHigh - 2)
			autoLow = autoHigh - 2;
	}
	
	/**
	 * Unlike the input side, the band is passed through without clamping.
	 */
	public void setOutputHistogram(Histogram histogram, int band)
	{
		//Remove Existing
		outputDisplay.removeAll();
		
		//Confirm Valid
		if(histogram == null)
		{
			this.updateUI();
			return;
		}
		
		//Create Panel
		HistogramPanel panel = new HistogramPanel(histogram, "", band, false);
		panel.setHeight(160);
		panel.setHistogramColor(panel.getBackground());
		panel.setBinWidth(1);
		outputDisplay.add(panel, BorderLayout.CENTER);
		this.updateUI();
	}
	
	/**
	 * Auto applies the stored bounds under the input guard, so these writes do not trigger
	 * stateChanged. Mid is recentred and listeners are notified once, and only if low or high
	 * actually moved.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource().equals(auto))
		{
			updatingInput.set(true);
			
			boolean changed = false;
			
			if(inLowSlider.getValue() != autoLow)
			{
				changed = true;
				inLowEdit.setValue(autoLow);
				inLowSlider.setValue(autoLow);
				inLowSlider.updateUI();
			}
			
			if(inHighSlider.getValue() != autoHigh)
			{
				changed = true;
				inHighEdit.setValue(autoHigh);
				inHighSlider.setValue(autoHigh);
				inHighSlider.updateUI();
			}
			
			if(changed)
			{
				setInMidToMiddle();
				notifyListeners();
			}
			
			updatingInput.set(false);
		}
	}
	
	/**
	 * Each half runs only when its guard is clear. Each branch clamps the new value so low stays
	 * at least 2 below high and mid stays strictly between them. It then mirrors the value to the
	 * paired control and notifies only when the source reports no drag or edit in progress, so
	 * listeners see the final value. Edit sources are matched with equals and sliders with ==.
	 */
	@Override
	public void stateChanged(ChangeEvent event)
	{
		if(!updatingInput.get())
		{
			updatingInput.set(true);
			
			if (event.getSource().equals(inLowEdit))
			{
				Integer value = inLowEdit.getValue();
				int max = inHighSlider.getValue();
				// For example, with high at 100, typing 99 for low gives 98.
				if (value > max - 2)
				{
					value = max - 2;
					inLowEdit.setValue(value);
				}
				
				inLowSlider.setValue(value);
				inLowSlider.updateUI();
				// Moving low or high always recentres mid, discarding any mid set by hand.
				setInMidToMiddle();
	
				if (!inLowEdit.isChanging())
					notifyListeners();
			}
			else if (event.getSource() == inLowSlider)
			{
				int value = inLowSlider.getValue();
				int max = inHighSlider.getValue();
				if (value > max - 2)
				{
					value = max - 2;
					inLowSlider.setValue(value);
					inLowSlider.updateUI();
				}
				
				inLowEdit.setValue(value);
				setInMidToMiddle();			
	
				if (!inLowSlider.getValueIsAdjusting())
					notifyListeners();
			}
			
			else if (event.getSource().equals(inHighEdit))
			{
				Integer value = inHighEdit.getValue();
				int min = inLowSlider.getValue();
				if (value < min + 2)
				{
					value = min + 2;
					inHighEdit.setValue(value);
				}
				
				inHighSlider.setValue(value);
				inHighSlider.updateUI();
				setInMidToMiddle();
	
				if (!inHighEdit.isChanging())
					notifyListeners();
			}
			else if (event.getSource() == inHighSlider)
			{
				int value = inHighSlider.getValue();
				int min = inLowSlider.getValue();
				if (value < min + 2)
				{
					value = min + 2;
					inHighSlider.setValue(value);
					inHighSlider.updateUI();
				}
				
				inHighEdit.setValue(value);
				setInMidToMiddle();			
	
				if (!inHighSlider.getValueIsAdjusting())
					notifyListeners();
			}
			
			else if (event.getSource().equals(inMidEdit))
			{
				Integer value = inMidEdit.getValue();
				int min = inLowSlider.getValue();
				int max = inHighSlider.getValue();
				// For example, low 10 and high 12 leave 11 as the only allowed mid.
				if (value <= min)
				{
					value = min + 1;
					inMidEdit.setValue(value);
				}
				
				if (value >= max)
				{
					value = max - 1;
					inMidEdit.setValue(value);
				}
				
				inMidSlider.setValue(value);
				inMidSlider.updateUI();
	
				if (!inMidEdit.isChanging())
					notifyListeners();
			}
			else if (event.getSource() == inMidSlider)
			{
				int value = inMidSlider.getValue();
				int min = inLowSlider.getValue();
				int max = inHighSlider.getValue();
				if (value <= min)
				{
					value = min + 1;
					inMidSlider.setValue(value);
					inMidSlider.updateUI();
				}
				
				if(value >= max)
				{
					value = max - 1;
					inMidSlider.setValue(value);
					inMidSlider.updateUI();
				}
				
				inMidEdit.setValue(value);		
	
				if (!inMidSlider.getValueIsAdjusting())
					notifyListeners();
			}
			
			updatingInput.set(false);
		}
		
		// Runs even after the input half has handled an event. The sources are distinct, so at
		// most one branch across both halves matches. Output changes never touch the input mid.
		if(!updatingOutput.get())
		{
			updatingOutput.set(true);
			
			if (event.getSource().equals(outLowEdit))
			{
				Integer value = outLowEdit.getValue();
				int max = outHighSlider.getValue();
				if (value > max - 2)
				{
					value = max - 2;
					outLowEdit.setValue(value);
				}
				
				outLowSlider.setValue(value);
				outLowSlider.updateUI();
	
				if (!outLowEdit.isChanging())
					notifyListeners();
			}
			else if (event.getSource() == outLowSlider)
			{
				int value = outLowSlider.getValue();
				int max = outHighSlider.getValue();
				if (value > max - 2)
				{
					value = max - 2;
					outLowSlider.setValue(value);
					outLowSlider.updateUI();
				}
				
				outLowEdit.setValue(value);			
	
				if (!outLowSlider.getValueIsAdjusting())
					notifyListeners();
			}
			else if (event.getSource().equals(outHighEdit))
			{
				Integer value = outHighEdit.getValue();
				int min = outLowSlider.getValue();
				if (value < min + 2)
				{
					value = min + 2;
					outHighEdit.setValue(value);
				}
				
				outHighSlider.setValue(value);
				outHighSlider.updateUI();
	
				if (!outHighEdit.isChanging())
					notifyListeners();
			}
			else if (event.getSource() == outHighSlider)
			{
				int value = outHighSlider.getValue();
				int min = outLowSlider.getValue();
				if (value < min + 2)
				{
					value = min + 2;
					outHighSlider.setValue(value);
					outHighSlider.updateUI();
				}
				
				outHighEdit.setValue(value);			
	
				if (!outHighSlider.getValueIsAdjusting())
					notifyListeners();
			}
			
			updatingOutput.set(false);
		}
	}

	/**
	 * Sets mid to the rounded midpoint of low and high: low 0 and high 255 give 127.5, which
	 * rounds to 128. Callers hold updatingInput, so the slider and edit writes here do not
	 * re-enter stateChanged.
	 */
	private void setInMidToMiddle()
	{
		double low = inLowSlider.getValue();
		int mid = (int)Math.round(low + (inHighSlider.getValue() - low) / 2d);
		inMidSlider.setValue(mid);			
		inMidSlider.updateUI();
		inMidEdit.setValue(mid);
	}
	
	

	//Test
	/**
	 * Tests the panel
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Test harness. Both displays start with the same histogram. On every notification, the
		// output histogram is recomputed from the image with the current levels applied to band 0.
		final ColorLevelsPanel panel = new ColorLevelsPanel();
		final PlanarImage testImage = getTestImage(true);
		Histogram histogram = getHistogramFromImage(testImage);
		panel.setInputHistogram(histogram, 0);
		panel.setOutputHistogram(histogram, 0);
		
		panel.addListener(new IResponse() {
			@Override
			public final void respond()
			{
				Histogram histogram = getHistogramFromImage(applyLevels(testImage, 0, panel.getLevels()));
				panel.setOutputHistogram(histogram, 0);
			}
		});
		
		displayPanelInFrame(panel, "ColorLevelsPanel Test");
	}

	/**
	 * Displays the panel in a frame
	 * @param panel
	 * @param title
	 */
	private static void displayPanelInFrame(final JPanel panel, final String title)
	{
		JFrame testFrame = new JFrame();
		testFrame.setTitle(title);
		testFrame.setLocation(100, 200);
		testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		testFrame.getContentPane().add(panel);
		testFrame.pack();
		testFrame.setVisible(true);
	}

	/**
	 * Loads a test image to apply levels to
	 * @param large
	 * @return Planar Image
	 */
	private static PlanarImage getTestImage(boolean large)
	{
		return JAI.create("fileload", "G:\\My Pictures\\TestPictures\\Onyx Quality Test_Small_RGB.jpg");
	}
	
	/**
	 * Gets a histogram for an image
	 * @param image
	 * @return Histogram
	 */
	static Histogram getHistogramFromImage(PlanarImage image)
	{
		// 256 bins over [0, 256) give each bin one integer level, so a bin index equals an 8-bit
		// pixel value. The single-entry arrays are used for every band.
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(image);
		pb.add(null); // mask
		pb.add(1); // x sampling
		pb.add(1); // y sampling
		pb.add(new int[] {256}); // bins
		pb.add(new double[] {0.0d}); // min
		pb.add(new double[] {256.0d}); // max
	
		// The histogram operation stores its result as the image property named "histogram".
		PlanarImage im = JAI.create("histogram", pb);
	
		return (Histogram)im.getProperty("histogram");
	}
	
	/**
	 * Applies levels to an image
	 * @param image
	 * @param band
	 * @param levels
	 * @return Planar Image
	 */
	static PlanarImage applyLevels(PlanarImage image, int band, LevelsSettings levels)
	{
		// Builds breakpoints for JAI's piecewise operation: curves[i][0] holds the input
		// breakpoints of band i and curves[i][1] the output values they map to. Every band except
		// the chosen one gets an identity map through 0, 128 and 255.
		float[][][] curves = new float[image.getNumBands()][2][];
		
		for(int i = 0; i < image.getNumBands(); i++)
		{
			if(i == band)
			{
				curves[i][0] = levels.getInLevels(); 
				curves[i][1] = levels.getOutLevels(); 
			}  
			else
			{
				curves[i][0] = new float[]{0, 128, 255}; 
				curves[i][1] = new float[]{0, 128, 255}; 
			}
		}
		
		return JAI.create("piecewise", image, curves);
	}

}
