/*
 * Defines one cutter model on top of AbstractCutterType, passing the identifier "Mutoh_ValueCut"
 * to the base class. It creates GCCCutterConstraints and GCCCutter objects bound to this type.
 */
package onyx.cutters.gcc;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class MutohValueCutCutterType extends AbstractCutterType
{
  public MutohValueCutCutterType()
  {
    super("Mutoh_ValueCut");
  }
  
  public String getModelName()
  {
    return "Mutoh ValueCut";
  }
  
  public CutterConstraints createCutterConstraints(String name)
  {
    return new GCCCutterConstraints();
  }
  
  public String getPShopID()
  {
    return "GCC Jaguar Cutter";
  }
  
  protected ICutter createNewCutter(String name, File file)
  {
    return new GCCCutter(name, file, this);
  }
}
