/*
 * Records an image orientation as a horizontal-flip flag plus a quarter-turn rotation, and applies
 * it to JAI renderable images or to lists of fractional column and row positions. The rotate,
 * unrotate and flip methods fold each new operation into the two fields through the state table in
 * calculateNewState, so any sequence of operations collapses into one flip followed by one
 * rotation. getRotateFlipImage builds that same order, flip first and rotation second, as chained
 * Transpose operations. adjustColRow and normalizeColRow remap positions for the current state and
 * undo each other for the same state.
 */
package onyx.framework.utils;

import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Iterator;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;
import javax.media.jai.operator.TransposeDescriptor;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Store rotation and transformation instructions and products for a given image
 * These instructions can be applied to any number of images
 *
 */
@LanguageResourceKey("framework/utils")
public class RotateFlip
{
	// Rotation
	Rotate rotate;

	// Flip
	boolean flip;

	/**
	 * Quarter-turn amounts; each description is looked up through getString when the enum class is
	 * first initialized, so the localized text is fixed from then on.
	 */
	public enum Rotate
	{
		ROTATE_0(getString("rotate0")),
		ROTATE_90(getString("rotate90")),
		ROTATE_180(getString("rotate180")),
		ROTATE_270(getString("rotate270"));

		private String description;

		private Rotate(String s) { description = s; }

		public final String getDescription() { return description; }
	}
	/**
	 * Create default RotateFlip
	 *
	 */
	public RotateFlip()
	{
		rotate = Rotate.ROTATE_0;
		flip = false;
	}

	/**
	 * Copies both fields, so later changes to either instance leave the other alone.
	 */
	public RotateFlip(RotateFlip arg)
	{
		rotate = arg.rotate;
		flip = arg.flip;
	}

	/**
	 * Returns source itself for the identity state; otherwise each needed stage wraps the previous
	 * result in a new renderable Transpose node, so at most two nodes are added.
	 */
	public RenderableOp getRotateFlipImage(RenderableOp source, RenderingHints hints)
	{
		ParameterBlockJAI pbImg;

		// The flip must come before the rotation because calculateNewState keeps its table in
		// flip-then-rotate terms; running the stages the other way round would turn the 90 and 270
		// degree states into each other.
		if (flip)
		{
			pbImg = new ParameterBlockJAI("Transpose");				
			// Add the transposed image to the source
			pbImg.setSource(source, 0);
			pbImg.setParameter("type", TransposeDescriptor.FLIP_HORIZONTAL);
			if (hints == null)
			{
				source = JAI.createRenderable("Transpose", pbImg);
			}
			else
			{
				source = JAI.createRenderable("Transpose", pbImg, hints);				
			}
		}
		// When flip is set, source is already the flipped node here, so the rotation is applied on
		// top of it.
		if (rotate != Rotate.ROTATE_0)
		{
			pbImg = new ParameterBlockJAI("Transpose");				
			// Add the transposed image to the source
			pbImg.setSource(source, 0);
			if (rotate == Rotate.ROTATE_90)
			{
				pbImg.setParameter("type", TransposeDescriptor.ROTATE_90);
			}
			else if (rotate == Rotate.ROTATE_180)
			{
				pbImg.setParameter("type", TransposeDescriptor.ROTATE_180);
			}
			else if (rotate == Rotate.ROTATE_270)
			{
				pbImg.setParameter("type", TransposeDescriptor.ROTATE_270);
			}
			if (hints == null)
			{
				source = JAI.createRenderable("Transpose", pbImg);
			}
			else
			{
				source = JAI.createRenderable("Transpose", pbImg, hints);				
			}
		}
		return source;
	}

	/**
	 * Adds one quarter turn in the same direction as ROTATE_90; a rotate step never changes the
	 * flip flag.
	 */
	public void rotate()
	{
		calculateNewState(false, false, true);
	}

