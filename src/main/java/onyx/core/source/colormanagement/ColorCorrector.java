package onyx.core.source.colormanagement;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.core.source.colormanagement.messages.BrightnessSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ColorSliderChangedMessage;
import onyx.core.source.colormanagement.messages.ContrastSliderChangedMessage;
import onyx.core.source.colormanagement.messages.HueSliderChangedMessage;
import onyx.core.source.colormanagement.messages.SaturationSliderChangedMessage;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.ImageUtil;

/**
 * One preview of the image colour correction windows: the preview image with one correction
 * (more red, lighter, more contrast, ...) added to the corrections already made. Clicking it
 * adds that correction to the image. The "original" and "current" previews add no correction;
 * the original one is drawn through a filter instead of the corrections.
 */
public class ColorCorrector implements IVisualProxy, ISubscriber
{
	/**
	 * The kind of correction; the previews of one kind are redrawn together when its step changes.
	 */
	public enum CorrectorType
	{
		COLOR_CORRECTOR, BRIGHTNESS_CORRECTOR, CONTRAST_CORRECTOR, SATURATION_CORRECTOR, HUE_CORRECTOR, GENERIC_CORRECTOR
	}

	/** Step of a colour correction, set by the colour slider. */
	static int currentColorStep = 25;
	/** Step of a brightness correction, set by the brightness slider. */
	static int currentBrightnessStep = 25;
	/** Step of a contrast correction, set by the contrast slider. */
	static int currentContrastStep = 25;
	/** Step of a saturation correction, set by the saturation slider. */
	static int currentSaturationStep = 25;
	/** Step of a hue correction, set by the hue slider. */
	static int currentHueStep = 25;
	/** Tonal range colour corrections act on: 1 shadows, 2 midtones, 3 highlights. */
	static int currentHueMode = 2;

	/**
	 * Brightness weight by saturation (0 to 255): grey pixels change fully, saturated pixels
	 * half as much.
	 */
	static final int[] hsvslu = new int[256];
	/**
	 * Brightness weight by value (0 to 255): midtones change fully, black and white not at all.
	 */
	static final int[] hsvvlu = new int[256];
	/** The contrast the gamma table was last built for. */
	static int lastGamma = 0;
	/** Contrast curve of value (0 to 255), rebuilt whenever the contrast changes. */
	static final float[] gammaLUT = new float[256];

	static
	{
		for (int i = 0; i < 256; i++)
		{
			hsvslu[i] = 255 - i / 2;
			hsvvlu[i] = Math.min(255, Math.round(4f * i * (255 - i) / 255f));
			gammaLUT[i] = i;
		}
	}

	/**
	 * The contrast curve: values are pushed away from the middle grey (gamma below 1, more
	 * contrast) or drawn towards it (gamma above 1, less contrast).
	 * 
	 * @param gamma the gamma of the curve
	 * @param value a value from 0 to 255
	 * @return the corrected value from 0 to 255
	 */
	static float contrast(double gamma, int value)
	{
		double x = value / 255.0;
		double y;
		if (x < 0.5)
			y = 0.5 * Math.pow(2 * x, 1 / gamma);
		else
			y = 1 - 0.5 * Math.pow(2 * (1 - x), 1 / gamma);
		return (float) (y * 255.0);
	}

	private final CorrectorType type;
	/** The correction, one of the ColorCorrectionChain constants. */
	private final int correction;
	private final Image originalImage;
	private final ICData data;
	private final ImageFilter filter;
	private final JLabel label;

	/**
	 * @param type the kind of correction
	 * @param correction the correction, one of the ColorCorrectionChain constants
	 * @param originalImage the preview image
	 * @param data the corrections made so far
	 * @param text the name of the correction, shown as tool tip
	 * @param sliderMessage the message of the slider that sets the step of this correction
	 * @param filter draws the preview instead of the corrections, may be null
	 */
	public ColorCorrector(CorrectorType type, int correction, Image originalImage, ICData data, String text,
			MessageType sliderMessage, ImageFilter filter)
	{
		this.type = type;
		this.correction = correction;
		this.originalImage = originalImage;
		this.data = data;
		this.filter = filter;

		this.label = new JLabel();
		this.label.setToolTipText(text);
		this.label.addMouseListener(new ImageClickListener(data));
		updateProxy(null);

		Messenger.subscribe(this, sliderMessage);
	}

