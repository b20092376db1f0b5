package onyx.mediamanager.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Library holding rich data entries
 * 
 */
public class RichDataList
{
	// Default item index
	private int defaultIndex = -1;

	// List of rich data entries
	private ArrayList<RichDataItem> dataList = null;

	// xml hash
	private int hash = 0;

	/*
	 * Get default index
	 */
	public int getDefaultIndex()
	{
		return defaultIndex;
	}

	/*
	 * Get data item list
	 */
	public ArrayList<RichDataItem> getDataItems()
	{
		// Returns the live list, not a copy, so callers share it with later updates; it is null
		// until a parse finds at least one li item.
		return dataList;
	}

	/*
	 * Get id
	 */
	public String getId(int line)
	{
		// An empty id is folded into null, so callers only need to test for null.
		String id = null;

		if (dataList != null)
		{
			try
			{
				id = (dataList.get(line).id);
				if (id != null && id.isEmpty()) id = null;
			}
			catch (IndexOutOfBoundsException e)
			{
				id = null;
			}
		}

		return id;
	}

	/*
	 * Get name
	 */
	public String getName(int line)
	{
		String name = null;

		if (dataList != null)
		{
			try
			{
				name = (dataList.get(line).name);
				// Unlike the other getters there is no null check here; ParseXml always fills name
				// with a placeholder, so it is never null after a parse.
				if (name.isEmpty()) name = null;
			}
			catch (IndexOutOfBoundsException e)
			{
				name = null;
			}
		}

		return name;
	}

	/*
	 * Get custom data1
	 */
	public String getCustom1(int line)
	{
		String c1 = null;

		if (dataList != null)
		{
			try
			{
				c1 = (dataList.get(line).custom1);
				if (c1 != null && c1.isEmpty()) c1 = null;
			}
			catch (IndexOutOfBoundsException e)
			{
				c1 = null;
			}
		}

		return c1;
	}

	/*
	 * Get custom data2
	 */
	public String getCustom2(int line)
	{
		String c2 = null;

		if (dataList != null)
		{
			try
			{
				c2 = (dataList.get(line).custom2);
				if (c2 != null && c2.isEmpty()) c2 = null;
			}
			catch (IndexOutOfBoundsException e)
			{
				c2 = null;
			}
		}

		return c2;
	}

	/*
	 * Get filter list
	 */
	public ArrayList<String> getFilterList(int line)
	{
		ArrayList<String> filter = null;

		if (dataList != null)
		{
			try
			{
				// Returns the item's own list, which stays null when the item had no filter
				// children.
				filter = dataList.get(line).filter;
			}
			catch (IndexOutOfBoundsException e)
			{
				filter = null;
			}
		}

		return filter;
	}

	/*
	 * Update rich data list
	 */
	public static RichDataList updateList(String xml, RichDataList list)
	{
		// Validate xml
		if (xml == null || xml.isEmpty()) return null;

		// The hash of the raw string decides whether a reparse is needed; an unchanged string
		// returns the given list untouched.
		int newHash = xml.hashCode();

		if (list == null || newHash != list.hash)
		{
			try {

				// Load xml to document
				Document doc = XMLUtil.loadXML(xml);

				// An existing list is reused and cleared in place, so holders of the old reference
				// see the new contents.
				if (list == null)
					list = new RichDataList();

				// Clear list first
				if (list.dataList != null)
					list.dataList.clear();

				// Parse xml
				if (!list.ParseXml(doc)) return list;

				// Save hash code
				list.hash = newHash;
			}
			catch (XMLParsingException e) 
			{
				// On a parse failure the passed list comes back unchanged, or null if none was
				// given.
				e.printStackTrace();
			}
		}

		return list;
	}


	/*
	 * Parse xml file to rich data library
	 */
	public static RichDataList createFromFile(File file)
	{
		if (file == null || file.exists() == false) return null;

		try {

			// Load xml to document
			Document doc = XMLUtil.loadXML(file);

			RichDataList library = createFromDocument(doc);
			if (library == null ||
				library.dataList == null ||
				library.dataList.isEmpty())
				return null;

			// Save hash
			library.hash = doc.hashCode();

			return library;
		}
		catch (XMLParsingException e) 
		{
			e.printStackTrace();
		}	

		return null;
	}

