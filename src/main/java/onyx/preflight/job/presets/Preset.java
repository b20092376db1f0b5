package onyx.preflight.job.presets;

import javax.swing.JComponent;

/**
 * A named set of options that can be applied to images. Presets are told apart by their name.
 */
public class Preset
{
	private String name;
	private String description;
	private PresetOptions presetOptions;

	/**
	 * Construct a new preset
	 * @param name the name of the preset
	 * @param description the description of the preset
	 * @param presetOptions the options the preset applies
	 */
	public Preset(String name, String description, PresetOptions presetOptions)
	{
		this.name = name;
		this.description = description;
		this.presetOptions = presetOptions;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public PresetOptions getPresetOptions()
	{
		return this.presetOptions;
	}

	/**
	 * Return a panel summarizing the options of the preset
	 * @return the summary panel
	 */
	public JComponent getSummaryUI()
	{
		return new PresetSummaryPanel(this);
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof Preset)
		{
			String otherName = ((Preset)obj).getName();
			return this.name == null ? otherName == null : this.name.equals(otherName);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return this.name == null ? 0 : this.name.hashCode();
	}

	@Override
	public String toString()
	{
		return this.name;
	}
}
