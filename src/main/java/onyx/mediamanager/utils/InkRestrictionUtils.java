package onyx.mediamanager.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import onyx.core.printer.SPPrinter;
import onyx.framework.repository.NamedNode;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.NameValuePair;
import onyx.framework.utils.Resolution;
import onyx.jnit.NativeException;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.VarDotChannel;
import onyx.repository.VarDotChannelParser;
import onyx.repository.strategies.IStrategy;
import onyx.repository.strategies.StAXXMLStrategy;

/**
 * Converts an InkConfig from per-channel separation values to the newer level-based ink
 * restrictions, and decides whether a mode can take that conversion.
 */
public class InkRestrictionUtils
{
	/**
	 * Values for the processOptions in the InkConfig object which enable special processing&lt;br&gt;
	 * For simplicity I've collected the bits used here
	 */
	private static int NEW_INK_RES_BITS = 0x20000000;
	/**
	 * Having either this bit or NEW_INK_RES_BITS set counts as new ink restrictions; a conversion
	 * sets both.
	 */
	private static int CALC_LEVEL_LUT   = 0x10000000;
	/**
	 * The low three var-dot option bits, ORed into the existing options during conversion.
	 */
	private static int NEW_VARDOT_OPS   = 0x00000007;

	/**
	 * Determines if the current InkConfig uses new InkRestrictions
	 * @param ink The InkConfig to test
	 * @return true if the InkConfig supports new InkRestrictions, false otherwise
	 */
	public static boolean isNewInkRestrictions(InkConfig ink)
	{
		// Either flag alone is enough, so a config carrying only CALC_LEVEL_LUT is never converted
		// again.
		return (((ink.getProcessOptions() & NEW_INK_RES_BITS) == NEW_INK_RES_BITS) ||
				((ink.getProcessOptions() & CALC_LEVEL_LUT) == CALC_LEVEL_LUT));
	}

