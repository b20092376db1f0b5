package onyx.security.provider.haspsrm;

import java.util.Calendar;
import java.util.Date;

import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.security.provider.FeatureDefinition;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Feature whose license flags and times are filled from the key's info query when it is
 * constructed.
 */
public final class KeyFeature extends Feature
{
	private boolean disabled;
	private boolean expired;
	private String  licenseType;
	private boolean locked;
	private long startTime;
	private long totalTime;
	
	public KeyFeature(HardwareKey key, byte[] featureValue)
	{
		super(featureValue);
		getFeatureLicenseInfo(key);
	}
	
	public KeyFeature(HardwareKey key, FeatureDefinition feature)
	{
		super(feature);
		getFeatureLicenseInfo(key);
	}
	
	
	private void getFeatureLicenseInfo(HardwareKey key)
	{
		// With no key, or when the query reports an error, every field keeps its default: false,
		// null or 0.
		if( key == null )
			return;
		Document doc = null;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<haspscope>");
		sb.append("   <feature id=\"").append(getId()).append("\">");
		// The scope is limited to this feature id on the local license manager.
		sb.append("       <hasp type=\"").append(key.keyType).append("\" >");
        sb.append("           <license_manager hostname=\"localhost\" />");
        sb.append("       </hasp>");
        sb.append("   </feature>");
        sb.append("</haspscope>");
        String scope = sb.toString();
        sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        sb.append("<haspformat root=\"hasp_info\">");
        sb.append("    <feature>");
        sb.append("       <attribute name=\"locked\" />");
        sb.append("       <attribute name=\"expired\" />");
        sb.append("       <attribute name=\"disabled\" />");
        sb.append("       <element name=\"license\" />");
        sb.append("       <hasp>");
        sb.append("           <attribute name=\"id\" />");
        sb.append("       </hasp>");
        sb.append("    </feature>");
        sb.append("</haspformat>");
        String format = sb.toString();
        String info = key.getKeyInfo(scope, format);
        if( key.getLastError() != 0 )
        	return;
        try
        {
	        if( info != null && (doc = XMLUtil.loadXML(info) ) != null )
	        {
	        	// A perpetual license is tried first; only when none is found are the per-feature
	        	// attributes read.
	        	NodeList nodes = XMLUtil.getNodes(doc, "/hasp_info/feature/license[license_type='perpetual']");
	        	Node licenseNode = null;
	        	int nLen = 0;
	        	if( ( nLen = nodes.getLength() ) > 0 && ( licenseNode = nodes.item(0) ) != null )
	        	{
	        		licenseType = XMLUtil.getNodeContent(licenseNode, "license_type");
        			Calendar cal = Calendar.getInstance();
        			//Set cal to jan 1, 2038 0:00 am (January is 0)
        			cal.set(2038, Calendar.JANUARY, 1, 0, 0);
        			// Perpetual licenses get a fixed end of 1 Jan 2038 local time; totalTime
        			// becomes the seconds remaining from now until then.
        			totalTime = cal.getTimeInMillis()/1000;
        			Date date = new Date();
        			startTime = date.getTime()/1000;
        			totalTime -= startTime;
	        	}

	        	if( nLen <= 0 || licenseNode == null )
	        	{
	        		// This is not a perpetual license
		        	NodeList featureNodes = XMLUtil.getNodes(doc, "/hasp_info/feature");
		        	// When several feature nodes are returned, each one overwrites the flags; the
		        	// loop stops early only at a started trial.
		        	for(int i=0;i<featureNodes.getLength();i++)
		        	{
		        		Node featureNode = featureNodes.item(i);
	        			locked   = Boolean.parseBoolean(XMLUtil.getAttributeValue(featureNode, "@locked"));
	        			expired  = Boolean.parseBoolean(XMLUtil.getAttributeValue(featureNode, "@expired"));
	        			disabled = Boolean.parseBoolean(XMLUtil.getAttributeValue(featureNode, "@disabled"));
	        			if( !expired )
	        			{
		        			licenseType = XMLUtil.getNodeContent(featureNode, "license/license_type");
		        			// licenseType is assumed non-null here; equals is called on it
		        			// directly.
		        			if( licenseType.equals("trial") )
		        			{
		        				String startTimeStr = XMLUtil.getNodeContent(featureNode, "license/time_start");
		        				if( !startTimeStr.equals("uninitialized") )
		        				{
			        				// An unparsable value becomes -1, and -1 startTime is also the
			        				// mark for a trial that has not started.
			        				startTime   = DefaultParser.parseLongDefault(startTimeStr,-1);
			        				totalTime   = DefaultParser.parseLongDefault(XMLUtil.getNodeContent(featureNode, "license/total_time"),-1);
			        				// A started trial license was found
			        				break;
		        				}
		        				else
		        					startTime = -1;
		        			}
		        			else
		        			{
		        	        	// This is NOT a trial license
		        	        	Calendar cal = Calendar.getInstance();
		        	        	//Set cal to jan 1, 2038 0:00 am (January is 0)
		        	        	cal.set(2038, Calendar.JANUARY, 1, 0, 0);
		        	        	totalTime = cal.getTimeInMillis()/1000;
		        	        	Date date = new Date();
		        	        	startTime = date.getTime()/1000;
		        	        	//totalTime is in seconds
		        	        	totalTime -= startTime;
		        			}
	        			}
		        	}
	        	}
	        }
        }
        catch(XMLUtil.XMLParsingException xpe)
        {
        	ErrorLog.getInstance().logError(xpe.getMessage());
        }

	}

