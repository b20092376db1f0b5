/*
 * Reads the license options of one protection key into a KeyItem tree, keeps facts about that key
 * (type, decimal serial, blink ability), and prints the tree page by page. updateKeys must run
 * first. It resets the key facts, takes the shared provider instance and lets it load a key. It
 * then builds the tree through getProviderKey, which also fills keyInfo and displayName. The
 * license update, C2V export and blink calls act on the provider and serial stored by that run,
 * and getAllAvailableKeys creates one model per key until a model reports itself invalid.
 */
package onyx.keyviewer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JTree;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.framework.utils.ImageUtil;
import onyx.security.provider.haspEx.HaspProvider;

@LanguageResourceKey("keyviewer")
public class KeyModel implements Printable
{
	// C'tor
	public KeyModel()
	{
		// The root is a container only: its child is the per-key tree from updateKeys, and print
		// walks the levels below it.
		keyRoot = new KeyItem("root", false);

		// An empty name means not yet resolved, which getDisplayName checks before deriving one.
		displayName		 = "";

		// Images used for printing
		printCheckedImage   = ImageUtil.createImageIcon(this.getClass(), "images/checked.png", new Dimension(10, 10));
		// Both icons are scaled to 10 by 10 units, the same as the 10-point font size print uses
		// for row height.
		printUncheckedImage = ImageUtil.createImageIcon(this.getClass(), "images/unchecked.png", new Dimension(10, 10));

		// Starts from reset values: empty serial, invalid key type, no blink ability, not
		// blinking.
		keyInfo = new BasicKeyInfo();
	}
	
	public void	setValid(boolean newState)		{ valid = newState; }
	public boolean	isValid()					{ return valid; }

	/**
	 * Appends a per-key tree under the container root; updateKeys clears the container first.
	 */
	public void addKey(KeyItem key)			{ keyRoot.getKeyItems().add(key); }
	public void setKey(KeyItem root) 		{ keyRoot = root; }
	public void clearKeys() 				{ keyRoot.getKeyItems().clear(); }

	public KeyItem		getKeyRoot()				{ return keyRoot; }
	public boolean		isAbleToBlink()				{ return keyInfo.isAbleToBlink(); }
	public boolean		isOnBlinking()				{ return keyInfo.isOnBlinking(); }
	/**
	 * Empty until getProviderKey recognizes a key type.
	 */
	public String		getSerialIdInDec()			{ return keyInfo.getSerialInDec(); }
	public LicenseProvider	getKeyType()				{ return keyInfo.getKeyType(); }

	/**
	 * Maps the stored key type to a fixed English label; any type not listed, including the
	 * invalid type set by reset, yields the fallback text.
	 */
	public String getKeyTypeInStr()
	{
		LicenseProvider	keyType = keyInfo.getKeyType();
		switch(keyType)
		{
		case LICENSEPROVIDER_HASP4:
			return "Hasp4 Key";
		case LICENSEPROVIDER_SRM_HW:
			return "HaspSrm Hardware Key";
		case LICENSEPROVIDER_SRM_SW:
			return "HaspSrm Software Key";
		case LICENSEPROVIDER_SRM_NET:
			return "HaspSrm Network Key";
		case LICENSEPROVIDER_HASPHL:
			return "HaspHL Key";
		case LICENSEPROVIDER_SENTINEL_RMS:
			return "Sentinel RMS Key";
		}
		return "Unknown or Invalid Key";
	}

	/**
	 * Validity ends true only when the provider loads a key and getProviderKey returns a tree.
	 * Exceptions and errors from the tree build are printed and leave root null, which marks the
	 * model invalid.
	 */
	public void updateKeys()
	{
		KeyItem root = null;

		keyInfo.reset();

		// Kept in a field because updateLicense, generateC2VFile and getDisplayName use it later.
		provider = HaspProvider.getInstance();
		if(provider.loadNextKey())
		{
			setValid(true);

			try{
				root = getProviderKey(provider);
			}catch(Exception e){
				System.out.println(e.getMessage());
				StackTraceElement[] stackel = e.getStackTrace();
				System.out.println(stackel);
			}catch(Error e){
				System.out.println(e.getMessage());
				StackTraceElement[] stackel = e.getStackTrace();
				System.out.println(stackel);
			}

			if(root == null)
			{
				setValid(false);
			}
		}
		else
		{
			setValid(false);
		}

		// The container is cleared and then given this run's root, which is null when no key was
		// read.
		clearKeys();
		addKey(root);
	}

