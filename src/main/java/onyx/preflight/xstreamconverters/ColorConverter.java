/*
 * Converts java.awt.Color and OnxColor values to and from XStream nodes in one of two layouts. A
 * color whose space is an OnxColorSpace is written as one float node per component, an onx_alpha
 * node and the color space type. Any other color is written as four integer channels from 0 to
 * 255. unmarshal picks the layout by whether any onx node or ColorSpaceType node appeared, and in
 * both layouts it returns an OnxColor.
 */
package onyx.preflight.xstreamconverters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.util.Arrays;

import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.colorspace.OnxColorSpace;

public class ColorConverter implements Converter {

	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		
		Color color = (Color)object;

		if ((color.getColorSpace() instanceof OnxColorSpace)) {
			// getComponents returns the color components followed by alpha, so the last index is
			// alpha. Four components plus alpha produce onx_component0 to onx_component3, then
			// onx_alpha.
			float[] components = color.getComponents(null);
			for (int i = 0; i < components.length; i++) {
				if (i == components.length - 1) {
					writer.startNode("onx_alpha");
				}
				else {
					writer.startNode("onx_component" + i);
				}
				writer.setValue(Float.toString(components[i]));
				writer.endNode();
			}
			writer.startNode("ColorSpaceType");
			// This type number is passed to OnxColorSpace.getInstance on read to recover the
			// space.
			writer.setValue(Integer.toString(color.getColorSpace().getType()));
			writer.endNode();

			return;
		}
		
		writer.startNode("red");
		writer.setValue(Integer.toString(color.getRed()));
		writer.endNode();
		
		writer.startNode("green");
		writer.setValue(Integer.toString(color.getGreen()));
		writer.endNode();
		
		writer.startNode("blue");
		writer.setValue(Integer.toString(color.getBlue()));
		writer.endNode();

		writer.startNode("alpha");
		writer.setValue(Integer.toString(color.getAlpha()));
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {

		ColorSpace cs = null;
		// A fixed buffer of 256 components, so component indices in node names must lie between 0
		// and 255.
		float[] onxcomponents = new float[256];
		float onxalpha = 0;
		
		boolean isOnxColor = false;

		int red = -1;
		int green = -1;
		int blue = -1;
		int alpha = -1;
		
		while (reader.hasMoreChildren()) {
			reader.moveDown();

			String nodeName = reader.getNodeName();
			String value = null;

			if (nodeName.equals("ColorSpaceType")) {
				value = reader.getValue();
				cs = OnxColorSpace.getInstance(Integer.valueOf(value));
				isOnxColor = true;
			}
			else if (nodeName.startsWith("onx_component")) {
				value = reader.getValue();
				// The prefix "onx_component" is 13 characters long, so substring(13) leaves the
				// index; for example, "onx_component2" gives 2.
				int index = Integer.valueOf(nodeName.substring(13)).intValue();
				onxcomponents[index] = Float.valueOf(value);
				isOnxColor = true;
			}
			else if (nodeName.equals("onx_alpha")) {
				value = reader.getValue();
				onxalpha = Float.valueOf(value);
				isOnxColor = true;
			}
			else if (nodeName.equals("red")) {
				value = reader.getValue();
				red = Integer.valueOf(value);
			}
			else if (nodeName.equals("green")) {
				value = reader.getValue();
				green = Integer.valueOf(value);
			}
			else if (nodeName.equals("blue")) {
				value = reader.getValue();
				blue = Integer.valueOf(value);
			}
			else if (nodeName.equals("alpha")) {
				value = reader.getValue();
				alpha = Integer.valueOf(value);
			}
			reader.moveUp();
		}
		
		if (isOnxColor) {
			if (cs == null) {
				// Onx component nodes without a ColorSpaceType node yield Color.white, and the
				// components that were read are discarded.
				return Color.white;
			}
			// Only the first getNumComponents entries are used. Components that were never read
			// stay 0, and alpha stays 0 if onx_alpha is absent.
			return new OnxColor(cs, Arrays.copyOfRange(onxcomponents, 0, cs.getNumComponents()), onxalpha);
		}
		
		// Any channel missing from the node is still -1 when passed to the OnxColor constructor.
		return new OnxColor(red, green, blue, alpha);
	}

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class c) {
		// Accepts exactly Color and OnxColor, not other subclasses of Color.
		if (!c.equals(Color.class) && !c.equals(OnxColor.class)) {
			return false;
		}
		return true;
	}
	
}
