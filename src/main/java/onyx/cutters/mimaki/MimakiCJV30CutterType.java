/*
 * Describes another cutter model with its own superclass identifier and model name but the same
 * identifier string, port number and constraints as the CJV300 type; it creates MimakiCJVCutter
 * instances rather than MimakiCJV300Cutter.
 */
package onyx.cutters.mimaki;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class MimakiCJV30CutterType extends AbstractCutterType {

  public MimakiCJV30CutterType() {
    // Call abstract cutter with a unique name
    super("MIMAKI_CJV30");
  }

  public String getModelName() {
    return "Mimaki CJV30";
  }

  @Override
  public CutterConstraints createCutterConstraints(String currentUser) {
    // Builds fresh constraints per call and ignores the user argument.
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
    // The new cutter receives this type object, which it stores as its cutterType.
    return new MimakiCJVCutter(name, store, this);
  }

}
