/*
 * Drives a Roland CJ/SC print-and-cut device over an IPort with PJL and HPGL2-style commands. open
 * must run first: it opens the port, sends the reset and language preamble, an optional page size
 * and speed/force, and, for aligned files, builds the translation that cut applies to every point.
 * The cut overloads walk file, layers and paths and write one command per segment, with x and y
 * swapped and scaled by convertToUnits. close sends the pen-up, page advance and reset trailer,
 * with an optional sheet cut, then closes the port.
 */
package onyx.cutters.roland.cjsj;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.IPort;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.core.cutter.ManualCutterSetting;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.UnitConvert;

public class RolandCJSJCutterDriver extends AbstractCutterDriver {
  private static final byte ESCAPE = 0x1b;
  private static final String PJL_START = "@PJL ";
  private static final byte PJL_END = (byte) '\n';

  /**
   * Starts as identity and is replaced in open only when the file uses alignment; every move, line
   * and curve point passes through it before scaling.
   */
  private AffineTransform pointTransformer = new AffineTransform();

  public RolandCJSJCutterDriver(
    IPort printSocket,
    ICutterSetting cutterSetting, 
    ICutJobSetting jobSetting, 
    Collection<ICutLayerSetting> layerSettings
  ) {
    super(printSocket, cutterSetting, jobSetting, layerSettings);
  }

  public void setRotation(ICutterDriver.Rotate rotationAngle) {
  } //end setRotation;

  @Override
  public void open(ICutFile cutFile) throws IOException, CutterException, InterruptedException {
    RolandCJSJCutJobSetting jobSetting = (RolandCJSJCutJobSetting) getJobSetting();
    final RolandCJSJCutterSetting cutterSetting = (RolandCJSJCutterSetting) getCutterSetting();
    
    // Connect to the cutter
    port.open();

    // If the default job setting is from the manual setting, ignore it.
    final String manualSettingName = ResourceProvider.Factory.getInstance().getString(ManualCutterSetting.class, "manual_setting_name");
    // When the file's job setting name equals the localized manual setting name, the job setting
    // is dropped, so no speed or force commands are sent.
    if(cutFile.getCutJobSetting() != null && cutFile.getCutJobSetting().equals(manualSettingName)) {
      jobSetting = null;
    } //end if
  
    // Reset any previous actives back to a known state
    final ByteString modeCommands = new ByteString(256);
    
    // Reset
    modeCommands.add(ESCAPE).add("E");
    
    // PJL Language
    modeCommands.add(ESCAPE).add("%-12345X");

    // System Reset
    modeCommands.add(PJL_START).add("RESET").add(PJL_END);
    
    final ICutRegMark topLeftMark = CutFileUtils.getTopLeftMark(cutFile);
    final ICutRegMark topRightMark = CutFileUtils.getTopRightMark(cutFile);
    final ICutRegMark bottomLeftMark = CutFileUtils.getBottomLeftMark(cutFile);
    
    // Half of whatever inches2mm returns for 0.5 inch, used to shift each mark's reported
    // coordinate by half a mark.
    final int halfMark = UnitConvert.inches2mm(0.5) >> 1;
    // Width spans the outer sides of the top marks and height the inner sides of the left marks:
    // with h=6, top-left (100,200), top-right x=1100 and bottom-left y=900, width = 1106-94 = 1012
    // and height = 894-206 = 688.
    final int pageWidth = topRightMark.x() + halfMark - (topLeftMark.x() - halfMark);
    final int pageHeight = bottomLeftMark.y() - halfMark - (topLeftMark.y() + halfMark);
    
    final CutAlignmentMethod cutAlignment = cutFile.getAlignment();
    // For aligned files the preamble plus the crop-mark switch goes out in its own write and the
    // buffer is cleared; unaligned files send everything in the single write at the end of open.
    if(cutAlignment != CutAlignmentMethod.NONE) {
      modeCommands.add(PJL_START).add("SET CROPMARK=ON").add(PJL_END);
      port.write(modeCommands);
      modeCommands.clear();
    } //end if
    
    // Plot language
    modeCommands.add(PJL_START).add("ENTER LANGUAGE=RDGL3").add(PJL_END);
    
    // Begin Plot
    if(cutAlignment != CutAlignmentMethod.NONE) {
      // Height is passed before width, matching the x/y swap used for every point in cut; the
      // example above sends 275 and 404.
      modeCommands.add(HPGL2CommandBuilder.PageSize(convertToUnits(pageHeight), convertToUnits(pageWidth), true));
    } //end if
    
    modeCommands.add(HPGL2CommandBuilder.BeginPlot(5, 1, true));
    
    final int xOffset = cutterSetting.xOffsetValue;
    final int yOffset = cutterSetting.yOffsetValue;
    
    // Speed / Force
    if(jobSetting != null) {
      modeCommands.add("!ST1;");
      modeCommands.add(HPGL2CommandBuilder.VelocitySelect(jobSetting.speedValue, true));
      modeCommands.add("!FS" + jobSetting.forceValue);
      modeCommands.add(HPGL2CommandBuilder.Terminator);
    } //end if
    
    // If aligning the cut file, generate the needed transform
    if(cutAlignment != CutAlignmentMethod.NONE) {
      // Net shift is (xOffset + 1275 - TLx - h, -(TLy + h + yOffset + 1000)), so a larger y offset
      // moves points further toward negative y; with the earlier marks, h=6 and zero offsets it is
      // (1169, -1206).
      pointTransformer = AffineTransform.getTranslateInstance(
        -(topLeftMark.x() + halfMark - (xOffset + 1275)),
        -(topLeftMark.y() + halfMark + (yOffset + 1000))
      );
    } //end if
    
    port.write(modeCommands.getBytes());
  } //end open

