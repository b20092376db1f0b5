package onyx.core.source;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import onyx.core.process.IRipable;
import onyx.core.source.variabledata.IVariableDataFactory;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.source.variabledata.ImageAnnotationRipable;
import onyx.core.source.variabledata.ImageVariableDataFactory;
import onyx.core.sourceimage.CachingSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.sourceimage.ProofSourceImage;
import onyx.core.sourceimage.TemplateUtils;
import onyx.core.sourceimage.VDSourceImage;
import onyx.core.template.IImageTemplate;
import onyx.core.template.ITemplateImageProvider;
import onyx.framework.activeobject.IResponse;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * VDSourcePageImage renders a source page with the variable data of one
 * record (vdIndex) applied. Stub, preview and print images are rendered
 * by the source page and then combined with the variable data and, if
 * present, the page's image template.
 */
public class VDSourcePageImage implements SourcePageChangeListener, ISourcePageImage {
    
    static {
        // The annotator operator is registered once when the class loads, before any variable data
        // image is built.
        AnnotatorDescriptor.initialize();
    }
    
    final ISourcePage sourcePage;
    private Collection<SourcePageImageChangeListener> listeners; 
    final int vdIndex;
    private Collection<IRipable> ripables;
    
    /**
    * Constructor that creates a variable data source page image.  
    * @param sourcePage the page used to render all source images.
    * @param vdIndex index of the variable data record to render
    */
    public VDSourcePageImage(ISourcePage sourcePage, int vdIndex){ 
        this.sourcePage = sourcePage; 
        this.listeners = Collections.synchronizedCollection(new LinkedList <SourcePageImageChangeListener>());     
        this.vdIndex = vdIndex;
        this.ripables = new LinkedList <IRipable>();
        // The listeners collection must exist before this call because image changes may be
        // reported at once; ripables are collected here too.
        setImageFactoryListeners();
        // The page keeps a reference to this object through the listener, so this image lives as
        // long as the page keeps it registered.
        sourcePage.addSourcePageChangeListener(this);
    }   
    
    /**
    * @return the source page that this source image obtains all of its 
    * render data from.
    */
    public ISourcePage getSourcePage(){return sourcePage;}


    /**
     * @return the template size if the page has an image template,
     * otherwise the size of the page.
     */
    public ImageDimension getSize() {
        IImageTemplate template = sourcePage.getImageTemplate();
        
        if (template != null){
            // A template size is reported at screen resolution; without a template the page size
            // is used.
            return new ImageDimension(Resolution.getScreenResolution(), template.getSize().width, template.getSize().height);
        }
        return sourcePage.getSize();
    }
    
    /**
     * Adds a listener to all of the image variable data ripables so that
     * when a variable data ripable's image changes, the listeners
     * of this page image are informed. The ripables are collected as well.
     */
    public void setImageFactoryListeners(){
        IVariableDataSet vds = sourcePage.getVariableData();
    
        ImageAnnotationRipable vdr;
        // Only image-type columns have ripables; a record with no image for vdIndex is skipped.
        for (int i = 0; i<vds.getColumnCount(); i++){
            
            if (vds.getType(i) == IVariableDataFactory.Type.image){
                vdr = ((ImageVariableDataFactory)vds.getFactory(i)).getVariableDataRipable(vdIndex);
                if (vdr != null){
                    ImageChangedListener listener = new ImageChangedListener(this);
                    vdr.addImageChangedListener(listener);
                    ripables.add(vdr);
                }
            }
        }
    }
    
    /**
    * @inheritDoc 
    */
    public void addSourcePageImageChangeListener (SourcePageImageChangeListener listener){
       if (listener != null){
          if (!listeners.contains(listener))
             listeners.add(listener);
       }
    }
    
    /**
    * @inheritDoc 
    */
    public void removeSourcePageImageChangeListener(SourcePageImageChangeListener listener){
       listeners.remove(listener);
    }
    
    final void notifyListeners(){
       // Listeners are copied to an array first so a listener can add or remove listeners while
       // being notified.
       SourcePageImageChangeListener [] ar = listeners.toArray(new SourcePageImageChangeListener[0]); 
       for (int i = 0, n = ar.length; i<n; i++){
          ar[i].sourcePageImageChanged(this);
       }
    }
    
    /**
    * @inheritDoc 
    */
    public Collection <IRipable>getAllRipables(){
        return ripables;
    }    
    
    /**
    * @inheritDoc 
    */
    public boolean hasStubImage(){
      return sourcePage.hasStubImage();
    }
    
    /**
    * @inheritDoc 
    */
    public boolean hasPreviewImage(){
      return sourcePage.hasPreviewImage(); 
    }
    
    /**
    * @inheritDoc 
    */
    public boolean hasPrintImage(){
      return sourcePage.hasPrintImage();
    }
    
