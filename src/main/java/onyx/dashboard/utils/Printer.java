/*
 * Keeps a per-printer cache of jobs, devices, printer info and port settings parsed from XML files
 * on disk. Each part is reparsed only when its file's modified time moves past a stored stamp, or
 * on every call when DashBoardServiceApp.disableCache is set. The public getters are the entry
 * points: each compares CachedTextFile.getLastActualModified against its own long stamp, saves the
 * new stamp, then calls a private update method that clears and refills the matching list. Jobs
 * and devices come from the same queue file through two CachedTextFile objects with independent
 * stamps. The getters return the live fields, which are refilled in place on later refreshes.
 */
package onyx.dashboard.utils;

import java.io.IOException;
import java.util.ArrayList;

import onyx.dashboard.DashBoardServiceApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Retrieves and stores printer data from the back-end.
 *
 */
public class Printer {
	public String name = "";
	public String inputFolder = "";
	public String workFolder = "";
	
	/**
	 * Each lastModified stamp starts at -1 and is set only by the getters, not by the
	 * constructor's first parse, so the first getter call reparses any existing file whose
	 * modified time is above -1.
	 */
	private long lastModifiedJobs = -1;
	private CachedTextFile jobsFile;
	private ArrayList<Job> jobs = null;
	
	private long lastModifiedDevices = -1;
	private CachedTextFile devicesFile;
	private ArrayList<Device> devices = null;
	
	private long lastModifiedPrinter = -1;
	private long lastModifiedPrinterSettings = -1;
	
	private CachedTextFile printerInfoFile;
	private CachedTextFile printerSettingsFile;
	private PrinterInfo printerInfo;
	/**
	 * Public and rebuilt in place by updateSettings, so a reference held by a caller sees each
	 * refresh.
	 */
	public ArrayList<PortData> portDataList;
	/**
	 * Kept across settings refreshes: updateSettings overwrites it only when a DotInfo entry holds
	 * a Units child.
	 */
	private String inkUseUnit = "";

	/**
	 * Only when the queue file exists at construction is printerInfoFile created;
	 * otherwise it stays null, getPrinterInfo returns an empty PrinterInfo, and
	 * getPrinterInfoString returns an empty string.
	 */
	public Printer(String name, String inputFolder, String workFolder) {
		this.name = name;
		this.inputFolder = inputFolder;
		this.workFolder = workFolder;
		
		// Relative path, resolved against the process working directory, and keyed by printer name
		// rather than by inputFolder.
		String dbPath = "../../db/Printers/"+name+"/.Settings.xml";
		printerSettingsFile = new CachedTextFile(dbPath, true);
		
		portDataList = new ArrayList<PortData>();
		inkUseUnit = "";
		// Settings are parsed now only if the file exists; otherwise portDataList and inkUseUnit
		// stay empty until getUpdatedSettings finds the file.
		if(printerSettingsFile.exists()) {
			updateSettingsInfo();
		}
		
		jobs = new ArrayList<Job>();
		jobsFile = new CachedTextFile(inputFolder+"/Info/QueueXML.info");
		devices = new ArrayList<Device>();
		// Same path as jobsFile, held as a second object so job and device refreshes track their
		// own stamps.
		devicesFile = new CachedTextFile(inputFolder+"/Info/QueueXML.info");
		printerInfo = new PrinterInfo();
		// Whether the queue file exists at construction also decides whether printerInfoFile is
		// ever created, since nothing else in this class assigns it.
		if (jobsFile.exists()) {
			updateJobs();
			updateDevices();
			printerInfoFile = new CachedTextFile(inputFolder+"/Info/PrinterXML.Info");
			updatePrinterInfo();
		}
	}

	/**
	 * Refresh and return the Job list
	 */
	public ArrayList<Job> getJobs() {
		if (jobsFile.exists()) {
			long lastFileModifiedTime = jobsFile.getLastActualModified();
			// With disableCache set, the file is reparsed on every call even when it is unchanged.
			if (DashBoardServiceApp.disableCache || 
					(lastFileModifiedTime > lastModifiedJobs)) {
				lastModifiedJobs = lastFileModifiedTime;
				updateJobs();
			}
		}				
		return jobs;
	}

