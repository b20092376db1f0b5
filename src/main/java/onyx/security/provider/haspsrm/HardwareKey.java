/*
 * Wraps a HASP licence-key session for the licensing layer, with subclasses supplying initialize
 * and login. After a subclass sets loginScopeIn and the shared hasp session, initializeMaps reads
 * the feature indexes from two memory files and builds id lookups that getItem, hasItem and
 * hasFeature then use. Item bytes are read from the key lazily on first getItem and cached, and
 * the product, version and expiry checks decode those bytes. The lock guards the shared hasp
 * session and the loggedIn flag, which methods set by logging in on demand. XML scope and format
 * strings select which key and which fields each getInfo query returns.
 */
package onyx.security.provider.haspsrm;

import static onyx.framework.security.Definitions.LicenseError.*;

import Aladdin.Hasp;
import Aladdin.HaspTime;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.jni.RegInfo;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.security.provider.FeatureDefinition;
import onyx.security.provider.ItemDefinitions;
import onyx.security.provider.ItemDefinitions.ItemId;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class HardwareKey implements Key
{
	protected final String vendorCode;
	
	// features read from the key's read-only and read-write memory
	public Set<Feature> roFeatures;
	public Set<Feature> rwFeatures;

	// for finding features
	public Map<Integer, Feature> roFeatureMap;
	/**
	 * Keyed by the Feature objects themselves, so a lookup only works with the same instances
	 * stored in roFeatureMap; initializeMaps builds both maps from one set to keep them paired.
	 */
	public Map<Feature, Map<Integer,Item>> roItemMap;	

	public Map<Integer, Feature> rwFeatureMap;
	public Map<Feature, Map<Integer,Item>> rwItemMap;
	
	// Hasp session object
	Hasp hasp = null;

	// index read from key memory
	protected KeyIndex index;

	/**
	 * loginScopeIn must be non-empty before any login succeeds; serialNumber is set by
	 * GetSessionInfo and is spliced into the per-key scope queries below.
	 */
	protected String loginScopeIn;
	protected String serialNumber;
	protected String portId;
	protected String netType;
	public String keyType;
	public String numConcurrent;
	public String numLogins;
	protected Hasp parentHasp = null; // set alternate primary/parent app handle when not using license feature

	// this error will get checked when other objects wish to know about class issues
	protected LicenseError lastHaspError = LICENSE_ERR_SUCCESS;
	
	protected final Object lock = new Object();
	
	@GuardedBy("lock")
	protected boolean loggedIn;
	
	/**
	 * Runs once, when the class is first loaded; in Java-only mode no native library is needed,
	 * otherwise it tries OnxKeyJNI and then OnxJNI, and if both fail it shows a message and ends
	 * the process with status 3.
	 */
	static
	{
		// without the native key library the application cannot run
		if (!OnyxApp.runJavaOnly() && !DllLoader.load("OnxKeyJNI") && !DllLoader.load("OnxJNI"))
		{
			new MessageDialog(null,
					ResourceProvider.Factory.getInstance().getString(RegInfo.class, "cannot_load_key_jni"), "", 0)
					.showDialog(true);
			ErrorLog.getInstance().logError("Can't load OnxKeyJNI native libarary.");
			System.exit(3);
		}
	}
	
    /**
     * Maps a raw key status code to a LicenseError category stored for GetLastKeyError; for
     * example 9, 33 and 40 all become LICENSE_ERR_COMM, 0 is success, and any code not listed
     * becomes LICENSE_ERR_UNKNOWN.
     */
    protected void setLastError(int err)
	{
		switch(err)
		{
			case 9:
			case 33:
			case 40:
			{
			  lastHaspError = LICENSE_ERR_COMM;
			  break;
		  }
		  case 28:
		  case 31:
		  {
			  lastHaspError = LICENSE_ERR_NOT_SUPPORTED;
			  break;
		  }
		  case 37:
		  case 38:
		  {
			  lastHaspError = LICENSE_ERR_BUSY;
			  break;
		  }
		  case 39:
		  {
			  lastHaspError = LICENSE_ERR_KEYREMOVED;
			  break;
		  }
		  case 18:
		  {
			  lastHaspError = LICENSE_ERR_BADKEY;
			  break;
		  }
		  case 41:
		  {
			  lastHaspError = LICENSE_ERR_EXPIREDDATE;
			  break;
		  }
		  case 0:
		  {
			  lastHaspError = LICENSE_ERR_SUCCESS;
			  break;
		  }
		  default:
		  {
			  lastHaspError = LICENSE_ERR_UNKNOWN;
			  break;
		  }
	  }
	}
	
	public LicenseError GetLastKeyError()
	{
		return lastHaspError;
	}

	/**
	 * Any previous parent handle is logged out first so it is not left open when replaced; the
	 * base getFeatureHandle returns null, so unless a subclass overrides it this returns false and
	 * leaves parentHasp null.
	 */
	public boolean setParentAppHandle(FeatureDefinition FeatureID)
	{
		boolean status = true;
		
		if (parentHasp!=null)
			parentHasp.logout();
		
		parentHasp = getFeatureHandle(FeatureID);
		
		if (parentHasp == null)
		{
			status = false;
		}
		
		return status;
	}
	
	/**
	 * Unlike HARDWARE_SCOPE, this scope does not restrict the search to the license manager on
	 * localhost.
	 */
	protected final static String NET_HARDWARE_SCOPE =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
			"<haspscope>" +
			"   <hasp type=\"HASP-HL\" >" +
			"   </hasp>" +
			"</haspscope>";	

	protected final static String HARDWARE_SCOPE =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
			"<haspscope>" +
			"   <hasp type=\"HASP-HL\" >" +
			"     <license_manager hostname=\"localhost\" />" +
			"   </hasp>" +
			"</haspscope>";
	
	protected final static String SOFTWARE_SCOPE =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
			"<haspscope>" +
			"   <hasp type=\"HASP-SL\" >" +
			"     <license_manager hostname=\"localhost\" />" +
			"   </hasp>" +
			"</haspscope>";
	
	/**
	 * Requests the id and model of each key matched by a scope; the same shape is built inline by
	 * GetNetKeySerialNum and NetworkKeyExists.
	 */
	protected final static String ALL_HARDWARE_KEYS_FORMAT =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
			"<haspformat root=\"hasp_info\">" +
			"  <hasp>" +
			"\t\t<element name=\"id\" />" +
			"\t\t<element name=\"key_model\" />" +
			"  </hasp>" +
			"</haspformat>";
	
	protected final static String ALL_HARDWARE_KEYS_SCOPE =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
			"<haspscope>" +
			"    <hasp type=\"HASP-HL\" >" +
			"    </hasp>" +
			"</haspscope>";

	public HardwareKey(String vendorCode)
	{
		this.vendorCode = vendorCode;
		roFeatures = new HashSet<Feature>();
		rwFeatures = new HashSet<Feature>();
	}
	
	public abstract boolean initialize();
	
	/**
	 * Shares its logout logic with finalize; holding the lock keeps the flag and the session state
	 * consistent with the on-demand logins elsewhere.
	 */
	public void cleanup()
	{
		synchronized (lock)
		{
			if (loggedIn)
			{
				logout(hasp);
				loggedIn = false;				
			}
		}
	}

	/**
	 * Logs in on demand, asks the key with this serial number for its update counter, and parses
	 * it; it returns 0 when login fails, the reply does not parse, or no document comes back.
	 */
	public int getUpdateCount()
	{
		int retper = 0;
		
		// this is the scope we will use
		String	scope =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		"<haspscope>" +
		"  <hasp id=\"" + serialNumber + "\" >" +
		"\t\t\t<hasp type=\"HASP-HL\" >" +
		"\t\t\t</hasp>" +
		"\t </hasp>" +
		"</haspscope>";

		// will apply this scope to the info we will get
		String informat =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		"<haspformat root=\"hasp_info\">" +
		"  <hasp>" +
		"   <element name=\"updatecounter\" />" +
		"  </hasp>" +
		"</haspformat>";

		synchronized (lock)
		{
			if (!loggedIn)
				loggedIn = loginScope(hasp);
			
			if (loggedIn)
			{	
				String sinfo = hasp.getInfo(scope, informat, vendorCode);
				
				Document Doc;
				try {
					Doc = XMLUtil.loadXML(sinfo);
				} catch (XMLParsingException e) {
					ErrorLog.getInstance().logError(e.getMessage());
					return retper;
				}
				
				if(Doc!=null)
				{
					sinfo = XMLUtil.getNodeContent(Doc, "/hasp_info/hasp/updatecounter");
					retper = Integer.parseInt(sinfo);				
				}
			}
		}
		
		return retper;
	}
	
	// adds the key's features that are not already known from the memory index
	public void getNonMemoryFeaturesInfo(Hasp h)
	{
		String	scope =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		"<haspscope>" +
		"  <hasp id=\"" + serialNumber + "\" >" +
		"\t\t\t</hasp>" +
		"</haspscope>";

		// will apply this scope to the info we will get
		String informat =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		"<haspformat root=\"hasp_info\">" +
		"  <feature>" +
		"\t\t\t<attribute name=\"id\" />" +
		"\t\t</feature>" +
		"  </haspformat>";

		String sinfo = h.getInfo(scope, informat, vendorCode);

		if (sinfo == null || sinfo.isEmpty())
		{
			return;
		}

		Document Doc;
		try {
			Doc = XMLUtil.loadXML(sinfo);
		} catch (XMLParsingException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return;
		}
		
		if(Doc!=null)
		{
			NodeList nodes = XMLUtil.getNodes(Doc, "/hasp_info/feature");
			
			// get all the features in the key
			String[] id;
			// Holds at most 64 feature ids from the reply.
			id = new String[64];
			int numFeatures = 0;
			int numnodes = nodes.getLength();
			
			for (int i = 0; i < numnodes; i++)
			{
				Node node = nodes.item(i);
				id[numFeatures++] = XMLUtil.getAttributeValue(node, "@id");
			}
			
			if (numFeatures > 0)
			{
				for (int i = 0; i < numFeatures; i++)
				{
					int fID = Integer.parseInt(id[i]);
					if (fID > 0) // ID = 0 is no feature
					{
						boolean f = false;
						for (Feature keyfeature : roFeatures)
						{
							if (keyfeature.getId() == fID)
							{
								f = true;
								break;
							}
						}
						if (!f)
						{
							// Push onto the roFeature set
							FeatureDefinition def = FeatureDefinition.getDefinition(fID);
							if (def != null)
							{
								Feature feat = new Feature(def);
								roFeatures.add(feat);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * loadIndex replaces the index field on each call, so after these two calls index holds the
	 * second file's index, which is what getVersion reads.
	 */
	public void initializeMaps()
	{
		roFeatures = loadIndex(65525L);
		rwFeatures = loadIndex(65524L);
		
		// add the features that have no entry in the memory index
		getNonMemoryFeaturesInfo(new Hasp(FeatureDefinition.LICENSE.getId()));
		
		// read only maps
		roFeatureMap = new HashMap<Integer, Feature>();
		roItemMap= new HashMap<Feature, Map<Integer,Item>>();
	
		// If two features share an id, the one visited later overwrites the earlier one in
		// roFeatureMap, and HashSet order decides which that is.
		for (Feature feat : roFeatures)
		{
			roFeatureMap.put(feat.getId(), feat);
	
			Map<Integer,Item> items = new HashMap<Integer,Item>();
	
			for (Item item : feat.getItems())
			{
				items.put(item.getId(), item);
			}
	
			roItemMap.put(feat, items);
		}
	
		rwFeatureMap = new HashMap<Integer, Feature>();
		rwItemMap= new HashMap<Feature, Map<Integer,Item>>();
	
		for (Feature feat : rwFeatures)
		{
			rwFeatureMap.put(feat.getId(), feat);
	
			Map<Integer,Item> items = new HashMap<Integer,Item>();
	
			for (Item item : feat.getItems())
			{
				items.put(item.getId(), item);
			}
	
			rwItemMap.put(feat, items);
		}
	}
	
	@Override
	public Item getItem(FeatureDefinition featureId, ItemId itemId)
	{
		return getItem(featureId, itemId.getId());
	}

	/**
	 * Returns null when the feature is unknown or the item id is absent; roItemMap.get(feat) is
	 * never null here because every feature in roFeatureMap also got an item map.
	 */
	public Item getItem(FeatureDefinition featureId, int itemId)
	{
		Feature feat = roFeatureMap.get(featureId.getId());
	
		if (feat == null)
		{
			return null;
		}
	
		Item item = roItemMap.get(feat).get(itemId);
	
		if (item instanceof ByteItem)
		{
			ByteItem mb = (ByteItem) item;
		
			MemoryLocation loc = mb.getLocation();
			
			// Multi-byte items are filled from key memory on first access and cached through
			// setValue, so later calls skip the key; single-byte items are returned without a
			// read.
			if ((loc.getDataSize() > 1) && (mb.getValue() == null))
			{
				// init buffer
				Hasp hh;
				boolean tempLogin = false;
				
				// An existing parent handle is reused as is; otherwise a temporary LICENSE session
				// is opened and closed after the read.
				if (parentHasp!=null)
				{
					hh = parentHasp;
				}
				else
				{
					hh = new Hasp(FeatureDefinition.LICENSE.getId());
					
					if (!loginScope(hh))
					{
						return null;
					}
		
					tempLogin = true;
				}
		
				byte[] data = new byte[loc.getDataSize()];
		
				// Reads loc.getDataSize() bytes starting at the item's offset in the same memory
				// file that the read-only index came from.
				hh.read(65525L, loc.getOffset(), data);
		
				if (mb.getEncrypted())
				{
					hh.decrypt(data);
				}
		
				mb.setValue(data);
				
				if (tempLogin)
					logout(hh);
			}
		}
	
		return item;
	}

	public Hasp getFeatureHandle(FeatureDefinition FeatureID)
	{
		return null;
	}
	
	public boolean releaseFeatureHandle(FeatureDefinition FeatureID)
	{
		return false;
	}
	
	/**
	 * For LICENSE with a parent handle, the feature counts as present only when that memory file
	 * reports a positive size; without one, a temporary login probe decides and parentHasp is
	 * cleared again afterwards. Every other feature is answered from roFeatureMap alone.
	 */
	@Override
	public boolean hasFeature(FeatureDefinition FeatureID)
	{
		boolean status = true;
		
		if (FeatureID == FeatureDefinition.LICENSE)
		{
			if (parentHasp!=null)
			{
				if (parentHasp.getSize(65525L) > 0)
					status = true;
				else
					status = false;
			}
			else
			{
				parentHasp = new Hasp(FeatureDefinition.LICENSE.getId());
				
				if (parentHasp != null)
				{
					status = loginScope(parentHasp);
				}
				
				if (status)
				{
					parentHasp.logout();
				}
				
				parentHasp = null;
			}
		}
		else
		{
			Feature feat = roFeatureMap.get(FeatureID.getId());
			
			status = (feat!=null);
		}
		
		return status;
	}
	
	@Override
	public boolean hasItem(FeatureDefinition feature, ItemId item)
	{
		return hasItem(feature, item.getId());
	}

	public boolean hasItem(FeatureDefinition feature, int item)
	{
		Feature feat = roFeatureMap.get(feature.getId());
	
		if (feat == null)
		{
			return false;
		}
	
		return roItemMap.get(feat).containsKey(item);
	}

	/**
	 * Returns null when login fails or the key rejects encryption; the input array is copied first
	 * so the caller's bytes stay unchanged, and the finally block logs out even on the short-data
	 * early return.
	 */
	public byte[] encrypt(FeatureDefinition featureId, byte[] data)
	{
		Hasp hh = new Hasp(featureId.getId());
		
		if (loginScope(hh))
		{
			try
			{
				if (data.length < 16)
				{
					// data shorter than 16 bytes is returned unencrypted
					return data;
				}
		
				byte[] encryptedData = Arrays.copyOf(data, data.length);
		
				if (hh.encrypt(encryptedData))
				{
					return encryptedData;
				}
			}
			finally
			{
				logout(hh);
			}
		}
	
		return null;
	}

	public int getVersion()
	{
		return index.getHeader().getVersion();
	}
	
	/**
	 * Reads the index in two steps: two bytes at offset 2 give the body length, then the whole
	 * index is read from offset 0; for a stored length of 60 it reads 64 bytes. If login fails,
	 * KeyIndex is built from the untouched two-byte buffer.
	 */
	private Set<Feature> loadIndex(long file_id)
	{
		byte[] swapInitData;
	
		int indexLength;
	
		//
		// The short at offset 2 of the file holds the index length without the 4 header bytes.
		// The index is loaded here. 
		//
		swapInitData = new byte[2];
		synchronized (lock)
		{
			if (!loggedIn)
			{
				loggedIn = loginScope(hasp);
			}
	
			if (loggedIn)
			{
				hasp.read(file_id, 2, swapInitData);
		
				indexLength = KeyUtils.getShort(swapInitData) + 4;
		
				swapInitData = new byte[indexLength];
				hasp.read(file_id, 0, swapInitData);
			}
		}
	
		index = new KeyIndex(swapInitData);
	
		return index.getFeatures();
	}
	
	// queries feature info without logging in to the feature
	public String getNonLoginInfo(Hasp hk, int fid)
	{
		String	scope =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		"<haspscope>" +
		"  <hasp id=\"" + serialNumber + "\" >" +
		"\t\t\t<hasp type=\"HASP-HL\" >" +
		"       <feature id = \"" + fid + "\" />" +
		"\t\t\t</hasp>" +
		"\t </hasp>" +
		"</haspscope>";

		// will apply this scope to the info we will get
		String informat =
		"<haspformat root=\"hasp_info\">" +
		"    <si_feature />" +
		"  </haspformat>";

		return hk.getInfo(scope, informat, vendorCode);
	}
	
	/**
	 * When no session is open, it logs in the shared hasp, uses it in place of the argument h, and
	 * logs out after the query.
	 */
	public String getSessionInfo(Hasp h)
	{
		String SessionInfo = "";
		boolean tempLogin = false;
		
		synchronized (lock)
		{
			if (!loggedIn)
			{
				loggedIn = loginScope(hasp);
				h = hasp;
				tempLogin = true;
			}
	
			if (loggedIn)
			{
				SessionInfo = h.getSessionInfo(Hasp.HASP_SESSIONINFO);
		
				int error = h.getLastError();
		
				if (error != 0)
				{
					ErrorLog.getInstance().logError("Error getting key info: " + error);
				}
				
				if (tempLogin)
					logout(h);
			}
		}
		
		return(SessionInfo);
	}
	
	public String getKeyInfo()
	{
		String Info = "";
	
		synchronized (lock)
		{
			if (!loggedIn)
			{
				loggedIn = loginScope(hasp);
			}
	
			if (loggedIn)
			{
				Info = hasp.getSessionInfo(Hasp.HASP_KEYINFO);
		
				int error = hasp.getLastError();
		
				if (error != 0)
				{
					ErrorLog.getInstance().logError("Error getting key info: " + error);
				}
			}
		}
	
		return Info;
	}
	
	/**
	 * Runs the query on the shared session without logging in first, and returns an empty string
	 * when no session object exists.
	 */
	public String getKeyInfo(String scope, String format)
	{
		String info = "";
	
		if (hasp != null)
		{
			synchronized (lock)
			{
				info = hasp.getInfo(scope, format, vendorCode);
		
				int error = hasp.getLastError();
		
				if (error != 0)
				{
					ErrorLog.getInstance().logError("Error getting key info: " + error);
				}
			}
		}
	
		return info;
	}
	
	/**
	 * With an empty serial number the default scope is used; serialNumber must already be
	 * non-null, as set by GetSessionInfo.
	 */
	protected String getKeytype()
	{
		String Scope;
		
		if (serialNumber.isEmpty())
		{
			// default scope
			Scope =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
			"<haspscope/>";
		}
		else
		{
			// we will query an existing Hasp key
			Scope =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
			"<haspscope>" +
			"  <hasp id=\"" + serialNumber + "\" />" +
			"</haspscope>";
		}
		
		String Format =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		"<haspformat root=\"hasp_info\">" +
		"  <hasp>" +
		"   <element name=\"type\" />" +
		"  </hasp>" +
		"</haspformat>";
		
		String Doc = getKeyInfo(Scope, Format);
		
		Document key;
		
		try {
			key = XMLUtil.loadXML(Doc);
		} catch (XMLParsingException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return "";
		}
		
		String Result = "";
		
		if (key!=null)
			Result = XMLUtil.getNodeContent(key, "/hasp_info/hasp/type");
			
		return(Result);
	}
	
	/**
	 * Fills netType, portId and serialNumber from a session-info XML reply; a field whose node is
	 * missing gets whatever getNodeContent returns for that case.
	 */
	public boolean GetSessionInfo(String config)
	{
		boolean result = false;
		
		Document Config;
		
		try {
			Config = XMLUtil.loadXML(config);
		} catch (XMLParsingException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return false;
		}
		
		if (Config != null)
		{
			netType = XMLUtil.getNodeContent(Config, "/hasp_info/keyspec/hasp/nethasptype");
			portId = XMLUtil.getNodeContent(Config, "/hasp_info/keyspec/port/address");
			serialNumber = XMLUtil.getNodeContent(Config, "/hasp_info/keyspec/hasp/haspid");
			result = true;
		}
			
		return result;
	}
	
	public boolean GetRealSessionInfo(String config)
	{
		boolean result = false;
		
		Document Config;
		
		try {
			Config = XMLUtil.loadXML(config);
		} catch (XMLParsingException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return false;
		}
		
		if (Config != null)
		{
			numConcurrent = XMLUtil.getNodeContent(Config, "/hasp_info/feature/maxlogins");
			numLogins = XMLUtil.getNodeContent(Config, "/hasp_info/feature/currentlogins");
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns -1 when no session object exists, so callers can tell that case apart from a key
	 * status code.
	 */
	public int getLastError()
	{
		if (hasp == null)
		{
			return -1;
		}
		else
		{
			return hasp.getLastError();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		
		synchronized (lock)
		{
			if (loggedIn)
			{
				logout(hasp);
				loggedIn = false;
			}
		}
		
	    super.finalize();
	}
	
	/**
	 * Never contacts the key when loginScopeIn is null or empty and just reports failure.
	 */
	protected boolean loginScope(Hasp h)
	{
		if (loginScopeIn != null && !loginScopeIn.isEmpty())
		{
			return h.loginScope(loginScopeIn, vendorCode);
        }

		return false;
    }
	
    protected abstract boolean login(Hasp h, boolean add);

    protected boolean logout(Hasp h)
    {
    	if (h == null)
       	return false;
    	
    	boolean status = false;
    	
    	status = h.logout();

    	if (!status)
        {
            ErrorLog.getInstance().logError("Failed to log out of hasp key: " + h.getLastError());
        }

        return status;
    }
    
    /**
     * Decodes the first four bytes of the product-type item as an integer, and falls back to 1
     * when the item cannot be loaded.
     */
    public int getLicenseProductType()
    {
    	int retper;
    	
		Item item = getItem(FeatureDefinition.LICENSE, ItemDefinitions.LicenceItem.PRODUCTTYPE);
			
		if (item == null)
		{
			// default product type if the key data cant be found
			return 1;
		}
		
		byte[] init = Arrays.copyOfRange(((ByteItem)item).getValue(), 0, 4);
		
		retper = KeyUtils.getInteger(init);
		
		return retper;
    }
    
    public int getValidProductType()
    {
    	String str = OnyxApp.getProperty("product-type", "3");
    	
    	return Integer.parseInt(str);
    }
    
    // returns success if valid otherwise error code from enum type
    public LicenseError isWrongProductKey()
    {
    	LicenseError retper = LICENSE_ERR_SUCCESS;
    	
    	int PTK = getValidProductType();
    	
    	int KPT = getLicenseProductType();
    	
    	if ((PTK & KPT) == 0)
    	{
    		retper = LICENSE_ERR_WRONGVERSION;
    	}
    	
    	return retper;
    }
    
    // returns success if valid otherwise error code from enum type
    public LicenseError isWrongVersionKey()
    {
    	LicenseError retper = LICENSE_ERR_SUCCESS;
    	
   		// The item's first four bytes hold the key's major number and the next four its minor
   		// number.
   		Item item = getItem(FeatureDefinition.LICENSE, ItemDefinitions.LicenceItem.PRODUCTVERSION);
   		
		if (item == null)
		{
			retper = LICENSE_ERR_INITIALIZE;
		}
		else
		{
			byte[] ver = ((ByteItem)item).getValue();
			String CompareVersion = OnyxApp.getProperty("app_version", "");
			if (!CompareVersion.isEmpty())
			{
				// Broken up into major and minor for more flexibility
				final int KeyMajor = KeyUtils.getInteger(Arrays.copyOfRange(ver, 0, 4));
				final int KeyMinor = KeyUtils.getInteger(Arrays.copyOfRange(ver, 4, 8));
				
				// The text before the first dot of app_version is the major part and the text
				// between the first and second dots the minor part, so the property needs at least
				// two dots; a key passes when its major number is higher, or equal with a minor
				// number at least as high.
				int pt1 = CompareVersion.indexOf('.', 0);
				String strmaj = CompareVersion.substring(0, pt1);
				String strmin = CompareVersion.substring(pt1 + 1, CompareVersion.indexOf('.', pt1+1));

				final int majV = Integer.parseInt(strmaj);
				final int minV = Integer.parseInt(strmin);

				if (KeyMajor < majV)
				{
					retper = LICENSE_ERR_WRONGVERSION;
				}
				else if (KeyMajor == majV)
				{
					if (KeyMinor < minV)
					retper = LICENSE_ERR_WRONGVERSION;
				}
			}
		}
    	
    	return retper;
    }
    
    // returns success if valid otherwise error code from enum type
    public LicenseError isExpiredKey()
    {
    	LicenseError retper = LICENSE_ERR_SUCCESS;
    	int kyr, kmn, kda, expWin;
    	
		Item item = getItem(FeatureDefinition.LICENSE, ItemDefinitions.LicenceItem.EXPIRATIONDATE);

		if (item == null)
		{
			retper = LICENSE_ERR_SUCCESS;
		}
		else
		{
			byte[] exp = ((ByteItem)item).getValue();
			
			expWin = KeyUtils.getInteger(Arrays.copyOfRange(exp, 0, 4));
			{
				int currentDateInt = 0;
				
				if (expWin == 0)
				{
					retper = LICENSE_ERR_SUCCESS;
				}
				else
				{
					currentDateInt = getHaspRealClockTime();
					
					if (currentDateInt == 0) // key clock could not be read
					{
						// fall back to the system date; Calendar months start at 0
						Calendar insTime = Calendar.getInstance();
						
						kyr = insTime.get(Calendar.YEAR);
						kmn = insTime.get(Calendar.MONTH) + 1;
						kda = insTime.get(Calendar.DAY_OF_MONTH);
						
						// Packs the date the same way as getHaspRealClockTime, with the year above
						// bit 16, the month in bits 8 to 15 and the day in the low 8 bits, so
						// packed values compare in date order.
						currentDateInt = kyr << 16 | kmn << 8 | kda;
					}
						
					// The expiry day itself already counts as expired, because equality also
					// fails.
					if (currentDateInt >= expWin)
					{
						retper = LICENSE_ERR_EXPIREDDATE;
					}
					else
					{
						retper = LICENSE_ERR_SUCCESS;
					}
				}
			}
		}
		
		return retper;
    }
    
    /**
     * Uses the shared session without checking loggedIn, and returns 0 when the key reports an
     * error, which isExpiredKey treats as an unreadable clock.
     */
    private int getHaspRealClockTime()
    {
    	int dt;
    	
		HaspTime haspTime;
		haspTime = hasp.getRealTimeClock();
		dt = haspTime.getYear() << 16 | haspTime.getMonth() << 8 | haspTime.getDay();
		
		if (hasp.getLastError() != 0)
		{
			// clock could not be read
			dt = 0;
		}
		
    	return dt;
    }
    
    /**
     * Lists up to five attached keys and returns the serial number of the first whose model
     * contains "Net", or an empty string; ids and models are paired by position only when both
     * lists have the same length.
     */
    String GetNetKeySerialNum()
    {
    	String keysn = "";
    	String scope;
    	String format;
    	
		// All the currently attached Hasp HL keys
		scope =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		"<haspscope>" +
		"    <hasp type=\"HASP-HL\" >" +
		"    </hasp>" +
		"</haspscope>";

		format =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		"<haspformat root=\"hasp_info\">" +
		"  <hasp>" +
		"\t\t<element name=\"id\" />" +
		"\t\t<element name=\"key_model\" />" +
		"  </hasp>" +
		"</haspformat>";
		
		final int MaxKeys = 5;
		String keyinfo;
	
		keyinfo = getKeyInfo(scope, format);
		
		if ((keyinfo == null) || keyinfo.isEmpty())
		{
			return keysn;
		}
		
		Document key;
		
		try {
			key = XMLUtil.loadXML(keyinfo);
		} catch (XMLParsingException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return keysn;
		}
 			
		if (key!=null)
		{
			final String IDPath = "/hasp_info/hasp/id";
			final String TypePath = "/hasp_info/hasp/key_model";
	
			String[] keytype, serialnum;
	
			keytype = new String[MaxKeys];
			serialnum = new String[MaxKeys];
	
			final int numType = XMLUtil.getNodeContentArray(key, TypePath, null, keytype, MaxKeys);
			final int numID = XMLUtil.getNodeContentArray(key, IDPath, null, serialnum, MaxKeys);
	
			if (numType == numID)
			{
				for (int i=0;i<numID;i++)
				{
					if (keytype[i].contains("Net"))
					{
						keysn = serialnum[i];
						break;
					}
				}
			}
		}
		
		return keysn;
    }
    
    /**
     * Reports whether any of up to five attached keys has a model containing "Net"; when none
     * does, it logs the shared session's last error code.
     */
    boolean NetworkKeyExists()
    {
    	boolean status = false;
    	
    	String scope =
    	"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
    	"<haspscope>" +
		"    <hasp type=\"HASP-HL\" >" +
		"    </hasp>" +
		"</haspscope>";

		String format =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		"<haspformat root=\"hasp_info\">" +
		"  <hasp>" +
		"\t\t<element name=\"id\" />" +
		"\t\t<element name=\"key_model\" />" +
		"  </hasp>" +
		"</haspformat>";
    	
    	String keyinfo = getKeyInfo(scope, format);
    	
		if (keyinfo.isEmpty())
		{
			status = false;
			return (status);
		}
		
		Document xml;
		
		try {
			xml = XMLUtil.loadXML(keyinfo);
		} catch (XMLParsingException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return false;
		}
 			
		if (xml!=null)
		{
			final String TypePath = "/hasp_info/hasp/key_model";
	
			String[] keytype;
	
			keytype = new String[5];
	
			int numType = XMLUtil.getNodeContentArray(xml, TypePath, null, keytype, 5);
			
			for (int i=0;i<numType;i++)
			{
				if (keytype[i].contains("Net"))
				{
					status = true;
					break;
				}
			}
		}
		
		if (!status)
		{
        	ErrorLog.getInstance().logError("No network keys: " + hasp.getLastError());
		}
		
		return (status);
    }
}
