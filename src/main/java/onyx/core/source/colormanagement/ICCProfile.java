/*
 * Represents a color profile as an absolute file path, a display name taken from the last element
 * of that path, and an optional set of pure hues that is copied whenever it is set. Four shared
 * constants (no profile, default RGB, CMYK and custom) are built once in the static block from
 * localized strings resolved against the profiles_dir property. equals and hashCode recognize
 * those four by name alone. Any other profile matches on name plus path, ignoring case.
 */
package onyx.core.source.colormanagement;

import java.io.File;
import java.util.Locale;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class ICCProfile
{
    /**
     * Path and name strings are shared, but hues gets its own copy so edits to one profile's hues
     * do not reach the other.
     */
    public ICCProfile(ICCProfile other)
    {
    	path = other.path;
    	name = other.name;
    	
    	if (other.hues != null)
    	{
    		hues = other.hues.copy(); 
    	}
    }
    	
    public ICCProfile (String path, boolean relative, PureHues hues) 
    {
    	// relative paths are resolved against the profiles directory
    	if (relative == true)
    	{
    		String profilesDir = OnyxApp.getProperty("profiles_dir");
    		if (profilesDir == null)
    		{
    			profilesDir = "";
    		}
    		
    		if (path != null)
    		{
    			// With no profiles_dir the File parent is null, so the path resolves against the
    			// working directory; e.g. dir /p and path a.icc give /p/a.icc, and name becomes
    			// a.icc.
    			this.path = new File(profilesDir.isEmpty() ? null : new File(profilesDir), path).getAbsolutePath();
    		}
    	}
    	else
    	{
    		this.path = path;
    	}
    	
    	if (this.path != null)
    	{
	    	File file = new File(this.path);
	    	this.path = file.getAbsolutePath();
	    	this.name = file.getName();
    	}
    	else
    	{
    		this.name = getString("no_profile_selected");
    	}
    	
    	if (hues != null)
    	{
    		setHues(hues);
    	}
    }
    
    public void setName(String name)
    {
    	this.name = name;
    }

    /**
     * Returns the stored instance, not a copy, so callers change this profile's hues in place.
     */
    public PureHues getHues()
    {
    	return hues;
    }
    
    public void setHues(PureHues hues)
    {
    	this.hues = (hues == null ? null : hues.copy()); 
    }
    
    public String getPath()
    {
        return path;
    }

    /**
     * Stores the path exactly as given: it is not made absolute, and name is left unchanged.
     */
    public void setPath(String path)
    {
        this.path = path;
    }
    
    private static String getString(String address)
    {
        return ResourceProvider.Factory.getInstance().getString(ICCProfile.class, address);
    }
    
    @Override
    public String toString()
    {    
        return name;
    }
    
   
    @Override
    public boolean equals(Object obj)
    {
    	if (!(obj instanceof ICCProfile))
    	{
    		return false;
    	}
    	
    	ICCProfile o = (ICCProfile)obj;
    	
    	if (name == null)
    	{
    		return false;
    	}
    	
    	// compare default profiles using only name
    	if (name.equals(NoProfile.name) || 
    	    name.equals(DefaultRGBProfile.name) || 
    	    name.equals(DefaultCMYKProfile.name) ||
    	    name.equals(DefaultCustomProfile.name))
    	{
    		if (o.name == null)
    		{
    			return false;
    		}
    		
    		return name.equals(o.name);
    	}
    	
    	if (path == null || o.path == null)
    	{
    		return false;
    	}
    	
    	if (!name.equals(o.name) || !path.equalsIgnoreCase(o.path))
    	{
    		return false;
    	}
    	
    	return true;
    }
    
    @Override
    public int hashCode()
    {
    	int hash = 17;
    	hash = 37 * hash + (name == null ? 0 : name.hashCode());
    	
    	// Mirrors equals: for the four default profiles only the name is hashed, since their paths
    	// take no part in equality.
    	if (name != null && 
    		!name.equals(NoProfile.name) && 
			!name.equals(DefaultRGBProfile.name) && 
			!name.equals(DefaultCMYKProfile.name) &&
			!name.equals(DefaultCustomProfile.name))
    	{
    		// path is compared ignoring case in equals
    		hash = 37 * hash + (path == null ? 0 : path.toLowerCase(Locale.ROOT).hashCode());
    	}
    	
    	return hash;
    }
    
    /**
     * These checks go through equals, so a profile counts as a default whenever its name matches
     * that constant's name, whatever its path.
     */
    public boolean isDefaultCMYKProfile()
    {
    	return equals(DefaultCMYKProfile);
    }
    
    public boolean isDefaultRGBProfile()
    {
    	return equals(DefaultRGBProfile);
    }
    
    public boolean isDefaultCustomProfile()
    {
    	return equals(DefaultCustomProfile);
    }
    
    public boolean isNoProfile()
    {
    	return equals(NoProfile);
    }
    
    private String path;
    private String name;
    private PureHues hues;

    public static final ICCProfile NoProfile;
	public static final ICCProfile DefaultRGBProfile;
	public static final ICCProfile DefaultCMYKProfile;
	public static final ICCProfile DefaultCustomProfile;

	/**
	 * Each constant is built relative to profiles_dir, so its name is the last path element of its
	 * localized string. NoProfile gets no hues; the others each get their own copy of a hues set
	 * with white enabled.
	 */
	static
	{
		PureHues defaultHues = new PureHues();
		defaultHues.white = true;
		
		NoProfile = new ICCProfile(getString("no_profile_selected"), true, null);
		DefaultRGBProfile = new ICCProfile(getString("default_rgb_profile"), true, defaultHues);
		DefaultCMYKProfile = new ICCProfile(getString("default_cmyk_profile"), true, defaultHues);
		DefaultCustomProfile = new ICCProfile(getString("default_custom_profile"), true, defaultHues);
	}
}
