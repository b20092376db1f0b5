/*
 * Records a user's colour edits as step commands and applies their combined effect to single
 * pixels. The six channel-colour types (codes 0 to 5) live only in the command list, which is
 * merged into optimizedCommands after every add or removal. Brightness, contrast, saturation and
 * hue requests are also stored as commands, and they move running totals that are applied in HSV
 * space. correct() first shifts integer RGB channels using the merged list and clamps them. It
 * then converts to HSV and applies the totals in a fixed order: brightness, contrast, saturation,
 * hue.
 */
package onyx.core.source.colormanagement;

import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import onyx.framework.color.colorspace.ColorUtils;

public class ColorCorrectionChain
{
	/**
	 * Raw commands in the order they were added; undo, removal and getExactCopy work from this
	 * list.
	 */
	private Vector<ColorCorrectionCommand> commands = null;
	/**
	 * Derived from commands by optimizeCommands(); correct() reads this list, so it is rebuilt
	 * after commands changes.
	 */
	private Vector<ColorCorrectionCommand> optimizedCommands = null;
	
	/**
	 * Running totals for the adjustment types. add() tests the limit before adding the step, so a
	 * total can pass its MIN/MAX constant by up to one step; brightness, contrast and saturation
	 * are clamped when used, hue is not.
	 */
	private volatile int hue = 0;
	private volatile int saturation = 0;
	private volatile int brightness = 0;
	private volatile int contrast = 0;
	
	/**
	 * Codes 0 to 5 are channel colour edits handled in correct()'s loop; codes 6 to 13 move a
	 * running total; codes 14 and 15 have no case in add() or correct().
	 */
	public static final int RED_CORRECTION = 0;
	public static final int YELLOW_CORRECTION = 1;
	public static final int GREEN_CORRECTION = 2;
	public static final int CYAN_CORRECTION = 3;
	public static final int BLUE_CORRECTION = 4;
	public static final int MAGENTA_CORRECTION = 5;
	
	public static final int DARKER_CORRECTION = 6;
	public static final int BRIGHTER_CORRECTION = 7;
	public static final int LESS_CONTRAST_CORRECTION = 8;
	public static final int MORE_CONTRAST_CORRECTION = 9;
	public static final int DESATURATE_CORRECTION = 10;
	public static final int SATURATE_CORRECTION = 11;
	public static final int MORE_HUE_CORRECTION = 12;
	public static final int LESS_HUE_CORRECTION = 13;
	
	public static final int ORIGINAL_CORRECTION = 14;
	public static final int CURRENT_CORRECTION = 15;
	
	public static final int MIN_BRIGHTNESS = -255;
	public static final int MAX_BRIGHTNESS = 255;
	public static final int MIN_SATURATION = -255;
	public static final int MAX_SATURATION = 255;
	public static final int MIN_HUE = -180;
	public static final int MAX_HUE = 180;
	public static final int MIN_CONTRAST = -100;
	public static final int MAX_CONTRAST = 100;
	
	//                                0                                1                                2                                 3                                4                                   5                                 6                                 7                                  8                             9                             10                            11                            12                           13
	private static final transient int[] complement = {CYAN_CORRECTION, BLUE_CORRECTION, MAGENTA_CORRECTION, RED_CORRECTION, YELLOW_CORRECTION, GREEN_CORRECTION, BRIGHTER_CORRECTION, DARKER_CORRECTION, MORE_CONTRAST_CORRECTION, LESS_CONTRAST_CORRECTION, SATURATE_CORRECTION, DESATURATE_CORRECTION, LESS_HUE_CORRECTION, MORE_HUE_CORRECTION};
	
	/**
	 * Mode 2 edits leave any channel at or above this value unchanged, so channels near full
	 * intensity are not shifted.
	 */
	private static final int MAX_MIDTONE = 250;
	
	/**
	 * Rebuilds the derived merged list when an instance arrives without it, keeping the stored
	 * commands and totals, and returns this same instance.
	 */
	public Object readResolve()
	{
		if (optimizedCommands == null)
			optimizedCommands = optimizeCommands();
		return this;
	}
	
