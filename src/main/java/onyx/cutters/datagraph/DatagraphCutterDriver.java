/*
 * Drives the cutter over a command byte stream. open resets the device, sends the user's settings
 * and scan parameters, prompts the operator to find the registration marks, and builds a
 * translation from the marks' bounding box. cut walks file, layers and paths, sending pen-up and
 * pen-down moves through that translation. close sends the finishing commands and closes the port.
 * An interrupt at any level sets the interrupted flag and is rethrown, and the current instruction
 * text reaches every DriverProxy through the proxy manager.
 */
package onyx.cutters.datagraph;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.comm.BufferedPort;
import onyx.comm.IPort;
import onyx.comm.PortType;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.UnitConvert;

public class DatagraphCutterDriver extends AbstractCutterDriver{

	/**
	 * Coordinates are multiplied by this and truncated in convertToUnits, so 250 becomes 100.
	 */
	private static final double CONVERSION_FACTOR = (1.0/2.5);
	
	private String currentInstruction;
	private VisualProxyManager proxyManager;
	/**
	 * Set only in open from the smallest mark coordinates; the cut methods dereference it, so open
	 * must run before any cut.
	 */
	private AffineTransform xform;
	
	boolean interrupted;
	/**
	 * Records whether this driver opened the port, so cleanup closes it at most once.
	 */
	private boolean isPortOpen;
	
	public DatagraphCutterDriver(IPort port, ICutterSetting setting){
		super(port, setting);
		// Replaces the port stored by the superclass with a buffered wrapper; every later open,
		// write, read and close goes through it.
		this.port = new BufferedPort(port);
		proxyManager = new VisualProxyManager();
		
		currentInstruction = ""; 
		
		interrupted = false;
		
		isPortOpen = false;
	}
	
	/**
	 * 
	 * Updates driver state after an interrupt
	 *
	 */
	private void handleInterrupt() 
		throws IOException, CutterException, InterruptedException
	{
		// Only records the interrupt; the callers rethrow the original exception themselves.
		interrupted = true;
	}
	
	public void setRotation(ICutterDriver.Rotate rotate) {
		// do nothing, rotation is not supported
	}

	/**
	 * Write cut settings to the cutter
	 */
	public void open(ICutFile file)
		throws IOException, CutterException, InterruptedException
	{
		// The cast expects a DatagraphCutJobSetting; any other job setting type fails here, before
		// the port is opened.
		DatagraphCutJobSetting s = (DatagraphCutJobSetting)getJobSetting();
        
        try{
	        port.open();
	        isPortOpen = true;
	        
	        // reset the cutter

	        port.write( HPGL2CommandBuilder.Initialize() );
	        
	        // Output to a file has no operator at the device, so the prompt shown by the proxies
	        // is skipped.
	        if(port.type() != PortType.FILE){
	        	// only check for reg marks if we aren't plotting to file
	        	
	        	// wait for cutter to find reg marks (prompted from user)
	        	setInstruction(DatagraphCutter.getString("find_mark_instruction"));
	        }

	        // The minimum values start at Integer.MAX_VALUE and the maximums at -1. With no
	        // registration marks all four fall back to 0, so no offset is applied.
	        int syMin = Integer.MAX_VALUE;
	        int sxMin = Integer.MAX_VALUE;
	        
	        int syMax = -1;
	        int sxMax = -1;
	        
	        //find the max and min for region of plotting
	        for(ICutRegMark cr : file.getRegistrationMarks()){
	        	syMin = Math.min(syMin, cr.y());
	        	syMax = Math.max(syMax, cr.y());
	        	sxMin = Math.min(sxMin, cr.x());
	        	sxMax = Math.max(sxMax, cr.x());
	        }
	        // True only when the loop never ran, because a single mark already makes each minimum
	        // equal its maximum.
	        if(syMin > syMax){
	        	syMin = sxMin = syMax = sxMax = 0;
	        }
	        
	        // get out user set settings and send them to the cutter
        	
	        port.write(new ByteString("BJ1;"));
	        
	        for(HPGLSetting hset : s.getSettings()){
        		port.write(hset.toByteString());
	        }

	        // elongate image center such that it is found by the scanner
	        final int SCAN_LENGTH = UnitConvert.inches2mm(0.25);
	        // The offsets are sent in converted units, and the scan length is twice the offset.
	        int scanLength = convertToUnits(SCAN_LENGTH);
	        
	        port.write((new ByteString((byte)27)).add(".wscanxoffset;"+scanLength+":"));
	        port.write((new ByteString((byte)27)).add(".wscanyoffset;"+scanLength+":"));
	        port.write((new ByteString((byte)27)).add(".wscanlength;"+(2*scanLength)+":"));
	        port.write((new ByteString((byte)27)).add(".wscandirection;0:"));
	        port.write((new ByteString((byte)27)).add(".wscalescandirection;0:"));
	        port.write((new ByteString((byte)27)).add(".wskewscandirection;0:"));
	        
	        
	        // The page size comes from the y span of the marks. For example, marks at y 100 and
	        // 900 give 800, which is sent as 320.
	        int pwidth = syMax - syMin;
	        
	        // set Page size
	        port.write(new ByteString("FO 0 "+(convertToUnits(pwidth))+";"));
	        
	        // Scan for reg marks
	        port.write(new ByteString("WA;"));
	        
	        
	        // Only a bidirectional port can send a reply; otherwise the driver carries on without
	        // waiting.
	        if(port.isBiDirectional()){
	        	// wait for the newline characters returned from the cutter 
	        	// (which means its done scanning)
	        	port.write( new ByteString((byte)27).add(".vfooutput:") );
	        	
	        	String cmd = "";
	        	// Reading repeats while nothing has arrived or while the reply begins with the two
	        	// scan offsets and the converted page size, each followed by CR LF.
	        	while(cmd.length()==0 || cmd.startsWith(
	        							(scanLength)+"\r\n"+
	        							(scanLength)+"\r\n"+
	        							(convertToUnits(pwidth))+"\r\n"))
	        	{
	        		byte[] rbz = port.read();
	        		ByteString _bstr = new ByteString(rbz);
	        		cmd = _bstr.toString();
	        	}
	        }

	        // Clears the prompt in every proxy once scanning is over.
	        setInstruction("");
	        
	        // transform the cutdata by the offset
	        xform = AffineTransform.getTranslateInstance(-sxMin, -syMin);
		}
        catch(InterruptedException e){
        	handleInterrupt();
        	throw e;
        }
	}

