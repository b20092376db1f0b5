package onyx.printer;

import java.awt.color.ColorSpace;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.NameValuePair;
import onyx.framework.utils.XMLUtil;
import onyx.repository.BasicNamedNode;
import onyx.repository.InkConfigParser;
import onyx.repository.strategies.XOMXMLStrategy;

/**
 * InkConfig describes the ink configuration of an output device: its
 * process and spot colors, color order, level table, ink units and
 * variable dot settings.
 */
public class InkConfig implements Cloneable 
{
  // Processing options
  /**
   * Flag for process options bitmask of InkSpecification
   * Bit 29 -- OEM level file
   */
  public static final int SP_PROC_OPT_OEMLVL         = 0x20000000;

  /**
   * Flag for process options bitmask of InkSpecification
   * Bit 28 -- Calculation level file
   */
  public static final int SP_PROC_OPT_CALCLVL        = 0x10000000;

  /**
   * Flag for process options bitmask of InkSpecification
   * Bit 28 -- Indicates that the resolution of the contone data is based on the
   * type of screens / resolution being used
   */
  public static final int SP_PROC_OPT_RESCONT        = 0x10000000;  

  /**
   * Flag for process options bitmask of InkSpecification
   * Bit 27 -- Editable field
   */
  public static final int SP_PROC_OPT_EDITABLE       = 0x08000000;
  
  /**
   * Flag for process options bitmask of InkSpecification
   * Bit 15 -- Separate options
   */
  public static final int SP_PROC_OPT_SEP            = 0x00008000;
  
  /**
   * Flag for process options bitmask of InkSpecification
   * Bit 14 -- Variable dot
   */
  public static final int SP_PROC_OPT_VARDOT         = 0x00004000;  // Process for variable dot printing
    
  /**
   * Mask for process options bitmask of InkSpecification
   */
  public static final int SP_PROC_OPT_MASK        = 0x00003FFF; 

  /**
   * Bit mask (bits 16 to 25) within the process options
   */
  public static final int SP_PROC_OPT_MLDUP          = 0x03FF0000;

  private String                     name;          // Name of InkConfig
  private int                        blackAbility;  // Black ink ability
  private int                        numColors;     // Number of available process color
  private int                        numSpotColors; // Number of available spot colors
  private int                        hifi;          // Hifi setting
  private int                        photometric;   // Photometric setting
  private int                        outputBits;    // Number of available output bits.
  private int                        procBits;      // Used bits in calculations
  private int                        procOpts;      // Process based options
  private int                        labelVal;
  private int                        inkType;
  /**
   * Each inner list is one group of ink names; groups are kept in insertion order and copied on
   * add and on read, so callers never share these lists.
   */
  private ArrayList<ArrayList<String>> sameInks;

  /**
   * Color order definition, as pairs of color names and their values.
   */
  private ArrayList<NameValuePair>   colorOrder;
  private ArrayList<Level>           levelLut;
  private MLInfo                     mlInfo;

  /**
   * Ink units of this configuration.
   */
  private Collection<InkUnit>        inkUnits;

  /**
   * Variable dot levels, or null if none are set.
   */
  private int[]                      varDotLevels;
  private Collection<VarDotChannel>  varDotChannels;
  private VarDotCurves               varDotCurves;
  private Collection<VarDotResCurve> varDotResCurves;
  /**
   * Starts at -1, not 0, so a config whose variable dot options were never set can be told apart
   * from one set to zero.
   */
  private int varDotOpts = -1;
  private String varDotSource = null;

  // variables used for writing XML data for ink configs
  private static final String newline                 = System.getProperty("line.separator");
  private static final String NODE_TAG                = "node";
  private static final String NAME_TAG                = "name";
  private static final String ENCODING                = "UTF-8";
  
