/*
 * Variable data factory for images that keeps one ImageAnnotationRipable per variable index, built
 * from a file path. Annotations pair the shared ImageAnnotationProperties with the ripable at the
 * requested index, and the copy paths rebuild ripables from their path strings, so each copy
 * rereads the image files.
 */
package onyx.core.source.variabledata;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import onyx.core.source.CCXDataProvider;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.Resolution;

/** Variable data factory used for images.
 */
public class ImageVariableDataFactory
implements IVariableDataFactory
{
  /**
   * Only passed on to copies; transient, so it is null after deserialization.
   */
  private transient CCXDataProvider profileProvider;

  /**
   * Index to image; indexes without data have no entry.
   */
  private HashMap<Integer, ImageAnnotationRipable> pathData;

  private ImageAnnotationProperties properties;

  public ImageVariableDataFactory(CCXDataProvider provider)
  {
    profileProvider = provider;

    pathData = new HashMap<Integer, ImageAnnotationRipable>();
    properties = new ImageAnnotationProperties();
  }

  /** Create a data factory for linked images with the specified properties */
  public ImageVariableDataFactory(ImageAnnotationProperties props,
      CCXDataProvider provider)
  {
    this(provider);
    setProperties(props);
  }

  public ImageVariableDataFactory(ImageVariableDataFactory source)
  {
    // Ripables are rebuilt from their paths rather than shared, so the copy has its own loaders
    // and states.
    this(source.profileProvider);
    
    for(int i : source.getVariableIndexes())
    {
      pathData.put(i, new ImageAnnotationRipable(source.getVariableData(i)));
    }

    setProperties(source.properties);
  }

  @Override
  public IVariableDataFactory getCopy()
  {
    return new ImageVariableDataFactory(this);
  }

  @Override
  public Collection<Annotation> getAnnotations(int index, Resolution res, boolean withShadowOps)
  {
    // TODO: ignoring shadowOps for now
    
    final Collection<Annotation> results = new LinkedList<Annotation>();

    // An unknown index yields an empty collection rather than null.
    if (pathData == null || !pathData.containsKey(index))
        return results;
    
    // create image annotation from the image and the properties
    results.add(properties.getAnnotation(pathData.get(index), res));

    return results;
  }

  public void setProperties(ImageAnnotationProperties props)
  {
    // Stores a copy, so later changes to the caller's object do not reach this factory.
    properties = new ImageAnnotationProperties(props);
  }

  @Override
  public ImageAnnotationProperties getProperties()
  {
    // Returns the live object, unlike setProperties, which copies.
    return properties;
  }

  /** Configure properties.
   * This brings up a dialog to edit the image properties, returns true if accepted.
   */
  @Override
  public boolean configureProperties(int index)
  {
    if (pathData == null || !pathData.containsKey(index))
      return false;
    
    final ImageAnnotationRipable previewRip = pathData.get(index);
    // The dialog works on the factory's current properties and previews the image at the given
    // index.
    final ImageEditDialog dlg = 
      new ImageEditDialog(properties, VariableDataTool.getString("properties_image"), previewRip);

    dlg.setVisible(true);
    if (dlg.acceptPressed())
      return true;
    else
      return false;
  }

  @Override
  public void setVariableData(int index, String data)
  {
    // Negative indexes are ignored; a null or empty path removes the entry instead of storing one.
    if (index < 0)
      return;

    if (data == null || data.length() <= 0)
      pathData.remove(index);
    else
      pathData.put(index, new ImageAnnotationRipable(data));
  }
  
  @Override
  public void removeVariableData(int index)
  {
    pathData.remove(index);
  }

  public ImageAnnotationRipable getVariableDataRipable(int index)
  {
    return pathData.get(index);
  }

  @Override
  public String getVariableData(int index)
  {
    final ImageAnnotationRipable rip = pathData.get(index);
    
    if (rip==null)
      return "";
    else
      return rip.toString();
  }

  @Override
  public int[] getVariableIndexes()
  {
    // Order follows HashMap key iteration, which is not sorted.
    final int[] numbers = new int[pathData.size()];
    
    // TODO: unpretty code
    final Iterator<Integer> indexIter = pathData.keySet().iterator();
    for(int i=0; i<pathData.size(); i++)
    {
      numbers[i] = indexIter.next();
    }
    
    return numbers;
  }

	@Override
	public IVariableDataFactory.Type getType()
	{
		return IVariableDataFactory.Type.image;
	}
	
	@Override
	public void copyVariableData(IVariableDataFactory from)
	{
	  // Indexes missing in the source are left untouched here, while empty source values remove
	  // the entry.
	  for(Integer i : from.getVariableIndexes())
	  {
	    setVariableData(i, from.getVariableData(i));
	  }
	}
}
