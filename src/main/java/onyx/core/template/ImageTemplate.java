package onyx.core.template;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An image template held in memory.
 */
public class ImageTemplate implements IImageTemplate
{
	private String name;
	private Dimension size;
	private Color backgroundColor;
	private Rotation rotation;
	private Fit fit;
	private ArrayList<ITemplateCell> cells;

	/**
	 * An empty, unnamed template of no size.
	 */
	public ImageTemplate()
	{
		this("", new Dimension());
	}

	/**
	 * An empty template with a white background that turns and clips the image to fill each cell.
	 */
	public ImageTemplate(String name, Dimension size)
	{
		this.name = name;
		this.size = new Dimension(size);
		this.backgroundColor = Color.WHITE;
		this.rotation = Rotation.ROTATE_AUTO;
		this.fit = Fit.TO_SHORT_SIDE;
		this.cells = new ArrayList<ITemplateCell>();
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public Dimension getSize()
	{
		return new Dimension(size);
	}

	@Override
	public void setSize(Dimension size)
	{
		this.size = new Dimension(size);
	}

	@Override
	public Color getBackgroundColor()
	{
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(Color color)
	{
		this.backgroundColor = color;
	}

	@Override
	public Rotation getRotation()
	{
		return rotation;
	}

	@Override
	public void setRotation(Rotation rotation)
	{
		this.rotation = rotation;
	}

	@Override
	public Fit getFit()
	{
		return fit;
	}

	@Override
	public void setFit(Fit fit)
	{
		this.fit = fit;
	}

	@Override
	public Collection<ITemplateCell> getCells()
	{
		return new ArrayList<ITemplateCell>(cells);
	}

	@Override
	public int getNumberOfCells()
	{
		return cells.size();
	}

	@Override
	public ITemplateCell getCell(Integer index)
	{
		if (index == null || index < 0 || index >= cells.size())
			return null;
		return cells.get(index);
	}

	@Override
	public boolean addCell(ITemplateCell cell)
	{
		if (cell == null)
			return false;
		return cells.add(cell);
	}

	@Override
	public boolean removeCell(Integer index)
	{
		if (index == null || index < 0 || index >= cells.size())
			return false;
		cells.remove(index.intValue());
		return true;
	}

	@Override
	public ImageTemplate clone()
	{
		ImageTemplate copy;
		try
		{
			copy = (ImageTemplate) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
		copy.size = new Dimension(size);
		copy.cells = new ArrayList<ITemplateCell>();
		for (ITemplateCell cell : cells)
			copy.cells.add(new TemplateCell(cell));
		return copy;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof ImageTemplate))
			return false;
		ImageTemplate other = (ImageTemplate) obj;
		return (name == null ? other.name == null : name.equals(other.name))
			&& size.equals(other.size)
			&& (backgroundColor == null ? other.backgroundColor == null : backgroundColor.equals(other.backgroundColor))
			&& rotation == other.rotation
			&& fit == other.fit
			&& cells.equals(other.cells);
	}

	@Override
	public int hashCode()
	{
		return (name == null ? 0 : name.hashCode()) * 31 + size.hashCode();
	}
}
