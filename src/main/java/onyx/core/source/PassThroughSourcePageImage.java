/*
 * Presents an ISourcePage as an ISourcePageImage by passing size, availability checks and
 * renderings straight to the page. When the page carries an image template, each rendering is run
 * through TemplateUtils, and the size comes from the template instead of the page. The object
 * registers itself as a listener on the page in its constructor. It relays image changes, but not
 * tile-only changes, to its own listeners. It holds no tiles and exposes no ripables.
 */
package onyx.core.source;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import onyx.core.process.IRipable;
import onyx.core.source.VDSourcePageImage.TemplateImageProvider;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.sourceimage.TemplateUtils;
import onyx.core.template.IImageTemplate;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class PassThroughSourcePageImage implements SourcePageChangeListener, ISourcePageImage
{
    final ISourcePage sourcePage;
	/**
	 * The field is transient, so it can be null after deserialization; the add and remove methods
	 * check for null before using it.
	 */
	private transient Collection<SourcePageImageChangeListener> listeners;
	
	public PassThroughSourcePageImage(ISourcePage sourcePage){
        if (sourcePage == null)
            throw new IllegalArgumentException("An ISourcePage must be provided!  It cannot be null.");
		
		this.sourcePage = sourcePage;
		
		listeners = new Vector<SourcePageImageChangeListener>();
    	
		// From here on, the page holds a reference to this object through its listener list.
		this.sourcePage.addSourcePageChangeListener(this);
	}

    @Override
    public ISourcePage getSourcePage()
    {
    	return sourcePage;
    }
    
	@Override
	public ImageDimension getSize()
	{
		IImageTemplate template = sourcePage.getImageTemplate();
		// With a template, the size is the template's width and height paired with the screen
		// resolution; otherwise the page's own size is used.
		if(template != null)
			return new ImageDimension(Resolution.getScreenResolution(),template.getSize().width,template.getSize().height);
		else
			return sourcePage.getSize();
	}

	@Override
	public boolean hasStubImage()
	{
		return sourcePage.hasStubImage();
	}

	@Override
	public boolean hasPreviewImage()
	{
		return sourcePage.hasPreviewImage();
	}

	@Override
	public boolean hasPrintImage()
	{
		return sourcePage.hasPrintImage();
	}

	@Override
	public ISourceImage getStubImage(Resolution resolution, Rectangle preGeneratedImageBounds)
	{
		ISourceImage image = sourcePage.createRendering(SourceRenderHint.THUMBNAIL, resolution, preGeneratedImageBounds);
		
		IImageTemplate template = sourcePage.getImageTemplate();
		if(template != null){
			// A null resolution falls back to the resolution of the rendered image, so the
			// template is applied at the rendering's own resolution.
			if(resolution == null){
			    image = TemplateUtils.applyTemplate(image,
                        new TemplateImageProvider(this),
                        template, image.getResolution(), true, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}else{
                image = TemplateUtils.applyTemplate(image,
                        new TemplateImageProvider(this),
                        template, resolution, true, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
		}
		
		return image;
	}

	@Override
	public ISourceImage getPreviewImage(Resolution resolution, Rectangle preGeneratedImageBounds)
	{
		ISourceImage image = sourcePage.createRendering(SourceRenderHint.PREVIEW, resolution, preGeneratedImageBounds);
		
		IImageTemplate template = sourcePage.getImageTemplate();
		if(template != null){
			if(resolution == null){
                image = TemplateUtils.applyTemplate(image,
                        new TemplateImageProvider(this),
                        template, image.getResolution(), true, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}else{
                image = TemplateUtils.applyTemplate(image,
                        new TemplateImageProvider(this),
                        template, resolution, true, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
		}
		
		return image;
	}

	@Override
	public ISourceImage getPrintImage(Resolution resolution, Rectangle preGeneratedImageBounds)
	{
		ISourceImage image = sourcePage.createRendering(SourceRenderHint.PRINT, resolution, preGeneratedImageBounds);
		
		IImageTemplate template = sourcePage.getImageTemplate();
		if(template != null){
			if(resolution == null){
                // Print renderings pass false for the boolean argument of applyTemplate, where
                // stub and preview renderings pass true.
                image = TemplateUtils.applyTemplate(image,
                        new TemplateImageProvider(this),
                        template, image.getResolution(), false, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}else{
                image = TemplateUtils.applyTemplate(image,
                        new TemplateImageProvider(this),
                        template, resolution, false, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
		}
		
		return image;
	}

	@Override
	public void addSourcePageImageChangeListener(SourcePageImageChangeListener listener)
	{
		if(listeners == null)
			listeners = new Vector<SourcePageImageChangeListener>();
		
		// Null listeners and duplicates are dropped, so each listener is notified at most once per
		// change.
		if(listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void removeSourcePageImageChangeListener(SourcePageImageChangeListener listener)
	{
		if(listeners != null)
			listeners.remove(listener);
	}

	private void notifyListeners(){
		// Copying to an array first lets a listener add or remove listeners during its callback
		// without disturbing this loop.
		SourcePageImageChangeListener[] tmpArray = listeners.toArray(new SourcePageImageChangeListener[0]);
		for(SourcePageImageChangeListener listener : tmpArray)
			listener.sourcePageImageChanged(this);
	}
	
	@Override
	public void sourcePageChanged(ISourcePage source, boolean tilesChanged, boolean imageChanged)
	{
		assert(source == sourcePage);
		// Only image changes are relayed; a change that touches only tiles produces no
		// notification.
		if(imageChanged)
			notifyListeners();
	}

	@Override
	public void setTiles(Collection<ISourceTile> tiles)
	{
		//No Op, PassThroughSourceImage does not need to handle tiles.
	}

	@Override
	public Collection<ISourceTile> getTiles()
	{
		// Callers get null here rather than an empty collection.
		return null;
	}

	//Note: Passthrough object cannot interact with RIP
	@Override
	public Collection<IRipable> getAllRipables()
	{
		// A new empty list is returned on each call, so callers can change it without affecting
		// this object.
		return new LinkedList<IRipable>();
	}

}