	public CorrectorType getType()
	{
		return type;
	}

	@Override
	public JComponent getComponent()
	{
		return label;
	}

	/**
	 * Draws the preview again from the current corrections and step.
	 */
	@Override
	public void updateProxy(Object host)
	{
		Image preview = createPreview();
		label.setIcon(preview == null ? null : new ImageIcon(preview));
		label.repaint();
	}

	/**
	 * Add this correction, with the step of its slider, to the corrections of the image.
	 * 
	 * @param updateChain true to rebuild the chain the image is corrected with at once
	 */
	public void adjust(boolean updateChain)
	{
		adjustAdvanced(updateChain, getStep());
	}

	/**
	 * Add this correction with the given step to the corrections of the image.
	 * 
	 * @param updateChain true to rebuild the chain the image is corrected with at once
	 * @param step the step
	 */
	public void adjustAdvanced(boolean updateChain, int step)
	{
		if (type == CorrectorType.GENERIC_CORRECTOR)
			return;
		data.colorChain.add(currentHueMode, correction, step);
		if (updateChain)
			data.optimizedColorChain = data.colorChain.getOptimizedCopy();
	}

	/**
	 * Remove this correction from the corrections of the image.
	 * 
	 * @param updateChain true to rebuild the chain the image is corrected with at once
	 */
	public void removeCommand(boolean updateChain)
	{
		if (type == CorrectorType.GENERIC_CORRECTOR)
			return;
		data.colorChain.removeCommand(currentHueMode, correction);
		if (updateChain)
			data.optimizedColorChain = data.colorChain.getOptimizedCopy();
	}

	/**
	 * A slider of this kind of correction changed its step.
	 */
	@Override
	public void receiveMessage(Object sender, Message message)
	{
		if (message instanceof ColorSliderChangedMessage)
			currentColorStep = ((ColorSliderChangedMessage) message).getValue();
		else if (message instanceof BrightnessSliderChangedMessage)
			currentBrightnessStep = ((BrightnessSliderChangedMessage) message).getValue();
		else if (message instanceof ContrastSliderChangedMessage)
			currentContrastStep = ((ContrastSliderChangedMessage) message).getValue();
		else if (message instanceof SaturationSliderChangedMessage)
			currentSaturationStep = ((SaturationSliderChangedMessage) message).getValue();
		else if (message instanceof HueSliderChangedMessage)
			currentHueStep = ((HueSliderChangedMessage) message).getValue();
	}

	private int getStep()
	{
		switch (type)
		{
			case COLOR_CORRECTOR:
				return currentColorStep;
			case BRIGHTNESS_CORRECTOR:
				return currentBrightnessStep;
			case CONTRAST_CORRECTOR:
				return currentContrastStep;
			case SATURATION_CORRECTOR:
				return currentSaturationStep;
			case HUE_CORRECTOR:
				return currentHueStep;
			default:
				return 0;
		}
	}

	/**
	 * The preview image: the original through the filter, or the original with the corrections
	 * made so far plus this one.
	 */
	private Image createPreview()
	{
		if (originalImage == null)
			return null;
		if (filter != null)
			return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(originalImage.getSource(), filter));

		ICData preview = data.copy();
		if (type != CorrectorType.GENERIC_CORRECTOR)
		{
			preview.colorChain.add(currentHueMode, correction, getStep());
			preview.optimizedColorChain = preview.colorChain.getOptimizedCopy();
		}

		BufferedImage source = ImageUtil.toBufferedImage(originalImage);
		int width = source.getWidth();
		int height = source.getHeight();
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		RGBColorSpace colorSpace = new RGBColorSpace();
		int[] pixel = new int[3];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int rgb = source.getRGB(x, y);
				pixel[0] = (rgb >> 16) & 0xff;
				pixel[1] = (rgb >> 8) & 0xff;
				pixel[2] = rgb & 0xff;
				preview.colorAdjustPixel(pixel, colorSpace);
				result.setRGB(x, y, (clamp(pixel[0]) << 16) | (clamp(pixel[1]) << 8) | clamp(pixel[2]));
			}
		}
		return result;
	}

	private static int clamp(int value)
	{
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
