package onyx.mediamanager.utils;

import java.util.ArrayList;

import onyx.core.printer.SPPrinter;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo;

/**
 *	Presets Selector Class (STATIC)
 */
public class ICCPresetsSelector
{
	/**
	 *	Returns a suggested ICC Preset given a mode
	 *	@param mode	Mode to suggest an ICC Preset
	 *	@param usePrinterInfo	True to first look up the preset in the printer info
	 */
	public static String getICCPreset(IMode mode, boolean usePrinterInfo)
	{
		// Returns null when no preset can be suggested.
		if(mode==null)
			return null;
		
		
		if(usePrinterInfo)
		{
			IMedia media = mode.getMedia();
			//Use the preset stored in the printer info, if any
			String infoString = SPPrinter.getInfoString(media.getMediaGroup().getPrinter().getName(),
					media.getNameWithMediaGroup(), mode.getName(), 10);
			if(infoString!=null)
				return infoString;
		}
		
		if(mode.getInkConfig()==null)
			return null;
		
		MLInfo mlinfo = mode.getInkConfig().getMLInfo();
		if(mlinfo==null)
			return null;
			
		ArrayList<MLInfo.Channel> chanList = mlinfo.getChannelsPresent();
		
		int cyanCount=0;
		int magCount=0;
		int yelCount=0;
		int blkCount=0;
		for(MLInfo.Channel chan : chanList)
		{
			// Only the number of levels per channel is used; for example, two cyan levels count as
			// a light cyan ink.
			ArrayList levelList = mlinfo.getChannelData(chan);
			if(chan.getName().compareToIgnoreCase("cyan")==0) cyanCount=levelList.size();
			else if(chan.getName().compareToIgnoreCase("magenta")==0) magCount=levelList.size();
			else if(chan.getName().compareToIgnoreCase("yellow")==0) yelCount=levelList.size();
			else if(chan.getName().compareToIgnoreCase("black")==0) blkCount=levelList.size();
		}
		
		// The checks run in priority order, so a light black ink wins even when light cyan and
		// light magenta are present.
		if(blkCount>1)
			return "Inks with Light Black";
		if(cyanCount>1 && magCount>1)
			return "Inks with Light Cyan and Magenta";
		// Needs exactly one level each of C, M, Y and K; any other mix returns null.
		if(cyanCount==1 && magCount==1 && yelCount==1 && blkCount==1)
			return "No Light Inks";
		
		return null;
	}
}
