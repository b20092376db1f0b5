/*
 * Holds the settings of one ICC profile-generation preset and converts them to and from a
 * Swatch/Data XML form in which each setting is an element carrying a value attribute.
 * createFromFile and createFromXML parse the XML and both hand the document to createFromDocument.
 * That method starts from the field defaults and overrides only the settings found in the
 * document. createXMLString writes a flat Data element that the same parser reads back. clone,
 * equals and hashCode each go through the fields one by one, so a new field has to be added to
 * every method that should see it.
 */
package onyx.mediamanager.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@LanguageResourceKey("mediamanager/utils")
public class OnyxICCOptions extends ICCOptions
{	
    /**
     * Set only by parsing, when the document contains a Swatch/Definition/MultiColor element.
     */
    public boolean multiColor = false;
	
	// Spot Color options
	public int spotColors = 0;
	/**
	 * Spot-color counts, read from NumSpotColors, NumSelectedSpotColors and NumSelectedColors.
	 * Parsing leaves each at 0 when its element is absent.
	 */
	public int selectedSpotColors = 0;
	public int selectedColors = 0;
	// End Spot Color options

	public int startBlackAch = 0;
	public int blackInkLimitAch = 100;
	public int blackTypeAch = 0;
	public int gcrType = 0;
	public int endCMY = 100;
	public boolean enableBlackGeneration = true;
	public int startBlackCh = 0;
	public int blackInkLimitCh = 100;
	public int blackTypeCh = 0;
	/**
	 * Defaults to 1.0, but parsing always assigns it: either the stored TotalInkLimitScalar or a
	 * value derived from totalInkLimit and colors.
	 */
	public double totalInkLimitScalar = 1.00;
	public int totalInkLimit = 0;
	public String customLightSource = null;
	public boolean balanceCMYGray = true;
	public boolean improvedInterpolation = false;
	public boolean dynamicInkSeparation = false;
	public boolean chromaBoost = true;
	public double chromaBoostFactor = 0.0;
	public boolean rgbHueCompensation = false;
	public int saturationFactor = 0;
	public int hifiStart = 0;
	public int hifiEnd = 0;
	public double hifiGamma = 0.0;
	/**
	 * Read from and written as RelativeGamutMapping, separately from the inherited gamutMapping.
	 */
	public int relativeGamutMapping =0;