  /**
   * Defaults describe four process colors, no spot colors, one output bit and no process options;
   * procBits, inkType and labelVal stay 0 and varDotLevels and varDotCurves stay null.
   */
  public InkConfig(String name)
  {
    this.name = name;
    blackAbility = 1;
    numColors = 4;
    numSpotColors = 0;
    hifi = 0;
    photometric = 0;
    outputBits = 1;
    procOpts=0;
    colorOrder = new ArrayList<NameValuePair>();
	levelLut = new ArrayList<Level>();
	mlInfo = new MLInfo();
    inkUnits = new ArrayList<InkUnit>();
    sameInks = new ArrayList<ArrayList<String>>();
    varDotResCurves = new ArrayList<VarDotResCurve>();
    varDotChannels = new ArrayList<VarDotChannel>();
  }
  
  /**
   * Copy constructor. Lists and nested objects are deep-copied through clone(), but varDotCurves
   * is shared with the source, so a change made to that object is seen by both configs.
   */
  protected InkConfig(InkConfig inkconfig)
  {
    // Runs the public constructor first so every list exists before the copy loops add to it.
    this(inkconfig.name);  // call constructor to allocate memory

    // copy in variables
    blackAbility = inkconfig.blackAbility;
    inkType = inkconfig.inkType;
    labelVal = inkconfig.labelVal;
    numColors = inkconfig.numColors;
    numSpotColors = inkconfig.numSpotColors;
    hifi = inkconfig.hifi;
    photometric = inkconfig.photometric;
    outputBits = inkconfig.outputBits;
    procBits = inkconfig.procBits;
    procOpts = inkconfig.procOpts;

    // make copies of objects
    // build color order from scratch
    for (NameValuePair n : inkconfig.getColorOrder())
      colorOrder.add(new NameValuePair(n.getName(), n.getValue()));

    // create clones of the inkUnits
    for (InkUnit i : inkconfig.getInkUnits())
      addInkUnit(i.clone());
    
    for (Level l : inkconfig.getLevelLUT())
    	levelLut.add(l.clone());
    // Throws NullPointerException if the source's MLInfo was set to null.
    mlInfo = inkconfig.getMLInfo().clone();

    // addSameInkGroup copies each group, so no extra copy is needed here.
    for (ArrayList<String> v : inkconfig.getSameInkGroups())
      addSameInkGroup(v);
    for (VarDotChannel v : inkconfig.getVarDotChannels())
      addVarDotChannel(v.clone());
    for (VarDotResCurve v : inkconfig.getVarDotResCurves())
      addVarDotResCurve(v.clone());
      
    varDotOpts = inkconfig.varDotOpts;
    varDotSource = inkconfig.varDotSource;
    // Shared reference, not a copy.
    varDotCurves = inkconfig.varDotCurves;

    if (inkconfig.varDotLevels != null)
    {
      varDotLevels = new int[inkconfig.varDotLevels.length];
      System.arraycopy(inkconfig.varDotLevels, 0, varDotLevels, 0, varDotLevels.length);
    }
  }
  
  public void setVarDotCurves(VarDotCurves curves)
  {
    varDotCurves = curves;    
  }
  
  public VarDotCurves getVarDotCurves()
  {
    return varDotCurves;
  }
  
  public Collection<VarDotResCurve> getVarDotResCurves()
  {
    return new ArrayList<VarDotResCurve>(varDotResCurves);
  }
  
  public void addVarDotResCurve(VarDotResCurve vdrc)
  {
	  // Null and already-present curves (by equals) are dropped, so the list never holds
	  // duplicates.
	  if (vdrc != null && !varDotResCurves.contains(vdrc))
		  varDotResCurves.add(vdrc);
  }
  
  public Collection<VarDotChannel> getVarDotChannels()
  {
      return new ArrayList<VarDotChannel>(varDotChannels);
  }

  /**
   * Null and duplicate channels are ignored, so the list never holds two equal channels.
   */
  public void addVarDotChannel(VarDotChannel vdc)
  {
	  if (vdc != null && !varDotChannels.contains(vdc))
		  varDotChannels.add(vdc);
  }

  public void clearAllVarDotChannels()
  {
      if (varDotChannels != null)
      	varDotChannels.clear();
  }
  
