/*
 * A mutable holder for a version number and four related strings: location, logo location, ad
 * location and ad URL. equals treats two instances as equal when each of the five field pairs is
 * either both null or equal strings. hashCode combines the same five fields, so equal instances
 * hash alike. toString returns only the version number.
 */
package onyx.web.media.data;

public class VersionInfo {
    /**
     * Any of these fields may be null; equals and hashCode handle null explicitly.
     */
    private String versionNum, location, logoLocation, adLocation, adURL;
    
    public VersionInfo(String versionNum, String location, String logoLocation, String adLocation, String adURL) {
        this.versionNum = versionNum;
        this.location = location;
        this.logoLocation = logoLocation;
        this.adLocation = adLocation;
        this.adURL = adURL;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLogoLocation() {
        return logoLocation;
    }

    public void setLogoLocation(final String logoLocation) {
        this.logoLocation = logoLocation;
    }

    public String getAdLocation() {
        return adLocation;
    }

    public void setAdLocation(String adLocation) {
        this.adLocation = adLocation;
    }
    
    public String getAdURL() {
        return adURL;
    }

    public void setAdURL(String adURL) {
        this.adURL = adURL;
    }

    @Override
    public String toString() {
        // Returns null when versionNum is null.
        return this.versionNum;
    }
    
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false; subclasses of VersionInfo
        // also pass this check.
        if(obj instanceof VersionInfo) {
            VersionInfo vi = (VersionInfo) obj;
            boolean isEqual = true;
            
            String vn = vi.versionNum;
            // The first pair assigns isEqual directly and the later pairs combine with &=. For
            // example, matching versions but location "a" against null ends as false.
            if(this.versionNum != null && vn != null)
                isEqual = this.versionNum.equals(vn);
            else if(this.versionNum != null || vn != null)
                isEqual = false;
            
            String l = vi.location;
            if(this.location != null && l != null)
                isEqual &= this.location.equals(l);
            else if(this.location != null || l != null)
                isEqual = false;
            
            String ll = vi.logoLocation;
            if(this.logoLocation != null && ll != null)
                isEqual &= this.logoLocation.equals(ll);
            else if(this.logoLocation != null || ll != null)
                isEqual = false;
            
            String al = vi.adLocation;
            if(this.adLocation != null && al != null)
                isEqual &= this.adLocation.equals(al);
            else if(this.adLocation != null || al != null)
                isEqual = false;
            
            String au = vi.adURL;
            if(this.adURL != null && au != null)
                isEqual &= this.adURL.equals(au);
            else if(this.adURL != null || au != null)
                isEqual = false;
            
            return isEqual;
            
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        int result = 17;
        // With every field null the result is 17 multiplied by 37 five times, which is 1178847269;
        // larger string hashes wrap around in int arithmetic.
        result = 37 * result + (this.versionNum == null ? 0 : this.versionNum.hashCode());
        result = 37 * result + (this.location == null ? 0 : this.location.hashCode());
        result = 37 * result + (this.logoLocation == null ? 0 : this.logoLocation.hashCode());
        result = 37 * result + (this.adLocation == null ? 0 : this.adLocation.hashCode());
        result = 37 * result + (this.adURL == null ? 0 : this.adURL.hashCode());
        return result;
    }
    
}