	/**
	 * Needs a prior updateKeys, since provider is only set there; the file reaches the provider as
	 * an absolute path.
	 */
	public LicenseError updateLicense(File updateFile)
	{
		return provider.updateLicense(updateFile.getAbsolutePath());
	}
	
	/**
	 * Uses the decimal serial from the last updateKeys so the provider writes the file for that
	 * key.
	 */
	public LicenseError generateC2VFile(File file)
	{
		return provider.generateLicenseFile(file.getAbsolutePath(), keyInfo.getSerialInDec());
	}

	/**
	 * Sends a blink request for the current key to a local HTTP service and reports whether any
	 * response line contains ok. Without blink ability or a serial it returns false and makes no
	 * request. It asks to switch blinking on only when the key is not blinking and no forced stop
	 * is requested; otherwise it asks to switch off. On success the local blinking flag flips; a
	 * response without ok leaves it unchanged. Connection failures surface as IOException.
	 */
	public boolean doBlink(boolean forcedStop) throws IOException 
	{
		if(!keyInfo.isAbleToBlink() || keyInfo.getSerialInDec().isEmpty()) return false;

		String url;
		if( !keyInfo.isOnBlinking() && !forcedStop )
			url = "http://127.0.0.1:1947/action.html?blinkon=" + keyInfo.getSerialInDec();
		else
			url = "http://127.0.0.1:1947/action.html?blinkoff=" + keyInfo.getSerialInDec();

		URL u = new URL(url);
		URLConnection con = u.openConnection();
		BufferedReader input = new BufferedReader(new InputStreamReader(con.getInputStream()));

		String buffer = null;
		while((buffer = input.readLine()) != null) 
		{
			// Matching ignores case and position in the line, so OK or Ok also count as success.
			if(buffer.toLowerCase().indexOf("ok") != -1) 
			{
				keyInfo.setIsBlinking(!keyInfo.isOnBlinking());
				return true;
			}
		}

		return false;
	}