	/**
	 * @return the disabled
	 */
	public boolean isDisabled()
	{
		return disabled;
	}

	/**
	 * @param disabled the disabled to set
	 */
	protected void setDisabled( boolean disabled )
	{
		this.disabled = disabled;
	}

	/**
	 * @return the expired
	 */
	public boolean isExpired()
	{
		// Counts as expired when the key flags it or when the computed days remaining are
		// negative.
		return expired || getDaysRemaining() < 0;
	}

	/**
	 * @param expired the expired to set
	 */
	protected void setExpired( boolean expired )
	{
		this.expired = expired;
	}

	/**
	 * @return the licenseType
	 */
	public String getLicenseType()
	{
		return licenseType;
	}

	/**
	 * @param licenseType the licenseType to set
	 */
	protected void setLicenseType( String licenseType )
	{
		this.licenseType = licenseType;
	}

	/**
	 * @return the locked
	 */
	public boolean isLocked()
	{
		return locked;
	}

	/**
	 * @param locked the locked to set
	 */
	protected void setLocked( boolean locked )
	{
		this.locked = locked;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime()
	{
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	protected void setStartTime( long startTime )
	{
		this.startTime = startTime;
	}

	/**
	 * @return the totalTime
	 */
	public long getTotalTime()
	{
		return totalTime;
	}

	/**
	 * @param totalTime the totalTime to set
	 */
	protected void setTotalTime( long totalTime )
	{
		this.totalTime = totalTime;
	}
	
	public int getDaysRemaining()
	{
		// Return days remaining for trial license in hasp
		int daysLeft = 0;
		// A totalTime of zero or less gives 0 days, which does not by itself count as expired.
		if (totalTime > 0)
		{
			if (startTime != -1)
			{
				double curTime = System.currentTimeMillis()/1000.0;
				double timeLeft = startTime + totalTime - curTime;
				// Rounds up, so 1.2 days left gives 2 and -0.5 days gives 0, which is not yet
				// expired.
				daysLeft = (int) Math.ceil( timeLeft/(24.0*60.0*60.0) ); //hasp timer is in seconds
			}
			else
			{
				// Time hasn't started yet
				daysLeft = (int) (totalTime/(24*60*60));
			}
		}
		return daysLeft;
	}
	
	public boolean isStarted()
	{
		boolean bStarted = false;
		if( startTime > 0 )
			bStarted = true;
		return bStarted;
	}
	
	public boolean isTrial()
	{
		boolean isTrial = licenseType != null && licenseType.equals("trial");
		return isTrial;
	}
	
	public boolean isPerpetual()
	{
		boolean isPerpetual = licenseType != null && licenseType.equals("perpetual");
		return isPerpetual;
	}

}