	/**
	 * Refresh/Update the Job list
	 */
	private void updateJobs() {
		if (jobsFile.exists()) {
			String tempRawJobs;
			try {
				tempRawJobs = jobsFile.getFileContents();
				// Empty contents leave the previous list untouched instead of clearing it.
				if (!tempRawJobs.isEmpty()) {
					// Cleared before parsing, so a parse failure leaves the list empty rather than
					// stale.
					jobs.clear();
					Document document = XMLUtil.loadXML(tempRawJobs);
					// Walks the children of the root element; only direct children named jobs are
					// read, and each job element under them becomes one Job tagged with this
					// printer's name.
					for (Node node = document.getFirstChild().getFirstChild(); node!=null; node = node.getNextSibling() ) {
						if (node.getNodeName().equals("jobs")) {
							NodeList nodes = node.getChildNodes();
							for (int i=0;i<nodes.getLength();i++) {
								Node cnode = nodes.item(i);
								if (cnode.getNodeName().equals("job")) {
									Job job = Job.fromNode(name, cnode);
									jobs.add(job);
								}
							}
						}
					}
				}
			} catch (XMLParsingException e) {
				ErrorLog.getInstance().logError(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refresh and return the Device list
	 */
	public ArrayList<Device> getDevices() {
		if (devicesFile.exists()) {
			long lastFileModifiedTime = devicesFile.getLastActualModified();
			if (DashBoardServiceApp.disableCache || (lastFileModifiedTime > lastModifiedDevices)) {
				lastModifiedDevices = lastFileModifiedTime;
				updateDevices();				
			}
		}
		return devices;
	}
	
	/**
	 * Return the Device with a specified name
	 */
	public Device getDevice(String deviceName) {
		// The name is decoded first, then matched case-insensitively against displayName; the
		// cached list is searched without a refresh, and null means no match.
		deviceName = EncodingUtils.decode(deviceName);
		for (Device d : devices) {
			if (d.displayName.equalsIgnoreCase(deviceName)) return d;
		}
		return null;
	}

	/**
	 * Refresh/Update the Device list
	 */
	private void updateDevices() {
		if (devicesFile.exists()) {
			String tempRawDevices;
			try {
				tempRawDevices = devicesFile.getFileContents();
				if (!tempRawDevices.isEmpty()) {
					devices.clear();
					Document document = XMLUtil.loadXML(tempRawDevices);
					// Only the first queue_info and the first printers element are read; every
					// printer element under them becomes one Device.
					NodeList nodes = XMLUtil.getNodes(document, "queue_info");
					Node node = nodes.item(0);
					nodes = XMLUtil.getNodes(node, "printers");
					node = nodes.item(0);
					nodes = XMLUtil.getNodes(node, "printer");
					for (int i=0;i<nodes.getLength();i++) {
						Node cnode = nodes.item(i);
						NamedNodeMap attributes = cnode.getAttributes();
						// Every printer element must carry all nine attributes, because
						// getNamedItem gives null for an absent one and getNodeValue is called on
						// the result directly.
						Device d = new Device(attributes.getNamedItem("name").getNodeValue(),
											  attributes.getNamedItem("display_name").getNodeValue(),
											  attributes.getNamedItem("media").getNodeValue(),
											  attributes.getNamedItem("status").getNodeValue(),
											  attributes.getNamedItem("placement").getNodeValue(),
											  attributes.getNamedItem("trigger_flags").getNodeValue(),
											  attributes.getNamedItem("pagesize").getNodeValue(),
											  attributes.getNamedItem("printmaxx").getNodeValue(),
											  attributes.getNamedItem("printmaxy").getNodeValue());
						devices.add(d);
					}
				}
			} catch (XMLParsingException e) {
				ErrorLog.getInstance().logError(e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Return the raw printer info XML data
	 */
	public String getPrinterInfoString() throws IOException {
		// Null only when the queue file was missing at construction.
		if(printerInfoFile == null)
		{
			return "";
		}
		if (printerInfoFile.exists()) {
			long lastFileModifiedTime = printerInfoFile.getLastActualModified();
			// lastModifiedPrinter is shared with getPrinterInfo, so a refresh through either
			// method keeps the other from reparsing the same change.
			if (DashBoardServiceApp.disableCache || (lastFileModifiedTime > lastModifiedPrinter)) {
				lastModifiedPrinter = lastFileModifiedTime;
				updatePrinterInfo();
			}
		}		
		return printerInfoFile.getFileContents();
	}
	
	/**
	 * Refresh and return the Printer Info
	 */
	public PrinterInfo getPrinterInfo() throws IOException {
		if (printerInfoFile == null) return printerInfo;
		if (printerInfoFile.exists()) {
			long lastFileModifiedTime = printerInfoFile.getLastActualModified();
			if (DashBoardServiceApp.disableCache || (lastFileModifiedTime > lastModifiedPrinter)) {
				lastModifiedPrinter = lastFileModifiedTime;
				updatePrinterInfo();
			}
		}				
		return printerInfo;
	}
	
	/**
	 * Refresh/update the local Printer Info
	 */
	private void updatePrinterInfo() {
		// Relies on printerInfoFile being non-null; the constructor calls this only after creating
		// it, and both getters return early when it is null.
		printerInfo.updatePrinterInfo(printerInfoFile.getFileContents());
	}
	
	/**
	 * Return last modified time of jobs
	 */
	public long getLastModifiedJobs() {
		// Running the getter first makes the returned stamp match the file's current modified
		// time, refreshing the list as a side effect.
		this.getJobs();
		return lastModifiedJobs;
	}
	
	/**
	 * Return last modified time of devices
	 */
	public long getLastModifiedDevices() {
		this.getDevices();
		return lastModifiedDevices;
	}
	
	/**
	 * Return last modified time of printer
	 */
	public long getLastModifiedPrinter() throws IOException {
		this.getPrinterInfo();
		return lastModifiedPrinter;
	}
	
	/**
	 * Refresh and return the printer settings
	 */
	public String getUpdatedSettings() throws IOException
	{
		if (printerSettingsFile == null) return "";
		if(printerSettingsFile.exists()) {
			long lastFileModifiedTime = printerSettingsFile.getLastActualModified();
			// Same stamp rule as the other getters; the raw settings text is returned whether or
			// not it was reparsed.
			if (DashBoardServiceApp.disableCache || (lastFileModifiedTime > lastModifiedPrinterSettings)) {
				lastModifiedPrinterSettings = lastFileModifiedTime;
				updateSettingsInfo();
			}
		}
		return printerSettingsFile.getFileContents();
	}
	
	private void updateSettingsInfo()
	{
		String s = printerSettingsFile.getFileContents();
		updateSettings(s);
	}
	
	/**
	 * Update the printer settings
	 */
	public void updateSettings(String rawPrinterSettings)
	{
		Node node;
		NamedNodeMap na;
		NodeList nl;
		Document document;
		String nodeName;
		// An empty string returns early, keeping the current port list and ink unit.
		if(rawPrinterSettings.isEmpty())
		{
			return;
		}
		
		// Cleared before parsing, so malformed XML ends with an empty port list.
		portDataList.clear();

		document = null;
		try 
		{
			document = XMLUtil.loadXML(rawPrinterSettings);
		} 
		catch (XMLParsingException e) 
		{
			e.printStackTrace();
		}
		
		if(document == null)
		{
			return;
		}
		
		// Each second-level node element needs a name attribute, which selects how the element is
		// read.
		nl = XMLUtil.getNodes(document, "node/node");
		// One PortData gathers PortName into type and PortData into portData across all nodes, and
		// is appended only after the loop.
		PortData pd = new PortData();		
		for(int i=0;i<nl.getLength();i++)
		{
			node = nl.item(i);
			na = node.getAttributes();
			nodeName = na.getNamedItem("name").getNodeValue();
			
			if(nodeName.equals("PortName"))
			{
				pd.type = na.getNamedItem("value").getNodeValue();
			}
			if(nodeName.equals("PortData"))
			{
				pd.portData = na.getNamedItem("value").getNodeValue();
			}			
			// Each node child of PortList becomes its own PortData built from its name, type and
			// value attributes, added in document order.
			if(nodeName.equals("PortList"))
			{
				for(Node n = node.getFirstChild(); n!=null; n = n.getNextSibling())
				{
					if(n.getNodeName().equals("node"))
					{
						String name, type, value;
						name = XMLUtil.getAttributeValue(n, "@name");
						type = XMLUtil.getAttributeValue(n, "@type");
						value = XMLUtil.getAttributeValue(n, "@value");
						
						PortData p;
						p = new PortData();
						p.deviceName = name;
						p.type = type;
						p.portData = value;
						
						portDataList.add(p);
					}
				}
			}
			
			if (nodeName.equals("DotInfo")) {
				for(Node n = node.getFirstChild(); n!=null; n = n.getNextSibling()) {
					if(n.getNodeName().equals("node")) {
						String name = XMLUtil.getAttributeValue(n, "@name");
						// Only the first child named Units sets the ink unit; the loop stops
						// there.
						if (name.compareTo("Units") == 0) {
							inkUseUnit = XMLUtil.getAttributeValue(n, "@value");
							break;
						}
					}
				}		
			}
		}
		
		// The gathered entry is kept only if a non-empty PortData value was seen, so it always
		// comes after the PortList entries; e.g. two PortList children plus a PortData value "x"
		// give three entries, the last being the gathered one.
		if(pd.portData.length() > 0)
		{
			portDataList.add(pd);
		}
	}

	/**
	 * Return the unit of ink usage
	 */
	public String getInkUseUnit(){
		return inkUseUnit;
	}

	/**
	 * Associates a PortData XML node with its owner Printer.
	 */
	public class PortData 
	{
		/**
		 * All three fields start empty; deviceName is set only for entries built from PortList
		 * children.
		 */
		public String deviceName;
		public String type;
		public String portData;

		public PortData() {
			deviceName = "";
			type = "";
			portData = "";
		}
	}
	
}
