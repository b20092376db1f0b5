/*
 * Implements the zero-configuration browse, register and resolve operations on the DNS-SD Java
 * API. Each operation stores the caller's listener in a field and starts the DNS-SD call, and the
 * callback methods below forward results to that stored listener, converting TXT records to and
 * from string hashtables. Because each call replaces the field, only the most recent listener of
 * each kind receives events. Failures when starting an operation are only printed, so the caller
 * is not told.
 */
package onyx.framework.zeroconf;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDException;
import com.apple.dnssd.DNSSDRegistration;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.RegisterListener;
import com.apple.dnssd.ResolveListener;
import com.apple.dnssd.TXTRecord;

import java.util.Enumeration;
import java.util.Hashtable;

public class BonjourStrategy implements BrowseListener,RegisterListener,
					                                ResolveListener,IZeroConf 
{
	private ZCBrowseListener browseListener;
	private ZCRegisterListener registerListener;
	private ZCResolveListener resolveListener;

	@Override
	public void browse (String serviceName, String regType, ZCBrowseListener zcBrowseListener) 
	{
		this.browseListener = zcBrowseListener;
		// Browse results are delivered to a SwingBrowseListener built from this object, not to
		// this object directly.
		SwingBrowseListener browseListener = new SwingBrowseListener(this);
		try {
			// Zero flags and interface index 0 ask DNS-SD for default behaviour on all interfaces.
			DNSSD.browse (0,0, serviceName, regType, browseListener);
		} catch (DNSSDException e) {			
			e.printStackTrace ();
		}		
	}

	@Override
	public void register (String serviceName, String regType, String domain, 
			              String host, int port, Hashtable<String, String> txtAttributes,
			              ZCRegisterListener zcRegisterListener) 
	{		
		this.registerListener = zcRegisterListener;
		try 
		{
			TXTRecord txtRecord = null;
			// A null hashtable sends no TXT record; otherwise every key and value is copied into
			// the record.
			if (txtAttributes!=null)
			{
				txtRecord = new TXTRecord();
				Enumeration en = txtAttributes.keys();			
				while (en.hasMoreElements())
				{				
					String key = (String)en.nextElement();
					txtRecord.set(key, txtAttributes.get(key));								
				}
			}
			DNSSD.register (0, 0, serviceName, regType, domain, 
						    host, port, txtRecord, this);
		} catch (DNSSDException e) {			
			e.printStackTrace ();
		}		
	}

	@Override
	public void resolve (String name, String regType, String domain, ZCResolveListener zcResolveListener) 
	{		
		this.resolveListener = zcResolveListener;
		SwingResolveListener resolveListener = new SwingResolveListener(this);
		try {
			DNSSD.resolve (0, 0, name, regType, domain,
							resolveListener);
		} catch (DNSSDException e) {			
			e.printStackTrace ();
		}
	}

	@Override
	public void serviceFound (DNSSDService browser, int flags, int ifIndex,
			                  String serviceName, String regType, String domain) 
	{		
		if (browseListener!=null)
		 browseListener.serviceFound(serviceName,regType,domain);		
	}

	@Override
	public void serviceLost (DNSSDService browser, int flags, int ifIndex,
			                 String serviceName, String regType, String domain) 
	{		
		if (browseListener!=null)
		 browseListener.serviceLost(serviceName,regType,domain);
	}

	/**
	 * Shared by the DNS-SD listener interfaces, yet the error code reaches only the browse
	 * listener, so register and resolve listeners get no failure notice here.
	 */
	@Override
	public void operationFailed (DNSSDService service, int errorCode) 
	{		
		if (browseListener!=null)
		 browseListener.operationFailed(errorCode);
	}

	@Override
	public void serviceRegistered (DNSSDRegistration registration, int flags,
			String serviceName, String regType, String domain) 
	{
		if (registerListener!=null)
			registerListener.serviceRegistered(serviceName, regType, domain);
		
	}

	@Override
	public void serviceResolved (DNSSDService resolver, int flags, int ifIndex,
			                     String fullName, String hostName, int port, TXTRecord txtRecord) 
	{		
		if (resolveListener!=null)
		{
			Hashtable<String,String> txtAttributes = null;
		    
			// Null or empty keys are skipped, and a missing value is stored as the text null
			// because Hashtable cannot hold null values; an empty or absent record yields a null
			// hashtable rather than an empty one.
			if (txtRecord!=null&&txtRecord.size()>0) 
			{
				txtAttributes = new Hashtable<String,String>();
				for (int i = 0; i<txtRecord.size(); i++)
	            {
	                String key;
	                if ((key = txtRecord.getKey(i))!=null&&key.length()>0)
	                {
	                 if (txtRecord.getValueAsString(i)!=null)
	                  txtAttributes.put(key, txtRecord.getValueAsString(i));
	                 else 
	                  txtAttributes.put(key, "null");	                 
	                }
	            }
			} 
		    
		    resolveListener.serviceResolved(fullName, hostName, port, txtAttributes);
		}		
	}
}