	/**
	 * Constructor.
	 */
	public ColorCorrectionChain()
	{
		commands = new Vector<ColorCorrectionCommand>();
		optimizedCommands = new Vector<ColorCorrectionCommand>();
	}
	
	/**
	 * Adjustment types are refused when their total is already at the limit, and then nothing is
	 * recorded. Any other type is always appended. In both recorded cases the merged list is
	 * rebuilt from scratch.
	 */
	public void add(int hue_mode, int colorCorrectionType, int step)
	{
		switch(colorCorrectionType)
		{
		case DARKER_CORRECTION:
			// Example: brightness 250 with step 10 is accepted and gives 260; the next BRIGHTER
			// request is refused because 260 >= 255.
			if (brightness <= MIN_BRIGHTNESS) return;
			else brightness -= step;
			break;
		case BRIGHTER_CORRECTION:
			if (brightness >= MAX_BRIGHTNESS) return;
			else brightness += step;
			break;
		case LESS_CONTRAST_CORRECTION:
			if (contrast <= MIN_CONTRAST) return;
			else contrast -= step;
			break;
		case MORE_CONTRAST_CORRECTION:
			if (contrast >= MAX_CONTRAST) return;
			else contrast += step;
			break;
		case DESATURATE_CORRECTION:
			if (saturation <= MIN_SATURATION) return;
			else saturation -= step;
			break;
		case SATURATE_CORRECTION:
			if (saturation >= MAX_SATURATION) return;
			else saturation += step;
			break;
		case MORE_HUE_CORRECTION:
			if (hue >= MAX_HUE) return;
			else hue += step;
			break;
		case LESS_HUE_CORRECTION:
			if (hue <= MIN_HUE) return;
			else hue -= step;
			break;
		}
		commands.add(new ColorCorrectionCommand(hue_mode, colorCorrectionType, step));
		optimizedCommands = optimizeCommands();
	}
	
	/**
	 * Undoes the newest command and its effect on the running totals; does nothing when the list
	 * is empty. The optimized list is rebuilt afterwards.
	 */
	public void removeLastCommand()
	{
		if (commands.size() > 0)
		{
			ColorCorrectionCommand command = commands.lastElement();
			commands.remove(command);
			switch(command.getType())
			{
			case DARKER_CORRECTION:
				brightness += command.getStep();
				break;
			case BRIGHTER_CORRECTION:
				brightness -= command.getStep();
				break;
			case LESS_CONTRAST_CORRECTION:
				contrast += command.getStep();
				break;
			case MORE_CONTRAST_CORRECTION:
				contrast -= command.getStep();
				break;
			case DESATURATE_CORRECTION:
				saturation += command.getStep();
				break;
			case SATURATE_CORRECTION:
				saturation -= command.getStep();
				break;
			case MORE_HUE_CORRECTION:
				hue -= command.getStep();
				break;
			case LESS_HUE_CORRECTION:
				hue += command.getStep();
				break;
			}
			optimizedCommands = optimizeCommands();
		}
	}
	
