/*
 * Implements the same zero-configuration operations on one JmDNS instance created with the object,
 * which itself serves as the JmDNS service listener. Browse and resolve store the caller's
 * listener in fields that the event callbacks read, while register reports success straight to its
 * listener once registration returns. Type and domain are joined into one name for JmDNS, and
 * events split that name back into its parts. If JmDNS cannot be created, none of the three
 * operations sends a request.
 */
package onyx.framework.zeroconf;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class JmDNSStrategy implements ServiceListener,IZeroConf 
{
	JmDNS jmdns; 
	private ZCBrowseListener browseListener;
	private ZCResolveListener resolveListener;
	
	
	public JmDNSStrategy()
	{
		try 
		{
			jmdns = JmDNS.create();
		} catch (IOException e) 
		{			
			e.printStackTrace();
		}
	}
	
	@Override
	public void browse(String regType, String domain, ZCBrowseListener zcBrowseListener) 
	{
		browseListener = zcBrowseListener;
       // A missing or empty domain defaults to local.
       if (domain == null || domain.isEmpty())
        domain = "local.";
       if (jmdns!=null) 
       {
        // join type and domain with a single dot
        if (!regType.endsWith(".") && !domain.startsWith("."))
         regType += ".";
        // For _http._tcp and local. this listens on _http._tcp.local.; a type already ending in a
        // dot gets no extra one.
        jmdns.addServiceListener(regType + domain, this);                   
       }
	}

	@Override
	public void register (String name, String regType, String domain, String host,
			              int port, Hashtable<String, String> txtRecords, 
			              ZCRegisterListener zcRegisterListener) 
	{
		if (jmdns != null) 
		{
			// Only a null domain is replaced here, then the same dot rule as in browse applies.
			if (domain == null) domain = "local.";
			final ServiceInfo serviceInfo;
			if (!regType.endsWith(".")&&!domain.startsWith("."))
				regType+=".";
			serviceInfo = ServiceInfo.create(regType+domain,
											 name,port,
											 0/*weight*/,0/*priority*/,txtRecords);
			try 
			{
				jmdns.registerService(serviceInfo);
				// Told synchronously, with regType as adjusted above, once registerService returns
				// without an exception.
				if (zcRegisterListener!=null)
					zcRegisterListener.serviceRegistered(serviceInfo.getName(), regType, domain);
			} catch (IOException e) 
			{					
				e.printStackTrace();
			}
		}		
	}

	@Override
	public void resolve (String name, String regType, String domain, 
			ZCResolveListener zcResolveListener) {
		resolveListener = zcResolveListener;
		// Joined with no added dot, unlike browse and register, so regType or domain must carry
		// it.
		final String fullType = regType + domain;
		if (jmdns != null) 
		new Thread()
		{
			public void run()
			{
				jmdns.requestServiceInfo(fullType,name);				
			}
		}.start();
	}

	@Override
	public void serviceAdded (ServiceEvent event) 
	{
		if (browseListener!=null)
		{			
			String subType = event.getType();
			// Recovers the parts given to browse: _http._tcp.local. splits into _http, _tcp and
			// local, giving type _http._tcp. and domain local.; a single token gives a null
			// domain.
			String []tokens = subType.split("\\.");
			subType = "";
			for (int t = 0; t<tokens.length-1; t++) subType += tokens[t]+".";
			String domain = null;
			if (tokens.length>1) domain = tokens[tokens.length-1]+"."; 
			browseListener.serviceFound(event.getName(),subType,domain);
		}			
	}

	@Override
	public void serviceRemoved (ServiceEvent event) 
	{
		if (browseListener!=null) 
		{
			String subType = event.getType();
			String []tokens = subType.split("\\.");
			subType = "";
			for (int t = 0; t<tokens.length-1; t++) subType += tokens[t]+".";
			String domain = null;
			if (tokens.length>1) domain = tokens[tokens.length-1]+".";
			browseListener.serviceLost(event.getName(),subType,domain);
		}			
	}

	@Override
	public void serviceResolved (ServiceEvent event) 
	{
		if (resolveListener!=null) 
		{
			ServiceInfo serviceInfo;
			serviceInfo = event.getInfo();
			Hashtable<String,String> txtAttributes = null; 
			Enumeration<?> keysEnumeration = serviceInfo.getPropertyNames();
			if (keysEnumeration!=null)
			{
				txtAttributes = new Hashtable<String,String>();
				while (keysEnumeration.hasMoreElements()) 
				{
					Object key;
					if ((key = keysEnumeration.nextElement()) instanceof String)
					{
						// Null property values are stored as the text null because Hashtable
						// cannot hold null; a null name enumeration leaves the hashtable null.
						if (serviceInfo.getPropertyString((String)key)!=null)
						 txtAttributes.put((String)key,serviceInfo.getPropertyString((String)key));
						else 
						 txtAttributes.put((String)key,"null");		
					}
				}
			}    
			resolveListener.serviceResolved(serviceInfo.getQualifiedName(), 
					                        serviceInfo.getServer(), serviceInfo.getPort(), 
					                        txtAttributes);
			
		}
	}	
}