    /**
    * Renders the stub image of the page with the variable data applied.
    * @inheritDoc 
    */
    public ISourceImage getStubImage(final Resolution res, final java.awt.Rectangle rc){
        ISourceImage i1 = sourcePage.createRendering(SourceRenderHint.THUMBNAIL, res, rc);
        // The variable data of record vdIndex is applied over the page rendering, and the result
        // is cached.
        VDSourceImage vdsi = new VDSourceImage(i1, sourcePage.getVariableData(), vdIndex, true, CacheManager.getCacheHint("DEFAULT_CACHE"));
        ISourceImage ib = new CachingSourceImage(vdsi); 
        
        IImageTemplate template = sourcePage.getImageTemplate();

        if (template != null){
        	// With no resolution given, the template is applied at the resolution of the rendered
        	// image.
        	if (res==null) ib = TemplateUtils.applyTemplate(ib, new TemplateImageProvider(this), template, ib.getResolution(), true, CacheManager.getCacheHint("DEFAULT_CACHE"));
        	else ib = TemplateUtils.applyTemplate(ib, new TemplateImageProvider(this), template, res, true, CacheManager.getCacheHint("DEFAULT_CACHE"));
        }
        else if (OnyxApp.getInstance().isWatermarkEnabled()) {
            final String demoText = Source.getString("demo");
            return new ProofSourceImage(ib, demoText);
        }
        
        return ib;
    }
    
    /**
    * @inheritDoc 
    */
    public ISourceImage getPreviewImage(final Resolution res, final java.awt.Rectangle rc){
        ISourceImage i1 = sourcePage.createRendering(SourceRenderHint.PREVIEW, res, rc);
        VDSourceImage vdsi = new VDSourceImage(i1, sourcePage.getVariableData(), vdIndex, true, CacheManager.getCacheHint("DEFAULT_CACHE"));
        ISourceImage ib = new CachingSourceImage(vdsi); 
        
        IImageTemplate template = sourcePage.getImageTemplate();
        
        if (template != null){
        	if (res==null) ib = TemplateUtils.applyTemplate(ib, new TemplateImageProvider(this), template, ib.getResolution(), true, CacheManager.getCacheHint("DEFAULT_CACHE"));
        	else ib = TemplateUtils.applyTemplate(ib, new TemplateImageProvider(this), template, res, true, CacheManager.getCacheHint("DEFAULT_CACHE"));
        }
        else if (OnyxApp.getInstance().isWatermarkEnabled()) {
            final String demoText = Source.getString("demo");
            return new ProofSourceImage(ib, demoText);
        }
        return ib;
    }
    
    /**
    * @inheritDoc 
    */
    public ISourceImage getPrintImage(final Resolution res, final java.awt.Rectangle rc){
        ISourceImage i1 = sourcePage.createRendering(SourceRenderHint.PRINT, res, rc);
        VDSourceImage vdsi = new VDSourceImage(i1, sourcePage.getVariableData(), vdIndex, true, CacheManager.getCacheHint("DEFAULT_CACHE"));
        ISourceImage ib = new CachingSourceImage(vdsi);
        
        IImageTemplate template = sourcePage.getImageTemplate();
        
        if (template != null){
        	// The print image passes false where the stub and preview pass true, so the template
        	// is applied differently for printing.
        	if (res==null) ib = TemplateUtils.applyTemplate(ib, new TemplateImageProvider(this), template, ib.getResolution(), false, CacheManager.getCacheHint("DEFAULT_CACHE"));
        	else ib = TemplateUtils.applyTemplate(ib, new TemplateImageProvider(this), template, res, false, CacheManager.getCacheHint("DEFAULT_CACHE"));
        }
        else if (OnyxApp.getInstance().isWatermarkEnabled()) {
            final String demoText = Source.getString("demo");
            return new ProofSourceImage(ib, demoText);
        }
        
        return ib;
    }
    
    /**
     * Listener for page changes.
     */
    public void sourcePageChanged (ISourcePage sourcePage, boolean structureChanged, boolean imageChanged){
       assert (sourcePage == this.sourcePage);
    
       // Only image changes are passed on; structure-only changes do not notify listeners.
       if (imageChanged)
          notifyListeners();
    }
    
    /**
     * Internal class for listening to image factory changes.
     */
    class ImageChangedListener implements IResponse {
        private final VDSourcePageImage vdsi;
        ImageChangedListener(VDSourcePageImage vdsi){ this.vdsi = vdsi; }
        public void respond() { vdsi.notifyListeners(); }
        public void ripChanged(Object src){}
        /**
         * Only a type change is passed on; rip and rotation changes are ignored.
         */
        public void typeChanged(Object src) { vdsi.notifyListeners(); }
        public void rotationChanged(double rot) {}
    }
    
    static class TemplateImageProvider implements ITemplateImageProvider {
        final ISourcePageImage sourceImage;

        TemplateImageProvider(ISourcePageImage sourcePageImage){
           this.sourceImage = sourcePageImage;
        }

        /**
         * The cells of a template hold the page itself, so the size is the page size.
         */
        public ImageDimension getSize(){
            return sourceImage.getSourcePage().getSize();
        }

        /**
         * Renders the page without its template; a variable data page image adds the data of its
         * own record.
         */
        public ISourceImage createRendering(SourceRenderHint renderHint, Resolution resolution, java.awt.Rectangle viewPort){
            ISourcePage page = sourceImage.getSourcePage();
            ISourceImage img = page.createRendering(renderHint, resolution, viewPort);
            if (sourceImage instanceof VDSourcePageImage){
                img = new VDSourceImage(img, page.getVariableData(), ((VDSourcePageImage)sourceImage).vdIndex, true, CacheManager.getCacheHint("DEFAULT_CACHE"));
            }
            return img;
        }
    }

	/**
	 * These images do not have tile support, always return null.
	 */
	public Collection<ISourceTile> getTiles() {
		return null;
	}

	/**
	 * These images do not have tile support, the tiles are ignored.
	 */
	public void setTiles(Collection<ISourceTile> tiles) {
		return;		
	}
}
