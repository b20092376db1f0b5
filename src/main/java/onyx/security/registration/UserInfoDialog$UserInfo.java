/*
 * Holds one user's contact details as public fields and round-trips them through a Java Properties
 * XML file. toXML copies each field under its key constant and writes the file, and fromXML loads
 * a file and overwrites every field from it. Both methods use the same key constants, so renaming
 * a key in one place changes what the other finds.
 */
package onyx.security.registration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import onyx.framework.utils.ErrorLog;

/**
 * Holds the contact information (email, address, etc) for a user.
 * 
 */
public class UserInfoDialog$UserInfo {
    /**
     * serialNumber is not among the values that toXML writes or fromXML reads, so it keeps
     * whatever a caller assigns.
     */
    public String serialNumber;
    public String emailAddress;
    public String firstName;
    public String lastName;
    public String companyName;
    public String phoneNumber;
    public String streetAddress;
    public String streetAddress2;
    public String city;
    public String stateProvinceRegion;
    public String country;
    public String zipPostal;
    public String placeOfPurchase;
    public boolean reqProductInfo;
    public boolean shareInfoOem;
    public boolean reqProductInfoOem;

    /* property names */
    public static final String USERINFO = "user_info";
    public static final String EMAIL = "email";
    public static final String FIRST = "first_name";
    public static final String LAST = "last_name";
    public static final String COMPANY = "company";
    public static final String PHONE = "phone";
    public static final String STREET1 = "address_1";
    public static final String STREET2 = "address_2";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String COUNTRY = "country";
    public static final String ZIP = "zip";
    public static final String POP = "place_of_purchase";    
    public static final String REQINFO = "request_product_info";
    public static final String SHAREINFO = "share_info_oem";
    public static final String REQOEMINFO = "request_oem_info";

    /**
     * Writes the contact information into an XML file.
     * 
     * @param userFile file to write to
     */
    public void toXML(File userFile) {
        // Properties.setProperty throws NullPointerException on a null value, so every String
        // field must be non-null before toXML runs. After fromXML on a missing file they are all
        // null.
        Properties properties = new Properties();
        
        properties.setProperty(EMAIL, emailAddress);
        properties.setProperty(FIRST, firstName);
        properties.setProperty(LAST, lastName);
        properties.setProperty(COMPANY, companyName);
        properties.setProperty(PHONE, phoneNumber);
        properties.setProperty(STREET1, streetAddress);
        properties.setProperty(STREET2, streetAddress2);
        properties.setProperty(CITY, city);
        properties.setProperty(STATE, stateProvinceRegion);
        properties.setProperty(COUNTRY, country);
        properties.setProperty(ZIP, zipPostal);
        properties.setProperty(POP, placeOfPurchase);
        // Booleans are stored as the text "true" or "false", which fromXML turns back into
        // booleans with Boolean.parseBoolean.
        properties.setProperty(REQINFO, String.valueOf(reqProductInfo));
        properties.setProperty(SHAREINFO, String.valueOf(shareInfoOem));
        properties.setProperty(REQOEMINFO, String.valueOf(reqProductInfoOem));
        
        FileOutputStream stream = null;
        
        try {
            stream = new FileOutputStream(userFile);
            // A write failure is only logged as a warning with the file's absolute path, so the
            // caller cannot tell that the save did not happen.
            properties.storeToXML(stream, null, "UTF-8");            
        } catch (IOException e) {
            ErrorLog.getInstance().logWarning("unable to save user information to " + userFile.getAbsolutePath());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {}
            }
        }        
    }

    /**
     * Reads the contact information from an XML file
     * 
     * @param userFile file to read
     */
    public void fromXML(File userFile) {
        Properties properties = new Properties();
        FileInputStream stream = null;
        
        try {            
            stream = new FileInputStream(userFile);
            // If the file is missing or is not valid properties XML, the exception is swallowed
            // and the assignments below run anyway.
            properties.loadFromXML(stream);
        } catch (IOException e) {
            // do nothing - missing values are left unset
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {}
            }
        }
        
        // Every field is assigned even when its key is absent, because getProperty returns null
        // for a missing key. For example, a file with no "phone" entry sets phoneNumber to null
        // rather than keeping its old value.
        emailAddress = properties.getProperty(EMAIL);
        firstName = properties.getProperty(FIRST);
        lastName = properties.getProperty(LAST);
        companyName = properties.getProperty(COMPANY);
        phoneNumber = properties.getProperty(PHONE);
        streetAddress = properties.getProperty(STREET1);
        streetAddress2 = properties.getProperty(STREET2);
        city = properties.getProperty(CITY);
        stateProvinceRegion = properties.getProperty(STATE);
        country = properties.getProperty(COUNTRY);
        zipPostal = properties.getProperty(ZIP);
        placeOfPurchase = properties.getProperty(POP);
        // parseBoolean gives true only for "true" in any letter case. A null (missing key) or any
        // other text gives false.
        reqProductInfo = Boolean.parseBoolean(properties.getProperty(REQINFO));
        shareInfoOem = Boolean.parseBoolean(properties.getProperty(SHAREINFO));
        reqProductInfoOem = Boolean.parseBoolean(properties.getProperty(REQOEMINFO));
    }
}