  @Override
  public void cut(ICutPath path) throws IOException, CutterException {
    Point outPoint = new Point(0,0);
    // This class's driverSupports returns false for CURVES, so flattened segments are walked here
    // unless a subclass overrides it.
    for(IPathSegment segment : (
      this.driverSupports(ICutterDriver.SupportedFeature.CURVES)
        ? path.getPathSegments()
        : path.getPathSegmentsFlattened()
    )) {
      if(segment instanceof MoveToSegment) {
        final Point endPoint = segment.getEndPoint();
        pointTransformer.transform(endPoint, outPoint);
        // Coordinates are sent y first, then x, after the transform and scaling; segment types
        // other than the three handled here produce no output.
        final ByteString command = HPGL2CommandBuilder.PenUp(
          convertToUnits(outPoint.y),
          convertToUnits(outPoint.x)
        );
        command.add(HPGL2CommandBuilder.Terminator);
        port.write(command.getBytes());
      } //end if
      else if(segment instanceof LineToSegment) {
        final Point endPoint = segment.getEndPoint();
        pointTransformer.transform(endPoint, outPoint);
        final ByteString command = HPGL2CommandBuilder.PenDown(
          convertToUnits(outPoint.y),
          convertToUnits(outPoint.x)
        );
        command.add(HPGL2CommandBuilder.Terminator);
        port.write(command.getBytes());
      } //end else if
      else if(segment instanceof CubicToSegment) {
        final Point controlPoint1 = segment.getFirstControlPoint();
        final Point controlPoint2 = segment.getSecondControlPoint();
        final Point endPoint = segment.getEndPoint();
        
        // The points are transformed in place in the Point objects the segment returned, then
        // convertToUnits(Point) swaps and scales them.
        pointTransformer.transform(controlPoint1, controlPoint1);
        pointTransformer.transform(controlPoint2, controlPoint2);
        pointTransformer.transform(endPoint, endPoint);
        
        final ByteString command = HPGL2CommandBuilder.BezierAbsolute(
          convertToUnits(controlPoint1), 
          convertToUnits(controlPoint2), 
          convertToUnits(endPoint)
        );
        command.add(HPGL2CommandBuilder.Terminator);
        port.write(command.getBytes());
      } //end else if
    } //end for
  } //end cut

