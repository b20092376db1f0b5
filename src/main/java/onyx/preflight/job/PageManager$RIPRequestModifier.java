package onyx.preflight.job;

import onyx.core.process.RipPerformance;
import onyx.core.requests.IServiceRequestModifier;
import onyx.core.requests.RipServiceRequest;
import onyx.framework.persistence.DataTree;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Resolution;
import onyx.printer.IMediaGroup;

//to provide printer settings to the Rip requests at the last moment
public class PageManager$RIPRequestModifier implements IServiceRequestModifier
{
	final PageManager pageManager;
	public PageManager$RIPRequestModifier(PageManager manager)
	{
		this.pageManager = manager;
	}
	/**
	 * Applied to each request just before it runs; only RipServiceRequest is changed, and only
	 * when printer settings exist.
	 */
	public void modifyServiceRequest(ServiceRequest sr)
	{
		if(sr instanceof RipServiceRequest)
		{
			if(pageManager.printerSettings != null)
			{
				DataTree tree = sr.getTree();
				tree.addNode("printer", pageManager.printerSettings.getPrinterName());
				// Non-default media groups are appended in brackets, for example "Vinyl
				// [Outdoor]"; the default group gives the plain media name.
				if (!(pageManager.printerSettings.getMediaGroupName().equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME)))
				{
					tree.addNode("media", pageManager.printerSettings.getMediaName() + " [" + pageManager.printerSettings.getMediaGroupName() + "]");
				}
				else
				{
					tree.addNode("media", pageManager.printerSettings.getMediaName());
				}
				tree.addNode("mode", pageManager.printerSettings.getModeName());
				((RipServiceRequest)sr).setMode(pageManager.printerSettings.getMode());
			}
		}
	}
	
	public Resolution getPrintResolution()
	{
		return pageManager.printerSettings.getPrintResolution();
	}
	
    @Override
    public Resolution getRipResolution()
    {
          // Each axis is scaled separately by getAdjustedResolution.
          return new Resolution(getAdjustedResolution(pageManager.printerSettings.getPrintResolution().getResX()), getAdjustedResolution(pageManager.printerSettings.getPrintResolution().getResY()));
    }
    
    //Return adjusted resolution based on performance settings in Onyx settings (resolution passed in)
    public double getAdjustedResolution(double resolution)
    {
          // The "performance" property defaults to "2"; a non-numeric value throws
          // NumberFormatException from parseInt.
          String performanceSetting = OnyxApp.getProperty("performance", "2");
          RipPerformance ripPerformance = RipPerformance.find(Integer.parseInt(performanceSetting));
          
          switch(ripPerformance)
          {
                case lowest:
                      // Above 600 each level uses a fixed cap instead of a ratio, for example 1440
                      // at mid gives 400, while 600 at mid gives 0.70 * 600 = 420.
                      if (resolution > 600)
                      {
                            return 540;
                      }
                      return 0.90 * resolution;
                case low:
                      if (resolution > 600)
                      {
                            return 480;
                      }
                      return 0.80 * resolution;
                case mid:
                      if (resolution > 600)
                      {
                            return 400;
                      }
                      return 0.70 * resolution;
                case high:
                      if (resolution > 600)
                      {
                            return 300;
                      }
                      return 0.50 * resolution;
                case highest:
                      if (resolution > 600)
                      {
                            return 150;
                      }
                      return 0.25 * resolution;
                default:
                      return resolution;
          }
    }
}
