/*
 * Holds a brand's display name, web address and icon. toString returns the name, so the object can
 * be shown directly in lists or combo boxes. The shared default instance is built when the class
 * loads, and building it fetches the icon over the network.
 */
package onyx.mediadownloader.media.download;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;

public class BrandingInfo {
    private String name;
    private String url;
    private Icon icon;
	
	public static final BrandingInfo ONYX = new BrandingInfo("BRANDCO", "http://www.vendor.example", null); 
	public static final String BrandingURL = "http://www.vendor.example/images/profilemanager/brand_ad.png";

    public BrandingInfo(String name, String url, Icon icon) {
        this.name = name;
        this.url = url;       
        try {
        	// The icon always comes from a fixed image address. A malformed address or a failed
        	// read is logged and leaves the icon null, so callers of getIcon must allow for null.
        	URL url1 = new URL("http://www.vendor.example/images/profilemanager/brand_ad.png");
        	this.icon = ImageUtil.createImageIcon(url1.openStream());
        } catch (MalformedURLException e) {
        	ErrorLog.getInstance().logError(e.getLocalizedMessage());
        } catch (IOException e) {
        	ErrorLog.getInstance().logError(e.getLocalizedMessage());
        }
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
		return url;
	}
    
    public void setUrl(String url) {
        this.url = url;
    }

	public Icon getIcon() {
		return icon;
	}
	
	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
	    return name;
	}
}
