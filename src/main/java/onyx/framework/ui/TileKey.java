package onyx.framework.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.lang.ref.WeakReference;

/**
 * Value key pairing a size with a point of one image, meant for hash-based lookup; two keys with
 * equal size and point of the same image are interchangeable.
 */
public class TileKey
{
	public final Dimension size;
	
	public final Point point;
	
	private final WeakReference<Object> image;
	
	TileKey(final Dimension size, final Point point, final Object image)
	{
		this.size = size;
		
		this.point = point;
		
		this.image = new WeakReference<Object>(image);
	}
	
	@Override
	public int hashCode()
	{
		// Consistent with equals: equal size and point give equal sums. Both fields must be
		// non-null or this throws.
		return size.hashCode()+point.hashCode();
	}
	
	@Override
	public boolean equals(final Object object)
	{
		if (object instanceof TileKey)
		{
			final TileKey tileKey = (TileKey) object;
			
			// The fields are mutable AWT objects, so changing one after insertion into a map
			// strands the entry.
			if (size.equals(tileKey.size) && point.equals(tileKey.point) && image.get() == tileKey.image.get()) return true;
				
			return false;
		}
		
		return false;
	}
	
	@Override
	public String toString()
	{
		final StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("[");
		
		stringBuilder.append("TileKey");
		
		stringBuilder.append(": ");
	
		stringBuilder.append(size);
	
		stringBuilder.append(", ");
		
		stringBuilder.append(point);
	
		stringBuilder.append("]");
		
		return stringBuilder.toString();
	}
}