  public int getVarDotOpts()
  {
      return varDotOpts;
  }

  public void setVarDotOpts(int opts)
  {
      varDotOpts = opts;
  }

  public String getVarDotSource()
  {
      return varDotSource;
  }

  public void setVarDotSource(String source)
  {
      varDotSource = source;
  }
  
  public void setBlackAbility(int a)
  {
    blackAbility = a;
  }

  public int getBlackAbility()
  {
    return blackAbility;
  }

  /**
   * Takes a shallow copy of the list; the pairs themselves are shared with the caller. Passing
   * null throws NullPointerException.
   */
  public void setColorOrder(ArrayList<NameValuePair> c)
  {
    colorOrder = new ArrayList<NameValuePair>(c);
  }

  public ArrayList<NameValuePair> getColorOrder()
  {
    return new ArrayList<NameValuePair>(colorOrder);
  }

  public void setInkType(int v)
  {
    inkType = v;
  }

  /**
   * Get the InkType index for the ink config.
   * 
   * @return The index of the type describing (roughly) the
   * ink combination that this configuration defines.
   */
  public int getInkType()
  {
    return inkType;
  }

  public void setLabelValue(int v)
  {
    labelVal = v;
  }

  public int getLabelValue()
  {
    return labelVal;
  }

  /**
   * Shallow copy: Level entries are shared with the caller until clone() or the copy constructor
   * replaces them.
   */
  public void setLevelLUT(ArrayList<Level> v)
  {
    levelLut = new ArrayList<Level>(v);
  }

  public ArrayList<Level> getLevelLUT()
  {
    return new ArrayList<Level>(levelLut);
  }
  
  public void setMLInfo(MLInfo i)
  {
    mlInfo = i;
  }

  public MLInfo getMLInfo()
  {
    return mlInfo;
  }
  
  public void setNumColors(int n)
  {
    numColors = n;
  }

  public int getNumColors()
  {
    return numColors;
  }

  public void setNumSpotColors(int n)
  {
    numSpotColors = n;
  }

  public int getNumSpotColors()
  {
    return numSpotColors;
  }

  public void setHiFiMode(int b)
  {
    hifi = b;
  }

  public int getHiFiMode()
  {
    return hifi;
  }

  public void setPhotometric(int b)
  {
    photometric = b;
  }

  public int getPhotometric()
  {
    return photometric;
  }

  public void setOutputBits(int n)
  {
    outputBits = n;
  }

  public int getOutputBits()
  {
    return outputBits;
  }

  public void setProcessBits(int n)
  {
    procBits = n;
  }

  public int getProcessBits()
  {
    return procBits;
  }

  public void setProcessOptions(int n)
  {
    procOpts = n;
  }

  public int getProcessOptions()
  {
    return procOpts;
  }
  
  public void setName(String n)
  {
    name = n;
  }

  public String getName()
  {
    return name;
  }

  public Collection<InkUnit> getInkUnits()
  {
    return new ArrayList<InkUnit>(inkUnits);
  }

  /**
   * Clears first, so passing null leaves the config with no ink units. Unlike addInkUnit,
   * duplicates are kept and a null entry throws.
   */
  public void setInkUnits(Collection<InkUnit> i)
  {
    inkUnits.clear();
    if (i != null)
      for (InkUnit ink : i)
        inkUnits.add(ink.clone());
  }
  
  public void addInkUnit(InkUnit i)
  {
	  // Stores a clone, so callers that pass an already cloned unit produce a second copy; later
	  // changes to the argument never reach this config.
	  if (i != null && !inkUnits.contains(i))
		  inkUnits.add(i.clone());
  }
  
  /**
   * An empty or null array is stored as null, so "no levels" has one form and equals/hashCode
   * treat both the same.
   */
  public void setVarDotLevels(int[] l)
  {
	  if (l != null && l.length > 0)
	  {
		  varDotLevels = new int[l.length];
		  System.arraycopy(l, 0, varDotLevels, 0, l.length);
	  }
	  else
		  varDotLevels = null;
  }

