package onyx.mediamanager.utils;

import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.spinners.OnyxSpinner;
import onyx.mediamanager.controls.InkRestrictionsEditor;
import onyx.mediamanager.steps.NewInkRestrictionsStep;

/**
 * Object used for displaying data for channel objects in the main ink
 * restriction list on the Ink Restriction Editor form.
 * 
 */
public class ChannelSeparation implements ChangeListener {
	private String name;
	private String channel;
	private String level;
	private boolean start;
	private boolean max;
	private boolean end;
	private boolean transition;
	private OnyxSpinner startSpinner;
	private OnyxSpinner maxSpinner;
	private OnyxSpinner endSpinner;
	private OnyxSpinner transitionSpinner;
	private InkRestrictionsEditor editor;
	private NewInkRestrictionsStep step;
	
	private double initialMax;
	private double initialStart;
	private double initialEnd;
	private double initialTransition;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            String containing the name of the separation.
	 * @param channel
	 *            String containing the channel this separation applies to.
	 * @param level
	 *            String containing the level object under the channel object.
	 * @param start
	 *            Boolean value for the start value.
	 * @param max
	 *            Boolean value for the max value.
	 * @param end
	 *            Boolean value for the end value.
	 * @param transition
	 *            Boolean value for the transition value.
	 */
	public ChannelSeparation(InkRestrictionsEditor editor, NewInkRestrictionsStep step, String name, String channel,
			String level, boolean start, boolean max, boolean end,
			boolean transition) {
		this.step = step;
		this.editor = editor;
		this.name = name;
		this.channel = channel;
		this.level = level;
		this.start = start;
		this.max = max;
		this.end = end;
		this.transition = transition;

		// Create spinners
		Dimension size = new OnyxSpinner(new SpinnerNumberModel(0, 0, 255, 1))
				.getPreferredSize();
		// Width is at least 53 pixels and is taken from a 0 to 255 integer spinner, so all four
		// spinners share one size whatever their range.
		size.width = Math.max(53, size.width);

		// Start spinner
		this.startSpinner = createSpinner(size, 0.00, 1.00, 0.01);
		this.startSpinner.setEditor(new JSpinner.NumberEditor(this.startSpinner,
				"0.00"));
		this.startSpinner.setEnabled(start);

		// Max spinner
		this.maxSpinner = createSpinner(size, 0.0, 1.0, 0.01);
		this.maxSpinner.setEditor(new JSpinner.NumberEditor(this.maxSpinner,
				"0.000"));
		this.maxSpinner.setEnabled(max);
		// A separation without a max value shows an empty field rather than 0.
		this.maxSpinner.setNullDisplay(!max);

		// End spinner
		this.endSpinner = createSpinner(size, 0.0, 2.0, 0.01);
		this.endSpinner.setEditor(new JSpinner.NumberEditor(this.endSpinner,
				"0.00"));
		this.endSpinner.setEnabled(end);
		this.endSpinner.setNullDisplay(!end);

		// Transition spinner
		this.transitionSpinner = createSpinner(size, 0.1, 10.0, 0.1);
		this.transitionSpinner.setEnabled(transition);
		this.transitionSpinner.setNullDisplay(!transition);
	}

	/**
	 * Creates a spinner with the specified size, starting at the minimum value.
	 * 
	 * @param size
	 *            Dimension object with the desired size of the spinner.
	 * @param min
	 *            Double containing the minimum value allowed in the spinner.
	 * @param max
	 *            Double containing the maximum value allowed in the spinner.
	 * @param step
	 *            Double containing the step to use for the spinner.
	 * @return OnyxSpinner object.
	 */
	private OnyxSpinner createSpinner(Dimension size, double min,
			double max, double step) {
		OnyxSpinner spinner = new OnyxSpinner(new ClipModel(min, min, max, step));
		spinner.setSize(size);
		spinner.setMinimumSize(size);
		spinner.setMaximumSize(size);
		spinner.setPreferredSize(size);

		// This object listens to all four spinners; stateChanged tells them apart by the event
		// source.
		spinner.addChangeListener(this);
		return spinner;
	}

	/**
	 * Sets the enabled/disabled state of the objects to the state passed in as
	 * a parameter.
	 * 
	 * @param enabled
	 *            Boolean value to enable/disable the channel objects.
	 */
	public void setEnabled(boolean enabled) {
		// A spinner turned off by its constructor flag stays disabled even when enabled is true.
		this.startSpinner.setEnabled(enabled && start);
		this.maxSpinner.setEnabled(enabled && max);
		this.endSpinner.setEnabled(enabled && end);
		this.transitionSpinner.setEnabled(enabled && transition);
	}