	/**
	 * Convert an InkConfig to new InkRestrictions
	 * @return null if the InkConfig already uses new InkRestrictions or can't be converted, the converted InkConfig otherwise
	 */
	public static InkConfig convertToNewInkRestrictions(InkConfig ink)
	{
		// Test to see if it's currently using the new InkRestrictions, if it is then nothing to convert
		if ( isNewInkRestrictions(ink) )
		{
			// A null return also means "nothing to do", so callers cannot tell an
			// already-converted config from one that cannot be converted.
			return null;
		}

		// Certain things can't be easily converted to new InkRestrictions
		// Output bit depth is 8 or more
		// It already has var-dot channel information
		if ( ink.getOutputBits() >= 8 )
			return null;
		// Both rejections come before any mutation, so a rejected config is left untouched.
		if ( ink.getVarDotChannels().size() > 0 )
			return null;

		// set the new ink restriction flag
		ink.setProcessOptions( ink.getProcessOptions() | NEW_INK_RES_BITS | CALC_LEVEL_LUT );

		// get the MLInfo and data from the ink config
		MLInfo mlInfo = ink.getMLInfo();
		// This is the live color order list; its pairs are reused in uniqueInkChannelNames and
		// later get their values overwritten with levels.
		ArrayList<NameValuePair> uniqueChannelNames = ink.getColorOrder();

		// get unique channel names, based on MLInfo data ( ColorOrder may be larger )
		ArrayList<NameValuePair> uniqueInkChannelNames = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> sepChannelNames       = new ArrayList<NameValuePair>();
		// Flattens the separation names of every present channel into a single list, used only for
		// membership tests.
		for ( MLInfo.Channel inkChannel : mlInfo.getChannelsPresent() )
		{
			sepChannelNames.addAll( mlInfo.getChannelData( inkChannel ) );
		}

		// copy all the names that match the colororder, in order
		for ( NameValuePair nvp : uniqueChannelNames )
		{
			// Keeps color order ordering; matching is case-insensitive through getPairNamed.
			if ( hasPairName( nvp.getName(), sepChannelNames ) )
				uniqueInkChannelNames.add( nvp );
		}

		// find all locations of the sep names and make up the level value
		for ( MLInfo.Channel inkChannel : mlInfo.getChannelsPresent() )
		{
			ArrayList<NameValuePair> sepList = mlInfo.getChannelData( inkChannel );
			// Level restarts at zero for each channel, so a name used in two channels ends up with
			// the level from the channel processed last.
			int level = 0;

			// Process backwards, so the first channel gets the highest level
			for ( int i = sepList.size() - 1; i >= 0; i-- )
			{
				// find the pair in the unique names list
				NameValuePair nvp = sepList.get( i );
				// A separation name missing from the color order is appended here, so var-dot
				// channels are created for it as well.
				NameValuePair getNvp = getPairNamed( nvp.getName(), uniqueInkChannelNames  );
				if( getNvp == null ) // if no match, append it at the end
				{
					getNvp = new NameValuePair( nvp.getName(), Integer.valueOf( level ).toString() );
					uniqueInkChannelNames.add( getNvp );
				}

				// Convert it to the new level format
				getNvp.setValue( Integer.valueOf( level ).toString() );
				level++;
			}
		}

		// Rebuild the color order, taking the levels from the unique ink channel names
		ArrayList<NameValuePair> colorAll = new ArrayList<NameValuePair>();
		// Each index is filled exactly once, so the add(i, ...) calls behave as plain appends and
		// colorAll keeps the length and order of the color order.
		for ( int i = 0; i < uniqueChannelNames.size(); i++ )
		{
			NameValuePair color_one = uniqueChannelNames.get( i );
			boolean found = false;
			//search the UniqueInkChannelNames to see if match color_one.
			for( NameValuePair us_one: uniqueInkChannelNames )
			{
				if( color_one.getName().toUpperCase().equals( us_one.getName().toUpperCase() ) )
				{
					// The shared pair is inserted, so the color order entry now holds the level as
					// its value.
					colorAll.add( i, us_one );
					found = true;
					break;
				}
			}

			if( !found )
			{
				// A color order name that no separation uses gets level 0.
				NameValuePair on_nvp = new NameValuePair( color_one.getName(), Integer.toString( 0 ) );
				colorAll.add( i, on_nvp );
			}
		}

		// Reset the colorOrder
		ink.setColorOrder( colorAll );

		// Remove the channel pairs inside the sep info that are not in the color order
		if( ink.getOutputBits() == 1 ) // only for mono
		{
			// Drops separation entries whose names are not in the color order; this only happens
			// for 1-bit output.
			for ( MLInfo.Channel inkChannel : mlInfo.getChannelsPresent() )
			{
				ArrayList<NameValuePair> sepList = mlInfo.getChannelData( inkChannel );
				ArrayList<NameValuePair> outnvpList = new ArrayList<NameValuePair>();
				for( NameValuePair color:sepList )
				{
					if( hasPairName( color.getName(), uniqueChannelNames ) )
					{
						outnvpList.add( color );
					}
				}

				// Test the added list with the original list to see if the list is different
				if( outnvpList.size() != sepList.size() )
				{
					// It was different, re-store it
					mlInfo.setChannelData( inkChannel, outnvpList );
				}
			}
		}

		// determine the output bits of the ink
		final int outputBits = ink.getOutputBits();
		// The result is discarded; processBits changes only below, for 4-channel processing.
		ink.getProcessBits();

		// find the largest channel ( only 1, 2 or 4 are allowed )
		int processorChannels = 0;
		for ( MLInfo.Channel inkChannel : mlInfo.getChannelsPresent() )
		{
			ArrayList<NameValuePair> sepList = mlInfo.getChannelData( inkChannel );
			// The widest separation list decides the packing, e.g. sizes 1, 3 and 2 give 3, which
			// is then rounded up to 4.
			processorChannels = Math.max( processorChannels, sepList.size() );
		}

		// three or more channels are treated as 4
		if ( processorChannels >= 3 )
			processorChannels = 4;

		// Correct the processbits for 4 channels
		if( processorChannels == 4)
		{
			// For example, 2-bit output with 4 channels gives 8 process bits; 1- and 2-channel
			// configurations keep their current process bits.
			ink.setProcessBits( processorChannels * outputBits );
		}

		// convert each sequential channel to the appropriate levels
		for ( MLInfo.Channel inkChannel : mlInfo.getChannelsPresent() )
		{
			ArrayList<NameValuePair> sepList = mlInfo.getChannelData( inkChannel );
			for ( NameValuePair nvp : sepList )
			{
				// find the pair in the unique names list
				NameValuePair getNvp = getPairNamed( nvp.getName(), uniqueInkChannelNames  );

				// extract an integer which was determined earlier
				int level = 0;

				// The level was stored as a String above, but Integer values are also accepted;
				// any other type leaves level at 0.
				Object value = getNvp.getValue();
				if ( value instanceof String )
					level = Integer.parseInt( (String)value );
				else if ( value instanceof Integer )
					level = ((Integer)value).intValue();


				// Weights are a power of the level's slot: with 4 channels and 2-bit output,
				// levels 0 to 3 become 64, 16, 4 and 1. Levels that are not listed keep their old
				// value.
				if ( processorChannels == 1 )
				{
					if ( level == 0 )
					{
						nvp.setValue( 1 );
					}
				}
				else if ( processorChannels == 2 )
				{
					if ( level == 0 )
					{
						// With 2 channels and 1-bit output, level 0 becomes 2 and level 1 becomes
						// 1.
						nvp.setValue( (int)Math.pow( 2, outputBits ) );
					}
					else if ( level == 1 )
					{
						nvp.setValue( (int)Math.pow( 1, outputBits ) );
					}
				}
				else if ( processorChannels == 4 )
				{
					if ( level == 0 )
					{
						nvp.setValue( (int)Math.pow( 8, outputBits ) );
					}
					else if ( level == 1 )
					{
						nvp.setValue( (int)Math.pow( 4, outputBits ) );
					}
					else if ( level == 2 )
					{
						nvp.setValue( (int)Math.pow( 2, outputBits ) );
					}
					else if ( level == 3 )
					{
						nvp.setValue( (int)Math.pow( 1, outputBits ) );
					}
				}
			} // end for ( NameValuePair nvp.. )

			// store the InkChannel data for the new values
			mlInfo.setChannelData( inkChannel, sepList );

		} // end for ( MLInfo.Channel inkChannel ... )

		// store the new MLInfo
		ink.setMLInfo( mlInfo );

		// Setup Var dot settings if applicable
		if ( ink.isVarDot() )
		{
			// With var-dot option bit 4 clear and 2-bit output, use the levels 0,1,2
			if((ink.getVarDotOpts() & 4) == 0 && ink.getOutputBits() == 2) {
				// Applied before the var-dot options are ORed below, so it reads the options as
				// they were before conversion.
				ink.setVarDotLevels(new int[]{0, 1, 2});
			}		
			
			// standard var-dot settings
            if(ink.getVarDotOpts() == -1){
                // An option value of -1 is replaced rather than ORed, because ORing into -1 would
                // leave every bit set.
                ink.setVarDotOpts( NEW_VARDOT_OPS );
            }
            else{
                ink.setVarDotOpts(ink.getVarDotOpts() | NEW_VARDOT_OPS );
            }          
			// Curves are cleared because the per-channel presets loaded below replace them.
			ink.setVarDotCurves( null );

			// Load up the vardot settings
			IStrategy strategy = new StAXXMLStrategy();
			File data = new File( OnyxApp.getProperty( "app_home_dir" ) );
			File input = new File( data, "vardotchannel.xml" );

			// Vardot calibration needs vardotchannel.xml, extract the bundled copy if it is missing
			if( !input.exists() )
			{
				// The bundled copy is only written when the file is missing, so an existing file
				// in the home directory takes precedence.
				InputStream  vardot = InkRestrictionUtils.class.getResourceAsStream( "resources/vardotchannel.xml" );
				if( vardot != null )
				{
					FileUtils.write( vardot, input );
				}
			}
			// This runs even when the bundled resource was not found; a null result is logged
			// below instead of thrown.
			NamedNode vardot = strategy.load( input );

			// if the file failed to load, then error
			if ( vardot != null )
			{
				// attempt to load the 2bit settings from the vardot.xml file
				VarDotChannel vardotPresets = VarDotChannelParser.load( vardot.getChild( "2bit" ) );

				// Create a channel for each unique channel names, and apply the preset value
				for ( NameValuePair nvp : uniqueInkChannelNames )
				{
					// Each unique ink name gets its own copy of the 2-bit preset, so changing one
					// channel does not affect the others.
					VarDotChannel varDotChannel = vardotPresets.clone();
					varDotChannel.setName( nvp.getName() );
					ink.addVarDotChannel( varDotChannel );
				}
			}
			else
			{
				// error - file could not be loaded
				String path = data.getAbsolutePath();
				// The absolute path is kept if canonicalisation fails.
				try{ path = data.getCanonicalPath(); } catch ( IOException e ) { };
				ErrorLog.getInstance().logError( "Unable to load vardot channel presets file.  Please ensure file is located in the MediaManager folder.  [" + path + "], [vardotchannel.xml]" );
			}
		}

		// Create a blank curve
		ink.setLevelLUT( new ArrayList<>() );

		// Update the level for a black label
		int labelLevel = 0;

		// Full level of the first channel, shifted to the highest position
		if ( outputBits == 1 )
			labelLevel = 1 << ( outputBits * ( processorChannels - 1 ) );
		else if ( outputBits == 2 )
			labelLevel = 3 << ( outputBits * ( processorChannels - 1 ) );
		else if ( outputBits == 4 )
			labelLevel = 15 << ( outputBits * ( processorChannels - 1 ) );

		// store the level
		ink.setLabelValue( labelLevel );

		return ink;
	}