  /**
   * Returns the internal array itself, so writes by the caller change this config.
   */
  public int[] getVarDotLevels()
  {
    return varDotLevels;
  }

  public String toString()
  {
    return getName();
  }
  
  /**
   * Replaces every field of this config with copies from the given one; null leaves this config
   * unchanged. Needed by clone(), where super.clone() leaves the lists shared with the original.
   */
  protected void copyFrom(InkConfig inkconfig)
  {
    if (inkconfig == null)
      return;

    // create default(empty) lists
    colorOrder = new ArrayList<NameValuePair>();
    // Fresh lists are required before copying: after super.clone() these fields still point at the
    // original's lists, and adding to them would corrupt the original.
    levelLut = new ArrayList<Level>();
    inkUnits = new ArrayList<InkUnit>();
    this.sameInks = new ArrayList<ArrayList<String>>();
    this.varDotChannels = new ArrayList<VarDotChannel>();
    // Any old array is overwritten below when the source has levels; when it has none, a non-null
    // array of zeros may remain.
    varDotLevels = varDotLevels == null ? null : new int[varDotLevels.length];
    varDotResCurves = new ArrayList<VarDotResCurve>();

    // copy in variables
    name = inkconfig.name;
    blackAbility = inkconfig.blackAbility;
    inkType = inkconfig.inkType;
    labelVal = inkconfig.labelVal;
    numColors = inkconfig.numColors;
    numSpotColors = inkconfig.numSpotColors;
    this.hifi = inkconfig.hifi;
    photometric = inkconfig.photometric;
    outputBits = inkconfig.outputBits;
    procBits = inkconfig.procBits;
    procOpts = inkconfig.procOpts;

    // make copies of objects
    // build color order from scratch
    for (NameValuePair n : inkconfig.getColorOrder())
      colorOrder.add(new NameValuePair(n.getName(), n.getValue()));

    // create clones of the inkUnits
    for (InkUnit i : inkconfig.getInkUnits())
      addInkUnit(i.clone());
    
    for (Level l : inkconfig.getLevelLUT())
      levelLut.add(l.clone());
    // Throws NullPointerException if the source's MLInfo is null.
    mlInfo = inkconfig.getMLInfo().clone();

    for (ArrayList<String> v : inkconfig.getSameInkGroups())
      addSameInkGroup(v);
    for (VarDotChannel v : inkconfig.getVarDotChannels())
      addVarDotChannel(v.clone());
    for (VarDotResCurve v : inkconfig.getVarDotResCurves())
        addVarDotResCurve(v.clone());

    varDotOpts = inkconfig.varDotOpts;

    varDotSource = inkconfig.varDotSource;
    varDotCurves = inkconfig.varDotCurves;

    if (inkconfig.varDotLevels != null)
    {
      varDotLevels = new int[inkconfig.varDotLevels.length];
      System.arraycopy(inkconfig.varDotLevels, 0, varDotLevels, 0, varDotLevels.length);
    }
  }

  public InkConfig clone()
  {
    try
    {
      // Shallow copy; copyFrom then swaps in new lists so the clone shares no mutable list with
      // this config.
      InkConfig symbol = (InkConfig)super.clone();

      // copy in all variables and deep copy of objects
      symbol.copyFrom(this);
      
      return symbol;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(); // should never reach here
    }
  }
  
  public void addSameInkGroup(ArrayList<String> v)
  {
	  // A null group is ignored; the group is copied so later edits by the caller do not reach
	  // this config.
	  if (sameInks != null && v != null)
		  sameInks.add(new ArrayList<String>(v));
  }
  
  public ArrayList<ArrayList<String>> getSameInkGroups()
  {
	  ArrayList<ArrayList<String>> ret = new ArrayList<ArrayList<String>>();
	  for (ArrayList<String> a : sameInks)
		  ret.add(new ArrayList<String>(a));
	  return ret;
  }
  
