package onyx.preflight.job.presets;

import java.util.ArrayList;

/**
 * A folder of presets: it holds presets and further containers.
 */
public class PresetContainer
{
	private String name;
	private PresetContainer parentContainer;
	private ArrayList<PresetContainer> containers;
	private ArrayList<Preset> presets;

	/**
	 * Construct a new container
	 * @param name the name of the container
	 * @param parentContainer the container holding this one, or null for a root
	 */
	public PresetContainer(String name, PresetContainer parentContainer)
	{
		this.name = name;
		this.parentContainer = parentContainer;
		this.containers = new ArrayList<PresetContainer>();
		this.presets = new ArrayList<Preset>();
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public PresetContainer getParentContainer()
	{
		return this.parentContainer;
	}

	public void setParentContainer(PresetContainer parentContainer)
	{
		this.parentContainer = parentContainer;
	}

	public ArrayList<PresetContainer> getContainers()
	{
		return this.containers;
	}

	public ArrayList<Preset> getPresets()
	{
		return this.presets;
	}

	public void addContainer(PresetContainer container)
	{
		this.containers.add(container);
	}

	public void removeContainer(PresetContainer container)
	{
		this.containers.remove(container);
	}

	public void addPreset(Preset preset)
	{
		this.presets.add(preset);
	}

	public void removePreset(Preset preset)
	{
		this.presets.remove(preset);
	}

	@Override
	public String toString()
	{
		return this.name;
	}
}
