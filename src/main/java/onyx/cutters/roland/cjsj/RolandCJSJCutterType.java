/*
 * Describes the Roland CJ/SC print-and-cut cutter type under the ID "ROLAND_CJSJ": it supplies
 * display strings and port 9100, creates RolandCJSJCutter instances bound to this type, and
 * returns new constraints on each request.
 */
package onyx.cutters.roland.cjsj;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class RolandCJSJCutterType extends AbstractCutterType {

  public RolandCJSJCutterType() {
    super("ROLAND_CJSJ");
  } //end constructor
  
  @Override
  public String getModelName() {
    return "Roland CJ & SC";
  } //end getModelName

  @Override
  public CutterConstraints createCutterConstraints(String instanceName) {
    // instanceName is ignored; every instance gets the same kind of constraints.
    return new RolandCJSJCutterConstraints();
  } //end createCutterConstraints

  @Override
  public String getPShopID() {
    return "Roland SC & CJ Print & Cut Devices";
  } //end getPShopID

  @Override
  public int getPortNum() {
    return 9100;
  } //end getPortNum

  @Override
  protected ICutter createNewCutter(String name, File file)  {
    return new RolandCJSJCutter(name, file, this);
  } //end createNewCutter
} //end RolandCJSJCutterType
