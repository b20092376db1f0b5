package onyx.core.template;

import java.awt.Rectangle;

/**
 * A cell of an image template.
 */
public class TemplateCell implements ITemplateCell
{
	private String name;
	private Rectangle placement;

	/**
	 * An unnamed cell with an empty placement.
	 */
	public TemplateCell()
	{
		this(null, new Rectangle());
	}

	public TemplateCell(Rectangle placement)
	{
		this(null, placement);
	}

	public TemplateCell(String name, Rectangle placement)
	{
		this.name = name;
		this.placement = new Rectangle(placement);
	}

	/**
	 * Copy constructor.
	 */
	public TemplateCell(ITemplateCell cell)
	{
		this(cell.getName(), cell.getPlacement());
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public Rectangle getPlacement()
	{
		return new Rectangle(placement);
	}

	@Override
	public void setPlacement(Rectangle placement)
	{
		this.placement = new Rectangle(placement);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TemplateCell))
			return false;
		TemplateCell other = (TemplateCell) obj;
		return placement.equals(other.placement)
			&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode()
	{
		return placement.hashCode();
	}
}
