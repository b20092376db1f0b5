/*
 * Converts a cut file into a file in the port's folder, either as MultiCam-style XML written in
 * one step or as DXF written layer by layer. open reads rotate180 from the cutter setting and the
 * format and rail-fiducial flags from the job setting. It then transforms the geometry, copies
 * metadata, names the output file, and either writes everything (XML) or opens a DXFWriter. The
 * cut and close methods act only when usingOF was set by the DXF branch, so open must run before
 * them.
 */
package onyx.cutters.jingwei;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.FolderPort;
import onyx.comm.IPort;
import onyx.core.cutfile.CutFileUtils;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutWriter;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.OutputFormat;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.AbstractCutterDriver;
import onyx.cutters.languages.DXFDevice;
import onyx.cutters.languages.DXFWriter;
import onyx.cutters.languages.xml.CutFileMultiCamXMLUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class AmeidaCutterDriver extends AbstractCutterDriver {
    
    /**
     * The DXF writer; it is created only in open's DXF branch and is used by the cut methods and
     * close.
     */
    private ICutWriter output;
    /**
     * Set only when open chose DXF. After that, cut and close forward to output. With XML it stays
     * false and those calls do nothing.
     */
    private boolean usingOF = false;
    
    public AmeidaCutterDriver(IPort port, Collection<ICutterSetting> cutterSettings, boolean autoCutEnabled) {
        super(port, cutterSettings);
    }
    
    /**
     * Ignored; rotation comes from the cutter setting's rotate180 flag inside open.
     */
    public void setRotation(ICutterDriver.Rotate rotate) {
    }
    
    public JComponent createProxy(UIProperty property, UIType type) {
        return new JPanel();
    }
    
    public void open(ICutFile file) throws IOException, CutterException, InterruptedException {
        //get cutterSetting rotate boolean
        boolean rotate = false;
        ICutterSetting cs = getCutterSetting();
        if(cs instanceof AmeidaCutterSetting) rotate = ((AmeidaCutterSetting)cs).rotate180;
        //get jobSetting booleans
        boolean railMarks = false;
        OutputFormat format = OutputFormat.XML;
        ICutJobSetting js = getJobSetting();
        if(js instanceof AmeidaCutJobSetting) {
            railMarks = ((AmeidaCutJobSetting)js).useRailFiducials;
            format = ((AmeidaCutJobSetting) js).getOutputFormat();
        }
        //cut file processing
        AffineTransform affine = new AffineTransform();
        AffineTransform out = new AffineTransform();
        //rotate file if applicable
        if(rotate) {
            affine.rotate(0);
        } else {
            affine.rotate(Math.PI);
        }
        ICutFile cctf = file.createTransformedCutFile(affine);
        //translate file
        ICutRegMark topleft = CutFileUtils.getTopLeftMark(cctf);
        ICutRegMark topright = CutFileUtils.getTopRightMark(cctf);
        // The shift makes the top-left mark's x and the top-right mark's y zero. For example,
        // marks at (-200, -30) and (-10, -35) give a translation of (200, 35).
        out.translate(-topleft.x(), -topright.y());
        
        //prepare file for cut software
        cctf = cctf.createTransformedCutFile(out);
        
        // Media, job, file, application, size and device names are set on the transformed file
        // from the original, because the transformed file is the one that gets written.
        cctf.setMediaName(file.getMediaName());
        cctf.setJobName(file.getJobName());
        cctf.setFileName(file.getFileName());
        cctf.setApplicationName(file.getApplicationName());
        cctf.setHeight_mm(file.getHeight_mm());
        cctf.setWidth_mm(file.getWidth_mm());
        cctf.setDeviceName(file.getDeviceName());
        
        // Only an empty barcode is replaced. The new ID is set on the original file and on cctf,
        // which is the one that gets written.
        if ("".equals(file.getBarcode())) {
            file.setBarcode(FileNameCreator.getUniqueID(new File(file.getJobName())));   
            cctf.setBarcode(file.getBarcode());
        }
  
        if (port instanceof FolderPort) {


            String fileName = file.getFileName();
            // The output name is jobName_fileName plus the format's extension. It is set on the
            // folder port before port.open so that open writes to that file.
            String fpath = file.getJobName() + "_" + fileName + "." + format.getExtension();
            ((FolderPort)port).setFile(fpath);
            

            
           
       
       }
        
        // The whole file is written and the port is closed here. The early return leaves usingOF
        // false, so later cut and close calls do nothing.
        if (format == OutputFormat.XML) {
            port.open();
            CutFileMultiCamXMLUtils.writeMultiCamXML(cctf, port, railMarks, true);
            port.close();
            return;
        }

        if (format == OutputFormat.DXF) {
        
            // The flag is set before the writer is created, so cut and close forward to output
            // from now on.
            usingOF = true;
            output = new DXFWriter(this, port, 100.0, true, DXFDevice.Generic);
            output.open(cctf);
            
        }
    }
    
    /**
     * Does nothing; output is produced per layer or per path when DXF is in use.
     */
    public void cut(ICutFile file) throws IOException, CutterException,
            InterruptedException {
        return;
    }
    
    public void cut(ICutLayer layer) throws IOException, CutterException,
            InterruptedException {
        if (usingOF) {
            // Passes a null second argument to the DXF writer's layer cut.
            output.cut(layer, null);
        }
       
    }

    public void cut(ICutPath path) throws IOException, CutterException, InterruptedException {
        if (usingOF) {
            output.cut(path);
        }

    }
    
    public void close() throws IOException, CutterException, InterruptedException {
        if (usingOF) {
            output.close();
        }

    }
    
    public boolean hasUI() {
        return false;
    }
    
    /**
     * Curves, job options and device options are reported as supported; every other feature is
     * reported as unsupported.
     */
    public boolean driverSupports(ICutterDriver.SupportedFeature feature) {
        if (feature.equals(ICutterDriver.SupportedFeature.CURVES)) return true;
        
        if (feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS)) return true;
        if (feature.equals(ICutterDriver.SupportedFeature.DEVICEOPTIONS)) return true;
        return false;
    }
    
}