  @Override
  public void cut(final ICutLayer layerName) throws IOException, CutterException {
    for(ICutPath path : layerName.getPaths()) {
      this.cut(path);
    } //end for
  } //end cut

  @Override
  public void cut(ICutFile cutFile) throws IOException, CutterException {
    // Layers go out in getLayers order, each path in turn; the port must already be open from
    // open.
    for(ICutLayer layer : cutFile.getLayers()) {
      cut(layer);
    } //end for
  } //end cut

  @Override
  public void close() throws IOException, CutterException, InterruptedException {
    // Reads the job setting afresh, so the manual-setting check in open does not decide whether a
    // sheet cut is sent.
    final RolandCJSJCutJobSetting cutJobSetting = (RolandCJSJCutJobSetting) getJobSetting();
    
    // Both branches send the same trailer, except that this one adds DO SHEETCUT after the PJL
    // switch and before the reset; a null job setting takes the plain trailer.
    if(cutJobSetting != null && cutJobSetting.cutOffPage) {
      final ByteString endCommands = new ByteString(256);
      
      // Pen up
      endCommands.add(HPGL2CommandBuilder.PenUp());
      endCommands.add(HPGL2CommandBuilder.Terminator);
      
      // Advance page
      endCommands.add("PG;");
      
      // PJL Language
      endCommands.add(ESCAPE).add("%-12345X");
  
      // Cut off page
      endCommands.add(PJL_START).add("DO SHEETCUT").add(PJL_END);
      
      // System Reset
      endCommands.add(PJL_START).add("RESET").add(PJL_END);
      
      // Leave the plot language
      endCommands.add(PJL_START).add("ENTER LANGUAGE=RESET").add(PJL_END);
      
      port.write(endCommands);
    } //end if
    else {
      final ByteString endCommands = new ByteString(256);
      
      // Pen up
      endCommands.add(HPGL2CommandBuilder.PenUp());
      endCommands.add(HPGL2CommandBuilder.Terminator);
      
      // Advance page
      endCommands.add("PG;");
      
      // PJL Language
      endCommands.add(ESCAPE).add("%-12345X");
  
      // System Reset
      endCommands.add(PJL_START).add("RESET").add(PJL_END);
      
      // Leave the plot language
      endCommands.add(PJL_START).add("ENTER LANGUAGE=RESET").add(PJL_END);
      
      port.write(endCommands);
    } //end else
    
    if (port != null) {
      port.close();
    } //end if
  } //end close

  @Override
  public boolean hasUI() 
  {
    return false;
  } //end hasUI

  @Override
  public boolean driverSupports(final ICutterDriver.SupportedFeature feature) 
  {
    // Only JOBOPTIONS and DEVICEOPTIONS are reported, which is why cut uses flattened paths.
    if(feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS))
      return true;
    
    if(feature.equals(ICutterDriver.SupportedFeature.DEVICEOPTIONS))
      return true;
    
    return false;
  } //end driverSupports

  @Override
  public JComponent createProxy(UIProperty category, UIType hint) 
  {
    return new JPanel();
  } //end createProxy
  
  private int convertToUnits(final int milimeters) {
    // Divides by 2.5 and truncates toward zero: 1012 gives 404 and -3 gives -1.
    return (int) (((double) milimeters) / 2.5);
  } //end convertToUnits

  private Point convertToUnits(Point mms) {
    // The returned Point holds the scaled y in its x field and the scaled x in its y field,
    // matching the axis swap of the pen commands.
    return new Point(convertToUnits(mms.y), convertToUnits(mms.x));
  } //end convertToUnits
} //end RolandCJSJCutterDriver
