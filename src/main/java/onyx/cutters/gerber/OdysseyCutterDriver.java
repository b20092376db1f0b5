/*
 * Drives the cutter over a buffered port by turning cut files into GSPGL commands, and shows
 * operator prompts in a Swing panel. open must run first: it opens the port, initializes the
 * language and prompts for tools. When the cut file asks for alignment on a two-way port, it also
 * has the device locate four marks to build a perspective transform. The cut overloads walk the
 * file, its layers and its paths, and send each segment to the device as a move or cut. close
 * sends the end of the job unless something was interrupted, then closes the port.
 */
package onyx.cutters.gerber;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.comm.BufferedPort;
import onyx.comm.IPort;
import onyx.comm.PortType;
import onyx.comm.RS232.RS232Port;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.PerspectivePointTransformer;
import onyx.core.cutfile.TransformBuilder;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.gspgl.GSPGL;
import onyx.cutters.languages.gspgl.GSPGLTool;
import onyx.cutters.languages.gspgl.exceptions.DeviceTimeOutException;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

@SuppressWarnings("serial")
public class OdysseyCutterDriver extends AbstractCutterDriver  {

    public static final UIProperty DRIVER_UI = new UIProperty("onyx.cutters.gerber.OdysseyCutterDriver.DRIVER_UI");

    protected GSPGL language;
    protected GSPGLTool currentTool = null;
    protected Point originlTopLeft, originlTopRight, originlBottomLeft;
    protected Point actualTopLeft, actualTopRight, actualBottomLeft;

    /**
     * Set when open or a cut is stopped by an InterruptedException or a device time-out; close
     * then skips the end-of-job command.
     */
    private boolean interrupted;
    /**
     * Prompt shown by every DriverProxy; close sets it to null.
     */
    private String currentInstruction;
    private VisualProxyManager proxyManager;
	/**
	 * Maps cut-file coordinates to coordinates measured from the located marks; while null,
	 * segment end points are sent as they are.
	 */
	private PerspectivePointTransformer pointTransformer;
	/**
	 * True only between a successful port.open in open and cleanup, so cleanup closes the port at
	 * most once.
	 */
	private boolean isPortOpen;
	/**
	 * Stays the identity here because setRotation ignores its argument, so points passed through
	 * it come out unchanged.
	 */
	private AffineTransform rotationTransform = new AffineTransform();

    public OdysseyCutterDriver (IPort port, ICutterSetting setting) {
        super(port, setting);
        this.language = new GSPGL();
        // Replaces the port given to super with a buffered wrapper, which open unwraps to reach
        // the RS232Port.
        this.port = new BufferedPort(port);
        this.proxyManager = new VisualProxyManager();
        interrupted = false;
        isPortOpen = false;
    }



    /*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#setRotation(onyx.cutter.ICutterDriver.Rotate)
	 */
	public void setRotation(Rotate rotation) {
		// Rotation is not supported; the call is ignored.
	}

