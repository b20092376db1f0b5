/*
 * Converts an ink configuration between an InkConfig object and a tree of NamedNode elements. Each
 * setting is one child element, and most keep their data in a "value" attribute. load looks up
 * each known child tag on its own, so a setting whose element is absent or empty keeps whatever
 * InkConfig holds by default. Nested structures go to the sibling parsers: LevelLUT, MLInfo, ink
 * units, variable-dot levels, channels and curves. save does the reverse, building an InkCfg
 * element under the given parent, though it writes only one of the three variable-dot curve forms
 * and renames ink units as it goes.
 */
package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.NameValuePair;
import onyx.printer.InkConfig;
import onyx.printer.InkUnit;
import onyx.printer.MLInfo;
import onyx.printer.VarDotChannel;
import onyx.printer.VarDotCurves;
import onyx.printer.VarDotResCurve;

//  ========================================================================
//  | Class:  InkConfigParser |
//  ========================================================================
public abstract class InkConfigParser {

    /**
     * save creates the root element under this name; load is handed that element directly and
     * never checks its name.
     */
    public static final String TAG_INKCFG = "InkCfg";
    public static final String TAG_BLACKABILITY = "BlackAbility";

    public static final String TAG_COLOR = "Color";
    public static final String TAG_COLORORDER = "ColorOrder";

    public static final String TAG_GROUP = "Group"; 
    public static final String TAG_HIFIMODE = "HiFiMode";
    
    public static final String TAG_INK = "ink";
    public static final String TAG_INKTYPE = "InkType";
    public static final String TAG_INKUNIT = "InkUnit";
    public static final String TAG_INKUNITS = "InkUnits";
    
    public static final String TAG_LABELVAL = "LabelVal";
    public static final String TAG_MLINFO = "MLInfo";
    public static final String TAG_NAME = "Name";
    public static final String TAG_NUMCOLOR = "NumColor";
    public static final String TAG_NUMSPOTCOLOR = "NumSpotColor";
    public static final String TAG_OUTPUTBITS = "OutputBits";
    public static final String TAG_PHOTOMETRIC = "Photometric";
    public static final String TAG_PROCBITS = "ProcBits";
    public static final String TAG_PROCOPTS = "ProcOpts";
    public static final String TAG_SAMEINKS = "SameInks";
    public static final String TAG_VARDOTLVLS = "VarDotLvls";
    public static final String TAG_VARDOTCHANNELS = "VarDotChannels";
    public static final String TAG_VARDOTCURVES = "VarDotCurves";
    public static final String TAG_VARDOTOPTS = "VarDotOpts";
    public static final String TAG_VARDOTRESCURVES = "VarDotResCurves";
    public static final String TAG_VARDOTSource = "VarDotSource";

