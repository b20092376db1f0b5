/*
 * Converts a CCXData to and from a flat list of XStream child nodes. marshal first compares the
 * value with thirteen preset constants. On a match it writes only a description node holding the
 * preset's name, and unmarshal rebuilds that preset from it. Any other value is written as its
 * toString description, up to five profile subtrees (built by writeProfile), five BPC flags, five
 * intents and two embedded-use flags. Each profile's pure-hue flags are packed into one decimal
 * bit mask by getHuesString and unpacked by getHues, so the two must keep using the same bit
 * constants.
 */
package onyx.preflight.xstreamconverters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.ICCProfile;
import onyx.core.source.colormanagement.PureHues;

public class CCXDataConverter implements Converter {

	/**
	 * Bit for each pure-hue flag in the packed mask. Every value is a distinct power of two, so
	 * flags OR together without overlap, and getHues tests the same bits. Changing a value makes
	 * masks that were already written decode to different hues.
	 */
	private static final int RED = 1;
	private static final int GREEN = 2;
	private static final int BLUE = 4;
	private static final int CYAN = 8;
	private static final int MAGENTA = 16;
	private static final int YELLOW = 32;
	private static final int WHITE = 64;
	private static final int BLACKGRAY = 128;
	private static final int BLACKONLY = 256;
	private static final int HIFIORANGE = 512;
	private static final int HIFIRED = 1024;
	private static final int HIFIGREEN = 2048;
	private static final int HIFIBLUE = 4096;
	
	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class c) {
		return c.equals(CCXData.class);
	}

	public void marshal(Object object, HierarchicalStreamWriter writer,	MarshallingContext context) {
		
		CCXData data = (CCXData) object;
		
		// The preset checks use equals rather than identity, so any value equal to a preset is
		// written as the bare preset name. Its profiles, intents and flags are not written, and on
		// read they come from the preset constant as it is at that time. If two presets were ever
		// equal, the first check in this order would win.
		if (data.equals(CCXData.default_3MMatchPrintCMYK)) {
			writer.startNode("description");
			writer.setValue("default_3MMatchPrintCMYK");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_16BitRGBWebStandard)) {
			writer.startNode("description");
			writer.setValue("default_16BitRGBWebStandard");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_AllICCsOn)) {
			writer.startNode("description");
			writer.setValue("default_AllICCsOn");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_LighterImages)) {
			writer.startNode("description");
			writer.setValue("default_LighterImages");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_TiffWithEmbeddedICC)) {
			writer.startNode("description");
			writer.setValue("default_TiffWithEmbeddedICC");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_JapanColor)) {
			writer.startNode("description");
			writer.setValue("default_JapanColor");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_EuropeanPerceptual)) {
			writer.startNode("description");
			writer.setValue("default_EuropeanPerceptual");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_EuropeanColorimetric)) {
			writer.startNode("description");
			writer.setValue("default_EuropeanColorimetric");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_SaturationBoost)) {
			writer.startNode("description");
			writer.setValue("default_SaturationBoost");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_SaturationExtreme)) {
			writer.startNode("description");
			writer.setValue("default_SaturationExtreme");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_AllICCsOff)) {
			writer.startNode("description");
			writer.setValue("default_AllICCsOff");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_RecommendedG7Profiles)) {
			writer.startNode("description");
			writer.setValue("default_RecommendedG7Profiles");
			writer.endNode();
			return;
		}
		if (data.equals(CCXData.default_PremiumCoated)) {
			writer.startNode("description");
			writer.setValue("default_PremiumCoated");
			writer.endNode();
			return;
		}
		
		// Non-preset path. unmarshal compares this description with the preset names, ignoring
		// case. If a toString result matches one, the value reads back as that preset, and the
		// values of the nodes written below go unused.
		writer.startNode("description");
		writer.setValue(data.toString());
		writer.endNode();
		
		// profile slots: 0 cmyk image, 1 cmyk vector, 2 rgb image, 3 rgb vector, 4 custom image
		if (data.getProfile(CCXData.CMYK_IMAGE_PROFILE) != null) {
			// A null profile slot writes no node at all, and unmarshal leaves a slot null when its
			// node is absent.
			this.writeProfile("cmykImage", data.getProfile(CCXData.CMYK_IMAGE_PROFILE), writer);
		}

		if (data.getProfile(CCXData.CMYK_VECTOR_PROFILE) != null) {
			this.writeProfile("cmykVector", data.getProfile(CCXData.CMYK_VECTOR_PROFILE), writer);
		}

		if (data.getProfile(CCXData.RGB_IMAGE_PROFILE) != null) {
			this.writeProfile("rgbImage", data.getProfile(CCXData.RGB_IMAGE_PROFILE), writer);
		}
		
		if (data.getProfile(CCXData.RGB_VECTOR_PROFILE) != null) {
			this.writeProfile("rgbVector", data.getProfile(CCXData.RGB_VECTOR_PROFILE), writer);
		}
		
		if (data.getProfile(CCXData.CUSTOM_IMAGE_PROFILE) != null) {
			this.writeProfile("customImage", data.getProfile(CCXData.CUSTOM_IMAGE_PROFILE), writer);
		}
		
		// The embedded-use flag, the BPC flags and the intents are written whether or not a
		// profile slot was written, so every non-preset value carries all twelve of these nodes.
		writer.startNode("usesEmbeddedProfile");
		writer.setValue(Boolean.toString(data.usesEmbeddedProfile()));
		writer.endNode();
		
		writer.startNode("cmykImageBPC");
		writer.setValue(Boolean.toString(data.getBPC(CCXData.CMYK_IMAGE_BPC)));
		writer.endNode();

		writer.startNode("cmykVectorBPC");
		writer.setValue(Boolean.toString(data.getBPC(CCXData.CMYK_VECTOR_BPC)));
		writer.endNode();
		
		writer.startNode("rgbImageBPC");
		writer.setValue(Boolean.toString(data.getBPC(CCXData.RGB_IMAGE_BPC)));
		writer.endNode();
		
		writer.startNode("rgbVectorBPC");
		writer.setValue(Boolean.toString(data.getBPC(CCXData.RGB_VECTOR_BPC)));
		writer.endNode();

		writer.startNode("customImageBPC");
		writer.setValue(Boolean.toString(data.getBPC(CCXData.CUSTOM_IMAGE_BPC)));
		writer.endNode();
		
		// Intents are stored as the strings getIntent returns, and unmarshal passes them back
		// unchanged.
		writer.startNode("cmykImageIntent");
		writer.setValue(data.getIntent(CCXData.CMYK_IMAGE_INTENT));
		writer.endNode();

		writer.startNode("cmykVectorIntent");
		writer.setValue(data.getIntent(CCXData.CMYK_VECTOR_INTENT));
		writer.endNode();

		writer.startNode("rgbImageIntent");
		writer.setValue(data.getIntent(CCXData.RGB_IMAGE_INTENT));
		writer.endNode();
	
		writer.startNode("rgbVectorIntent");
		writer.setValue(data.getIntent(CCXData.RGB_VECTOR_INTENT));
		writer.endNode();
		
		writer.startNode("customImageIntent");
		writer.setValue(data.getIntent(CCXData.CUSTOM_IMAGE_INTENT));
		writer.endNode();

		writer.startNode("usesEmbeddedRenderIntents");
		writer.setValue(Boolean.toString(data.usesEmbeddedRenderIntents()));
		writer.endNode();
	}
	
	/**
	 * Nests name (the profile's toString), path and, only when present, hues under a node named
	 * for the slot. readProfile matches these same three child names, ignoring case.
	 */
	private void writeProfile(String name, ICCProfile profile, HierarchicalStreamWriter writer) { 
		writer.startNode(name);
		writer.startNode("name");
		writer.setValue(profile.toString());
		writer.endNode();
		writer.startNode("path");
		writer.setValue(profile.getPath());
		writer.endNode();
		if (profile.getHues() != null) {
			writer.startNode("hues");
			writer.setValue(this.getHuesString(profile.getHues()));
			writer.endNode();		
		}
		writer.endNode();
	}
	
	/**
	 * ORs in the bit of each set flag. For example, red, cyan and blackOnly give 1 | 8 | 256 =
	 * 265, written as "265". With all thirteen flags set the result is 8191.
	 */
	private String getHuesString(PureHues hues) {

		int hueInt = 0;
		
		hueInt = hueInt | (hues.red ? CCXDataConverter.RED : 0);
		hueInt = hueInt | (hues.green ? CCXDataConverter.GREEN : 0);
		hueInt = hueInt | (hues.blue ? CCXDataConverter.BLUE : 0);
		hueInt = hueInt | (hues.cyan ? CCXDataConverter.CYAN : 0);
		hueInt = hueInt | (hues.magenta ? CCXDataConverter.MAGENTA : 0);
		hueInt = hueInt | (hues.yellow ? CCXDataConverter.YELLOW : 0);
		hueInt = hueInt | (hues.white ? CCXDataConverter.WHITE : 0);
		hueInt = hueInt | (hues.blackGray ? CCXDataConverter.BLACKGRAY : 0);
		hueInt = hueInt | (hues.blackOnly ? CCXDataConverter.BLACKONLY : 0);
		hueInt = hueInt | (hues.hifiOrange ? CCXDataConverter.HIFIORANGE : 0);
		hueInt = hueInt | (hues.hifiRed ? CCXDataConverter.HIFIRED : 0);
		hueInt = hueInt | (hues.hifiGreen ? CCXDataConverter.HIFIGREEN : 0);
		hueInt = hueInt | (hues.hifiBlue ? CCXDataConverter.HIFIBLUE : 0);
		
		return Integer.toString(hueInt);
	}

	/**
	 * Children may come in any order, and names match ignoring case. An unrecognised node is
	 * skipped, because every moveDown is paired with the moveUp at the end of the loop. Missing
	 * booleans stay false, and missing profiles, intents and description stay null.
	 */
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		
		CCXData newData = null;
		
		String description = null;
		ICCProfile cmykImage = null;
		ICCProfile cmykVector = null;
		ICCProfile rgbImage = null;
		ICCProfile rgbVector = null;
		ICCProfile customImage = null;
		
		boolean usesEmbeddedProfile = false;
		
		String cmykImageIntent = null;
		String cmykVectorIntent = null;
		String rgbImageIntent = null;
		String rgbVectorIntent = null;
		String customImageIntent = null;
		
		boolean cmykImageBPC = false;
		boolean cmykVectorBPC = false;
		boolean rgbImageBPC = false;
		boolean rgbVectorBPC = false;
		boolean customImageBPC = false;
		
		boolean usesEmbeddedRenderIntents = false;

		while (reader.hasMoreChildren()) {
			reader.moveDown();

			String nodeName = reader.getNodeName();
			
			if (nodeName.compareToIgnoreCase("description") == 0) {
				description = reader.getValue();
				
				// A preset name builds a copy through CCXData's constructor that takes the preset.
				// Later nodes are still read, but their values go unused because newData is no
				// longer null. A later description that matches no preset does not reset newData.
				if (description.compareToIgnoreCase("default_3MMatchPrintCMYK") == 0) {
					newData =new CCXData(CCXData.default_3MMatchPrintCMYK);
				}
				else if (description.compareToIgnoreCase("default_16BitRGBWebStandard") == 0) {
					newData =new CCXData(CCXData.default_16BitRGBWebStandard);
				}
				else if (description.compareToIgnoreCase("default_AllICCsOn") == 0) {
					newData =new CCXData(CCXData.default_AllICCsOn);
				}
				else if (description.compareToIgnoreCase("default_LighterImages") == 0) {
					newData =new CCXData(CCXData.default_LighterImages);
				}
				else if (description.compareToIgnoreCase("default_TiffWithEmbeddedICC") == 0) {
					newData =new CCXData(CCXData.default_TiffWithEmbeddedICC);
				}
				else if (description.compareToIgnoreCase("default_JapanColor") == 0) {
					newData =new CCXData(CCXData.default_JapanColor);
				}
				else if (description.compareToIgnoreCase("default_EuropeanPerceptual") == 0) {
					newData =new CCXData(CCXData.default_EuropeanPerceptual);
				}
				else if (description.compareToIgnoreCase("default_EuropeanColorimetric") == 0) {
					newData =new CCXData(CCXData.default_EuropeanColorimetric);
				}
				else if (description.compareToIgnoreCase("default_SaturationBoost") == 0) {
					newData =new CCXData(CCXData.default_SaturationBoost);
				}
				else if (description.compareToIgnoreCase("default_SaturationExtreme") == 0) {
					newData =new CCXData(CCXData.default_SaturationExtreme);
				}
				else if (description.compareToIgnoreCase("default_AllICCsOff") == 0) {
					newData =new CCXData(CCXData.default_AllICCsOff);
				}
				else if (description.compareToIgnoreCase("default_RecommendedG7Profiles") == 0) {
					newData =new CCXData(CCXData.default_RecommendedG7Profiles);
				}
				else if (description.compareToIgnoreCase("default_PremiumCoated") == 0) {
					newData =new CCXData(CCXData.default_PremiumCoated);
				}
			}				
			else if (nodeName.compareToIgnoreCase("cmykImage") == 0) {
				// Each slot is seeded from the default profile for its kind: CMYK for the cmyk
				// slots, RGB for the rgb slots and the custom default for customImage. Fields
				// missing from the node keep the default's values.
				cmykImage = this.readProfile(ICCProfile.DefaultCMYKProfile, reader);
			}
			else if (nodeName.compareToIgnoreCase("cmykVector") == 0) {
				cmykVector = this.readProfile(ICCProfile.DefaultCMYKProfile, reader);
			}
			else if (nodeName.compareToIgnoreCase("rgbImage") == 0) {
				rgbImage = this.readProfile(ICCProfile.DefaultRGBProfile, reader);
			}
			else if (nodeName.compareToIgnoreCase("rgbVector") == 0) {
				rgbVector = this.readProfile(ICCProfile.DefaultRGBProfile, reader);
			}
			else if (nodeName.compareToIgnoreCase("customImage") == 0) {
				customImage = this.readProfile(ICCProfile.DefaultCustomProfile, reader);
			}
			else if (nodeName.compareToIgnoreCase("usesEmbeddedProfile") == 0) {
				// parseBoolean yields true only for "true", ignoring case. Any other text,
				// including a misspelling, reads as false.
				usesEmbeddedProfile = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("cmykImageBPC") == 0) {
				cmykImageBPC = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("cmykVectorBPC") == 0) {
				cmykVectorBPC = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("rgbImageBPC") == 0) {
				rgbImageBPC = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("rgbVectorBPC") == 0) {
				rgbVectorBPC = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("customImageBPC") == 0) {
				customImageBPC = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("cmykImageIntent") == 0) {
				cmykImageIntent = reader.getValue();
			}
			else if (nodeName.compareToIgnoreCase("cmykVectorIntent") == 0) {
				cmykVectorIntent = reader.getValue();
			}
			else if (nodeName.compareToIgnoreCase("rgbImageIntent") == 0) {
				rgbImageIntent = reader.getValue();
			}
			else if (nodeName.compareToIgnoreCase("rgbVectorIntent") == 0) {
				rgbVectorIntent = reader.getValue();
			}
			else if (nodeName.compareToIgnoreCase("customImageIntent") == 0) {
				customImageIntent = reader.getValue();
			}
			else if (nodeName.compareToIgnoreCase("usesEmbeddedRenderIntents") == 0) {
				usesEmbeddedRenderIntents= Boolean.parseBoolean(reader.getValue());
			}
			reader.moveUp();
		}

		// The full constructor runs only when no preset name matched. Its argument order differs
		// from the node order: the intents come before the BPC flags.
		if (newData == null) {
			newData = new CCXData(description, cmykImage, cmykVector, rgbImage, rgbVector, customImage, 
					usesEmbeddedProfile, cmykImageIntent, cmykVectorIntent, rgbImageIntent, rgbVectorIntent, 
					customImageIntent, cmykImageBPC, cmykVectorBPC, rgbImageBPC, rgbVectorBPC, customImageBPC,
					usesEmbeddedRenderIntents);
		}
		
		return newData;
	}
	
	private ICCProfile readProfile(ICCProfile defaultProfile, HierarchicalStreamReader reader) {

		// Works on a copy of the default, so setting name, path or hues never touches the shared
		// default constants.
		ICCProfile profile = new ICCProfile(defaultProfile);
		String nodeName;
		
		// Must be called while the reader is positioned on the profile node. It returns still on
		// that node, and the caller's moveUp closes it.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			
			nodeName = reader.getNodeName();
			
			if (nodeName.compareToIgnoreCase("name") == 0) {
				profile.setName(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("path") == 0) {
				profile.setPath(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("hues") == 0) {
				profile.setHues(this.getHues(reader.getValue()));
			}
			 
			reader.moveUp();
		}
		
		return profile;
	}
	
	/**
	 * Reverses getHuesString by testing each bit. For example, "265" sets red, cyan and blackOnly
	 * and clears the rest. Integer.parseInt throws NumberFormatException on non-numeric text, and
	 * bits above HIFIBLUE are ignored.
	 */
	private PureHues getHues(String huesValue) {

		int hueInt = Integer.parseInt(huesValue);
	
		PureHues hues = new PureHues();
		
		hues.red = (hueInt & CCXDataConverter.RED) != 0;
	 	hues.green = (hueInt & CCXDataConverter.GREEN) != 0;
		hues.blue = (hueInt & CCXDataConverter.BLUE) != 0;
		hues.cyan = (hueInt & CCXDataConverter.CYAN) != 0;
		hues.magenta = (hueInt & CCXDataConverter.MAGENTA) != 0;
		hues.yellow = (hueInt & CCXDataConverter.YELLOW) != 0;
		hues.white = (hueInt & CCXDataConverter.WHITE) != 0;
		hues.blackGray = (hueInt & CCXDataConverter.BLACKGRAY) != 0;
		hues.blackOnly = (hueInt & CCXDataConverter.BLACKONLY) != 0;
		hues.hifiOrange = (hueInt & CCXDataConverter.HIFIORANGE) != 0;
		hues.hifiRed = (hueInt & CCXDataConverter.HIFIRED) != 0;
		hues.hifiGreen = (hueInt & CCXDataConverter.HIFIGREEN) != 0;
		hues.hifiBlue = (hueInt & CCXDataConverter.HIFIBLUE) != 0;
		return hues;
	}
}