    /*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#open(onyx.cutfile.ICutFile)
	 */
	public void open(ICutFile cutFile) throws IOException, CutterException, InterruptedException {
		GerberCutJobSetting jobSettings = (GerberCutJobSetting)getJobSetting();
        try {
    		if(port.type()==PortType.RS232){
    			((RS232Port) ((BufferedPort) port).getPort()).setReadTimeout(200);
    		}
    		port.open();
    		// Set only after open succeeds, so cleanup never closes a port that failed to open.
    		isPortOpen = true;

    		setInstruction(OdysseyCutter.getString("gerber_cutter_press_f1"));
            language.initialize(port);
            // The BOMB tool is selected before any mark is located; the job's own tool is selected
            // only after alignment.
            currentTool = GSPGL.ToolFactory.BOMB();
            setInstruction(OdysseyCutter.getString("gerber_cutter_please_insert")+' '+currentTool.getName());
            language.selectTool(currentTool);

            // If alignment is on... we need to know that bi-directional communications are
            // available on the Odyssey. But then we also need all four corners, not just
            // registration corners.
            if(cutFile.getAlignment() != CutAlignmentMethod.NONE){

            	// Locating marks needs replies from the device, so a one-way port gets no
            	// transform and paths are cut untransformed.
            	if(port.isBiDirectional()){
                	Point actualTR,actualBR,actualBL,workTL;
                    Point upperLeft = CutFileUtils.getTopLeftMark(cutFile).getPoint();
                    Point upperRight = CutFileUtils.getTopRightMark(cutFile).getPoint();
                    Point lowerLeft = CutFileUtils.getBottomLeftMark(cutFile).getPoint();
                    Point lowerRight = CutFileUtils.getBottomRightMark(cutFile).getPoint();
                    // Search offsets come from the cut file's mark spacing; for example, top-left
                    // (100,100) and top-right (1100,100) give a width of 1000.
                    int width = upperRight.x - upperLeft.x;
                    int height = lowerLeft.y - upperLeft.y;
                    setInstruction(OdysseyCutter.getString("gerber_cutter_locate_top_left"));
                    workTL = new Point();
                    // Each findMark call is told where to look relative to the first mark: (0,0),
                    // then (width,0), then (0,height).
                    rotationTransform.transform(language.findMark(1, new Point(0, 0)),workTL);
                    setInstruction(OdysseyCutter.getString("gerber_cutter_locate_top_right"));
                    actualTR = new Point();
                    rotationTransform.transform(language.findMark(2, new Point(width, 0)),actualTR);
                    setInstruction(OdysseyCutter.getString("gerber_cutter_locate_bottom_right"));
                    actualBL = new Point();
                    rotationTransform.transform(language.findMark(3, new Point(0, height)),actualBL);
                    setInstruction(OdysseyCutter.getString("gerber_cutter_locate_bottom_left"));
                    actualBR = new Point();
                    // The fourth offset is the negated x distance of the third mark from the
                    // first; for example, first at x 200 and third at x 230 give (-30, 0).
                    rotationTransform.transform(language.findMark(4, new Point(-(actualBL.x - workTL.x), 0)),actualBR);
                    // The origin is the first mark minus the fourth; for example, (200,150) and
                    // (170,900) give (30,-750).
                    language.setOrigin(new Point(workTL.x - actualBR.x, workTL.y - actualBR.y));
                    // Subtracting the first mark makes the other points relative to it, so a
                    // second mark found at (1210,160) becomes (1010,10).
                    actualTR.x -= workTL.x;
                    actualTR.y -= workTL.y;
                    actualBL.x -= workTL.x;
                    actualBL.y -= workTL.y;
                    actualBR.x -= workTL.x;
                    actualBR.y -= workTL.y;

                    // The cut file's top-left, top-right, bottom-left and bottom-right marks are
                    // paired in that order with (0,0), actualTR, actualBR and actualBL.
                    pointTransformer = TransformBuilder.perspectiveQuad(upperLeft, upperRight,
                            lowerLeft, lowerRight,new Point(0,0),actualTR,actualBR,actualBL);
            	} else {
            		pointTransformer = null;
            	}
            }


            // Features and settings come from the GerberCutJobSetting cast at the start and are
            // sent before the job tool is selected.
            language.loadFeatures(jobSettings.getFeatures());
            language.loadSettings(jobSettings.getSettings());
            setInstruction(OdysseyCutter.getString("gerber_cutter_please_insert")+' '+jobSettings.getTool().getName());
            language.selectTool(jobSettings.getTool());
            setInstruction(OdysseyCutter.getString("gerber_cutter_wait_for_finish"));

        } catch (InterruptedException e) {
            interrupted = true;
            throw e;
        } catch (DeviceTimeOutException e) {
            interrupted = true;
            throw new InterruptedException();
        }
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#cut(onyx.cutfile.ICutPath)
	 */
	public void cut(ICutPath path) throws IOException, CutterException, InterruptedException {

		  try {
			  // One Point is reused as the output of every transform in the loop.
			  Point p = new Point();
			  // driverSupports as written answers true only for JOBOPTIONS, so the flattened
			  // segments are used here.
			  Iterator segments = (driverSupports(SupportedFeature.CURVES)
              ? path.getPathSegments()
              : path.getPathSegmentsFlattened()).iterator();
	          while (segments.hasNext()) {
	            IPathSegment segment = (IPathSegment) segments.next();

	            // NOTE: java point transform does not rotate points, we must still use the affine transform
	            if (segment.getSegmentType()
	                    == IPathSegment.Type.MOVE_TO) {
	            	Point p1;
	            	// The perspective transform, when present, is applied before
	            	// rotationTransform.
	            	if (pointTransformer!=null)
	            		 p1 = pointTransformer.transform(segment.getEndPoint());
		             else
	                    p1 = segment.getEndPoint();
	            	 rotationTransform.transform(p1, p);
	                 language.moveTo(p);
	              }
	              else if (segment.getSegmentType() == IPathSegment.Type.LINE_TO) {
	            	Point p1;
		            if (pointTransformer!=null)
		                p1 = pointTransformer.transform(segment.getEndPoint());
		             else
		                p1 = segment.getEndPoint();
		            rotationTransform.transform(p1, p);
		            language.cutTo(p);
          		}
	          }
        } catch (InterruptedException e) {
            interrupted = true;
            throw e;
        } catch (DeviceTimeOutException e) {
            interrupted = true;
            throw new InterruptedException();
        }

	}

	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#cut(onyx.cutfile.ICutLayer)
	 */
	public void cut(ICutLayer layer) throws IOException, CutterException, InterruptedException {

		try {
            // An exception from any path stops the remaining paths.
            for (ICutPath path : layer.getPaths()) {
                this.cut(path);
            }
        } catch (InterruptedException e) {
            interrupted = true;
            throw e;
        }
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#cut(onyx.cutfile.ICutFile)
	 */
	public void cut(ICutFile cutFile) throws IOException, CutterException, InterruptedException {
		try {
            // Layers are cut in the order getLayers returns them; an interruption in one layer
            // skips the rest.
            for (ICutLayer layer : cutFile.getLayers()) {
                this.cut(layer);
            }
        } catch (InterruptedException e) {
            interrupted = true;
            throw e;
        }
	}



	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#close()
	 */
	public void close() throws IOException, CutterException, InterruptedException {
        // Clearing the prompt blanks the label in every proxy.
        setInstruction(null);
        try {
            // endOfJob is skipped after an interruption, and a time-out while it is sent is
            // ignored so the port still gets closed.
            if (!interrupted) {
                try {
                    language.endOfJob();
                }catch (DeviceTimeOutException e) {}
            }
            cleanup();
        } catch (IOException e) {
        	cleanup();
            throw e;
        }

	}

	/**
	 * Closes the port if it was opened by this driver.
	 *
	 * @throws IOException
	 */
    private void cleanup() throws IOException {
    	if(port != null && isPortOpen){
	        port.close();
	        isPortOpen = false;
	    }
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#hasUI()
	 */
	public boolean hasUI() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterDriver#driverSupports(onyx.cutter.ICutterDriver.SupportedFeature)
	 */
	public boolean driverSupports(SupportedFeature feature) {
		// CURVES is not reported as supported, which is why cut(path) sends flattened segments.
		if(feature.equals(SupportedFeature.JOBOPTIONS))
			return true;
		else
			return false;
	}

	// Private Methods

	private class DriverProxy extends JPanel implements IVisualProxy {
		private static final long serialVersionUID = 7796140485350939474L;
    	JLabel label;
		boolean constructed = false;

        public JComponent getComponent() {
            return this;
        }

        public void updateProxy(Object o) {
            if (!constructed) {
                setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
                label = new JLabel();
                add(Box.createHorizontalGlue());
                add(label);
                add(Box.createHorizontalGlue());
                constructed = true;
            }

            // Reads the outer driver's currentInstruction, so every proxy shows the same text.
            label.setText(currentInstruction);
        }
    }

    public void setInstruction(String instruction){
    	currentInstruction = instruction;
    	// Each proxy registered through createProxy is refreshed after the new text is stored.
    	proxyManager.updateProxies();
    }


	public JComponent createProxy(UIProperty property, UIType context) {
		// Both arguments are ignored; every call registers one more DriverProxy with the manager.
		return proxyManager.addProxy(new DriverProxy());
	}

}