	/**
	 * Three quarter turns equal one turn back: from ROTATE_90 it passes through 180 and 270 to
	 * ROTATE_0, with the flip flag untouched.
	 */
	public void unrotate()
	{
		rotate();
		rotate();
		rotate();
	}
	
	public void flipHorizontal()
	{
		calculateNewState(true, false, false);
	}

	public void flipVertical()
	{
		calculateNewState(false, true, false);
	}

	/**
	 * True for the two states whose output has width and height exchanged relative to the source.
	 */
	public boolean isRotated90_270()
	{
		if ((rotate == Rotate.ROTATE_90) ||
				(rotate == Rotate.ROTATE_270))
		{
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Combines the current state with one new operation (horizontal flip, vertical flip or quarter
	 * turn) and stores the single flip-then-rotate state equal to both; each public caller sets
	 * exactly one flag. Example: unflipped ROTATE_90 followed by a horizontal flip gives flipped
	 * ROTATE_270, because a flip after a rotation equals the flip before the opposite rotation.
	 */
	private void calculateNewState(boolean horiz, boolean vert, boolean rot)
	{
		if (!flip && (rotate == Rotate.ROTATE_0))
		{
			if (horiz)
			{
				setNewState(true, Rotate.ROTATE_0);
			}
			else if (vert)
			{
				// A vertical flip is stored as a horizontal flip plus a half turn, so from the
				// identity it yields flipped ROTATE_180.
				setNewState(true, Rotate.ROTATE_180);
			}
			else if (rot)
			{
				setNewState(false, Rotate.ROTATE_90);
			}
			else
			{
				setNewState(false, Rotate.ROTATE_0);
			}
		}
		else if (!flip && (rotate == Rotate.ROTATE_90))
		{
			if (horiz)
			{
				setNewState(true, Rotate.ROTATE_270);
			}
			else if (vert)
			{
				setNewState(true, Rotate.ROTATE_90);
			}
			else
			{
				setNewState(false, Rotate.ROTATE_180);
			}
		}
		else if (!flip && (rotate == Rotate.ROTATE_180))
		{
			if (horiz)
			{
				setNewState(true, Rotate.ROTATE_180);
			}
			else if (vert)
			{
				setNewState(true, Rotate.ROTATE_0);
			}
			else
			{
				setNewState(false, Rotate.ROTATE_270);
			}
		}
		else if (!flip && (rotate == Rotate.ROTATE_270))
		{
			if (horiz)
			{
				setNewState(true, Rotate.ROTATE_90);
			}
			else if (vert)
			{
				setNewState(true, Rotate.ROTATE_270);
			}
			else
			{
				setNewState(false, Rotate.ROTATE_0);
			}
		}
		else if (flip && (rotate == Rotate.ROTATE_0))
		{
			if (horiz)
			{
				// Flipping twice cancels, leaving only the rotation.
				setNewState(false, Rotate.ROTATE_0);
			}
			else if (vert)
			{
				setNewState(false, Rotate.ROTATE_180);
			}
			else
			{
				setNewState(true, Rotate.ROTATE_90);
			}
		}
		else if (flip && (rotate == Rotate.ROTATE_90))
		{
			if (horiz)
			{
				setNewState(false, Rotate.ROTATE_270);
			}
			else if (vert)
			{
				setNewState(false, Rotate.ROTATE_90);
			}
			else
			{
				setNewState(true, Rotate.ROTATE_180);
			}
		}
		else if (flip && (rotate == Rotate.ROTATE_180))
		{
			if (horiz)
			{
				setNewState(false, Rotate.ROTATE_180);
			}
			else if (vert)
			{
				setNewState(false, Rotate.ROTATE_0);
			}
			else
			{
				setNewState(true, Rotate.ROTATE_270);
			}
		}
		else if (flip && (rotate == Rotate.ROTATE_270))
		{
			if (horiz)
			{
				setNewState(false, Rotate.ROTATE_90);
			}
			else if (vert)
			{
				setNewState(false, Rotate.ROTATE_270);
			}
			else
			{
				setNewState(true, Rotate.ROTATE_0);
			}
		}
		else
		{
			// All eight flip and rotation combinations are handled above, so this is reached only
			// if rotate is null.
			System.out.println("Image manipulation combination not accounted for!");
		}
	}
	
	/**
	 * Writes both fields as given, bypassing calculateNewState.
	 */
	public void setNewState(boolean flip, Rotate rotate)
	{
		this.flip = flip;
		this.rotate = rotate;
	}
	
	public Rotate getRotation() { return rotate; }
	
	public boolean isFlipped() { return flip; }

	/**
	 * Remaps fractional column and row positions in place to match the current state: a position p
	 * is mirrored as 1 - p, and for 90 and 270 degree states the two lists trade contents. The
	 * literal 1.0f widens to exactly 1.0, so the arithmetic matches normalizeColRow. Empty lists
	 * pass through unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void adjustColRow(ArrayList<Double> cols, ArrayList<Double> rows)
	{
		Iterator<Double> it;
		if (getRotation() == Rotate.ROTATE_0)
		{
			if (isFlipped())
			{
				ArrayList temp = new ArrayList();
				it = cols.iterator();
				while (it.hasNext())
				{
					// Inserting at the front reverses the order, which keeps an ascending list
					// ascending: [0.25, 0.5] becomes [0.5, 0.75].
					temp.add(0, (1.0f - it.next().doubleValue()));
				}
				cols.clear();
				cols.addAll(temp);
			}
		}
		else if (getRotation() == Rotate.ROTATE_90)
		{
			if (isFlipped())
			{
				// Swap row and col
				ArrayList temp = new ArrayList(cols);
				// The copy of cols made just above lets cols take the rows values before rows
				// receives the old cols values.
				cols.clear();
				cols.addAll(rows);
				rows.clear();
				rows.addAll(temp);
				temp.clear();
				// Subtract Cols
				it = cols.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0f - it.next().doubleValue()));
				}
				cols.clear();
				cols.addAll(temp);
				temp.clear();
				// Subtract Rows
				it = rows.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0f - it.next().doubleValue()));
				}
				rows.clear();
				rows.addAll(temp);				
			}
			else
			{
				// Swap row and col
				ArrayList temp = new ArrayList(cols);
				cols.clear();
				cols.addAll(rows);
				rows.clear();
				rows.addAll(temp);
				temp.clear();
				// Subtract Cols
				it = cols.iterator();
				while (it.hasNext())
				{
					// Unflipped 90 degrees mirrors only the new columns, whereas normalizeColRow
					// mirrors the new rows in this case.
					temp.add(0, (1.0f - it.next().doubleValue()));
				}
				cols.clear();
				cols.addAll(temp);				
			}
		}
		else if (getRotation() == Rotate.ROTATE_180)
		{
			if (isFlipped())
			{
				// Subtract Rows
				ArrayList temp = new ArrayList();
				it = rows.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0f - it.next().doubleValue()));
				}
				rows.clear();
				rows.addAll(temp);
			}
			else
			{
				// Subtract Cols
				ArrayList temp = new ArrayList();
				it = cols.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0f - it.next().doubleValue()));
				}
				cols.clear();
				cols.addAll(temp);
				temp.clear();
				// Subtract Rows
				it = rows.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0f - it.next().doubleValue()));
				}
				rows.clear();
				rows.addAll(temp);
			}
		}
		else if (getRotation() == Rotate.ROTATE_270)
		{
			if (isFlipped())
			{
				// Swap row and col
				ArrayList temp = new ArrayList(cols);
				cols.clear();
				cols.addAll(rows);
				rows.clear();
				rows.addAll(temp);
			}
			else
			{
				// Swap row and col
				ArrayList temp = new ArrayList(cols);
				cols.clear();
				cols.addAll(rows);
				rows.clear();
				rows.addAll(temp);
				temp.clear();
				// Subtract Rows
				it = rows.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0f - it.next().doubleValue()));
				}
				rows.clear();
				rows.addAll(temp);
			}
		}
	}

	/**
	 * Reverses adjustColRow for the same state, up to rounding. The flipped and half-turn cases
	 * are their own inverses and are identical in both methods, while the unflipped 90 and 270
	 * cases mirror the opposite list. Example at unflipped ROTATE_90: adjustColRow turns cols
	 * [0.2], rows [0.3] into cols [0.7], rows [0.2], and this method brings them back to cols
	 * [0.2], rows [0.3].
	 */
	@SuppressWarnings("unchecked")
	public void normalizeColRow(ArrayList<Double> cols, ArrayList<Double> rows)
	{
		Iterator<Double> it;
		if (getRotation() == Rotate.ROTATE_0)
		{
			if (isFlipped())
			{
				ArrayList temp = new ArrayList();
				it = cols.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0 - it.next().doubleValue()));
				}
				cols.clear();
				cols.addAll(temp);
			}
		}
		else if (getRotation() == Rotate.ROTATE_90)
		{
			if (isFlipped())
			{
				// Swap row and col
				ArrayList temp = new ArrayList(cols);
				cols.clear();
				cols.addAll(rows);
				rows.clear();
				rows.addAll(temp);
				temp.clear();
				// Subtract Cols
				it = cols.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0 - it.next().doubleValue()));
				}
				cols.clear();
				cols.addAll(temp);
				temp.clear();
				// Subtract Rows
				it = rows.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0 - it.next().doubleValue()));
				}
				rows.clear();
				rows.addAll(temp);				
			}
			else
			{
				// Swap row and col
				ArrayList temp = new ArrayList(cols);
				cols.clear();
				cols.addAll(rows);
				rows.clear();
				rows.addAll(temp);
				temp.clear();
				// Subtract Rows
				it = rows.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0 - it.next().doubleValue()));
				}
				rows.clear();
				rows.addAll(temp);				
			}
		}
		else if (getRotation() == Rotate.ROTATE_180)
		{
			if (isFlipped())
			{
				// Subtract Rows
				ArrayList temp = new ArrayList();
				it = rows.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0 - it.next().doubleValue()));
				}
				rows.clear();
				rows.addAll(temp);
			}
			else
			{
				// Subtract Cols
				ArrayList temp = new ArrayList();
				it = cols.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0 - it.next().doubleValue()));
				}
				cols.clear();
				cols.addAll(temp);
				temp.clear();
				// Subtract Rows
				it = rows.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0 - it.next().doubleValue()));
				}
				rows.clear();
				rows.addAll(temp);
			}
		}
		else if (getRotation() == Rotate.ROTATE_270)
		{
			if (isFlipped())
			{
				// Swap row and col
				ArrayList temp = new ArrayList(cols);
				cols.clear();
				cols.addAll(rows);
				rows.clear();
				rows.addAll(temp);
			}
			else
			{
				// Swap row and col
				ArrayList temp = new ArrayList(cols);
				cols.clear();
				cols.addAll(rows);
				rows.clear();
				rows.addAll(temp);
				temp.clear();
				// Subtract Cols
				it = cols.iterator();
				while (it.hasNext())
				{
					temp.add(0, (1.0 - it.next().doubleValue()));
				}
				cols.clear();
				cols.addAll(temp);
			}
		}
	}

	/**
	 * Two states are equal when both the flip flag and the rotation match, so different operation
	 * sequences can compare equal; for example, two horizontal flips equal a new instance.
	 */
	public boolean equals(Object o)
	{
		if (o == this)
			return true;

		// Check if instance of class
		if (o == null || !(o instanceof RotateFlip))
			return false;

		RotateFlip state = (RotateFlip)o;

		if (state.flip == flip &&
				state.rotate.equals(rotate))
			return true;
		else
			return false;
	}

	/**
	 * Looks up a localized string for key under this class's resource group; the enum constants
	 * call it while they are being initialized.
	 */
	static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(RotateFlip.class, key);
	}	
}