  /**
   * Lists other than sameInks are compared ignoring order, by size and contains, so [A, A, B]
   * equals [A, B, B]. sameInks and each inner list are compared in order.
   */
  public boolean equals(Object obj)
  {
    if (obj == this)
      return true;
    InkConfig temp;
    if (obj instanceof InkConfig)
    	temp = (InkConfig)obj;
    else
      return false;

    // first check quick primitives
    if (blackAbility != temp.blackAbility)
      return false;
  
    if (numColors != temp.numColors)
      return false;
  
    if (numSpotColors != temp.numSpotColors)
      return false;

    if (photometric != temp.photometric || this.hifi != temp.hifi)
      return false;
  
    if (outputBits != temp.outputBits)
      return false;
  
    if (procBits != temp.procBits)
      return false;
  
    if (procOpts != temp.procOpts)
      return false;

    if (inkType != temp.inkType)
      return false;

    if (labelVal != temp.labelVal)
      return false;

    // next check strings
    if (name != null && temp.name != null)
    {
      if (!name.equals(temp.name))
        return false;
    }
    else if (name != null || temp.name != null)
      return false;

    if (varDotCurves != null && temp.varDotCurves != null)
    {
      if (!varDotCurves.equals(temp.varDotCurves))
          return false;
    }
    else if (varDotCurves != null || temp.varDotCurves != null)
        return false;

    if (varDotLevels != null && temp.varDotLevels != null)
    {
      if (varDotLevels.length != temp.varDotLevels.length)
        return false;

      for (int i = 0; i < varDotLevels.length; i++)
        if (varDotLevels[i] != temp.varDotLevels[i])
          return false;
    }
    else if (varDotLevels != null || temp.varDotLevels != null)
      return false;

    // test lists for equality
    if (colorOrder != null && temp.colorOrder != null)
    {
      if (colorOrder.size() != temp.colorOrder.size())
        return false;

      // test each corresponding item
      for (NameValuePair item : colorOrder)
      {
        // Order-insensitive: the same pairs in a different order count as equal.
        if (!temp.colorOrder.contains(item))
          return false;
      }
    }
    else if (colorOrder != null || temp.colorOrder != null)
      return false;

    if (levelLut != null && temp.levelLut != null)
    {
      if (levelLut.size() != temp.levelLut.size())
        return false;

      // test each corresponding item
      for (Level item : levelLut)
      {
        if (!temp.levelLut.contains(item))
          return false;
      }
    }
    else if (levelLut != null || temp.levelLut != null)
      return false;

    // test lists for equality
    if (inkUnits != null && temp.inkUnits != null)
    {
      if (inkUnits.size() != temp.inkUnits.size())
        return false;

      // test each corresponding item
      for (InkUnit item : inkUnits)
	  {
        if (!temp.inkUnits.contains(item))
          return false;
	  }
    }
    else if (inkUnits != null || temp.inkUnits != null)
      return false;

    if (varDotChannels != null && temp.varDotChannels != null)
    {
      if (varDotChannels.size() != temp.varDotChannels.size())
        return false;

      // test each corresponding item
      for (VarDotChannel item : varDotChannels)
	  {
        if (!temp.varDotChannels.contains(item))
          return false;
	  }
    }
    else if (varDotChannels != null || temp.varDotChannels != null)
      return false;

    if (varDotResCurves != null && temp.varDotResCurves != null)
    {
      if (varDotResCurves.size() != temp.varDotResCurves.size())
        return false;

      // test each corresponding item
      for (VarDotResCurve item : varDotResCurves)
	  {
        if (!temp.varDotResCurves.contains(item))
          return false;
	  }
    }
    else if (varDotResCurves != null || temp.varDotResCurves != null)
      return false;

    // Compared position by position, so the same groups in another order are not equal.
    if (sameInks != null && temp.sameInks != null)
    {
    	int size;
    	
      if ((size = sameInks.size()) != temp.sameInks.size())
        return false;

      // test each corresponding item
      for (int i = 0; i < size; i++)
	  {
    	ArrayList<String> l = sameInks.get(i), m = temp.sameInks.get(i);
    	
		if (l != null && m != null)
		{
		    int lsize;
		    
			if ((lsize = l.size()) != m.size())
				return false;
			for (int j = 0; j < lsize; j++)
			{
				String p = l.get(j), q = m.get(j);
				
				if (p != null && q != null)
				{
					if (!p.equals(q))
						return false;
				}
				else if (p != null || q != null)
			        return false;
			}
		}
		else if (l != null || m != null)
			return false;
	  }
    }
    else if (sameInks != null || temp.sameInks != null)
      return false;

    if (mlInfo != null && temp.mlInfo != null)
    {
      if (!mlInfo.equals(temp.mlInfo))
        return false;
    }
    else if (mlInfo != null || temp.mlInfo != null)
      return false;
    
    return true;
  }
  