	/**
	 * Sets the enabled/disabled state of the objects to the state passed in as
	 * a parameter but will limit only the current density for level 0 if LPE is turned off
	 * 
	 * @param enabled
	 *            Boolean value to enable/disable the channel objects.
	 */
	public void setLimitedEnabled(boolean enabled){
		// Only the Level0 max spinner can be enabled; all other spinners are always disabled here.
		this.startSpinner.setEnabled(false);
		this.maxSpinner.setEnabled(enabled && max && this.level.equals("Level0"));
		this.endSpinner.setEnabled(false);
		this.transitionSpinner.setEnabled(false);
		
	}
	
	/**
	 * Gets the name of the channel.
	 * 
	 * @return String containing the name of the channel.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets a string representation of the ChannelSeparation object.
	 * 
	 * @return String containing the name of the channel.
	 */
	public String toString() {
		return name;
	}

	/**
	 * Gets the JSpinner object representing the start value for this channel.
	 * 
	 * @return JSpinner object.
	 */
	public JSpinner getStartSpinner() {
		return startSpinner;
	}

	/**
	 * Gets the JSpinner object representing the max value for this channel.
	 * 
	 * @return JSpinner object.
	 */
	public JSpinner getMaxSpinner() {
		return maxSpinner;
	}

	/**
	 * Gets the JSpinner object representing the end value for this channel.
	 * 
	 * @return JSpinner object.
	 */
	public JSpinner getEndSpinner() {
		return endSpinner;
	}

	/**
	 * Gets the JSpinner object representing the transition value for this
	 * channel.
	 * 
	 * @return JSpinner object.
	 */
	public JSpinner getTransitionSpinner() {
		return transitionSpinner;
	}

	/**
	 * Sets the values on the Channel separation values. This is used to set the
	 * values on the spinners without firing the change listeners.
	 * 
	 * @param update
	 *            Boolean value to set true if the initial values need to be
	 *            stored.
	 * @param max
	 *            Double value of the maximum density value.
	 * @param start
	 *            Double value of the minimum density value.
	 * @param end
	 *            Double value of the ending density value.
	 * @param transition
	 *            Double value of the transition value.
	 */
	public void setValues(boolean update, double max, double start,
			double end, double transition) {
		// Set the initial values if the update flag is set to true
		if (update) {
			// These values are what resetSwatchOptions writes back, so pass update=true only when
			// loading the stored values.
			this.initialMax = max;
			this.initialStart = start;
			this.initialEnd = end;
			this.initialTransition = transition;
		}

		// Update the values of the spinners
		this.maxSpinner.removeChangeListener(this);
		this.maxSpinner.setValue(max);
		this.maxSpinner.addChangeListener(this);

		this.startSpinner.removeChangeListener(this);
		this.startSpinner.setValue(start);
		this.startSpinner.addChangeListener(this);

		this.endSpinner.removeChangeListener(this);
		this.endSpinner.setValue(end);
		this.endSpinner.addChangeListener(this);

		this.transitionSpinner.removeChangeListener(this);
		this.transitionSpinner.setValue(transition);
		this.transitionSpinner.addChangeListener(this);
	}

	/**
	 * Fired when the state of the ChannelSeparation spinner objects has
	 * changed.
	 */
	public void stateChanged(ChangeEvent e) {
		//Check if the value is changing in a spinner
		if (e.getSource() instanceof OnyxSpinner){
			OnyxSpinner sp = (OnyxSpinner) e.getSource();
			// Events fired while the spinner is still changing are skipped, so options are saved
			// only once the value settles.
			if (sp.isChanging()){
				return;
			}
		}
		if (e.getSource().equals(this.startSpinner)) {
			// Each attribute name matches the one resetSwatchOptions and getSeparationXML write
			// for this level.
			this.setSwatchOption("start", (Double) this.startSpinner.getValue(), "");
		} else if (e.getSource().equals(this.maxSpinner)) {
			this.setSwatchOption("maxDen", (Double) this.maxSpinner.getValue(), "");
		} else if (e.getSource().equals(this.endSpinner)) {
			this.setSwatchOption("end", (Double) this.endSpinner.getValue(), "");
		} else if (e.getSource().equals(this.transitionSpinner)) {
			this.setSwatchOption("transition", (Double) this.transitionSpinner
					.getValue(), "");
		}
	}
	
	
	/**
	 * Sets a channel attribute.
	 */
	public void setChannelAttribute (String attribute) {
		// Save max density now
		this.setSwatchOption("maxDen", (Double) this.maxSpinner
				.getValue(), attribute);
	}