	/**
	 * Fills keyInfo and displayName from the provider's product type and returns a tree whose root
	 * id is that type's resource id, holding the base options and each option group the provider
	 * reports. A null type returns null, which updateKeys treats as no valid key.
	 */
	private KeyItem getProviderKey(HaspProvider provider)
	{
		String rootId;
		KeyItem rootNode = null;
		LicenseProvider type = null;		

		type = provider.getProductType();
		
		if(type == null){
			return null;
		}
		switch(type)
		{
			case LICENSEPROVIDER_HASP4:
				rootId = "hasp4_hardware";
				displayName = getString(rootId);
				// The hex serial becomes its decimal string, for example 1A becomes 26, matching
				// the decimal form the other cases store as delivered.
				keyInfo.setKeyType(LicenseProvider.LICENSEPROVIDER_HASP4);
				// the serial is delivered in hex
				keyInfo.setSerialInDec(new BigInteger(provider.getLicenseSerial(), 16).toString());
				keyInfo.setAbleToBlink(true);
				keyInfo.setValid(true);
				break;
			case LICENSEPROVIDER_SRM_HW:
				rootId = "haspsrm_hardware";
				displayName = getString(rootId);
				keyInfo.setKeyType(LicenseProvider.LICENSEPROVIDER_SRM_HW);
				keyInfo.setSerialInDec(provider.getLicenseSerial());
				keyInfo.setAbleToBlink(true);
				keyInfo.setValid(true);
				break;
			// Software keys never set ableToBlink, so it stays false from reset and doBlink
			// returns false for them.
			case LICENSEPROVIDER_SRM_SW:
				rootId = "haspsrm_software";
				displayName = getString(rootId);
				keyInfo.setKeyType(LicenseProvider.LICENSEPROVIDER_SRM_SW);
				keyInfo.setSerialInDec(provider.getLicenseSerial());
				keyInfo.setValid(true);
				break;
			case LICENSEPROVIDER_SRM_NET:
				rootId = "haspsrm_network";
				displayName = getString(rootId);
				
				keyInfo.setValid(true);
				
				keyInfo.setSerialInDec(provider.getLicenseSerial());  // get UID


				keyInfo.setKeyType(LicenseProvider.LICENSEPROVIDER_SRM_NET);
				try
				{		
					// A network key may blink only when the local host name and the license
					// location contain one another, ignoring case; pc01 and pc01.lan match. Any
					// lookup failure leaves blinking off.
					String ownerMachine = InetAddress.getLocalHost().getHostName().toLowerCase();
					String usingMachine = provider.getLicenseLocation().toLowerCase();
					if( ownerMachine.indexOf(usingMachine) != -1 
					 || usingMachine.indexOf(ownerMachine) != -1)
						keyInfo.setAbleToBlink(true);
				}
				catch(Exception exc)
				{/* no need to handle this exception */}
				break;
			// Other types, including the two without a case here, get the unknown id but still
			// build a tree; the key type stays invalid from reset.
			default:
				rootId = "unknown";
				displayName = getString("no_key_found");
		}

		rootNode = new KeyItem(rootId, true);
		// Each group getter may return null; nulls are skipped, so children follow the fixed call
		// order below minus the absent groups.
		rootNode.getKeyItems().addAll(KeyViewerUtil.getBaseKeyOptions(provider));

		KeyItem ripQueueItem = KeyViewerUtil.getRipQueueOptions(provider);
		if(ripQueueItem != null)
			rootNode.getKeyItems().add(ripQueueItem);

		KeyItem jobTypesItem = KeyViewerUtil.getJobTypes(provider);
		if(jobTypesItem != null)
			rootNode.getKeyItems().add(jobTypesItem);

		KeyItem preflightOptItem = KeyViewerUtil.getPreflightOptions(provider);
		if(preflightOptItem != null)
			rootNode.getKeyItems().add(preflightOptItem);

		KeyItem mediaManagerItem = KeyViewerUtil.getMediaManagerOptions(provider);
		if(mediaManagerItem != null)
			rootNode.getKeyItems().add(mediaManagerItem);
		
		KeyItem layoutItem = KeyViewerUtil.getLayoutOptions(provider);
		if(layoutItem != null)
			rootNode.getKeyItems().add(layoutItem);

		KeyItem cutterItem = KeyViewerUtil.getCutterOptions(provider);
		if(cutterItem != null)
			rootNode.getKeyItems().add(cutterItem);

		KeyItem frontEndItem = KeyViewerUtil.getFrontEnds(provider);
		if(frontEndItem != null)
			rootNode.getKeyItems().add(frontEndItem);

		KeyItem prepareEdgeItem = KeyViewerUtil.getPrepEdgeOptions(provider);
		if(prepareEdgeItem != null)
			rootNode.getKeyItems().add(prepareEdgeItem);

		KeyItem generalItem = KeyViewerUtil.getGeneralOptions(provider);
		if(generalItem != null)
			rootNode.getKeyItems().add(generalItem);

		KeyItem prereleaseItem = KeyViewerUtil.getPrereleaseOptions(provider);
		if(prereleaseItem != null)
			rootNode.getKeyItems().add(prereleaseItem);

		KeyItem profileOptItem = KeyViewerUtil.getProfileOptimizerOptions(provider);
		if(profileOptItem != null)
			rootNode.getKeyItems().add(profileOptItem);

		KeyItem accuBoostItem = KeyViewerUtil.getAccuBoostPermissions(provider);
		if(accuBoostItem != null)
			rootNode.getKeyItems().add(accuBoostItem);
		
		KeyItem pdpItem = KeyViewerUtil.getPrintDataPlatformOptions(provider);
		if(pdpItem != null)
			rootNode.getKeyItems().add(pdpItem);

		
		KeyItem onyxhubItem = KeyViewerUtil.getOnyxHubPermissions(provider);
		if(onyxhubItem != null)
			rootNode.getKeyItems().add(onyxhubItem);
		
		KeyItem colorCheckItem = KeyViewerUtil.getColorCheckOptions(provider);
		if(colorCheckItem != null)
			rootNode.getKeyItems().add(colorCheckItem);
		
		KeyItem veronaItem = KeyViewerUtil.getVeronaPermissions(provider);
		if(veronaItem != null)
			rootNode.getKeyItems().add(veronaItem);
		
		KeyItem switchconnectItem = KeyViewerUtil.getSwitchConnectPermissions(provider);
		if(switchconnectItem != null)
			rootNode.getKeyItems().add(switchconnectItem);
		
		KeyItem supportedPrintersItem = KeyViewerUtil.getSupportedPrinters(provider);
		if(supportedPrintersItem != null)
			rootNode.getKeyItems().add(supportedPrintersItem);
		
		return rootNode;
	}	