  /**
   * Hashes the same fields equals compares, combining them as hc = 37*hc + field from a seed of
   * 17. The lists equals compares without regard to order are hashed by their sizes only.
   */
  public int hashCode()
  {
    int hc = 17;

    // first hash quick primitives
    hc = 37*hc + blackAbility;
    hc = 37*hc + numColors;
    hc = 37*hc + numSpotColors;
    hc = 37*hc + photometric;
    hc = 37*hc + hifi;
    hc = 37*hc + outputBits;
    hc = 37*hc + procBits;
    hc = 37*hc + procOpts;
    hc = 37*hc + inkType;
    hc = 37*hc + labelVal;
    hc = 37*hc + (name == null ? 0 : name.hashCode());
    hc = 37*hc + (varDotCurves == null ? 0 : varDotCurves.hashCode());

    if (varDotLevels != null)
      for (int i : varDotLevels)
        hc = 37*hc + i;

    // hash objects by their lists
    hc = 37*hc + (colorOrder == null ? 0 : colorOrder.size());
    hc = 37*hc + (levelLut == null ? 0 : levelLut.size());
    hc = 37*hc + (inkUnits == null ? 0 : inkUnits.size());
    hc = 37*hc + (varDotChannels == null ? 0 : varDotChannels.size());
    hc = 37*hc + (varDotResCurves == null ? 0 : varDotResCurves.size());
    hc = 37*hc + (sameInks == null ? 0 : sameInks.hashCode());
    hc = 37*hc + (mlInfo == null ? 0 : mlInfo.hashCode());

    return hc;
  }

  /**
   * Derives the java.awt color space only from the color counts, photometric and hifi; other
   * fields have no effect.
   */
  public ColorSpace getCompatibleColorSpace()
  {
    return OnxColorSpace.getCompatibleColorSpace(numColors, numSpotColors, 
                                                photometric, hifi);
  }

  /**
   * Get whether or not the process options request that the
   * resolution of the contone data depends on the resolution used
   */
  public boolean isAutoInkResContone()
  {
    // This bit is also SP_PROC_OPT_CALCLVL (both 0x10000000), so a calculation-level flag makes
    // this return true too.
    if ((procOpts & SP_PROC_OPT_RESCONT) != 0)
      return true;
    else
      return false;
  }

  /**
   * Get whether or not the InkConfig is designed for variable 
   * dot printing or not
   */
  public boolean isVarDot()
  {
    if ((procOpts & SP_PROC_OPT_VARDOT) != 0)
      return true;
    else
      return false;
  }

  /**
   * Test whether InkConfig requires contone process
   *
   * @return boolean telling if InkConfig requires contone process
   */
  public boolean isContone()
  {
    // Both processing and output must be 8 bits; 8-bit processing with 1-bit output is not
    // contone.
    if ((procBits == 8) &&
        (outputBits == 8)) 
      return true;
    else
      return false;
  }

