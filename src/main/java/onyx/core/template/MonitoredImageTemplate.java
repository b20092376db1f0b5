package onyx.core.template;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;

/**
 * Wraps an image template loaded from storage and tells whether it has changed since it was
 * loaded (or since the dirty flag was last reset). Changes made through the template or directly
 * to its cells are both seen, because the template is compared with a copy taken at that time.
 */
public class MonitoredImageTemplate implements IImageTemplate
{
	private final IImageTemplate template;
	private IImageTemplate original;

	public MonitoredImageTemplate(IImageTemplate template)
	{
		this.template = template;
		this.original = template.clone();
	}

	/**
	 * @return the wrapped template
	 */
	public IImageTemplate getTemplate()
	{
		return template;
	}

	/**
	 * @return the name the template had when it was loaded or last reset
	 */
	public String getOriginalName()
	{
		return original.getName();
	}

	/**
	 * @return true when the template differs from the one loaded or last reset
	 */
	public boolean isDirty()
	{
		return !template.equals(original);
	}

	/**
	 * Take the current state of the template as its unchanged state.
	 */
	public void resetDirtyFlag()
	{
		original = template.clone();
	}

	@Override
	public String getName()
	{
		return template.getName();
	}

	@Override
	public void setName(String name)
	{
		template.setName(name);
	}

	@Override
	public Dimension getSize()
	{
		return template.getSize();
	}

	@Override
	public void setSize(Dimension size)
	{
		template.setSize(size);
	}

	@Override
	public Color getBackgroundColor()
	{
		return template.getBackgroundColor();
	}

	@Override
	public void setBackgroundColor(Color color)
	{
		template.setBackgroundColor(color);
	}

	@Override
	public Rotation getRotation()
	{
		return template.getRotation();
	}

	@Override
	public void setRotation(Rotation rotation)
	{
		template.setRotation(rotation);
	}

	@Override
	public Fit getFit()
	{
		return template.getFit();
	}

	@Override
	public void setFit(Fit fit)
	{
		template.setFit(fit);
	}

	@Override
	public Collection<ITemplateCell> getCells()
	{
		return template.getCells();
	}

	@Override
	public int getNumberOfCells()
	{
		return template.getNumberOfCells();
	}

	@Override
	public ITemplateCell getCell(Integer index)
	{
		return template.getCell(index);
	}

	@Override
	public boolean addCell(ITemplateCell cell)
	{
		return template.addCell(cell);
	}

	@Override
	public boolean removeCell(Integer index)
	{
		return template.removeCell(index);
	}

	/**
	 * The copy is a plain template, not monitored.
	 */
	@Override
	public IImageTemplate clone()
	{
		return template.clone();
	}
}
