package onyx.preflight.nest;

import net.jcip.annotations.GuardedBy;

import onyx.core.page.CustomMargin;
import onyx.core.page.CustomMargin.Mode;
import onyx.core.placement.IPlacementStrategy.PlacementStrategy;
import onyx.framework.ui.OnyxApp;

/**
 * A class holding the settings of a nest job.
 */
public class LayoutSettings
{
  /**
   * Defines the possible offset modes.
   */
  public enum OffsetMode
  {
    ADDITIONAL,
    ABSOLUTE;
  }
  
  /**
   * The auto arrange setting.
   */
  @GuardedBy("this") private boolean autoArrange;
  
  /**
   * The auto arrange strategy.
   */
  @GuardedBy("this") private PlacementStrategy placementStrategy;
  
  /**
   * Toggles infinite roll setting.
   */
  @GuardedBy("this") private boolean useInfiniteRoll;
  
  /**
   * The tile spacing in the x direction.
   */
  @GuardedBy("this") private int tileSpacingX;
  
  /**
   * The tile spacing in the y direction.
   */
  @GuardedBy("this") private int tileSpacingY;
  
  /**
   * Stores margins for the top and left.
   */
  @GuardedBy("this") private CustomMargin customMargin;
  
  /**
   * Toggles whether the tiles should be movable around on the canvas.
   */
  @GuardedBy("this") private boolean areTilesMoveable;
  
  /**
   * Creates a new instance.
   */
  public LayoutSettings()
  {
    this.autoArrange = false;
    this.placementStrategy = PlacementStrategy.AUTO_LEFT;
    this.useInfiniteRoll = false;
    // Both spacings start at 254, in whatever unit the nest layout uses.
    this.tileSpacingX = 254;
    this.tileSpacingY = 254;
    this.customMargin = new CustomMargin();
    this.areTilesMoveable = true;
    
    // The infinite roll default comes from the application property; when the property is absent
    // it is written as "false", so later instances find it set.
    String value = OnyxApp.getProperty("use_infinite_roll");
    
    if (value == null)
      OnyxApp.setProperty("use_infinite_roll", "false");
    else
      useInfiniteRoll = Boolean.parseBoolean(value);
  }
  
  /**
   * Creates a new instance.
   * 
   * @param settings The template to create the instance from.
   */
  public LayoutSettings(LayoutSettings settings)
  {
    // Runs the default constructor first, which may also write the "use_infinite_roll" property; a
    // null template yields those defaults.
    this();
    
    if (settings != null)
    {
      this.autoArrange = settings.autoArrange;
      this.useInfiniteRoll = settings.useInfiniteRoll;
      this.tileSpacingX = settings.tileSpacingX;
      this.tileSpacingY = settings.tileSpacingY;
      // The margin is copied so edits to the new settings do not change the template's margin.
      this.customMargin = new CustomMargin(settings.getCustomMargin());
      this.placementStrategy = settings.placementStrategy;
      this.areTilesMoveable = settings.areTilesMoveable;
    }
  }
  
  /**
   * Sets if the tool should automatically arrange the elements.
   * 
   * @param autoArrange True, automatic arranging of elements is activated.
   * @param placementStrategy The placement strategy used for arranging elements.
   */
  public synchronized void setAutoArrange(boolean autoArrange, PlacementStrategy placementStrategy)
  {
    this.autoArrange = autoArrange;
    this.placementStrategy = placementStrategy;
  }
  
  /**
   * @return Are elements automatically arranged.
   */
  public synchronized boolean autoArrange()
  {
    return autoArrange;
  }
  
  /**
   * Sets the placement strategy.
   * 
   * @param strategy The placement strategy.
   */
  public synchronized void setStrategy(PlacementStrategy strategy)
  {
    this.placementStrategy = strategy;
  }
  
  /**
   * @return The placement strategy.
   */
  public synchronized PlacementStrategy getStrategy()
  {
    return placementStrategy;
  }
  
  /**
   * Sets the use infinite roll setting.
   * 
   * @param useInfiniteRoll The use infinite roll setting.
   */
  public synchronized void setUseInfiniteRoll(boolean useInfiniteRoll)
  {
    this.useInfiniteRoll = useInfiniteRoll;
  }
  
  /**
   * @return True if the use infinite roll setting is true, false otherwise.
   */
  public synchronized boolean useInfiniteRoll()
  {
    return useInfiniteRoll;
  }
  
  /**
   * Sets the tile spacing in the x-direction.
   * 
   * @param tileSpacingX The tile spacing in the x-direction.
   */
  public synchronized void setTileSpacingX(int tileSpacingX)
  {
    this.tileSpacingX = tileSpacingX;
  }
  