	/**
	 * Sets the swatch options on the profile after a spinner change event has
	 * been detected.
	 * 
	 * @param name
	 *            String containing the spinner name.
	 * @param value
	 *            Double containing the spinner change value.
	 * @param attributes
	 *            String appended to the channel tag.
	 */
	private void setSwatchOption(String name, double value, String attributes){
		//Set the dirty flag
		editor.setDirty(true);
		
		// Build the swatch options
		StringBuilder swatchOptions = new StringBuilder();
		swatchOptions.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		swatchOptions.append("<Swatch>\n");
		swatchOptions.append(" <Data>\n");
		swatchOptions.append("  <Channels>\n");
		swatchOptions.append("   <" + this.channel + attributes + ">\n");
		// The double is written with Double.toString, e.g. 0.5 becomes "0.5", always with a dot as
		// the separator.
		swatchOptions.append("    <" + this.level + " " + name + "=\""
				+ value + "\"/>\n");
		// Close channel group
		swatchOptions.append("   </" + this.channel + ">\n");
		swatchOptions.append("  </Channels>\n");
		// Add UseTargetDensity tag
		swatchOptions.append("  <UseTargetDensity value=\"0\"/>\n");
		// Close data and swatch
		swatchOptions.append(" </Data>\n");
		swatchOptions.append("</Swatch>");

		// Save the options
		this.step.setSwatchOptions(swatchOptions.toString());
		
		//Update the ink restrictions graph
		editor.updateGraph();
	}

	/**
	 * Resets the swatch options of this separation to the initial values.
	 */
	public void resetSwatchOptions() {
		//Set the dirty flag
		editor.setDirty(true);
		
		// Build the swatch options
		StringBuilder swatchOptions = new StringBuilder();
		swatchOptions.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		swatchOptions.append("<Swatch>\n");
		swatchOptions.append(" <Data>\n");
		swatchOptions.append("  <Channels>\n");
		swatchOptions.append("   <" + this.channel + ">\n");
		// Writes all four initial values in one element. Before setValues(true, ...) runs they are
		// all 0.0.
		swatchOptions.append("    <" + this.level + " maxDen=\""
				+ this.initialMax + "\" start=\"" + this.initialStart
				+ "\" end=\"" + this.initialEnd + "\" transition=\""
				+ this.initialTransition + "\"/>\n");
		// Close channel group
		swatchOptions.append("   </" + this.channel + ">\n");
		swatchOptions.append("  </Channels>\n");
		// Add UseTargetDensity tag
		swatchOptions.append("  <UseTargetDensity value=\"0\"/>\n");
		// Close data and swatch
		swatchOptions.append(" </Data>\n");
		swatchOptions.append("</Swatch>");

		// Save the options
		this.step.setSwatchOptions(swatchOptions.toString());
		//Update the ink restrictions graph
		editor.updateGraph();
	}

	/**
	 * Gets the XML segment for this separation.
	 * 
	 * @return	String containing the xml for this level.
	 */
	public String getSeparationXML(){
		StringBuilder xml = new StringBuilder();
		// Reads the current spinner values, not the initial ones, so edits that were never saved
		// still appear here.
		xml.append("<" + this.level + " maxDen=\""
				+ (Double) this.maxSpinner.getValue() + "\" start=\""
				+ (Double) this.startSpinner.getValue() + "\" end=\""
				+ (Double) this.endSpinner.getValue() + "\" transition=\""
				+ (Double) this.transitionSpinner.getValue() + "\"/>\n");
		return xml.toString();
	}

	/**
	 * Spinner model that clips the next and previous values to the
	 * minimum and maximum.
	 */
	public class ClipModel extends SpinnerNumberModel {
		private static final long serialVersionUID = -3745743367885138232L;
		private double max;
		private double min;

		public ClipModel(double value, double minimum, double maximum, double stepSize) {
			super(value, minimum, maximum, stepSize);
			this.min = minimum;
			this.max = maximum;
		}

		/**
		 * Steps beyond the maximum clamp to the maximum instead of returning null, so the arrow
		 * button stops at the limit. For example, with a max of 1.0 and a step of 0.01, stepping
		 * up from 0.995 gives 1.0.
		 */
		public Object getNextValue() {
			double value = getNumber().doubleValue() + getStepSize().doubleValue();
			
			if (value>this.max){
				value = this.max;
			}
			
			return value;
		}

		public Object getPreviousValue() {
			// Likewise, stepping below the minimum clamps to the minimum instead of returning
			// null.
			double value = getNumber().doubleValue() - getStepSize().doubleValue();
			if (value<this.min){
				value = this.min;
			}
			return value;
		}
	}
}
