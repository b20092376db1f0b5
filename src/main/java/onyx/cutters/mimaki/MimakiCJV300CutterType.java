/*
 * Describes one cutter model: it passes a fixed identifier to the superclass, reports a model
 * name, an identifier string and a port number, and creates MimakiCJV300Cutter instances bound to
 * this type, with Mimaki constraints.
 */
package onyx.cutters.mimaki;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class MimakiCJV300CutterType extends AbstractCutterType {

  public MimakiCJV300CutterType() {
    // Call abstract cutter with a unique name
    super("MIMAKI_CJV300");
  }

  public String getModelName() {
    return "Mimaki CJV150/300";
  }

  @Override
  public CutterConstraints createCutterConstraints(String currentUser) {
    // Returns a new constraints object on each call; the user argument is not used.
    return new MimakiCutterConstraints();
  }

  public String getPShopID() {
    return "Mimaki Cutter";
  }

  public int getPortNum() {
    return 9100;
  }

  @Override
  protected ICutter createNewCutter(String name, File store) {
    // Each new cutter keeps this type object as its cutterType.
    return new MimakiCJV300Cutter(name, store, this);
  }

}
