/*
 * Declares one cutter type under a fixed identifier string. It reports a model name, an ID string
 * and port 10001. It builds SCSeriesCutterConstraints for any plot name, and an SCSeriesCutter
 * bound to this type for a given printer name and queue directory.
 */
package onyx.cutters.mutoh.sc;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class GerberFasTrack1000CutterType extends AbstractCutterType {
  
  public GerberFasTrack1000CutterType() {
    super("GERBER_FASTRACK_1000");
  }
  
  /**
   * Returns the model name.
   */
  public String getModelName() { return "Gerber FasTrack 1000"; }
  
  /**
   * Creates a <code>SCSeriesCutterConstraints</code> instance.
   */
  public CutterConstraints createCutterConstraints(String plotName) {
    // The plotName argument is ignored; every call returns a new constraints object.
    return new SCSeriesCutterConstraints();
  }
  
  /**
   * Returns "Mutoh Ultima".
   */
  public String getPShopID() { return "Mutoh Ultima"; }
  
  /**
   * Returns 10001.
   */
  public int getPortNum() { return 10001; }
  
  /**
   * Passes this type into each cutter it builds, so every cutter made here refers back to this
   * descriptor.
   */
  protected ICutter createNewCutter(String printerName, File queueDir) {
    return new SCSeriesCutter(printerName, queueDir, this);
  }
  
}
