package onyx.cutter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import onyx.framework.security.Definitions.CutterSupport;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.ErrorLog;

/**
* A flexible container that stores information contained in cutter jar.
*/
public class CutterJarFile {

  
  private static final String CUTTER_TYPE_ENTRY = "CutterType";
  private ArrayList<ICutterType> cutterTypes;
  

  /**
   * Every public constructor chains here, so the list is never null.
   */
  private CutterJarFile(){
    cutterTypes = new ArrayList<ICutterType>();
  }

  
  /**
  * instantiates ICutterType objects using a jar file
  * @param path path of the cutter jar file
  * @throws IOException 
  */
  public CutterJarFile(String path) throws IOException {
    this(new File(path));
  }
  public CutterJarFile(File file) throws IOException {
    this();
    load(new JarFile(file));
  }
  /**
   * This returns the live list and not a copy, so callers can change what this object holds.
   */
  public Collection<ICutterType> getCutterTypes(){
    return this.cutterTypes;
  }
  private void load(JarFile file) throws IOException {
    // getManifest returns null for a jar with no manifest, and the next line would then throw a
    // NullPointerException.
    Manifest m = file.getManifest();

    // See if the CutterType attribute was specified
    Attributes attr = m.getMainAttributes();
    // Every main manifest attribute whose name begins with "CutterType" is treated as a cutter
    // type class name, so one jar can declare several types (for example CutterType1,
    // CutterType2).
    for (Object object : attr.keySet()) {
      String attribute = object.toString();
      if (attribute.startsWith(CUTTER_TYPE_ENTRY)) {
        String value = attr.getValue(attribute);
        if (value != null) {
          // A CutterType was specified, attempt to load it and get cutter type
          try {
            // The class is resolved through the class loader of this class, so the jar has to be
            // on that loader's class path already.
            Class<?> cutterClass = Class.forName(value);
            Constructor<?>[] constructors = cutterClass
                .getConstructors();
            // Only the first public constructor is used, and it is called with no arguments. A
            // class whose first public constructor takes parameters throws
            // IllegalArgumentException, and that exception is not caught here.
            if (constructors.length > 0) {
              @SuppressWarnings("unchecked")
              // should be a ICutterType
              ICutterType type = ((Constructor<ICutterType>) constructors[0])
                  .newInstance();
              // See if the user is eligible to use this cutter
              if(type.isFlatbed()){
                if(OnyxSecurityManager.getProvider().isCutterSupported(CutterSupport.CUTTERSUPPORT_ICUT)){
                  this.cutterTypes.add(type);
                }
              }else{

                this.cutterTypes.add(type);
              }
            }

          } catch (InstantiationException e) {
            ErrorLog.getInstance().logError(
                getClass() + " : Could Not Create the CutterType "
                + value);
          } catch (IllegalAccessException e) {
            ErrorLog.getInstance().logError(
                getClass() + " : Could Not Create the CutterType "
                + value);
          } catch (InvocationTargetException e) {
            ErrorLog.getInstance().logError(
                getClass() + " : Could Not Create the CutterType "
                + value);
          } catch (ClassNotFoundException e) {
            ErrorLog.getInstance().logError(
                getClass() + " : Could Not Create the CutterType "
                + value);
          }
        }
      }
    }

  }

}