	/**
	 * Returns the cached name when set; otherwise derives it from the provider's current type,
	 * stores it and returns it. A null type returns an empty string without caching. An invalid
	 * model or missing provider yields the no-key text.
	 */
	public String getDisplayName()
	{
		if(!displayName.equals(""))
			return displayName;

		if(valid && provider != null)
		{
			LicenseProvider type = provider.getProductType();

			if(type == null){
				return "";
			}
			
			switch(type)
			{
				case LICENSEPROVIDER_SRM_HW:
						displayName = getString("haspsrm_hardware");
						break;
				case LICENSEPROVIDER_SRM_SW:
						displayName = getString("haspsrm_software");
						break;

				case LICENSEPROVIDER_SRM_NET:
						displayName = getString("haspsrm_network");
						break;

				case LICENSEPROVIDER_HASP4:
					displayName = getString("hasp4_hardware");
					break;
			default:
				displayName = getString("no_key_found");
				break;
			}
		}
		else
		{
			displayName = getString("no_key_found");
		}

		return displayName;
	}
	
	/**
	 * An empty name clears the cache so the next getDisplayName derives it again.
	 */
	public void setDisplayName(String newName)
	{ 
		if(!newName.equals(""))
			displayName = newName;
		else 
			displayName = "";
	}

	/**
	 * Lays out the whole tree on every call and draws only rows whose page counter op equals the
	 * requested page, so each page walks from the start. Three levels under the container root are
	 * printed, indented 0, 15 and 30 units; deeper items are not. NO_SUCH_PAGE is returned once
	 * page lies past the last row.
	 */
	public int print(Graphics graphics, PageFormat pf, int page) 
	{

		int y, size = graphics.getFont().getSize();
		int op = 0;
		boolean foundPage = false;		

		// Keep the original transform so the graphics context can be reset on each new page
		AffineTransform originalTransform = ((Graphics2D)graphics).getTransform();		
		// The same object as graphics; the translate calls below move its origin down one row at a
		// time.
		Graphics2D scaleGraphics = (Graphics2D) graphics;

		// Use the default tree font so the printout matches the tree view
		JTree tree = new JTree();
		Font defaultFont = tree.getFont();
		Font useFont = new Font(defaultFont.getName(),defaultFont.getStyle(),10);
		scaleGraphics.setFont(useFont);		

		// Row step is size plus a third of it: with the 10-point font, 10 + 3 = 13 units.
		size = useFont.getSize();
		y = size;		

		// The origin starts one row below the imageable top, so a baseline at y 0 keeps the first
		// row inside the page.
		scaleGraphics.translate(pf.getImageableX(), pf.getImageableY() + y);		

		for(KeyItem item1:keyRoot.getKeyItems())
		{
			if(op == page)
			{
				foundPage = true;
				// Boolean options get a checked or unchecked icon drawn from -size, level with the
				// text top, and the label shifted past the icon width plus 3.
				if(item1.getValue() instanceof Boolean)
				{
					// Print a notifier that this module is used
					if(item1.getValue().equals(Boolean.TRUE))
						scaleGraphics.drawImage(printCheckedImage.getImage(),0, -size, null);
					else
						scaleGraphics.drawImage(printUncheckedImage.getImage(),0, -size, null);
					scaleGraphics.drawString(item1.toString(), printCheckedImage.getIconWidth()+3, 0);
				}
				else // the parent node
					scaleGraphics.drawString(item1.toString(), 0, 0);
			}
			scaleGraphics.translate(0, size + (size/3));
			y += size + (size/3);

			// A page ends when the next baseline would fall within one row of the imageable
			// bottom; op advances and the origin restarts at the top. With height 700, y after row
			// n is 10 + 13n, so the break comes after 53 rows at y 699.
			if(y >= pf.getImageableHeight() - size )
			{
				y = size;
				op++;
				scaleGraphics.setTransform(originalTransform);
				scaleGraphics.translate(pf.getImageableX(), pf.getImageableY() + y);
			}
			
			// Second level repeats the row and page-break logic with a 15-unit indent.
			for(KeyItem item2 : item1.getKeyItems())
			{
				if(op == page)
				{
					foundPage = true;
					if(item2.getValue() instanceof Boolean)
					{
						// Print a notifier that this module is used
						if(item2.getValue().equals(Boolean.TRUE))
							scaleGraphics.drawImage(printCheckedImage.getImage(),15, -size, null);
						else
							scaleGraphics.drawImage(printUncheckedImage.getImage(),15, -size, null);
						scaleGraphics.drawString(item2.toString(), 15 + printCheckedImage.getIconWidth()+3, 0);
					}
					else // the parent node
						scaleGraphics.drawString(item2.toString(), 15, 0);
				}

				scaleGraphics.translate(0, size + (size/3));
				y += size + (size/3);
				if(y >= pf.getImageableHeight() - size )
				{
					y = size;
					op++;
					scaleGraphics.setTransform(originalTransform);
					scaleGraphics.translate(pf.getImageableX(), pf.getImageableY() + y);
				}

				// Third level, indented 30 units; children of these items are not visited.
				for(KeyItem item3:item2.getKeyItems())
				{
					if(op == page)
					{
						foundPage = true;
						if(item3.getValue() instanceof Boolean)
						{
							// Print a notifier that this module is used
							if(item3.getValue().equals(Boolean.TRUE))
								scaleGraphics.drawImage(printCheckedImage.getImage(),30, -size, null);
							else
								scaleGraphics.drawImage(printUncheckedImage.getImage(),30, -size, null);
							scaleGraphics.drawString(item3.toString(), 30 + printCheckedImage.getIconWidth()+3, 0);
						}
						else // the parent node
						{
							scaleGraphics.drawString(item3.toString(), 30, 0);
						}
					}
					scaleGraphics.translate(0, size + (size/3));
					y += size + (size/3);
					if(y >= pf.getImageableHeight() - size )
					{
						y = size;
						op++;
						scaleGraphics.setTransform(originalTransform);
						scaleGraphics.translate(pf.getImageableX(), pf.getImageableY() + y);
					}
				}
			}
		}

		// foundPage is set only when at least one row fell on the requested page.
		if(foundPage)
			return Printable.PAGE_EXISTS;
		else
			return Printable.NO_SUCH_PAGE;
	}
	