	/**
	 * Returns null for a null or nonexistent file, for an XML parse error (after printing its
	 * stack trace) and for a document whose CMMName is not ONYXIcc.
	 */
	public static OnyxICCOptions createFromFile(File file)
	{
		if (file == null || !file.exists()) {
			return null;
		}
		
		try {
			Document document = XMLUtil.loadXML(file);
			OnyxICCOptions options = createFromDocument(document);
			// When the XML has no PresetName, id and name both come from the file name with its
			// last four characters removed, so Glossy.xml gives Glossy. A name shorter than four
			// characters makes substring throw.
			if (options != null && options.id == null) {
				options.id = file.getName().substring(0, file.getName().length() - 4);
				options.name = options.id;
			}
			return options;
		} catch (XMLParsingException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parses preset XML held in a string. Unlike createFromFile, it has no file name to fall back
	 * on, so the result's id is whatever createFromDocument set.
	 */
	public static OnyxICCOptions createFromXML(String value)
	{
		try {
			Document document = XMLUtil.loadXML(value);
			return OnyxICCOptions.createFromDocument(document);
		} catch (XMLParsingException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns a default-valued object when the document does not have exactly one Swatch/Data
	 * element, and null when CMMName is missing or is not ONYXIcc (case ignored). Otherwise every
	 * setting present in the document overrides its default. Integer.valueOf and Double.valueOf
	 * throw NumberFormatException on a malformed value, and neither caller catches it.
	 */
	private static OnyxICCOptions createFromDocument(Document document)
	{
		OnyxICCOptions options = new OnyxICCOptions();
		NodeList nodes = XMLUtil.getNodes(document, "Swatch/Data");
		if (nodes.getLength() != 1) {
			return options;
		} else {
			Node node = nodes.item(0);
			String str = XMLUtil.getAttributeValue(node, "CMMName/@value"); 
			// This check runs before any field is read, so a document from another CMM never
			// yields a partly filled object.
			if (str == null || str.compareToIgnoreCase("ONYXIcc") != 0) {
				return null;
			}
			
			// PresetName sets both id and name. Only name may later be replaced by a translation,
			// so id stays the untranslated key.
			str = XMLUtil.getAttributeValue(node, "PresetName/@value");
			if (str != null) {
				options.id = str;
				options.name = str;
			}
			
			// For any locale other than en_US, a Translation child whose lang matches the locale
			// is looked up. The locale's underscore becomes a hyphen, so de_DE searches for
			// lang="de-DE". When no such translation exists, name keeps the PresetName value.
			Locale locale = OnyxApp.getRunningLocale();
                        //Get proper localized name
                        if(!locale.equals(Locale.US))
                        {
                            String localStr = locale.toString().replace("_", "-");
                            str = XMLUtil.getAttributeValue(node, "PresetName/Translation[@lang=\"" + localStr + "\"]/@value");
                            if (str != null) 
                            {
                                    options.name = str;
                            }
                            
                        }
                        
			// Flags are stored as integers, and any nonzero value means true.
			str = XMLUtil.getAttributeValue(node, "ReadOnly/@value");
			if (str != null) {
				options.readOnly = Integer.valueOf(str) != 0;
			}
			str = XMLUtil.getAttributeValue(node, "NumColors/@value");
			if (str != null) {
				options.colors= Integer.valueOf(str);
			}
			
			
			// Searched from the document root rather than under the Data node. The flag is set
			// only when at least one such element exists and is never cleared.
			nodes = XMLUtil.getNodes(document, "Swatch/Definition/MultiColor");
			if (nodes != null && nodes.item(0) != null) {
				options.multiColor = true;
			}
			
			// Spot Color options
			str = XMLUtil.getAttributeValue(node, "NumSpotColors/@value");
			if (str != null) {
				options.spotColors= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "NumSelectedSpotColors/@value");
			if (str != null) {
				options.selectedSpotColors= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "NumSelectedColors/@value");
			if (str != null) {
				options.selectedColors= Integer.valueOf(str);
			}
			// End Spot Color options
			
			str = XMLUtil.getAttributeValue(node, "EnableBlackGeneration/@value");
			if (str != null) {
				options.enableBlackGeneration= Integer.valueOf(str) != 0;
			}
			str = XMLUtil.getAttributeValue(node, "StartBlackAch/@value");
			if (str != null) {
				options.startBlackAch= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "BlackInkLimitAch/@value");
			if (str != null) {
				options.blackInkLimitAch= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "BlackTypeAch/@value");
			if (str != null) {
				options.blackTypeAch= Integer.valueOf(str);
			}
			// UCR is read into gcrType; a GCRType value below takes precedence
			str = XMLUtil.getAttributeValue(node, "UCR/@value");
                        if(str != null)
                        {
                            options.gcrType = Integer.valueOf(str);

                        }
			str = XMLUtil.getAttributeValue(node, "GCRType/@value");
			if (str != null) {
				options.gcrType= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "EndCMY/@value");
			if (str != null) {
				options.endCMY= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "StartBlackCh/@value");
			if (str != null) {
				options.startBlackCh= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "BlackInkLimitCh/@value");
			if (str != null) {
				options.blackInkLimitCh= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "BlackTypeCh/@value");
			if (str != null) {
				options.blackTypeCh= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "TotalInkLimit/@value");
			if (str != null) {
				options.totalInkLimit= Integer.valueOf(str);
			}
			// Without a stored scalar, it is computed as totalInkLimit / (100 * colors), using
			// values read earlier in this method. For example, a limit of 300 with 4 colors gives
			// 0.75. If colors is 0, the floating-point division yields Infinity, or NaN when the
			// limit is also 0, rather than throwing.
			str = XMLUtil.getAttributeValue(node, "TotalInkLimitScalar/@value");
			if (str != null) {
				options.totalInkLimitScalar = Double.valueOf(str);
			} else {
				options.totalInkLimitScalar = (double)options.totalInkLimit / (100 * options.colors);
			}
			str = XMLUtil.getAttributeValue(node, "TableSize/@value");
			if (str != null) {
				// The table size is kept offset by 3 from its XML value: TableSize 17 becomes 14
				// here, and createXMLString adds the 3 back.
				options.tableSize= Integer.valueOf(str) - 3;
			}
			str = XMLUtil.getAttributeValue(node, "ICCProfileVersion/@value");
			if (str != null) {
				options.iccProfileVersion= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "GamutMapping/@value");
			if (str != null) {
				options.gamutMapping= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "RelativeGamutMapping/@value");
			if (str != null) {
				options.relativeGamutMapping= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "ViewLightSource/@value");
			if (str != null) {
				options.viewLightSource= Integer.valueOf(str);
			}
			// The custom light source is kept as the raw attribute string. It has no default and
			// stays null when the element is absent.
			str = XMLUtil.getAttributeValue(node, "CustomLightSource/@value");
			if (str != null) {
				options.customLightSource = str;
			}
			str = XMLUtil.getAttributeValue(node, "InputProfileSize/@value");
			if (str != null) {
				options.inputProfileSize= Integer.valueOf(str) != 0;
			}
			str = XMLUtil.getAttributeValue(node, "BalanceCMYGray/@value");
			if (str != null) {
				options.balanceCMYGray= Integer.valueOf(str) != 0;
			}
			str = XMLUtil.getAttributeValue(node, "ImprovedInterpolation/@value");
			if (str != null) {
				options.improvedInterpolation= Integer.valueOf(str) != 0;
			}
			str = XMLUtil.getAttributeValue(node, "DynamicInkSeparation/@value");
			if (str != null) {
				options.dynamicInkSeparation= Integer.valueOf(str) != 0;
			}
			str = XMLUtil.getAttributeValue(node, "ChromaBoost/@value");
			if (str != null) {
				options.chromaBoost= Integer.valueOf(str) != 0;
			}
			str = XMLUtil.getAttributeValue(node, "ChromaBoostFactor/@value");
			if (str != null) {
				options.chromaBoostFactor = Double.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "RgbHueCompensation/@value");
			if (str != null) {
				options.rgbHueCompensation= Integer.valueOf(str) != 0;
			}
			str = XMLUtil.getAttributeValue(node, "SaturationFactor/@value");
			if (str != null) {
				options.saturationFactor= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "StartHiFi/@value");
			if (str != null) {
				options.hifiStart= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "EndHiFi/@value");
			if (str != null) {
				options.hifiEnd= Integer.valueOf(str);
			}
			str = XMLUtil.getAttributeValue(node, "GammaHiFi/@value");
			if (str != null) {
				options.hifiGamma = Double.valueOf(str);
			}
		}
			
		return options;
	}

	/**
	 * Only the settings put into the map are written. The spot-color counts, multiColor,
	 * EnableBlackGeneration, EndHiFi and GammaHiFi are not among them, so they come back with
	 * their defaults when the string is parsed again. The map is a HashMap, so element order is
	 * unspecified, which the name-based parser does not depend on.
	 */
	@Override
	public String createXMLString()
	{
		HashMap<String,Object> fieldMap = new HashMap<String,Object>();
		// PresetName is written as id, not as the possibly translated name.
		fieldMap.put("PresetName", this.id);
		fieldMap.put("ReadOnly", (this.readOnly) ? 1 : 0);
		fieldMap.put("CMMName", "ONYXIcc");
		fieldMap.put("StartBlackAch", this.startBlackAch);
		fieldMap.put("BlackInkLimitAch", this.blackInkLimitAch);
		fieldMap.put("BlackTypeAch", this.blackTypeAch);
		fieldMap.put("GCRType", this.gcrType); //Using GCRType and not the deprecated UCR for the highest setting
		fieldMap.put("EndCMY", this.endCMY);
		fieldMap.put("StartBlackCh", this.startBlackCh);
		fieldMap.put("BlackInkLimitCh", this.blackInkLimitCh);
		fieldMap.put("BlackTypeCh", this.blackTypeCh);
		fieldMap.put("TotalInkLimitScalar", this.totalInkLimitScalar);
		fieldMap.put("TotalInkLimit", this.totalInkLimit);
		// Undoes the minus-3 offset applied when parsing, so a tableSize of 14 is written as
		// TableSize 17.
		fieldMap.put("TableSize", this.tableSize + 3);
		fieldMap.put("ICCProfileVersion", this.iccProfileVersion);
		fieldMap.put("GamutMapping", this.gamutMapping);
		fieldMap.put("RelativeGamutMapping",this.relativeGamutMapping);
		// CustomLightSource is written only when it is non-null and non-empty, so an empty string
		// reads back as null.
		if (this.customLightSource != null && this.customLightSource.length() > 0) {
			fieldMap.put("CustomLightSource", this.customLightSource);
		}
		fieldMap.put("ViewLightSource", this.viewLightSource);
		fieldMap.put("InputProfileSize", (this.inputProfileSize) ? 1 : 0);
		fieldMap.put("BalanceCMYGray", (this.balanceCMYGray) ? 1 : 0);
		fieldMap.put("ImprovedInterpolation", (this.improvedInterpolation) ? 1 : 0);
		fieldMap.put("DynamicInkSeparation", (this.dynamicInkSeparation) ? 1 : 0);
		fieldMap.put("ChromaBoost", (this.chromaBoost) ? 1 : 0);
		fieldMap.put("ChromaBoostFactor", (double)this.chromaBoostFactor);
		fieldMap.put("RgbHueCompensation", (this.rgbHueCompensation) ? 1 : 0);
		fieldMap.put("SaturationFactor", this.saturationFactor);
		fieldMap.put("StartHiFi", this.hifiStart);

		// Produces an XML declaration, a Swatch root and one Data child holding a self-closed
		// element per map entry, such as <TableSize value="17"/>. This is the same path layout
		// createFromDocument reads.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<Swatch>\n");
		{
			xml.append(" <Data>\n");
			for (String key : fieldMap.keySet()) {
				Object value = fieldMap.get(key);
				// String.valueOf turns a null id into the text "null". Every value is escaped so
				// that quotes or angle brackets in names cannot end the attribute early.
				xml.append("  <").append(key).append(" value=\"").append(escapeXml(String.valueOf(value))).append("\"/>\n");
			}
			xml.append(" </Data>\n");
		}
		xml.append("</Swatch>");
		return xml.toString();
	}

	// Escapes characters that would break the attribute value
	private static String escapeXml(String value)
	{
		// Ampersands are replaced first so the ampersands of entities added afterwards are not
		// escaped a second time. For example, a<b becomes a&lt;b, not a&amp;lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	
	/**
	 * Builds the copy with the no-argument constructor instead of super.clone and assigns every
	 * field, inherited ones included. String fields share their references.
	 */
	@Override
	public OnyxICCOptions clone()
	{
		// Copies field by field.
		OnyxICCOptions n = new OnyxICCOptions();
		n.colors = colors;
		n.multiColor = multiColor;
		
		// Spot Color options
		n.selectedColors = selectedColors;
		n.spotColors = spotColors;
		n.selectedSpotColors = selectedSpotColors;
		// Spot Color options end

		n.name = name;
		n.id = id;
		n.readOnly = readOnly;
		n.startBlackAch = startBlackAch;
		n.blackInkLimitAch = blackInkLimitAch;
		n.blackTypeAch = blackTypeAch;
		n.gcrType = gcrType;
		n.endCMY = endCMY;
		n.enableBlackGeneration = enableBlackGeneration;
		n.startBlackCh = startBlackCh;
		n.blackInkLimitCh = blackInkLimitCh;
		n.blackTypeCh = blackTypeCh;
		n.totalInkLimitScalar = totalInkLimitScalar;
		n.totalInkLimit = totalInkLimit;
		n.tableSize = tableSize;
		n.iccProfileVersion = iccProfileVersion;
		n.gamutMapping = gamutMapping;
		n.relativeGamutMapping = relativeGamutMapping;
		n.viewLightSource = viewLightSource;
		n.customLightSource = customLightSource;
		n.inputProfileSize = inputProfileSize;
		n.balanceCMYGray = balanceCMYGray;
		n.improvedInterpolation = improvedInterpolation;
		n.dynamicInkSeparation = dynamicInkSeparation;
		n.chromaBoost = chromaBoost;
		n.chromaBoostFactor = chromaBoostFactor;
		n.rgbHueCompensation = rgbHueCompensation;
		n.saturationFactor = saturationFactor;
		n.hifiStart = hifiStart;
		n.hifiEnd = hifiEnd;
		n.hifiGamma = hifiGamma;

		return n;
	}

	/**
	 * Uses the common multiply-by-31 scheme. Booleans contribute 1231 or 1237, and doubles
	 * contribute their 64-bit pattern folded into 32 bits. chromaBoostFactor is scaled by 1231 and
	 * truncated, so 0.5 contributes 615. saturationFactor is widened to double before folding.
	 * Only settings that equals also compares feed the hash, so equal objects get equal hashes.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (balanceCMYGray ? 1231 : 1237);
		result = prime * result + blackInkLimitAch;
		result = prime * result + blackInkLimitCh;
		result = prime * result + blackTypeAch;
		result = prime * result + blackTypeCh;
		result = prime * result + ((customLightSource == null) ? 0 : customLightSource.hashCode());
		result = prime * result + (dynamicInkSeparation ? 1231 : 1237);
		result = prime * result + (enableBlackGeneration ? 1231 : 1237);
		result = prime * result + endCMY;
		result = prime * result + gcrType;
		result = prime * result + gamutMapping;
		result = prime * result + relativeGamutMapping;
		result = prime * result + iccProfileVersion;
		result = prime * result + (improvedInterpolation ? 1231 : 1237);
		result = prime * result + (inputProfileSize ? 1231 : 1237);
		result = prime * result + startBlackAch;
		result = prime * result + startBlackCh;
		result = prime * result + tableSize;
		long temp;
		temp = Double.doubleToLongBits(totalInkLimitScalar);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + viewLightSource;
		result = prime * result + (chromaBoost ? 1231 : 1237);
		result = prime * result + (int) (chromaBoostFactor * 1231);
		result = prime * result + (rgbHueCompensation ? 1231 : 1237);
		temp = Double.doubleToLongBits(saturationFactor);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * Requires the exact same class, then compares settings one at a time and stops at the first
	 * difference. totalInkLimitScalar is compared by bit pattern, so NaN equals NaN and 0.0
	 * differs from -0.0, while chromaBoostFactor uses plain !=. id, name, readOnly, colors, the
	 * spot-color counts, multiColor, totalInkLimit, hifiEnd and hifiGamma are not compared, so
	 * presets that differ only in name are equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OnyxICCOptions other = (OnyxICCOptions) obj;
		if (balanceCMYGray != other.balanceCMYGray)
			return false;
		if (blackInkLimitAch != other.blackInkLimitAch)
			return false;
		if (blackInkLimitCh != other.blackInkLimitCh)
			return false;
		if (blackTypeAch != other.blackTypeAch)
			return false;
		if (blackTypeCh != other.blackTypeCh)
			return false;
		if (customLightSource == null) {
			if (other.customLightSource != null)
				return false;
		} else if (!customLightSource.equals(other.customLightSource))
			return false;
		if (dynamicInkSeparation != other.dynamicInkSeparation)
			return false;
		if (enableBlackGeneration != other.enableBlackGeneration)
			return false;
		if (endCMY != other.endCMY)
			return false;
		if (gamutMapping != other.gamutMapping)
			return false;
		if (relativeGamutMapping != other.relativeGamutMapping)
			return false;
		if (gcrType != other.gcrType)
			return false;
		if (iccProfileVersion != other.iccProfileVersion)
			return false;
		if (improvedInterpolation != other.improvedInterpolation)
			return false;
		if (inputProfileSize != other.inputProfileSize)
			return false;
		if (startBlackAch != other.startBlackAch)
			return false;
		if (startBlackCh != other.startBlackCh)
			return false;
		if (tableSize != other.tableSize)
			return false;
		if (Double.doubleToLongBits(totalInkLimitScalar) != Double.doubleToLongBits(other.totalInkLimitScalar))
			return false;
		if (viewLightSource != other.viewLightSource)
			return false;
		if (chromaBoost != other.chromaBoost)
			return false;
		if (chromaBoostFactor != other.chromaBoostFactor)
			return false;
		if (rgbHueCompensation != other.rgbHueCompensation)
			return false;
		if (saturationFactor != other.saturationFactor)
			return false;
		if (hifiStart != other.hifiStart)
			return false;
		return true;
	}
}
