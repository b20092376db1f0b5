package onyx.cutter;

import org.java.plugin.Plugin;

/**
* This represents a cutter plugin.
**/
public abstract class CutterPlugin extends Plugin {

  
  /**
   * Subclasses are created by the plugin framework and must keep a public no-argument constructor.
   */
  public CutterPlugin() {
    super();
  }

  /* (non-Javadoc)
   * @see org.java.plugin.Plugin#doStart()
   */
  protected void doStart() {

  }

  /* (non-Javadoc)
   * @see org.java.plugin.Plugin#doStop()
   */
  protected void doStop() {

  }

}