	/**
	 * Looks up the localized text for this class by resource id.
	 */
	private String getString(String id)
	{
		return ResourceProvider.Factory.getInstance().getString(getClass(), id);
	}

// Sub-classes and attributes
	class BasicKeyInfo
	{
		/**
		 * Starts from the same defaults that reset restores.
		 */
		BasicKeyInfo()
		{
			reset();
		}

		/**
		 * updateKeys calls this before reading a key, so a key without a serial or blink support
		 * keeps these defaults.
		 */
		public void reset()
		{
			this.serialInDec = "";
			this.keyType = LicenseProvider.LICENSEPROVIDER_INVALID;
			this.ableToBlink = false;
			this.isBlinking = false;
		}		

		public void	setSerialInDec(String serialInDec)	{ this.serialInDec = serialInDec; }
		public void	setKeyType(LicenseProvider type)		{ this.keyType = type; }
		public void setValid(boolean valid)         { }
		public void	setAbleToBlink(boolean really)		{ this.ableToBlink = really; }
		public void setIsBlinking(boolean really) 	{ this.isBlinking = really; }

		public String		getSerialInDec()	{ return this.serialInDec; }
		public LicenseProvider	getKeyType()		{ return this.keyType; }
		public boolean		isAbleToBlink()		{ return this.ableToBlink; }
		public boolean		isOnBlinking()		{ return this.isBlinking; }

		private String		serialInDec;
		private LicenseProvider keyType;
		private boolean 	ableToBlink;
		private boolean 	isBlinking;
	}

	/**
	 * Container whose children are the per-key trees; setKey replaces it wholesale.
	 */
	private KeyItem keyRoot;
	/**
	 * Null until updateKeys has run.
	 */
	private HaspProvider provider;
	private ImageIcon 		printCheckedImage, printUncheckedImage;
	private boolean 		valid = false;
	private String 			displayName;
	private BasicKeyInfo 	keyInfo;

	/**
	 * Builds up to maxNumOfKeys models after a single provider reset, each reading a key through
	 * updateKeys. It stops at the first invalid model and does not store it, so slots after the
	 * last found key stay null; with a limit of 4 and two keys the result is key, key, null, null.
	 * The loop relies on each updateKeys call moving the shared provider on to another key.
	 */
	public static KeyModel[] getAllAvailableKeys(int maxNumOfKeys)
	{
		int numOfKeys = 0;
		KeyModel []keys = new KeyModel[maxNumOfKeys];
		
		HaspProvider haspProvider = HaspProvider.getInstance();
		haspProvider.resetSecurityExProvider();
		
		for( int i = 0; i < maxNumOfKeys; i++ )
		{
			if( numOfKeys <= maxNumOfKeys )
			{
				KeyModel keyModel = new KeyModel();
				keyModel.updateKeys();
				if( !keyModel.isValid() )
					return keys;
				keys[numOfKeys++] = keyModel;
			}
		}
		return keys;
	}
}