	public void cut(ICutFile f)
		throws IOException, CutterException, InterruptedException
	{
        try{
			// Each level catches and rethrows, so one interrupt may call handleInterrupt several
			// times as it passes upward, each time only setting the flag.
			for(ICutLayer cl : f.getLayers()){
				cut(cl);
			}
		} catch (InterruptedException e) {
			handleInterrupt();
			throw e;
		}
	}
	
	public void cut(ICutLayer cl)
		throws IOException, CutterException, InterruptedException
	{
        try{
			for(ICutPath cp : cl.getPaths() ){
				cut(cp);
			}
		} catch (InterruptedException e) {
			handleInterrupt();
			throw e;
		}
	}
	
	public void cut(ICutPath cp)
		throws IOException, CutterException, InterruptedException
	{
        try{
        	// Reused as the transform destination and overwritten for every segment.
        	Point p = new Point(0,0);
        	
        	Iterable<IPathSegment> segments;
        	// driverSupports returns true only for JOBOPTIONS, so paths are always taken flattened
        	// here.
        	if(driverSupports(ICutterDriver.SupportedFeature.CURVES))
        		segments = cp.getPathSegments();
        	else
        		segments = cp.getPathSegmentsFlattened();
        	
        	for(IPathSegment s : segments){
        		// Segment types other than MOVE_TO and LINE_TO send nothing.
        		if(s.getSegmentType()==IPathSegment.Type.MOVE_TO){
        			Point p2 = s.getEndPoint();
    				xform.transform(p2,p);
    				
        			// The device gets y first, then x, each converted with convertToUnits.
        			ByteString str = new ByteString("PU "+convertToUnits(p.y)+" "+convertToUnits(p.x)+";" );
        			
        			port.write(str.getBytes());
        		} else if(s.getSegmentType()==IPathSegment.Type.LINE_TO){
        			Point p2 = s.getEndPoint();
    				xform.transform(p2,p);
    				
	    			ByteString str = new ByteString("PD "+convertToUnits(p.y)+" "+convertToUnits(p.x)+";" );
	    			
	    			port.write(str.getBytes());
    			}
        		
			}
		} catch (Exception e) {
			// Only an interruption updates driver state before being rethrown.
			if( e instanceof InterruptedException ){
				handleInterrupt();
				throw (InterruptedException)e;
			}else if(e instanceof IOException){
				throw (IOException)e;
			}else{
				throw (CutterException)e;
			}
		}
	}
	
	public void close() 
		throws IOException, CutterException, InterruptedException
	{
		try{
			// The closing command sequence goes out while the port is still open.
			this.port.write(new ByteString("PG;PU;PA0,0;EJ;"));
			
			cleanup();
			
		}
		catch(IOException e){
			// The port is closed even when the final write fails, and the error is then rethrown.
			cleanup();
			throw e;
		}
	}
	
	/*
	 * 
	 * Closes the port if it is still open
	 */
	private void cleanup()
	throws IOException
	{
		// Once the flag is cleared, a second call does nothing.
		if(port!=null && isPortOpen){
			port.close();
			isPortOpen = false;
		}
	}
	
	
	private int convertToUnits(int u)
	{
		// Truncates toward zero, so 3 gives 1 (3 × 0.4 = 1.2).
		return (int)(u*CONVERSION_FACTOR);
		
	}
	
	public boolean hasUI() { return true; }
	public boolean driverSupports(ICutterDriver.SupportedFeature feature) {
		if (feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS))
			return true;
		return false;
	}
	
	public void setInstruction(String s) { 
		this.currentInstruction = s; 
		
		this.proxyManager.updateProxies(); 
	}
	
	public JComponent createProxy(UIProperty prop, UIType type)
	{
		// Each call registers one more proxy; prop and type are not used.
		return proxyManager.addProxy(new DriverProxy());
	}

	private class DriverProxy extends JPanel implements IVisualProxy
	{
		private static final long serialVersionUID = 1657797188758913952L;

		JLabel label;
		boolean constructed = false;
		
		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object newObject) 
		{
			// The layout is built on the first update only; later updates just refresh the label
			// text.
			if(!constructed){
				this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
				
				label = new JLabel();
				add(Box.createHorizontalGlue());
				add(label);
				add(Box.createHorizontalGlue());
				
				constructed = true;
			}
			label.setText(currentInstruction);
		}
		
	}
}
