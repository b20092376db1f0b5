package onyx.cutters.languages;

import java.io.IOException;

import onyx.comm.IPort;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutter.ICutWriter;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;

/**
 * Abstract implementation of a cutter driver's writer. Subclasses override
 * the <b>doCut</b> methods they support.
 */
public abstract class AbstractWriter implements ICutWriter
{
    /**
     * Both fields are fixed at construction and never reassigned here.
     */
    private ICutterDriver driver;
    private IPort port;

    /**
     * Both flags stay false with the two-argument constructor, so cut() then never reaches doCut.
     */
    protected boolean supportLayers;
    protected boolean supportsPaths;

    /**
     * Constructs a new <b>AbstractWriter</b> with a given cutter driver and
     * port.
     * 
     * @param driver
     *            The cutter driver to which this writer belongs.
     * @param port
     *            The port to which cutting files will be written.
     */
    public AbstractWriter(ICutterDriver driver, IPort port)
    {
        this.driver = driver;
        this.port = port;
    }

    /**
     * Constructs a new <b>AbstractWriter</b> with a given cutter driver, a
     * port to write to, and manually entered support functions.
     * 
     * @param driver
     *            The <b>ICutterDriver</b> object to which this writer belongs.
     * @param port
     *            The <b>IPort</b> to which the data will be transmitted.
     * @param supportLayers
     *            Does this driver support cutting layers? True/False.
     * @param supportsPaths
     *            Does this driver support drawing paths (discretely)? True/False.
     * @see #AbstractWriter(ICutterDriver, IPort)
     */
    public AbstractWriter(ICutterDriver driver, IPort port,
	    boolean supportLayers, boolean supportsPaths)
    {
	// Delegates first so driver and port are set before the support flags.
	this(driver, port);
	this.supportLayers = supportLayers;
	this.supportsPaths = supportsPaths;
    }

    /**
     * Returns the cutter driver which this writer is attached to.
     * 
     * @return A <b>ICutterDriver</b> object.
     */
    protected ICutterDriver getCutterDriver()
    {
	return this.driver;
    }

    /**
     * Returns the port to which this writer is sending data.
     * 
     * @return A <b>IPort</b> object.
     */
    protected IPort getPort()
    {
	return this.port;
    }

    /**
     * Checks the writer configuration and calls the layer <b>doCut</b> method
     * only if layers are supported.
     * 
     * @param layer
     *            The <b>ICutLayer</b> data to cut.
     * @param setting
     *            The settings for <i>layer</i>.
     */
    public void cut(ICutLayer layer, ICutterSetting setting) throws IOException, InterruptedException
    {
	// supportLayers is set at construction.
	if (this.supportLayers)
	{
	    // Skipped silently when layers are unsupported; the caller gets no sign that nothing was
	    // written.
	    doCut(layer, setting);
	}
    }

    /**
     * Checks the writer configuration and calls the path <b>doCut</b> method
     * only if paths are supported.
     * 
     * @param path
     *            The <b>ICutPath</b> data to cut.
     * @see #cut(ICutLayer, ICutterSetting)
     */
    public void cut(ICutPath path) throws IOException, InterruptedException
    {
	// Same gate for paths: when supportsPaths is false the call is dropped without error.
	if (this.supportsPaths)
	{
	    doCut(path);
	}
    }

    /**
     * What is actually called by the cut method. Depending on configuration,
     * this method may not ever be called.
     * 
     * @param layer
     *            A <b>ICutLayer</b> to cut (it should not directly modify
     *            <i>layer</i>).
     * @param setting
     *            The settings for this <i>layer</i>.
     */
    public void doCut(ICutLayer layer, ICutterSetting setting) throws IOException, InterruptedException
    {
    }

    /**
     * What is actually called by the cut method. Depending on configuration,
     * this method may not ever be called.
     * 
     * @param path
     *            A <b>ICutPath</b> to cut (it should not directly modify
     *            <i>path</i>).
     */
    public void doCut(ICutPath path) throws IOException, InterruptedException
    {
	// Does nothing by default.
    }

    /**
     * Obtains information about this driver's support (as specified in the
     * constructor).
     * 
     * @param t
     *            The support type to query.
     * @return True/False.
     */
    public boolean getSupportType(SupportType t)
    {
	// A null t throws NullPointerException from the switch rather than returning false.
	switch (t)
	{
	case CutLayer:
	    return this.supportLayers;
	case CutPath:
	    return this.supportsPaths;
	// Any support type not listed here reports as unsupported.
	default:
	    return false;
	}
    }
}