	/**
	 * Finds the first command of the given type. Adjustment types match whatever their mode and
	 * reverse their step in the total. Colour types match only when the mode also matches,
	 * otherwise the search continues. Returns false when nothing matched.
	 */
	public boolean removeCommand(int hue_mode, int type)
	{
		ColorCorrectionCommand command;
		Iterator<ColorCorrectionCommand> iterator = commands.iterator();
		while(iterator.hasNext())
		{
			command = iterator.next();
			if (type == command.getType())
			{
				switch(command.getType())
				{
				case DARKER_CORRECTION:
					// Each branch returns right after removing through the Vector, so the iterator
					// is never advanced after the removal. correct() uses only the totals for
					// these types, and this branch leaves the merged list as it was.
					commands.remove(command);
					brightness += command.getStep();
					return true;
				case BRIGHTER_CORRECTION:
					commands.remove(command);
					brightness -= command.getStep();
					return true;
				case LESS_CONTRAST_CORRECTION:
					commands.remove(command);
					contrast += command.getStep();
					return true;
				case MORE_CONTRAST_CORRECTION:
					commands.remove(command);
					contrast -= command.getStep();
					return true;
				case DESATURATE_CORRECTION:
					commands.remove(command);
					saturation += command.getStep();
					return true;
				case SATURATE_CORRECTION:
					commands.remove(command);
					saturation -= command.getStep();
					return true;
				case MORE_HUE_CORRECTION:
					commands.remove(command);
					hue -= command.getStep();
					return true;
				case LESS_HUE_CORRECTION:
					commands.remove(command);
					hue += command.getStep();
					return true;
				default:
					if (command.getMode() == hue_mode)
					{
						commands.remove(command);
						optimizedCommands = optimizeCommands();
						return true;
					}
					break;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the live list, not a copy; changes made through it do not update the totals or the
	 * merged list.
	 */
	public Vector<ColorCorrectionCommand> getCommandList()
	{
		return commands;
	}
	
	public boolean isEmpty()
	{
		if (commands.isEmpty() && brightness == 0 && contrast == 0 && saturation == 0 && hue == 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Always reports a change, whatever the chain holds.
	 */
	public boolean isChanged()
	{
		return true;
	}
	
	/**
	 * Reads rgb as 0 to 255 channel values truncated to int and writes the corrected h, s, v into
	 * hsv; rgb itself is not written. Any earlier contents of hsv are overwritten by the
	 * conversion.
	 */
	public void correct(final float[] rgb, final float[] hsv)
	{
		int r = (int) rgb[0];
		int g = (int) rgb[1];
		int b = (int) rgb[2];
		
		// Only colour types have cases below, so adjustment commands in the merged list pass
		// through this loop without effect.
		Iterator<ColorCorrectionCommand> iterator = optimizedCommands.iterator();
		ColorCorrectionCommand command;
		while(iterator.hasNext())
		{
			command = iterator.next();
			switch(command.getType())
			{
			// Mode 1 adds the step to the named channel or channels. Mode 2 subtracts it from the
			// other two, each only while below MAX_MIDTONE. Mode 3 subtracts from the other two
			// only while red is below 255. Example, mode 2 step 10 on (100, 120, 252): g becomes
			// 110, and b stays 252.
			case RED_CORRECTION:
				switch(command.getMode())
				{
				case 1:
					r += command.getStep();
					break;
				case 2:
					if (g < MAX_MIDTONE) g -= command.getStep();
					if (b < MAX_MIDTONE) b -= command.getStep();
					break;
				case 3:
					if (r < 255)
					{
						g -= command.getStep();
						b -= command.getStep();
					}
					break;
				}
				break;
			case YELLOW_CORRECTION:
				switch(command.getMode())
				{
				case 1:
					r += command.getStep();
					g += command.getStep();
					break;
				case 2:
					// For secondary colours mode 2 acts only when the opposite channel is above
					// zero, and it adds to the two named channels; mode 3 subtracts from the
					// opposite channel.
					if (b > 0)
					{
						if (r < MAX_MIDTONE) r += command.getStep();
						if (g < MAX_MIDTONE) g += command.getStep();
					}
					break;
				case 3:
					b -= command.getStep();
					break;
				}
				break;
			case GREEN_CORRECTION:
				switch(command.getMode())
				{
				case 1:
					g += command.getStep();
					break;
				case 2:
					if (r < MAX_MIDTONE) r -= command.getStep();
					if (b < MAX_MIDTONE) b -= command.getStep();
					break;
				case 3:
					if (g < 255)
					{
						r -= command.getStep();
						b -= command.getStep();
					}
					break;
				}
				break;
			case CYAN_CORRECTION:
				switch(command.getMode())
				{
				case 1:
					g += command.getStep();
					b += command.getStep();
					break;
				case 2:
					if (r > 0)
					{
						if (g < MAX_MIDTONE) g += command.getStep();
						if (b < MAX_MIDTONE) b += command.getStep();
					}
					break;
				case 3:
					r -= command.getStep();
					break;
				}
				break;
			case BLUE_CORRECTION:
				switch(command.getMode())
				{
				case 1:
					b += command.getStep();
					break;
				case 2:
					if (r < MAX_MIDTONE) r -= command.getStep();
					if (g < MAX_MIDTONE) g -= command.getStep();
					break;
				case 3:
					if (b < 255)
					{
						r -= command.getStep();
						g -= command.getStep();
					}
					break;
				}
				break;
			case MAGENTA_CORRECTION:
				switch(command.getMode())
				{
				case 1:
					r += command.getStep();
					b += command.getStep();
					break;
				case 2:
					if (g > 0)
					{
						if (r < MAX_MIDTONE) r += command.getStep();
						if (b < MAX_MIDTONE) b += command.getStep();
					}
					break;
				case 3:
					g -= command.getStep();
					break;
				}
				break;
			}
		}
		
		// Channels are clamped to 0..255 before conversion; example, r at 270 after two +10 steps
		// becomes 255.
		if (r > 255) r = 255;
		else if (r < 0) r = 0;
		if (g > 255) g = 255;
		else if (g < 0) g = 0;
		if (b > 255) b = 255;
		else if (b < 0) b = 0;
		
		ColorUtils.RGBWtoHSV(r, g, b, 255f, hsv);
		float h = hsv[0];
		float s = hsv[1];
		float v = hsv[2];
		
		if (brightness != 0)
		{
			int i;
			if ((i = getClampedBrightness()) != 0) 
			{
				if (v > 0) 
				{
					// The shift is the clamped total scaled by the two ColorCorrector lookup
					// values at this s and v, divided by 65025 (255 × 255). Pixels with v of 0 are
					// skipped, and the result is clamped to 0..255.
					v += i * ColorCorrector.hsvslu[(int)s] * ColorCorrector.hsvvlu[(int)v] / 65025.f;
					if (v < 0) v = 0f; else if (v > 255) v = 255f;
				}
			}
		}
		if (contrast != 0)
		{
			int i;
			if ((i = getClampedContrast()) != 0)
			{
				// gammaLUT and lastGamma are static fields of ColorCorrector, shared by every
				// chain. The table is rebuilt only when the clamped contrast differs from the
				// value it was last built for. Example: contrast 20 gives gamma 0.8.
				if (i != ColorCorrector.lastGamma) 
				{
					ColorCorrector.lastGamma = i;
					double gamma = 1.0 - i * 0.01;
					for (int ii=0;ii<256;ii++) ColorCorrector.gammaLUT[ii] = ColorCorrector.contrast(gamma,ii);
				}
				v = ColorCorrector.gammaLUT[(int)v];
			}
		}
		if (saturation != 0) 
		{
			int j;
			if ((j = getClampedSaturation()) != 0) 
			{
				// Scales s by its own value; example, j = 128 with s = 100 gives about 150.2, and
				// j = -255 gives 0.
				s += s * j / 255f;
				if (s < 0) s = 0f; else if (s > 255) s = 255f; 
			}
		}
		if (hue != 0) 
		{
			// The degree shift is wrapped into 0..359, scaled by 100 and added modulo 36000.
			// Example: hue -90 gives 270 × 100 = 27000, so h 10000 becomes 1000.
			h = (h + (360 + hue) % 360 / 360f * 36000f) % (100f * 360f);
		}
		
		hsv[0] = h;
		hsv[1] = s;
		hsv[2] = v;
	}
	
	/**
	 * Clamps the running total into its MIN/MAX range for use in correct(); the stored total is
	 * left as it is.
	 */
	private int getClampedBrightness()
	{
		int brightnessVal = brightness;
		if (brightnessVal < MIN_BRIGHTNESS)
		{
			brightnessVal = MIN_BRIGHTNESS;
		} else if (brightnessVal > MAX_BRIGHTNESS)
		{
			brightnessVal = MAX_BRIGHTNESS;
		}
		return brightnessVal;
	}
	
	private int getClampedContrast()
	{
		int contrastVal = contrast;
		if (contrastVal < MIN_CONTRAST)
		{
			contrastVal = MIN_CONTRAST;
		} else if (contrastVal > MAX_CONTRAST)
		{
			contrastVal = MAX_CONTRAST;
		}
		return contrastVal;
	}
	
	private int getClampedSaturation()
	{
		int saturationVal = saturation;
		if (saturationVal < MIN_SATURATION)
		{
			saturationVal = MIN_SATURATION;
		} else if (saturationVal > MAX_SATURATION)
		{
			saturationVal = MAX_SATURATION;
		}
		return saturationVal;
	}
	
	/**
	 * Replays every raw command through add(), which rebuilds the copy's lists but may refuse
	 * steps at limits. The totals are then overwritten with this chain's values so they match
	 * exactly. Returns null only when commands is null.
	 */
	public ColorCorrectionChain getExactCopy()
	{
		if (commands != null)
		{
			ColorCorrectionChain result = new ColorCorrectionChain();
			ColorCorrectionCommand command;
			Iterator<ColorCorrectionCommand> iterator = commands.iterator();
			while(iterator.hasNext())
			{
				command = iterator.next();
				result.add(command.getMode(), command.getType(), command.getStep());
			}
			
			result.brightness = brightness;
			result.contrast = contrast;
			result.saturation = saturation;
			result.hue = hue;
			return result;
		}
		return null;
	}
	
	/**
	 * Like getExactCopy, but replays a freshly merged list, so the copy holds fewer commands with
	 * the same colour effect and the same totals.
	 */
	public ColorCorrectionChain getOptimizedCopy()
	{
		if (commands != null)
		{
			Stack<ColorCorrectionCommand> optimized = optimizeCommands();
			ColorCorrectionChain result = new ColorCorrectionChain();
			ColorCorrectionCommand command;
			Iterator<ColorCorrectionCommand> iterator = optimized.iterator();
			while(iterator.hasNext())
			{
				command = iterator.next();
				result.add(command.getMode(), command.getType(), command.getStep());
			}
			
			result.brightness = brightness;
			result.contrast = contrast;
			result.saturation = saturation;
			result.hue = hue;
			return result;
		}
		return null;
	}
	
	/**
	 * Repeatedly takes the first remaining command and scans the rest. An equal command adds its
	 * step, and a same-mode command of the complementary type cancels it. Each absorbed command is
	 * removed from the working list. Example: RED mode 1 step 10, then CYAN mode 1 step 4 gives
	 * RED mode 1 step 6.
	 */
	private Stack<ColorCorrectionCommand> optimizeCommands()
	{
		if (commands != null)
		{
			Stack<ColorCorrectionCommand> result = new Stack<ColorCorrectionCommand>();
			// Works on a shallow clone, so removals here do not touch commands.
			Vector<ColorCorrectionCommand> commandsToAnalize = (Vector<ColorCorrectionCommand>) commands.clone();
			ColorCorrectionCommand command;
			Iterator<ColorCorrectionCommand> iterator;
			ColorCorrectionCommand commandToAnalize;
			while(!commandsToAnalize.isEmpty())
			{
				command = (iterator = commandsToAnalize.iterator()).next();
				iterator.remove();
				/* search for similar and complementary commands */
				while(iterator.hasNext())
				{
					commandToAnalize = iterator.next();
					if (command.commandsAreEqual(commandToAnalize))
					{
						// add up any steps of similar commands
						command = new ColorCorrectionCommand(command.getMode(), command.getType(), command.getStep() + commandToAnalize.getStep());
						iterator.remove();
					} else if (command.getType() == complement[commandToAnalize.getType()] && command.getMode() == commandToAnalize.getMode())
					{
						// if the commands are complementary, subtract the smaller step from the larger one - result could be 0
						if (command.getStep() >= commandToAnalize.getStep())
						{
							// The larger step wins and keeps its own type; equal steps leave a
							// zero-step command that later matches can still grow.
							command = new ColorCorrectionCommand(command.getMode(), command.getType(), command.getStep() - commandToAnalize.getStep());
						} else 
						{
							command = new ColorCorrectionCommand(commandToAnalize.getMode(), commandToAnalize.getType(), commandToAnalize.getStep() - command.getStep());
						}
						iterator.remove();
					}
				}
				// Zero-step results are dropped.
				if (command.getStep() > 0) result.push(command);
			}
			return result;
		}
		return null;
	}
	
	/**
	 * Resets to the state of a new chain: both lists empty and all totals zero.
	 */
	public void clear()
	{
		commands.removeAllElements();
		optimizedCommands.removeAllElements();
		
		hue = 0;
		saturation = 0;
		contrast = 0;
		brightness = 0;
	}
}