	//  Class methods
    public static InkConfig load(NamedNode node)
    {
        // Only a null node gives null; any other node yields a config, even one with no recognised
        // children, which then keeps the empty name it was built with.
        if (node == null)
            return null;
        
        InkConfig inkConfig = new InkConfig("");
        NamedNode nameNode;
        String value;
        
        //Name
        nameNode = node.getChild(TAG_NAME);
        if (nameNode != null)
		{
		    value = nameNode.getAttribute("value");
		    if (value != null && value.length() > 0)
		    	inkConfig.setName(value);
		}
        		
		// BlackAbility accepts the words true and false in any case as 1 and 0, and otherwise an
		// integer; save always writes the integer form, so a saved file reloads through the
		// numeric branch.
		nameNode = node.getChild(TAG_BLACKABILITY);
        if (nameNode != null)
		{
		    value = nameNode.getAttribute("value");
		    if (value != null && value.length() > 0)
			{
		    	if (value.equalsIgnoreCase("true"))
		    		inkConfig.setBlackAbility(1);
		    	else if (value.equalsIgnoreCase("false"))
		    		inkConfig.setBlackAbility(0);
		    	else
		    		inkConfig.setBlackAbility(DefaultParser.parseInt(value));
			}
		}
        		
        //Color order
        nameNode = node.getChild(TAG_COLORORDER);
        if(nameNode != null)
        {
        	String colorName;
        	String colorValue;
        	String colorPos;
        	ArrayList<NameValuePair> colors = new ArrayList<NameValuePair>();
        	// Each child's element name becomes the colour name and its value attribute the colour
        	// value; a child missing either, or with either empty, is skipped and never reaches
        	// the list.
        	for(NamedNode novalue : (Collection<NamedNode>) (Collection) nameNode.getChildren())
        	{
        		colorName = novalue.getName();
        		colorValue = novalue.getAttribute("value");
        		colorPos = novalue.getAttribute("position");
        		
        		if((colorName != null) && (colorValue != null) 
        				&& (colorName.length() > 0) && (colorValue.length() > 0))
        		{
	                NameValuePair nvp = new NameValuePair (colorName, colorValue);
	                // ArrayList.add(index, item) inserts and shifts later entries right, and
	                // throws IndexOutOfBoundsException when the position exceeds the number of
	                // entries kept so far, so positions must not run ahead of the list. save
	                // writes positions 0, 1, 2 in list order, so on reload each entry lands at the
	                // current end: 0 into an empty list, 1 after one entry, and so on.
	                if(colorPos != null && colorPos.length() > 0)
	                    colors.add(DefaultParser.parseInt(colorPos), nvp);
	                else
	                    colors.add(nvp);
        		}
        	}
        	inkConfig.setColorOrder(colors);
        }
        
        //inkType
        nameNode = node.getChild(TAG_INKTYPE);
        if (nameNode != null)
        {
		    value = nameNode.getAttribute("value");
		    if (value != null && value.length() > 0)
		    	inkConfig.setInkType(DefaultParser.parseInt(value));
        }

		//LabelValue
        nameNode = node.getChild(TAG_LABELVAL);
        if (nameNode != null)
        {
		    value = nameNode.getAttribute("value");
		    if (value != null && value.length() > 0)
		    	inkConfig.setLabelValue(DefaultParser.parseInt(value));
        }

		//LevelLUT
        nameNode = node.getChild("LevelLut");
        // This tag is looked up by a literal name rather than a constant, and whatever
        // LevelLUTParser returns, null included, is stored, unlike the MLInfo and curve results
        // below, which are checked first.
        if(nameNode != null)
        	inkConfig.setLevelLUT(LevelLUTParser.load(nameNode));

        //NumColors
        nameNode = node.getChild(TAG_NUMCOLOR);
        if (nameNode != null)
        {
		    value = nameNode.getAttribute("value");
		    if (value != null && value.length() > 0)
		            inkConfig.setNumColors(DefaultParser.parseInt(value));
        }
        
        //NumSpotColors
        nameNode = node.getChild(TAG_NUMSPOTCOLOR);
        if(nameNode != null)
	    {
		    value = nameNode.getAttribute("value");
		    if (value != null && value.length() > 0)
		            inkConfig.setNumSpotColors(DefaultParser.parseInt(value));
        }
        
        //HiFi Mode
        nameNode = node.getChild(TAG_HIFIMODE);
        if(nameNode != null)
        {
        	value = nameNode.getAttribute("value");
        	if (value != null && value.length() > 0)
                inkConfig.setHiFiMode(DefaultParser.parseInt(value));
        }

        //Photometric Mode
        nameNode = node.getChild(TAG_PHOTOMETRIC);
        if(nameNode != null)
        {
            value = nameNode.getAttribute("value");
            if (value != null && value.length() > 0)
                    inkConfig.setPhotometric(DefaultParser.parseInt(value));
        }

        //MLInfo
        MLInfo mlInfo;
        nameNode = node.getChild(TAG_MLINFO);
        if(nameNode != null)
        {
        	// MLInfoParser is handed the partly built config, so everything parsed above (name,
        	// colour order, counts, modes) is already set when it runs; moving this block changes
        	// what it is given.
        	mlInfo = MLInfoParser.load(nameNode, inkConfig);
        	if (mlInfo != null)
        		inkConfig.setMLInfo(mlInfo);
        }
        
        //OutputBits
        nameNode = node.getChild(TAG_OUTPUTBITS);
        if (nameNode != null)
        {
            value = nameNode.getAttribute("value");
            if (value != null && value.length() > 0)
                inkConfig.setOutputBits(DefaultParser.parseInt(value));
        }

		//ProcessingBits
        nameNode = node.getChild(TAG_PROCBITS);
        if (nameNode != null)
        {
            value = nameNode.getAttribute("value");
            if( value != null && value.length() > 0)
                inkConfig.setProcessBits(DefaultParser.parseInt(value));
        }

		//Process Options
        nameNode = node.getChild(TAG_PROCOPTS);
        if( nameNode != null )
        {
            value = nameNode.getAttribute("value");
            // Process options are hexadecimal with an optional 0x prefix; the rest is parsed as a
            // long with radix 16 and then narrowed to int so the full 32-bit range fits, e.g.
            // "0xffffffff" gives 4294967295, which narrows to -1, and save turns -1 back into
            // "0xffffffff" through Integer.toHexString.
            if (value != null && value.length() > 0)
                inkConfig.setProcessOptions((int) DefaultParser.parseLong(value.replace("0x", ""),16));
        }
        
        //Inkunits
        InkUnit inkunit;
		nameNode = node.getChild(TAG_INKUNITS);
        if(nameNode != null)
        {
	    	// A grouped InkUnits element contributes one unit per child, and a single InkUnit
	    	// element below adds one more, so a node holding both yields units from each; children
	    	// the unit parser rejects with null are dropped.
	    	for(NamedNode unit : (Collection<NamedNode>) (Collection) nameNode.getChildren())
		    {
				inkunit = InkUnitParser.load(unit);
				if(inkunit != null)
				    inkConfig.addInkUnit(inkunit);
		    }
        }
        
        //Inkunit
        nameNode = node.getChild(TAG_INKUNIT);
        if (nameNode != null)
        {
        	inkunit = InkUnitParser.load(nameNode);
    		if(inkunit != null)
    		    inkConfig.addInkUnit(inkunit);
        }
        
        //VarDotOpts
        nameNode = node.getChild(TAG_VARDOTOPTS);
        // Same hex form as ProcOpts; save leaves this element out when the stored value is -1, so
        // on reload the setter is not called and the config keeps its default.
        if (nameNode != null)
        {
	        value = nameNode.getAttribute("value");
	        if (value != null)
	            inkConfig.setVarDotOpts((int) DefaultParser.parseLong(value.replace("0x", ""),16));
        }
        
        //VarDotSource
        nameNode = node.getChild(TAG_VARDOTSource);
        if (nameNode != null)
        {
	        value = nameNode.getAttribute("value");
	        // The source is kept as the raw attribute string, with no check for an empty value.
	        if (value != null)
	            inkConfig.setVarDotSource(value);
        }
        
        //VarDotLevels
        nameNode = node.getChild(TAG_VARDOTLVLS);
        // As with LevelLut, the levels parser's result is stored without a null check.
        if (nameNode != null)
        	inkConfig.setVarDotLevels(VarDotLevelsParser.load(nameNode));
       
        //VarDotChannels
        VarDotChannel vdotChannel;
        nameNode = node.getChild(TAG_VARDOTCHANNELS);
        if (nameNode != null)
        {
            // Each child of VarDotChannels is parsed on its own and null results are dropped;
            // VarDotResCurves below works the same way, whereas VarDotCurves is a single element
            // parsed as a whole.
            for(NamedNode channel : (Collection<NamedNode>) (Collection) nameNode.getChildren())
            {
            	vdotChannel = VarDotChannelParser.load(channel);
            	if(vdotChannel != null)
	            	inkConfig.addVarDotChannel(vdotChannel);
            }
        }
        
        //Variable Dot Curves
        VarDotCurves vdotCurves;
        nameNode = node.getChild(TAG_VARDOTCURVES);
        if(nameNode != null)
        {	
        	vdotCurves = VarDotCurvesParser.load(nameNode);
        	if (vdotCurves != null)
        		inkConfig.setVarDotCurves(vdotCurves);
		}
        
        //Variable Dot Resolution Curves
        VarDotResCurve vdotResCurve;
        nameNode = node.getChild(TAG_VARDOTRESCURVES);
        if (nameNode != null)
        {
            for(NamedNode resCurve : (Collection<NamedNode>) (Collection) nameNode.getChildren())
            {
            	vdotResCurve = VarDotResCurveParser.load(resCurve);
            	if(vdotResCurve != null)
	            	inkConfig.addVarDotResCurve(vdotResCurve);
            }
        }
        
        //Same Inks
        nameNode = node.getChild(TAG_SAMEINKS);
        if (nameNode != null)
        {
        	NamedNode inknode;
        	Map attributes;
        	ArrayList<String> inks;        	
        	// Each child of SameInks is one group; its element name is ignored and its inks are
        	// read from attributes ink0, ink1 and so on, up to one less than the attribute count.
        	// Example: a group with ink0="C" and ink1="LC" has two attributes, so i runs over 0
        	// and 1 and the group becomes [C, LC]; an attribute with any other name still counts
        	// toward the size but matches no index, and a gap such as ink0 and ink2 reads only
        	// ink0.
        	for(NamedNode inkgroup : (Collection<NamedNode>) (Collection) nameNode.getChildren())
        	{
        		inknode = inkgroup;
        		attributes = inknode.getAttributes();
        		inks = new ArrayList<String>();
        		for(int i = 0; i<attributes.size();i++)
        		{
        			value = inknode.getAttribute(TAG_INK + i);
        			if (value != null && value.length() > 0)
        				inks.add(value);
        		}
        		// A group is added even when no ink attribute matched, giving an empty list.
        		inkConfig.addSameInkGroup(inks);
        	}        	
        }
        
        return inkConfig;
    }
    