  /**
   * Recursively creates the XML representation of the given node and its children.
   * 
   * @param node the node whose representation will be built 
   * @param level the current depth in the node tree
   * @param root true if the root node is being built
   * @return a String containing the XML representation of the node
   */
  private static String writeNode(NamedNode node, int level, boolean root)
  {
    Map<String, String> attributes;
    Set<Map.Entry<String, String>> set;
    Iterator<Map.Entry<String, String>> iter;
    Map.Entry<String, String> entry;
    String indent = "";
    String nodeString;
    
    for (int i=0; i<level; i++) 
      indent += "  ";
    
    // Names, keys and values go through sanitizeXMLString so quotes and markup characters do not
    // break the attribute syntax.
    nodeString = indent + "<" + NODE_TAG + " " + NAME_TAG  + "=\"" +
      XMLUtil.sanitizeXMLString(node.getName()) + "\"";
    
    // must process attributes before children
    if ((attributes = node.getAttributes()) != null &&
        attributes.size() > 0)
    {
      set = attributes.entrySet();
      iter = set.iterator();
      
      while (iter.hasNext())
      {
        entry = iter.next();
        
        nodeString+= " " + XMLUtil.sanitizeXMLString(entry.getKey()) + "=\"" +
          XMLUtil.sanitizeXMLString(entry.getValue()) + "\"";
      }
    }
    
    int count;
    if ((count = node.getChildCount()) > 0)
    {
      nodeString += ">" + newline;
      
      for (NamedNode child : node.getChildren())
      {
        nodeString += writeNode(child, level + 1, false);
      }
    }
    
    // A childless node is self-closed; otherwise a closing tag is written at the same indent as
    // the opening one.
    if (count == 0)
      nodeString += "/>";
    else
    {
      // create indent string
      for (int i=0; i<level; i++) 
        nodeString += "  ";

      nodeString += "</" + NODE_TAG + ">";
    }
    
    nodeString += newline;
    
    return nodeString;
  }

  /**
   * Returns an XML string representing the given ink config.
   * 
   * @param inkconfig ink config whose XML representation is requested
   */
  public static String toXMLString(InkConfig inkconfig)
  {
    String xmlString;
    NamedNode node;

    // create a basic tree to receive ink config
    node = new BasicNamedNode("parent");
    node = InkConfigParser.save(inkconfig, node, true, false);

    // xml header info, including encoding type
    xmlString = "<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>" + newline;

    xmlString += writeNode(node, 0, true);
    
    return xmlString;
  }

  /**
   * Parses the XML string into an ink config object.
   * 
   * @param xmlString String containing XML data to be parsed.
   * 
   * @return the ink config described by the xmlString
   */
  public static InkConfig fromXMLString(String xmlString)
  {
    NamedNode node;
    XOMXMLStrategy xmls;
    ByteArrayInputStream stream;

    // create the XML parser and the input stream
    xmls = new XOMXMLStrategy();
    // Encoded with the same charset that toXMLString declares in the XML header.
    stream = new ByteArrayInputStream(xmlString.getBytes(Charset.forName(ENCODING)));

    // parse string into node subtree
    node = xmls.load(stream);

    return InkConfigParser.load(node);
  }
  
  /**
   * Replaces the variable dot settings of this ink config with copies
   * of those of the given ink config.
   */
  public void copyVarDot(InkConfig src)
  {
	if (src == null)
	  return;
	
    // create default(empty) lists
    this.varDotChannels = new ArrayList<VarDotChannel>();
    // Cleared so that a source without levels leaves this config with none.
    varDotLevels = null;
    varDotResCurves = new ArrayList<VarDotResCurve>();

    for (VarDotChannel v : src.getVarDotChannels())
      addVarDotChannel(v.clone());
    for (VarDotResCurve v : src.getVarDotResCurves())
        addVarDotResCurve(v.clone());
    varDotOpts = src.varDotOpts;
    varDotSource = src.varDotSource;
    varDotCurves = src.varDotCurves;
    if (src.varDotLevels != null)
    {
      varDotLevels = new int[src.varDotLevels.length];
      System.arraycopy(src.varDotLevels, 0, varDotLevels, 0, varDotLevels.length);
    }
  }
}
