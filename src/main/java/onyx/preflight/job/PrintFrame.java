package onyx.preflight.job;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.cutfile.CutFile;
import onyx.core.page.IPageTile;
import onyx.core.placement.PlacementLocation;
import onyx.core.printer.IPrintDataSender;
import onyx.core.printer.IPrintable;
import onyx.core.printer.IScanline;
import onyx.core.printer.PrinterSettings;
import onyx.core.requests.IServiceRequestModifier;
import onyx.core.source.ISourceTile;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAIPixelGrabber;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.PixelScaleSourceImage;
import onyx.cutfile.ICutFile;
import onyx.cutter.ICutDataProvider;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.persistence.DataTree;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.PageSize;

/**
 * The PrintFrame contains a group of IPageTile objects which compose a rendered 
 * image of out what to be sent to the printer.
 */
public class PrintFrame implements IPrintable, ICutDataProvider{

    /**
     * States of the Printframe
     */
    public enum State { UNPREPARED, USEABLE }
    
    // pixel dimensions that any materials preview frame should have
    private final double PREVIEW_PIXEL_WIDTH = 1024.0;
    /**
     * Both preview limits feed a Math.min in getPreviewSourceImage, so the preview fits inside
     * 1024 x 768 while keeping the frame's aspect ratio.
     */
    private final double PREVIEW_PIXEL_HEIGHT = 768.0;

    // this is the callback for printing data
    private IPrintDataSender printSender;
    // current scan line (position) being rendered.
    private int currscanline;
    // last scanline to print before the print sequence should terminate and send signal to printSender
    private int lastScanLine;
    
    // active object delegate _queues automatically
    private IActiveObjectDelegate activeDelegate;

    // the rendered print image and its preview
    private PlanarImage print;
    private ISourceImage preview;

    // a pixelgrabber is used to access pixels efficiently
    private JAIPixelGrabber grabber;

    // the pagetiles that compose this print image
    private ArrayList<IPageTile> tiles;
    /**
     * Tiles whose area intersects at least one other tile's area; only these get transparency
     * added when masking whitespace is enabled.
     */
    private Set<IPageTile> overlaps;

    // the size of the frame
    private Dimension printSize;
    // the size of the frame in terms of printer pixels
    private Dimension pixelPrintSize;
    // the printer printres the image is rendered in
    private Resolution printRes;
    
    protected PrinterSettings printerSettings;
    
    // the number of bands per pixel
    private int numBands;

    //the state of this frame
    protected State state;

    // flags to indicate if the rendered print frame should be send to printer or cutter.
    private boolean toBePrinted;
    private boolean toBeCut;

    // registers the Annotator operation
    static {
        AnnotatorDescriptor.initialize();
    }

    /**
     * Create a new preflight frame.  A preflight frame must be prepped before being used.
     * @param tiles IPageTiles that compose the frame - some may not have a source image skipped
     * @param frameSize physical size of this frame.
     * @param requesthandler requesthandler to configure our image settings.
     * @param toPrint if we want to print this frame
     * @param toCut  if we want to cut this frame
     */
    public PrintFrame(Collection<IPageTile> tiles, Dimension frameSize, PrinterSettings printerSettings, IServiceRequestModifier requesthandler, boolean toPrint, boolean toCut)
    {
        // Checked only when assertions are on; an empty collection otherwise yields a frame with
        // no sources and an empty points array.
        assert(tiles.size() > 0);
        
        // Kept as a private copy so later changes to the caller's collection do not alter the
        // frame.
        this.tiles = new ArrayList<IPageTile>(tiles);
        printRes = requesthandler.getRipResolution();
        printSize = frameSize;
        this.printerSettings = printerSettings;
        toBePrinted = toPrint;
        toBeCut = toCut;
        print = null;
        // The printer pixel size drives getTotal and getScanlineSize, so it must use the same
        // resolution as the rendered image.
        pixelPrintSize = printRes.mm2Pixels(frameSize);
        
        // get the number of bands from one of the sourceimages
        numBands = 4;
        for(IPageTile pageTile: tiles)
            if(pageTile instanceof ISourceTile)
            {
                numBands = ((ISourceTile)pageTile).getNumSamples();
                break;
            }

        // find out if we have pagetiles that overlap each other
        overlaps = new HashSet<IPageTile>();
        // Compares every pair both ways, so both tiles of an overlapping pair end up in the set;
        // the cost is quadratic in the tile count.
        ArrayList<IPageTile> listtiles = new ArrayList<IPageTile>(tiles); 
        for(IPageTile pt1: tiles)
        {
            Rectangle area1 = pt1.getArea();
            for(IPageTile pt2: listtiles)
                if(pt2!=pt1 && area1.intersects(pt2.getArea()) )
                {
                    overlaps.add(pt1);
                    // One intersection is enough to mark the tile, so the rest of the inner loop
                    // is skipped.
                    break;
                }
        }
        
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
        // Stays UNPREPARED in the shown code; the USEABLE asserts hold only once a subclass or
        // caller changes state.
        state = State.UNPREPARED;
    }