    /**
     * Returns null and writes nothing when either argument is null; otherwise returns the new
     * InkCfg element, attached to parent at the very end. Each child is created from its parent
     * and then attached with addTo, the same two-step pattern the sibling parsers use.
     */
    public static NamedNode save(InkConfig inks, NamedNode parent, boolean multigrouped, boolean bAttr)
    {
        if(inks == null || parent == null)
            return null;
        NamedNode inknode = null;
        NamedNode inkchild = null;
        
        inknode = parent.createNamedNode(TAG_INKCFG);
        
        //Black Ability
        inkchild = inknode.createNamedNode(TAG_BLACKABILITY);        
        inkchild.setAttribute("value", String.valueOf(inks.getBlackAbility()));
        inkchild.addTo(inknode);
        
        //Color Order
        NamedNode colororder = null;
        ArrayList<NameValuePair> colorOrder = inks.getColorOrder();
        int num = colorOrder.size();
        
        colororder = inknode.createNamedNode(TAG_COLORORDER);
        
        NameValuePair nvp;
        NamedNode colorchild;
        for(int i=0; i<num; i++)
        {
            nvp = colorOrder.get(i);
        	colorchild = colororder.createNamedNode(nvp.getName());
        	colorchild.setAttribute("value", (String)nvp.getValue());
        	// Positions are renumbered from list order, so whatever positions the loaded file held
        	// come back as 0 to n-1.
        	colorchild.setAttribute("position", String.valueOf(i));
        	colorchild.addTo(colororder);
        }
        colororder.addTo(inknode);
        
        //Ink Type
        inkchild = inknode.createNamedNode(TAG_INKTYPE);        
        inkchild.setAttribute("value", String.valueOf(inks.getInkType()));
        inkchild.addTo(inknode);

        //Label Value
        inkchild = inknode.createNamedNode(TAG_LABELVAL);
        inkchild.setAttribute("value", String.valueOf(inks.getLabelValue()));
        
        inkchild.addTo(inknode);

        //LevelLUT
        LevelLUTParser.save(inks.getLevelLUT(), inknode);
        
        //MLInfo
        MLInfo mlinfo = inks.getMLInfo();
        NamedNode strchild;
        if(mlinfo != null)
        {
            strchild = inknode.createNamedNode(TAG_MLINFO);
            MLInfoParser.save(mlinfo, strchild);
            strchild.addTo(inknode);
        }
        
        //Name
        strchild = inknode.createNamedNode(TAG_NAME);
        strchild.setAttribute("value", inks.getName());
        strchild.addTo(inknode);
        
        inkchild = inknode.createNamedNode(TAG_NUMCOLOR);
        inkchild.setAttribute("value", String.valueOf(inks.getNumColors()));
        inkchild.addTo(inknode);

        inkchild = inknode.createNamedNode(TAG_NUMSPOTCOLOR);
        inkchild.setAttribute("value", String.valueOf(inks.getNumSpotColors()));
        inkchild.addTo(inknode);

        inkchild = inknode.createNamedNode(TAG_HIFIMODE);
        inkchild.setAttribute("value", String.valueOf(inks.getHiFiMode()));
        inkchild.addTo(inknode);

        inkchild = inknode.createNamedNode(TAG_PHOTOMETRIC);
        inkchild.setAttribute("value", String.valueOf(inks.getPhotometric()));
        inkchild.addTo(inknode);

        inkchild = inknode.createNamedNode(TAG_OUTPUTBITS);
        inkchild.setAttribute("value", String.valueOf(inks.getOutputBits()));
        inkchild.addTo(inknode);

        inkchild = inknode.createNamedNode(TAG_PROCBITS);
        inkchild.setAttribute("value", String.valueOf(inks.getProcessBits()));
        inkchild.addTo(inknode);
        inkchild = inknode.createNamedNode(TAG_PROCOPTS);
        // Written as lowercase hex with a 0x prefix to match the radix-16 parse in load.
        inkchild.setAttribute("value", "0x" + Integer.toHexString(inks.getProcessOptions()));
        inkchild.addTo(inknode);

        Collection<InkUnit> inkUnits = inks.getInkUnits();
        InkUnit inkUnit;
        NamedNode inkUnitNode;
        // With multigrouped, every unit is renamed InkUnit0, InkUnit1 and so on, on the InkUnit
        // object itself, so the caller's units keep those names afterwards; all are nested under
        // one InkUnits element. Otherwise only the first unit is saved, renamed InkUnit and placed
        // directly under InkCfg, which load reads through its single-unit branch; the remaining
        // units are not written.
        if (multigrouped)
        {
            inkUnitNode = inknode.createNamedNode(TAG_INKUNITS);
            int count = 0;
            for (Iterator<InkUnit> iter = inkUnits.iterator(); iter.hasNext();)
            {
                inkUnit = iter.next();
                inkUnit.setName(TAG_INKUNIT + count);
                InkUnitParser.save(inkUnit, inkUnitNode);
                count++;
            }
            inkUnitNode.addTo(inknode);
        }
        else
        {
        	// toArray()[0] takes the first unit in the collection's iteration order; a null or
        	// empty collection writes no unit at all.
        	inkUnit = inkUnits != null && inkUnits.size() > 0 ? (InkUnit)inkUnits.toArray()[0] : null;
        	if (inkUnit != null) 
        	{
        		inkUnit.setName(TAG_INKUNIT);
        		InkUnitParser.save(inkUnit, inknode);
        	}
        }
        
        //VarDotOpts
        int vdotOpts = inks.getVarDotOpts();
        // -1 stands for no options here: the element is omitted, and load then never calls
        // setVarDotOpts.
        if(vdotOpts != -1)
        {
	        inkchild = inknode.createNamedNode(TAG_VARDOTOPTS);
	        inkchild.setAttribute("value", "0x" + Integer.toHexString(vdotOpts));
	        inkchild.addTo(inknode);
        }
        
        //VarDotSource
        String vdotSource = inks.getVarDotSource();
        if(vdotSource != null)
        {
	        inkchild = inknode.createNamedNode(TAG_VARDOTSource);
	        inkchild.setAttribute("value", vdotSource);
	        inkchild.addTo(inknode);
	    }
        
        //VarDot Levels
        int[] vardotlvls = inks.getVarDotLevels();
        if(vardotlvls != null)
        	VarDotLevelsParser.save(vardotlvls, inknode);

        //VarDot Channels
        Collection<VarDotChannel> vdotChannels = inks.getVarDotChannels();
        // Only one variable-dot curve form is written: channels when any exist, else resolution
        // curves when bAttr is set, else the plain curves. load reads all three tags
        // independently, so curves held alongside non-empty channels are absent from the saved
        // tree.
        if(vdotChannels != null && !vdotChannels.isEmpty())
        {
	        inkchild = inknode.createNamedNode(TAG_VARDOTCHANNELS);
	        int i = 0;
	        // The index handed to the channel parser counts from 0 in iteration order, advancing
	        // with the iterator in the loop header.
	        for(Iterator<VarDotChannel> it = vdotChannels.iterator();it.hasNext();i++)
	        	VarDotChannelParser.save(it.next(), i, inkchild);
	        inkchild.addTo(inknode);
        }
        else if(bAttr)
        {
            Collection<VarDotResCurve> resCurves = inks.getVarDotResCurves();
            if(resCurves != null && !resCurves.isEmpty())
            {
            	inkchild = inknode.createNamedNode(TAG_VARDOTRESCURVES);
        		int i = 0;
        		for(Iterator<VarDotResCurve> iter = resCurves.iterator();iter.hasNext();i++)
        			VarDotResCurveParser.save(iter.next(), i, inkchild);
            	inkchild.addTo(inknode);
            }
        }
        else
        {
	        //VarDot Curves
	        VarDotCurves vardotCurves = inks.getVarDotCurves();
	        if(vardotCurves != null)
	        {
	        	inkchild = inknode.createNamedNode(TAG_VARDOTCURVES);
	            VarDotCurvesParser.save(vardotCurves, inkchild);
	        	inkchild.addTo(inknode);        	
	        }
        }
        
        //Same Inks
        NamedNode inksGroup = inknode.createNamedNode(TAG_SAMEINKS);
        ArrayList<ArrayList<String>> sameInkGroups = inks.getSameInkGroups();
        int i= 0;
        int count;
        NamedNode inkGroup;
        for(ArrayList<String> sameInks : sameInkGroups)
        {
        	inkGroup = inksGroup.createNamedNode(TAG_GROUP + i);
        	count = 0;
        	for(String ink:sameInks)
        	{
        		inkGroup.setAttribute(TAG_INK + count, ink);
        		count++;
        	}
        	inkGroup.addTo(inksGroup);
        	i++;
        }
        inksGroup.addTo(inknode);
        inknode.addTo(parent);

        return inknode;
    }
}