	/**
	 * Determines if the InkConfig supports new InkRestrictions
	 * @param ink
	 * @return true if new InkRestrictions are supported
	 */
	public  static boolean supportsNewInkRestrictions( InkConfig ink )
	{
		// A null config means the mode cannot be converted.
		if ( ink == null ) // Loading might have failed
		{
			return false;
		}

		// Monochrome or VarDot can always be converted
		if ( (ink.getOutputBits() > 1) && (ink.isVarDot() == false) )
		{
			// Anything from 2 up to less than 8 bits can't be converted
			if ( ink.getOutputBits() < 8 )
			{
				// Non-var-dot output of 2 to 7 bits is never supported, while
				// convertToNewInkRestrictions itself rejects 8 bits and above.
				return false;
			}

			// return true if auto-ink restriction conversion is true,
			// or when a channel holds more than one separation
			if ( ink.isAutoInkResContone() == false )
			{
				MLInfo mlInfo = ink.getMLInfo();
				for ( MLInfo.Channel inkChannel : mlInfo.getChannelsPresent() )
				{
					ArrayList<NameValuePair> sepList = mlInfo.getChannelData( inkChannel );
					if ( sepList.size() > 1 )
						return true;
				}
				// For contone without auto conversion, support needs at least one channel that
				// carries several separations.
				return false;
			}
			return true;
		}

		return true;
	}