    /**
     * Determine if this pFrame should be sent to the printer
     * @return
     */
    public boolean toBePrinted()
    {return toBePrinted;}

    /**
     * Determine if this pFrame should be sent to the cutter
     * @return
     */
    public boolean toBeCut()
    {return toBeCut;}

    /**
     * @return the printres the print frame was rendered to
     */
    public Resolution getPrintResolution()
    {return printRes;}




    /**
     * Returns the cutdata.  This routine should be used to access cutdata.
     * @return the final cutdata in a PrintRes resolution.  May return null.
     */
    public ICutFile getCutData()
    {
        // Sources, registration marks and custom marks are all merged into this one file at their
        // placement offsets.
        ICutFile cutfile = new CutFile();
        boolean bcut = false;
        // go through all sources to get copy of the cutdata
        for(IPageTile tile: tiles)
        {
            PlacementLocation pos = tile.getPlacement();
            // the tile may be a ISourceTile or Stub version, either way, this will return null if no source image is tied
            if(tile instanceof ISourceTile)
            {
                ISourceImage source = tile.getPrintSourceImage(printRes);
                ICutFile sourcefile;
                if(source != null && (sourcefile=source.getCutFile()) != null && sourcefile.hasCutPaths())
                {
                    cutfile.append(sourcefile, pos.getLocation().x, pos.getLocation().y);
                    // Only source cut paths set this flag; registration or custom marks alone
                    // never make the method return a cut file.
                    bcut = true;
                }
            }
            else if( tile instanceof RegistrationMarkTile )
            {
                RegistrationMarkTile markTile = (RegistrationMarkTile)tile;
                CutFile markCutFile = markTile.getMark().getCutData();
                if(markCutFile != null)
                    cutfile.append(markCutFile, pos.getLocation().x, pos.getLocation().y);
            }
            else if( tile instanceof CustomCutMarkTile)
            {
                ICutFile sourcefile = ((CustomCutMarkTile)tile).getMark().getISourceImage().getCutFile();
                if(sourcefile!=null)
                    cutfile.append(sourcefile, pos.getLocation().x, pos.getLocation().y);
            }
        }
        // Returns null both when nothing real is to be cut and when there are no printer settings,
        // even if marks were appended.
        if(bcut && printerSettings != null) {
            IMediaGroup mGroup = printerSettings.getMediaGroup();
            IMedia m = printerSettings.getMedia();

            // The group name is added in brackets only for a non-default group, e.g. "Vinyl
            // [Outdoor]".
            if(!mGroup.getName().equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
                cutfile.setMediaName( m.getName() + " [" + mGroup.getName() + "]" );
            else
                cutfile.setMediaName( m.getName() );
            

            // this info needed for cutting
            cutfile.setWidth_mm(printSize.width);
            // Frame size is in millimetres, matching the units of the placement offsets.
            cutfile.setHeight_mm(printSize.height);
            return cutfile;
        }
        else
            return null;
    }
    
    //-----------------------------------------------------------------------
    // IPrintable implementation
    //-----------------------------------------------------------------------


    /**
     * Requests that the next scanline (as dictated by the printer)
     * get sent out.
     * @param line - scanline to put the image data on
     */
    public void requestScanline(final IScanline line )
    {
        // queue that request
        if( activeDelegate.queueActiveMethod(new IActiveMessage() {
            // Re-enters through the active object's queue so all scanline state is changed on a
            // single thread; the queue call returns false once already on that thread.
            public void performAction() {
                requestScanline(line);
            }
        }))
            return;
        
        // if there are no more lines to look at, then notify the printSender that we are done
        // it may sit idle and need a kick to start up again
        if(currscanline == lastScanLine)
        {
            // if no print sender then there was probably an exception while preparing to rip the job
            if (printSender == null)
            	return;
            
            // A null scanline tells the sender the frame is finished, and the counters are reset
            // for the next run.
            printSender.printScanline(null);
            currscanline = 0;
            lastScanLine = 0;
            printSender = null;
        }
        else
        {
            // Rows run from 0 to getTotal() - 1; the row is padded with fillToEnd if it is shorter
            // than the printer's line.
            byte [] di = grabber.getScanLine(currscanline, null);
            line.write(di, 0, di.length);
            line.fillToEnd();
            // go to next line
            currscanline++;
            // send data
            printSender.printScanline(line);
        }
    }

    /**
     * Gets the total pixel height (as printRes)
     * @return total number of scan lines
     */
    public int getTotal(){return pixelPrintSize.height;}


    /**
     * Gets the number of bytes needed for one scan line.
     * @return total number of bytes for a scan line.
     */
    public int getScanlineSize(){return pixelPrintSize.width * numBands;}
    
    /**
     * Prepares the renderdest the data and the responder we use to tell the printer we are ready to print.
     * This creates create the final print image for printing.
     * @param pds - printdatasender to talk to printer
     * @param respond - response to the ripping situation - must call respond manually to notify printer
     */
     public void prepareToSendScanlines(final IPrintDataSender pds, final IResponse respond)
     {
         // Checked before queueing, so it runs on the caller's thread as well as on the queued
         // call.
         assert(state == State.USEABLE);
         if( activeDelegate.queueActiveMethod(new IActiveMessage() {
             public void performAction() {
                 prepareToSendScanlines(pds, respond);
             }
         })) return;

         // Counters and sender are set before the image is built, so a queued requestScanline can
         // only read them after this message finishes.
         currscanline = 0;
         lastScanLine = getTotal();
         this.printSender = pds;
         
         // create the image
         preparePrintImage();
         // The grabber must wrap the freshly built image; an older grabber would point to a
         // discarded image.
         grabber = new JAIPixelGrabber(print);
         // notify we are ready to go
         respond.respond();
     }

    //-----------------------------------------------------------------------
    // information methods
    //-----------------------------------------------------------------------

    /**
     * @return print (PlanarImage) in the PRINT_RES.
     */
    public PlanarImage getPrintImage() {
        // Built lazily and kept, so later calls return the same image until prepareToSendScanlines
        // rebuilds it.
        if(print == null)
            preparePrintImage();

        return print;
    }
    
    /**
     * Wraps the print image with its RIP resolution, so pixel size and resolution stay consistent.
     */
    public ISourceImage getPrintSourceImage() {
        final PlanarImage print = getPrintImage();
        final Resolution ripres = getPrintResolution();
        final ISourceImage newsource = new JAISourceImage(print, 
                new ImageDimension(ripres, new Dimension(print.getWidth(), print.getHeight())));
        return newsource;
    }
    
    public ISourceImage getPreviewSourceImage() {
        if(preview == null){
            try{                
                // builds a low resolution version of the print image
                ParameterBlockJAI pbannotator = new ParameterBlockJAI("Annotator");
                // Indexed like the sources added; a tile with no stub source is left out of both.
                Point[] points = new Point[ tiles.size() ];
                
                boolean useTransparency = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_FLATBED) && Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "false"));
                

                // calculate the image resolution that will gives us the desired width
                double gimmickPrevRes_width = Math.min(PREVIEW_PIXEL_WIDTH / UnitConvert.mm2inches(printSize.width),  PREVIEW_PIXEL_HEIGHT / UnitConvert.mm2inches(printSize.height));
                Resolution prevRes = new Resolution(gimmickPrevRes_width, gimmickPrevRes_width);

                for(int i=0; i<tiles.size(); i++){
                    // this get the proper safe one
                    IPageTile p = tiles.get(i);
                    ISourceImage source;
                    // a PixelScaleSourceImage gives an image that fits
                    // the size we want in pixels
                    if((source = p.getStubSourceImage()) != null){
                        
                        source = new PixelScaleSourceImage(source, new Magnification(), prevRes);
                        PlanarImage sourceimage = source.getPlanarImage();
                        if(sourceimage != null){
                            if(useTransparency && overlaps.contains(p))
                                sourceimage = JAICreator.addTransparency(sourceimage, null);
                            // background color for transparency will be white
                            if(sourceimage.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_RGB){
                                // The parameter is shared by all sources, so any RGB source turns
                                // the whole preview background white.
                                Number[] value=new Number[1];
                                value[0]=255;
                                pbannotator.setParameter("fillcolor",value);
                            }
                            pbannotator.addSource(sourceimage);
                            points[pbannotator.getNumSources() - 1] = prevRes.mm2Pixels(p.getPlacement().getLocation());
                        }
                    }
                }

                // Throws NumberFormatException on a non-numeric property value, which the catch
                // below turns into a missing preview.
                Integer ts = Integer.parseInt(OnyxApp.getProperty("print_frame_tilesize", "64"));
                pbannotator.setParameter("size", prevRes.mm2Pixels(printSize));
                pbannotator.setParameter("sourcePlacements", Arrays.copyOf(points, pbannotator.getNumSources()));
                pbannotator.setParameter("tileSize", ts);
                // Both preview and print building use the same named 96 MiB (100663296-byte) cache
                // for the Annotator operation.
                CacheManager.createCache("Annotator", 100663296L);
                RenderedOp ro = JAI.create("Annotator",pbannotator, CacheManager.getCacheHint("Annotator"));
                
                // now we can set the preview
                preview = new JAISourceImage(ro, new ImageDimension(Resolution.getScreenResolution(),
                        new Dimension(printSize.width, printSize.height)));
            }
            catch(Exception e){
                // if the image could not be created, log it and leave the preview unset
                preview = null;
                // A null preview is returned here, and the next call tries to build it again.
                ErrorLog.getInstance().logWarning("Could not create the preview image for the PrintFrame!");
            }
        }
        return preview;
    }

    /**
     * Returns all the Page tiles that compose this frame. The returned list is
     * a copy of what is inside the frame and can be modified without harm to
     * the frame.
     * 
     * @return Page tiles.
     */
    public Collection<IPageTile> getTiles() {
        // A fresh list each time; the tiles themselves are shared, not copied.
        return new ArrayList<IPageTile> (tiles);
    }

    
    //-----------------------------------------------------------------------
    // helper methods
    //-----------------------------------------------------------------------

    /**
     * Adds the size of this frame to the service request.
     * @param serviceRequest the servicerequest to modify
     */
    public void modifyServiceRequest(ServiceRequest serviceRequest)
    {
        assert(state == State.USEABLE);
        DataTree request = serviceRequest.getTree();
        request.addNode("width", ""+printSize.width);
        request.addNode("height", ""+printSize.height);
    }

    /**
     * Creates the final print image.  Called by prepareToSendScanlines and getPrintImage.
     */
    private void preparePrintImage()
    {
        // Prepare for ripping
        PageSize size = printerSettings.getPageSize();
        // Source index i and points[i] must line up, since the Annotator places source i at
        // sourcePlacements[i].
        ParameterBlockJAI pbannotator = new ParameterBlockJAI("Annotator");
        Point[] points = new Point[ tiles.size() ];
        
        boolean useTransparency = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_FLATBED) && Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "false"));
        
        for(int i=0; i<tiles.size(); i++){

            // this get the proper safe one
            IPageTile p = tiles.get(i);
            ISourceImage source;
            // Tiles without a print source are skipped: they add neither a source nor a placement.
            if((source = p.getPrintSourceImage(printRes)) != null)
            {
                PlanarImage sourceimage = source.getPlanarImage();
                if(useTransparency && overlaps.contains(p))
                    sourceimage = JAICreator.addTransparency(sourceimage, null);
                // scale the source to the print resolution
                sourceimage = JAICreator.createScaleOp(sourceimage, source.getSize().getResolution(), printRes, null, null);
                // an RGB page's background is white paper, as in the preview
                if(sourceimage.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_RGB){
                    Number[] value=new Number[1];
                    value[0]=255;
                    pbannotator.setParameter("fillcolor",value);
                }
                pbannotator.addSource(sourceimage);
                // Shifting by the ink boundaries makes the print origin the printable area's
                // top-left corner rather than the page edge.
                Point pp = p.getPlacement().getLocation();
                if(size != null){
                    pp.x -= size.getLeftInkBoundary();
                    pp.y -= size.getTopInkBoundary();
                }
                // Conversion happens after the boundary shift, so both the offset and the
                // boundaries are in millimetres.
                points[pbannotator.getNumSources() - 1] = printRes.mm2Pixels(pp);
            }
            
        }
        Integer ts = Integer.parseInt(OnyxApp.getProperty("print_frame_tilesize", "64"));
        pbannotator.setParameter("size", printRes.mm2Pixels(printSize));
        pbannotator.setParameter("sourcePlacements", Arrays.copyOf(points, pbannotator.getNumSources()));
        pbannotator.setParameter("tileSize", ts);
        CacheManager.createCache("Annotator", 100663296L);
        print = JAI.create("Annotator", pbannotator, CacheManager.getCacheHint("Annotator"));
    }


}
