/*
 * Builds single cutter commands as ByteString fragments. Each fragment is a letter code or a "TB"
 * code, then comma-separated decimal arguments, then a trailing comma. Every public method is
 * static and keeps no state, so callers join the fragments in whatever order the job needs. The
 * two enums choose between fixed argument values for mark shape and media direction.
 */
package onyx.cutters.gcc;

import java.awt.Point;

import onyx.framework.utils.ByteString;

public class GPGLCommandBuilder
{
  public static enum MarkShape
  {
    TYPE1,
    TYPE2;

    private MarkShape() {}
  }

  public static enum MediaDirection
  {
    NORMAL,
    ROTATED;

    private MediaDirection() {}
  }

  /**
   * This is added to the end of every command so that joined fragments stay separated; for
   * example, MoveTo(10, 20) gives "M10,20,".
   */
  private static final ByteString TERMINATOR = new ByteString(",");
  
  public static ByteString MoveTo(int x, int y)
  {
    return new ByteString("M" + x + "," + y).add(TERMINATOR);
  }
  
  public static ByteString MoveToRelative(int x, int y) {
    return new ByteString("O" + x + "," + y).add(TERMINATOR);
  }
  
  public static ByteString CutTo(int x, int y) {
    return new ByteString("D" + x + "," + y).add(TERMINATOR);
  }
  
  public static ByteString CutToRelative(int x, int y) {
    return new ByteString("E" + x + "," + y).add(TERMINATOR);
  }
  
  /**
   * Writes "BZ", then 1 or 0 for cutting, then each control point as ",x,y". With cutting on and
   * points (0,0), (1,2), (3,4) and (5,6), the result is "BZ1,0,0,1,2,3,4,5,6,".
   */
  public static ByteString BezierCurve(Point control0, Point control1, Point control2, Point control3, boolean cutting) {
    return new ByteString("BZ").add(cutting ? "1" : "0").add(PointEntry(control0, false)).add(PointEntry(control1, false)).add(PointEntry(control2, false)).add(PointEntry(control3, false)).add(TERMINATOR);
  }
  
  /**
   * Writes a point as "x,y", with a leading comma unless omitPreTerminator is true. Every call
   * shown passes false, so each point is separated from the field before it.
   */
  private static ByteString PointEntry(Point point, boolean omitPreTerminator)
  {
    ByteString ret = new ByteString(10);
    if (!omitPreTerminator)
      ret.add(",");
    ret.add(Integer.valueOf(point.x).toString());
    ret.add(",");
    ret.add(Integer.valueOf(point.y).toString());
    return ret;
  }
  
  /**
   * Gives the same "TB99," text as EndMarkCommands.
   */
  public static ByteString BeginMarkCommands() {
    return new ByteString("TB99").add(TERMINATOR);
  }
  
  public static ByteString EndMarkCommands() {
    return new ByteString("TB99").add(TERMINATOR);
  }
  
  public static ByteString ResetMarkCommands() {
    return new ByteString("TB0").add(TERMINATOR);
  }
  
  public static ByteString Copies(int copies, int originalCommand) {
    return new ByteString("TB57," + copies + "," + originalCommand).add(TERMINATOR);
  }
  
  public static ByteString MarkShape(MarkShape shape) {
    // Only TYPE2 selects argument 2; TYPE1 falls out of the switch to argument 1. A null shape
    // throws NullPointerException at the enum switch.
    switch (shape) {
    case TYPE2:
      return new ByteString("TB52,2").add(TERMINATOR);
    }
    return new ByteString("TB52,1").add(TERMINATOR);
  }
  
  public static ByteString MarkOffset(int xOffset, int yOffset)
  {
    return new ByteString("TB54," + xOffset + "," + yOffset).add(TERMINATOR);
  }
  
  public static ByteString DistanceCorrecton(boolean enable) {
    if (enable) {
      return new ByteString("TB55,1").add(TERMINATOR);
    }
    return new ByteString("TB55,0").add(TERMINATOR);
  }
  
  public static ByteString MediaLoadDirection(MediaDirection direction)
  {
    // ROTATED gives argument 1 and NORMAL falls through to 0. A null direction throws
    // NullPointerException at the switch.
    switch (direction) {
    case ROTATED:
      return new ByteString("TB50,1").add(TERMINATOR);
    }
    return new ByteString("TB50,0").add(TERMINATOR);
  }
  
  public static ByteString MarkLength(int length)
  {
    return new ByteString("TB51," + length).add(TERMINATOR);
  }
  
  public static ByteString MarkThickness(int thickness)
  {
    return new ByteString("TB53," + thickness).add(TERMINATOR);
  }
  
  public static ByteString LineType(int type) {
    return new ByteString("L" + type).add(TERMINATOR);
  }
  
  /**
   * The flag is appended after "TB22," as decimal text, like the numbers in the other commands.
   */
  public static ByteString Perform2MarkDetection(int flag) {
    return new ByteString("TB22," + flag).add(TERMINATOR);
  }
  
  public static ByteString Perform3MarkDetection(int condition0, int condition1) {
    // Both conditions are written as decimal text, so (1, 2) gives "TB23,1,2,".
    return new ByteString("TB23," + condition0).add("," + condition1).add(TERMINATOR);
  }
  
  public static ByteString Perform4MarkDetection(int condition0, int condition1) {
    return new ByteString("TB24," + condition0).add("," + condition1).add(TERMINATOR);
  }
  
  public static ByteString Condition(int condition) {
    return new ByteString("J" + condition).add(TERMINATOR);
  }
  
  public static ByteString Speed(int speed) {
    // Speeds below ten get a zero after the "1" prefix so the value fills two digits: 5 gives
    // "!105," and 12 gives "!112,".
    if (speed < 10) {
      return new ByteString("!10" + speed).add(TERMINATOR);
    }
    return new ByteString("!1" + speed).add(TERMINATOR);
  }
  
  public static ByteString AccelerationAndForce(int source, int destination) {
    return new ByteString("*" + source + "," + destination).add(TERMINATOR);
  }
  
  public static ByteString Factor(int condition, int xRatio, int yRatio) {
    return new ByteString("&" + condition + "," + xRatio + "," + yRatio).add(TERMINATOR);
  }
  
  public static ByteString Offset(int xOffset, int yOffset) {
    return new ByteString("^" + xOffset + "," + yOffset).add(TERMINATOR);
  }
}
