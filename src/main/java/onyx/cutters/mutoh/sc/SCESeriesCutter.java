/*
 * A cutter variant that keeps SCSeriesCutter's construction unchanged and differs only in the
 * default setting it creates.
 */
package onyx.cutters.mutoh.sc;

import java.io.File;

import onyx.cutter.ICutterSetting;
import onyx.cutter.ICutterType;

public class SCESeriesCutter extends SCSeriesCutter {
  
  public SCESeriesCutter(String printerName, File queueDir, ICutterType printerType) {
    super(printerName, queueDir, printerType);
  }
  
  /**
   * Creates the default cutter setting and returns it.
   */
  public ICutterSetting createCutterSetting() {
    // A new setting is built on each call, with speed constraints 100, 800, 1 and force
    // constraints 20, 400, 1 applied before it is returned.
    SCSeriesCutterSetting setting = new SCSeriesCutterSetting(100, 60, 4);
    setting.setSpeedConstraints(100, 800, 1);
    setting.setForceConstraints(20, 400, 1);
    return setting;
  }
  
}
