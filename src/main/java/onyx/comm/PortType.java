/*
 * Lists every port kind and maps each to a localized display name from PortManager string keys. It
 * also offers two fixed selections of kinds for callers that build port choices.
 */
package onyx.comm;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Implement a list of enum based port types for
 * Onyx.
 */
public enum PortType 
{
  FILE, LPT, TCPIP, RS232,  
  USB, ROLANDUSB, GCCUSB, MIMAKIUSB, 
  SUMMAUSB, MUTOHUSB, REMOTE_RS232, REMOTE_LPT, 
  REMOTE_USB, MEMORY, Folder;
 
  
  private static String getString(String key)
  {
    return PortManager.getString(key);
  }

  /**
   * Get list of all types in an array.
   */
  public static PortType [] getAllTypes()
  {
   
    // Fourteen entries in an order of their own, leaving out MEMORY; callers get a new array on
    // every call.
    return new PortType [] 
      { FILE, LPT, TCPIP, RS232, USB, REMOTE_RS232, REMOTE_LPT, REMOTE_USB, Folder, ROLANDUSB 
      , GCCUSB, SUMMAUSB, MIMAKIUSB, MUTOHUSB } ;
  }
  
  /**
   * Get list of all current types.
   */
  public static Collection <PortType> getAllCurrentTypes()
  {
    // Eleven kinds, leaving out MEMORY and all three REMOTE kinds; a new list is built per call,
    // so callers may change it freely.
    LinkedList <PortType> types = new LinkedList <PortType> ();
    types.add(FILE);
    types.add(LPT);
    types.add(TCPIP);
    types.add(RS232);
    types.add(USB);
    types.add(Folder);
    types.add(ROLANDUSB);
    types.add(GCCUSB);
    types.add(MIMAKIUSB);
    types.add(SUMMAUSB);
    types.add(MUTOHUSB);
    return types;
  }
  
  /**
   * Return the fancy translated description of port type
   */
  public final String toFancyString()
  {
    // A kind with no branch below, such as MEMORY, gets this empty string back instead of a
    // translated name.
    String typeString = "";
    
    if (this.equals(FILE))
      typeString = getString("fancy_file");
    else
    if (this.equals(TCPIP))
      typeString = getString("fancy_tcpip");
    else
    if (this.equals(LPT))
      typeString = getString("fancy_lpt");
    else
    if (this.equals(RS232))
      typeString = getString("fancy_rs232");
    else
    if (this.equals(USB))
      typeString = getString("fancy_usb");
    else
    if (this.equals(REMOTE_LPT))
      typeString = getString("fancy_remote_lpt");
    else
    if (this.equals(REMOTE_RS232))
      typeString = getString("fancy_remote_rs232");
    else
    if (this.equals(REMOTE_USB))
      typeString = getString("fancy_remote_usb");
    else
    if (this.equals(Folder))
      typeString = getString("fancy_folder");      
    else
    if (this.equals(ROLANDUSB))
      typeString = getString("fancy_roland_usb");      
    else
    if (this.equals(GCCUSB))
      typeString = getString("fancy_mutoh_usb");            
    else
    if (this.equals(MIMAKIUSB))
      typeString = getString("fancy_mimaki_usb");     
    else
    if (this.equals(SUMMAUSB))
      typeString = getString("fancy_USBSumma");
    else
    if (this.equals(MUTOHUSB))
      typeString = getString("fancy_mutoh_usb");
    return typeString;
  }

}