	public static boolean supportsNewInkRestrictions( Resolution resolution )
	{
		// Every resolution is currently accepted; kept so the per-mode check can test resolution
		// separately.
		return true;
	}

	/**
	 * The final word in support for NewInkRestrictions
	 */
	public static boolean supportsNewInkRestrictions( IMode modeLoadFailed )
	{
		// Each check below only narrows support; every condition must pass for true.
		if ( modeLoadFailed == null )
			return false;

		// load up the ink config
		if ( supportsNewInkRestrictions( modeLoadFailed.getInkConfig() ) == false )
			return false;

		// load up the resolution
		if ( supportsNewInkRestrictions( modeLoadFailed.getResolution() ) == false )
			return false;

		//If upgrade failed from existing mode before, then it doesn't
		//support NIK.
		if( modeLoadFailed.getInkRestrictions().size()>0 )
			return false;

		//Modes with custom ink separations in the printer don't support NIK.
		IMedia media = modeLoadFailed.getMedia();
		// A missing media, group or printer leaves mPrinter null, and the NullPointerException
		// handler below turns that into false.
		IMediaGroup mediaGroup = (media == null) ? null : media.getMediaGroup();
		IPrinter mPrinter = (mediaGroup == null) ? null : mediaGroup.getPrinter();
		try
		{
			// This is a native query by printer, media and mode name; a failure is treated as
			// unsupported.
			boolean disalllow = SPPrinter.hasCustomInkSeparations( mPrinter.getName(),
					media.getNameWithMediaGroup(), modeLoadFailed.getName() );
			if( disalllow )
			{
				return false;
			}
		}
		catch ( NativeException e1 )
		{
			//The printer could not be queried for this mode.
             return false;
		}
		catch ( NullPointerException nullPointerException ){
            return false;
		}
		return true;
	}

	/**
	 * Utility method to find a pair by name in an ArrayList
	 * @param name The name to search for
	 * @param list The list of name/value pairs
	 * @return The nvp found, or null if the nvp is not in the list
	 */
	private static NameValuePair getPairNamed( String name, ArrayList<NameValuePair> list )
	{
		// Upper-case comparison makes lookups case-insensitive, matching how the UI shows names; a
		// null name in the list throws.
		for ( NameValuePair nvp : list )
		{
			// need to compare upper case as the UI does
			if ( nvp.getName().toUpperCase().equals( name.toUpperCase() ) )
				return nvp;
		}

		return null;
	}

	/**
	 * Utility method to determine if a name is contained within a list of name/value pairs
	 * @param name The name to search for
	 * @param list The list of names to find a match for
	 * @return true if the name was found, false otherwise
	 */
	private static boolean hasPairName( String name, ArrayList<NameValuePair> list )
	{
		NameValuePair nvp =  getPairNamed( name, list );
		return ( nvp != null );
	}
}