	/*
	 * Parse xml to rich data library
	 */
	public static RichDataList createFromXML(String xml)
	{
		// Validate xml
		if (xml == null || xml.isEmpty()) return null;

		try {

			// Load xml to document
			Document doc = XMLUtil.loadXML(xml);

			RichDataList library = createFromDocument(doc);
			if (library == null ||
				library.dataList == null ||
				library.dataList.isEmpty())
				return null;

			// Save hash
			library.hash = xml.hashCode();

			return library;
		}
		catch (XMLParsingException e) 
		{
			e.printStackTrace();
		}	

		return null;
	}

	/*
	 * Create rich data list from xml document
	 */
	private static RichDataList createFromDocument(Document doc)
	{
		RichDataList library = new RichDataList();

		// Parse xml
		if (doc != null && library.ParseXml(doc) == false)
			return null;

		return library;
	}

	/*
	 * Parse entries from xml document
	 */
	private boolean ParseXml(Document doc)
	{
		if (doc == null) return false;

		// Find the data list node
		NodeList nodes1 = XMLUtil.getNodes(doc, "data_list");
		// No data_list node, or more than one, counts as success with an empty list.
		if (nodes1.getLength() != 1) return true;	// Return true for empty list

		// Select the library
		Node libraryNode = nodes1.item(0);
		String dvalue;

		// Get default value
		if ((dvalue = XMLUtil.getAttributeValue(libraryNode, "@default")) != null)
			defaultIndex = Integer.parseInt(dvalue);

		// Parse list items
		NodeList nodes2 = XMLUtil.getNodes(libraryNode, "li");
		if (nodes2.getLength() > 0)
			dataList = new ArrayList<RichDataItem>();

		// Parse child node list items
		for (int i = 0; i < nodes2.getLength(); i++)
		{
			RichDataItem data = new RichDataItem();
			Node itemNode = nodes2.item(i);
			String value;

			// Get index value; an item without one keeps its place in the document
			data.index = i;
			if ((value = XMLUtil.getAttributeValue(itemNode, "@index")) != null)
				data.index = Integer.parseInt(value);

			// Get name
			data.name = XMLUtil.getAttributeValue(itemNode, "@name");
			if (data.name == null)
			{
				data.name = String.format("INVALID: item[%d], 'name'=null", i);
			}

			// Display name
			data.displayName = XMLUtil.getAttributeValue(itemNode, "@display_name");
			if (data.displayName == null)
			{
				data.displayName = data.name;
			}

			// Get id
			data.id = XMLUtil.getAttributeValue(itemNode, "@id");

			// Get custom1
			data.custom1 = XMLUtil.getAttributeValue(itemNode, "@custom1");

			// Get custom2
			data.custom2 = XMLUtil.getAttributeValue(itemNode, "@custom2");

			// Get filter
			NodeList nodes3 = XMLUtil.getNodes(itemNode, "filter");
			if (nodes3 != null && nodes3.getLength() > 0)
			{
				data.filter = new ArrayList<String>();

				for (int f = 0; f < nodes3.getLength(); f++)
				{
					Node filterNode = nodes3.item(f);

					data.filter.add(XMLUtil.getAttributeValue(filterNode, "@f"));
				}
			}

			dataList.add(data);
		}

		// Items are ordered by their index; items with equal indexes keep their document order.
		if (dataList != null)
			dataList.sort(Comparator.comparingInt(item -> item.index));

		return true;
	}

	/*
	 * Get item count
	 */
	public int getItemCount()
	{
		if (dataList != null) return dataList.size();

		return 0;
	}

	/*
	 * Rich data item
	 * 
	 */
	public class RichDataItem
	{
		// Index
		public int index;

		// Name
		public String name;

		// Display name
		public String displayName;

		// Id
		public String id;

		// Custom data 1
		public String custom1;

		// Custom data 2
		public String custom2;

		// Filter
		public ArrayList<String> filter;

		/*
		 * Constructor
		 */
		public RichDataItem()
		{
		}
	}
}
