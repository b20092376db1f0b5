/*
 * Reads and writes colour-profile build options kept as XML of the form Swatch/Data, where each
 * setting is one child element holding a value attribute. createFromFile and createFromXML both
 * parse text into a Document and pass it to createFromDocument, which starts from the field
 * defaults and overwrites only the settings present. createXMLString writes the same element names
 * back, so values survive a round trip; TableSize is held as three less than its file value and
 * gets three added on output. equals and hashCode compare the same sixteen option fields and leave
 * out name, id and readOnly, which clone does copy.
 */
package onyx.mediamanager.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LogoICCOptions extends ICCOptions
{
	/**
	 * The non-zero initial values below stay in force whenever the XML omits the matching element,
	 * because createFromDocument assigns a field only when its attribute is found.
	 */
	public int startBlack;
	public int blackInkLimit = 100;
	public int blackType;
	public int totalInkLimit = 400;
	public int cyanInkLimit = 100;
	public int magInkLimit = 100;
	public int yellowInkLimit = 100;
	public int blackWidth;
	public boolean blackBalance;
	public boolean brightenerCorrection;
	public int greyBalance = 1;


	public static LogoICCOptions createFromFile( File xmlFile )
	{
		LogoICCOptions results = null;

		// A null or absent file yields null, the same result as a parse failure.
		if ( (xmlFile != null) && (xmlFile.exists()) )
		{
			try
			{
				Document document = XMLUtil.loadXML( xmlFile );
				results = createFromDocument( document );

				// When the XML carries no PresetName, the id and name fall back to the file name
				// minus its last four characters, so "Glossy.xml" gives "Glossy".
				if ( (results != null) && (results.id == null) )
				{
					int extIndex = xmlFile.getName().length() - 4;
					results.id = xmlFile.getName().substring( 0, extIndex );
					results.name = results.id;
				}
			}
			catch( XMLParsingException e )
			{
				// On a parse error results stays null, so the caller gets null after the trace is
				// printed.
				e.printStackTrace();
			}
		}
		else
		{
			results = null;
		}

		return results;
	}


	/**
	 * Unlike createFromFile there is no file name to fall back on, so id stays null when the XML
	 * has no PresetName.
	 */
	public static LogoICCOptions createFromXML( String xmlData )
	{
		LogoICCOptions results = null;

		try
		{
			Document document = XMLUtil.loadXML( xmlData );
			results = createFromDocument( document );
		}
		catch( XMLParsingException e )
		{
			e.printStackTrace();
		}

		return results;
	}

	private static LogoICCOptions createFromDocument( Document document )
	{
		LogoICCOptions iccOptions = new LogoICCOptions();
		// Settings are read only when exactly one Swatch/Data node exists; with zero or several,
		// the method returns an object holding only defaults and a null id rather than null.
		NodeList nodes = XMLUtil.getNodes( document, "Swatch/Data" );

		if ( nodes.getLength() == 1 )
		{
			Node node = nodes.item( 0 );

			String tempBuffer = XMLUtil.getAttributeValue( node, "CMMName/@value" );
			// A missing CMMName is accepted as Logo; any other name, compared ignoring case, makes
			// the method return null.
			if ( (tempBuffer == null) || (tempBuffer.compareToIgnoreCase( "Logo" ) == 0) )
			{
				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "PresetName/@value" )) != null )
				{
					iccOptions.id = tempBuffer;
					iccOptions.name = tempBuffer;
				}

				Locale currentLocale = OnyxApp.getRunningLocale();
				// For a non-US locale such as fr_FR the tag becomes "fr-FR", and a matching
				// Translation replaces only the display name, while id keeps the untranslated
				// preset name.
				if ( currentLocale.equals( Locale.US ) == false )
				{
					String lang = currentLocale.toString().replace( "_", "-" );
					StringBuilder sb = new StringBuilder();
					sb.append( "PresetName/Translation[@lang=\"" ).append( lang );
					sb.append( "\"]/@value" );

					tempBuffer = XMLUtil.getAttributeValue( node, sb.toString() );
					if ( tempBuffer != null )
					{
						iccOptions.name = tempBuffer;
					}
				}

				// tempBuffer is reused for each lookup, so each branch sees only the result of its
				// own query.
				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "ReadOnly/@value" )) != null )
				{
					// Flags are stored as integers where any non-zero value means true; text that
					// is not an integer makes Integer.valueOf throw NumberFormatException, which
					// the callers do not catch because they catch only XMLParsingException.
					iccOptions.readOnly = Integer.valueOf( tempBuffer ).intValue() != 0;
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "StartBlack/@value" )) != null )
				{
					iccOptions.startBlack = Integer.valueOf( tempBuffer );
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "BlackInkLimit/@value" )) != null )
				{
					iccOptions.blackInkLimit = Integer.valueOf( tempBuffer );
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "BlackType/@value" )) != null )
				{
					iccOptions.blackType = Integer.valueOf( tempBuffer );
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "TotalInkLimit/@value" )) != null )
				{
					iccOptions.totalInkLimit = Integer.valueOf( tempBuffer );
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "CyanInkLimit/@value" )) != null )
				{
					iccOptions.cyanInkLimit = Integer.valueOf( tempBuffer );
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "MagInkLimit/@value" )) != null )
				{
					iccOptions.magInkLimit = Integer.valueOf( tempBuffer );
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "YellowInkLimit/@value" )) != null )
				{
					iccOptions.yellowInkLimit = Integer.valueOf( tempBuffer );
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "BlackWidth/@value" )) != null )
				{
					iccOptions.blackWidth = Integer.valueOf( tempBuffer );
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "BlackBalance/@value" )) != null )
				{
					iccOptions.blackBalance = Integer.valueOf( tempBuffer ).intValue() != 0;
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "InputProfileSize/@value" )) != null )
				{
					iccOptions.inputProfileSize = Integer.valueOf( tempBuffer ).intValue() != 0;
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "BrightenerCorrection/@value" )) != null )
				{
					iccOptions.brightenerCorrection = Integer.valueOf( tempBuffer ).intValue() != 0;
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "GreyBalance/@value" )) != null )
				{
					iccOptions.greyBalance = Integer.valueOf( tempBuffer );
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "TableSize/@value" )) != null )
				{
					// The stored value is three below the file value, for example 5 in the file
					// becomes 2 here; createXMLString adds the three back.
					iccOptions.tableSize = Integer.valueOf( tempBuffer ).intValue() - 3;  // GUI Correction
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "ICCProfileVersion/@value" )) != null )
				{
					iccOptions.iccProfileVersion = Integer.valueOf( tempBuffer );
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "GamutMapping/@value" )) != null )
				{
					iccOptions.gamutMapping = Integer.valueOf( tempBuffer );
				}

				if ( (tempBuffer = XMLUtil.getAttributeValue( node, "ViewLightSource/@value" )) != null )
				{
					iccOptions.viewLightSource = Integer.valueOf( tempBuffer );
				}
			}
			else
			{
				iccOptions = null;
			}
		}

		return iccOptions;
	}

	@Override
	public String createXMLString()
	{
		// A HashMap keeps no insertion order, so the elements come out in whatever order its key
		// set gives; readers look settings up by element name, so order does not matter to
		// createFromDocument.
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put( "ReadOnly", readOnly ? 1 : 0 );
		// CMMName is always written as Logo so that createFromDocument accepts the output;
		// PresetName is not written, so a file written by this method and read back takes its id
		// from its file name.
		fields.put( "CMMName", "Logo" );
		fields.put( "StartBlack", startBlack );
		fields.put( "BlackInkLimit", blackInkLimit );
		fields.put( "BlackType", blackType );
		fields.put( "TotalInkLimit", totalInkLimit );
		fields.put( "CyanInkLimit", cyanInkLimit );
		fields.put( "MagInkLimit", magInkLimit );
		fields.put( "YellowInkLimit", yellowInkLimit );
		fields.put( "BlackWidth", blackWidth );
		fields.put( "BlackBalance", blackBalance ? 1 : 0 );
		fields.put( "InputProfileSize", inputProfileSize ? 1 : 0 );
		fields.put( "BrightenerCorrection", brightenerCorrection ? 1 : 0 );
		fields.put( "GreyBalance", greyBalance );
		// Reverses the minus three applied on load, so a field value of 2 is written as 5.
		fields.put( "TableSize", tableSize + 3 );
		fields.put( "ICCProfileVersion", iccProfileVersion );
		fields.put( "GamutMapping", gamutMapping );
		fields.put( "ViewLightSource", viewLightSource );

		StringBuilder xmlString = new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
		xmlString.append( "<Swatch>\n" );
		xmlString.append( " <Data>\n" );

		for ( String key : fields.keySet() )
		{
			Object value = fields.get( key );
			// Each entry becomes a line such as   <StartBlack value="0"/>, with the value
			// formatted by its toString.
			xmlString.append( "  <" ).append( key ).append( " value=\"" ).append( value );
			xmlString.append( "\"/>\n" );
		}

		xmlString.append( " </Data>\n" );
		xmlString.append( "</Swatch>" );

		return xmlString.toString();
	}


	@Override
	public LogoICCOptions clone()
	{
		// Copies every field, including name, id and readOnly, although equals ignores those
		// three.
		LogoICCOptions clone = new LogoICCOptions();

		clone.name = this.name;
		clone.id = this.id;
		clone.readOnly = this.readOnly;
		clone.startBlack = this.startBlack;
		clone.blackInkLimit = this.blackInkLimit;
		clone.blackType = this.blackType;
		clone.totalInkLimit = this.totalInkLimit;
		clone.cyanInkLimit = this.cyanInkLimit;
		clone.magInkLimit = this.magInkLimit;
		clone.yellowInkLimit = this.yellowInkLimit;
		clone.blackWidth = this.blackWidth;
		clone.blackBalance = this.blackBalance;
		clone.inputProfileSize = this.inputProfileSize;
		clone.brightenerCorrection = this.brightenerCorrection;
		clone.greyBalance = this.greyBalance;
		clone.tableSize = this.tableSize;
		clone.gamutMapping = this.gamutMapping;
		clone.iccProfileVersion = this.iccProfileVersion;
		clone.viewLightSource = this.viewLightSource;

		return clone;
	}


	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;

		// 1231 and 1237 are the values Boolean.hashCode uses for true and false; the fields mixed
		// in here are exactly those that equals compares, so equal objects get equal hashes.
		result = prime * result + (blackBalance ? 1231 : 1237);
		result = prime * result + blackInkLimit;
		result = prime * result + blackType;
		result = prime * result + blackWidth;
		result = prime * result + (brightenerCorrection ? 1231 : 1237);
		result = prime * result + cyanInkLimit;
		result = prime * result + gamutMapping;
		result = prime * result + greyBalance;
		result = prime * result + iccProfileVersion;
		result = prime * result + (inputProfileSize ? 1231 : 1237);
		result = prime * result + magInkLimit;
		result = prime * result + startBlack;
		result = prime * result + tableSize;
		result = prime * result + totalInkLimit;
		result = prime * result + viewLightSource;
		result = prime * result + yellowInkLimit;

		return result;
	}


	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
		{
			return true;
		}

		if ( obj == null )
		{
			return false;
		}

		// Comparing exact classes means an instance of a subclass is never equal to a
		// LogoICCOptions, which keeps equals symmetric.
		if ( getClass() != obj.getClass() )
		{
			return false;
		}

		// From here every option field must match; name, id and readOnly are not checked, so two
		// presets with different names but the same settings compare equal.
		LogoICCOptions other = (LogoICCOptions) obj;
		if ( blackBalance != other.blackBalance )
		{
			return false;
		}

		if ( blackInkLimit != other.blackInkLimit )
		{
			return false;
		}

		if ( blackType != other.blackType )
		{
			return false;
		}

		if ( blackWidth != other.blackWidth )
		{
			return false;
		}

		if ( brightenerCorrection != other.brightenerCorrection )
		{
			return false;
		}

		if ( cyanInkLimit != other.cyanInkLimit )
		{
			return false;
		}

		if ( gamutMapping != other.gamutMapping )
		{
			return false;
		}

		if ( greyBalance != other.greyBalance )
		{
			return false;
		}

		if ( iccProfileVersion != other.iccProfileVersion )
		{
			return false;
		}

		if ( inputProfileSize != other.inputProfileSize )
		{
			return false;
		}

		if ( magInkLimit != other.magInkLimit )
		{
			return false;
		}

		if ( startBlack != other.startBlack )
		{
			return false;
		}

		if ( tableSize != other.tableSize )
		{
			return false;
		}

		if ( totalInkLimit != other.totalInkLimit )
		{
			return false;
		}

		if ( viewLightSource != other.viewLightSource )
		{
			return false;
		}

		if ( yellowInkLimit != other.yellowInkLimit )
		{
			return false;
		}

		return true;
	}
}