  /**
   * Sets the tile spacing in the y-direction.
   * 
   * @param tileSpacingY The tile spacing in the y-direction.
   */
  public synchronized void setTileSpacingY(int tileSpacingY)
  {
    this.tileSpacingY = tileSpacingY;
  }
  
  /**
   * @return The tile spacing in the x-direction.
   */
  public synchronized int getTileSpacingX()
  {
    return tileSpacingX;
  }
  
  /**
   * @return The tile spacing in the y-direction.
   */
  public synchronized int getTileSpacingY()
  {
    return tileSpacingY;
  }
  
  /**
   * Sets the top offset.
   * 
   * @param unit The top offset.
   */
  public synchronized void setTopOffset(int unit)
  {
    // The offset is stored in the shared CustomMargin, so callers holding the object from
    // getCustomMargin() see the change.
    customMargin.setTopOffset(unit);
  }
  
  /**
   * @return The top offset.
   */
  public synchronized int getTopOffset()
  {
    return customMargin.getTopOffset();
  }
  
  /**
   * Sets the left offset.
   * 
   * @param unit The left offset.
   */
  public synchronized void setLeftOffset(int unit)
  {
    customMargin.setLeftOffset(unit);
  }
  
  /**
   * @return The left offset.
   */
  public synchronized int getLeftOffset()
  {
    return customMargin.getLeftOffset();
  }
  
  /**
   * Sets the offset mode for creating custom margins.
   * 
   * @param mode The custom margin mode.
   */
  public synchronized void setOffsetMode(OffsetMode mode)
  {
    // Maps the public enum onto the margin's own Mode; a null mode throws a NullPointerException
    // from the switch.
    switch(mode)
    {
      case ADDITIONAL:
        customMargin.setOffsetMode(Mode.ADDITIONAL);
        break;
        
      case ABSOLUTE:
        customMargin.setOffsetMode(Mode.ABSOLUTE);
        break;
    }
  }
  
  /**
   * @return The offset mode for creating custom margins.
   */
  public synchronized OffsetMode getOffsetMode()
  {
    switch(customMargin.getOffsetMode())
    {
      case ADDITIONAL:
        return OffsetMode.ADDITIONAL;
  
      case ABSOLUTE:
        return OffsetMode.ABSOLUTE;
        
      // Any margin mode other than ADDITIONAL or ABSOLUTE is reported as ADDITIONAL.
      default:
        return OffsetMode.ADDITIONAL;
    }
  }
  
  /**
   * @return The custom margins.
   */
  public synchronized CustomMargin getCustomMargin()
  {
    // Returns the live margin, not a copy; changes made through it happen outside this object's
    // lock.
    return customMargin;
  }
  
  /**
   * @return True, if the tiles can be moved.
   */
  public synchronized boolean areTilesMoveable()
  {
    return areTilesMoveable;
  }
  
  /**
   * Sets if the tiles can be moved.
   * 
   * @param value True, if the tiles can be moved.
   */
  public synchronized void setAreTilesMoveable(boolean value)
  {
    this.areTilesMoveable = value;
  }
  
  /**
   * Checks if this object equals another object.
   * 
   * @param obj The object to check for equality.
   * @return True, if the settings are equal.
   */
  @Override
  public synchronized boolean equals(Object obj)
  {
    if (obj == null)
      return false;
    
    // Only an object of exactly the same class is compared field by field; anything else falls
    // back to identity equality.
    if (!obj.getClass().equals(getClass()))
      return super.equals(obj);
    
    LayoutSettings settings = (LayoutSettings)obj;
    
    // Placement strategy and tile movability are not compared, so settings that differ only in
    // those count as equal.
    if ((settings.autoArrange == this.autoArrange) && (settings.useInfiniteRoll == this.useInfiniteRoll) 
        && (settings.tileSpacingX == this.tileSpacingX) && (settings.tileSpacingY == this.tileSpacingY) 
        && (settings.customMargin.equals(this.customMargin)))
    {
      return true;
    }

    return false;
  }

  /**
   * Generates a hash code from this object.
   * 
   * @return The hash code.
   */
  @Override
  public synchronized int hashCode()
  {
    // Hashes the same fields that equals compares, so equal settings give equal hash codes.
    int result = 17;
    
    result = 37 * result + (this.autoArrange ? 1 : 0);
    result = 37 * result + (this.useInfiniteRoll ? 1 : 0);
    result = 37 * result + this.tileSpacingX;
    result = 37 * result + this.tileSpacingY;
    result = 37 * result + ((this.customMargin == null) ? 0 : this.customMargin.hashCode());
    
    return result;
  }
}
