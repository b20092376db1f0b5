package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Vector;

import javax.media.jai.PlanarImage;

import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.color.swatch.ColorSpaceSwatch;
import onyx.framework.color.swatch.PatchSize;
import onyx.framework.color.swatch.SwatchImage;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.NameValuePair;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PageSizeUpdateListener;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.ColorInfo;
import onyx.printer.IMode;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;
import onyx.printer.PageSize;
import onyx.printer.Transition;

/**
 * Abstract class which describes constants like MIN_VAL and MAX_VAL,
 * constructor, and helper methods. Rest of logic is shared in the subclasses.
 * 
 */
public abstract class AbstractInkRestrictionsStep extends BasicStep implements IModeUpdateListener,
    PageSizeUpdateListener
{
    public static final int MAX_VAL = 255;

    public static final int MIN_VAL = 0;

    protected LinkedHashMap<Channel, Vector<InkRestriction>> originalRestrictions = new LinkedHashMap<Channel, Vector<InkRestriction>>();

    protected LinkedHashMap<Channel, Vector<InkRestriction>> newRestrictions = new LinkedHashMap<Channel, Vector<InkRestriction>>();

    protected IMode mode;

    protected PageSize pageSize;

    protected boolean needsSaving = false;

    protected ColorInfo cachedColorInfo;

    protected AbstractInkRestrictionsStep(IWizard wizard)
    {
        super(wizard,null);
        ModeUpdateManager.addListener(this);
        PageSizeUpdateManager.addListener(this);
    }

    /**
     * @see onyx.mediamanager.updates.IModeUpdateListener#processModeChange(java.lang.Object, onyx.printer.IMode)
     */
    public void processModeChange(Object source, IMode mode)
    {   
        // Ignores a repeated notice only when it is the same mode object and its color info is
        // unchanged. A changed color info on the same mode still rebuilds the step.
        if (mode != null && this.mode == mode && (mode.getMedia().getColorInfo() == null ? cachedColorInfo == null : mode.getMedia().getColorInfo().equals(cachedColorInfo)))
            return;
        this.mode = mode;
        cachedColorInfo = (mode == null) ? null : mode.getMedia().getColorInfo();
        // A new mode drops any unsaved edits from the previous one.
        needsSaving = false;
        changeMode();
        super.processModeChange(source, mode);
    }
    
    /**
     * @see onyx.mediamanager.updates.PageSizeUpdateListener#processPageSizeChange(java.lang.Object, onyx.printer.PageSize)
     */
    public void processPageSizeChange(Object source, PageSize pageSize)
    {
        // A null page size is always passed on, so subclasses can clear their state.
        if (pageSize != null && this.pageSize == pageSize)
            return;
        this.pageSize = pageSize;
        changePageSize();
    }
    
    /**
     * @see onyx.mediamanager.wizard.BasicStep#prepareForDisplay()
     */
    @Override
    public void prepareForDisplay()
    {
        super.prepareForDisplay();
    }

    /**
     * Invoked by IModeUpdateListener.processModeChange
     */
    public abstract void changeMode();

    /**
     * Invoked by PageSizeUpdateListener.processPageSizeChange
     */
    public abstract void changePageSize();
    
    /**
     * Helper to make shorter calls
     * @param key
     * @return the localized string
     */
    protected String getString(String key)
    {
       return StepUtils.getString(key);
    }
    /**
     * Helper to get the InkRestriction of the named channel from a vector (restrictions),
     * or a new one with the default value if none is found
     * @param name
     * @param restrictions
     * @param defVal
     * @return the matching or new restriction
     */
    protected static InkRestriction getRestriction(String name, Vector<InkRestriction> restrictions, int defVal)
    {
        for (InkRestriction pair : restrictions) {
            if (pair!=null && pair.getChannel().equals(name))     
                return pair;
        }
        // A channel with no saved restriction gets a new one with the default value. This result
        // is not added to the vector.
        return new InkRestriction(name, defVal);
    }
    
    /**
     * copies a map of InkRestrictions
     * @param restrictions
     * @return the copy
     */
    protected static LinkedHashMap<Channel, Vector<InkRestriction>> cloneRestrictions(
        LinkedHashMap<Channel, Vector<InkRestriction>> restrictions)
    {
        LinkedHashMap<Channel, Vector<InkRestriction>> rsts = new LinkedHashMap<Channel, Vector<InkRestriction>>();
        for (Entry<Channel, Vector<InkRestriction>> e : restrictions.entrySet()) {
            Vector<InkRestriction> trs = new Vector<InkRestriction>();
            for (InkRestriction r : e.getValue()) {
                trs.add((InkRestriction) r.clone());
            }
            rsts.put(e.getKey(),trs);
        }
        return rsts;
    }
    
    /**
     * copies a Vector of Transitions
     * @param transitions
     * @return the copy
     */
    protected static Vector<Transition> cloneTransitions(Vector<Transition> transitions)
    {
        Vector<Transition> trs = new Vector<Transition>();
        for (Transition t : transitions) {
            trs.add((Transition) t.clone());
        }
        return trs;
    }

    /**
     * Returns a source image from the supplied swatch
     * 
     * @param swatch
     * @param res
     * @return the source image
     */
    static ISourceImage getImage(ColorSpaceSwatch swatch, Resolution res)
    {
        PlanarImage imagep = new SwatchImage(swatch).getImage(res, PatchSize.MEDIUM);
        Dimension dim = new Dimension(imagep.getWidth(), imagep.getHeight());
        ImageDimension id = new ImageDimension(res, dim);
        return new JAISourceImage(imagep, id);
    }

    /**
     * Sets a copy of the given restrictions as the new restrictions
     * @param newRestrictions the restrictions to set
     */
    protected void setNewRestrictions(LinkedHashMap<Channel, Vector<InkRestriction>> newRestrictions)
    {
        this.newRestrictions = cloneRestrictions(newRestrictions);
    }
    
    /**
     * convenience
     * @return the ink restrictions of the current mode
     */
    protected LinkedHashMap<Channel, Vector<InkRestriction>> getModeRestrictions()
    {
        return getModeRestrictions(mode);
    }

    /**
     * get the ink restrictions from the given mode.
     * 
     * @param mode
     * @return the restrictions per channel, or null if mode is null
     */
    public static LinkedHashMap<Channel, Vector<InkRestriction>> getModeRestrictions(IMode mode)
    {
        if (mode == null) return null;
        // Collect the component names, with spot colors named SpotN
        ColorSpace space = getColorSpace(mode);
        int num = space.getNumComponents();
        HashSet<String> hs = new HashSet<String>();
        ArrayList<SpotDefinition> spots = (mode.getMedia().getColorInfo() == null) ? new ArrayList<SpotDefinition>() : mode.getMedia().getColorInfo().getSpotDefinitions();
        for (int i = 0; i < num; i++) {
            String comp = (space instanceof OnxColorSpace) ? ((OnxColorSpace) space).getLongName(i) : space.getName(i);
            for (int j = 0; j < spots.size(); j++) {
                if (comp.equals(spots.get(j).getName())) {
                    comp = "Spot" + (j + 1);
                }
            }
            hs.add(comp);
        }   
        

        LinkedHashMap<Channel, Vector<InkRestriction>> restrictions = new LinkedHashMap<Channel, Vector<InkRestriction>>();
        Vector<InkRestriction> inkPairs = mode.getInkRestrictions();     

        MLInfo channels = mode.getInkConfig().getMLInfo();
        for (Channel c : channels.getChannelsPresent()) {
            // Only channels that appear in the mode's color space get restrictions; the other ink
            // config channels are left out.
            if (!hs.contains(c.getName())) continue;
            ArrayList<NameValuePair> channel = channels.getChannelData(c);
            Vector<InkRestriction> channelRestrictions = new Vector<InkRestriction>();
            for (NameValuePair pair : channel) {
                // indexOf returns the first equal pair, so duplicate pairs all get that first
                // position.
                int i = channel.indexOf(pair);
                // The last entry of a channel defaults to the full 255, and every earlier one to
                // 255*4/5 = 204.
                int defVal = (i == (channel.size() - 1)) ? MAX_VAL : MAX_VAL * 4 / 5;
                // Each result is cloned so that edits never change the mode's own restriction
                // objects.
                channelRestrictions.add(getRestriction(pair.getName(), inkPairs, defVal).clone());
            }
            restrictions.put(c, channelRestrictions);
        }
        return restrictions;
    }

    /**
     * Saves the array of ink values to the mode
     * @param inks
     */
    protected void saveInkRestrictions(LinkedHashMap<Channel, Vector<InkRestriction>> inks)
    {
        if (mode == null) return;
        Vector<InkRestriction> temp = new Vector<InkRestriction>();
        // All channels are flattened into one list, in the map's insertion order, before being
        // written to the mode and saved.
        for(Vector<InkRestriction> v: inks.values()){
            temp.addAll(v);           
        }
        mode.setInkRestrictions(temp);
        mode.save();
    }
    
    /**
     * @return a swatch of the current color space with 20 patches from 5 to 100, or null if there is no color space
     */
    protected ColorSpaceSwatch createSwatch()
    {
        // Find the list of swatch patches
        String[] squares = new String[ 20 ];
        squares[ 0 ] = "5";
        squares[ 1 ] = "10";
        squares[ 2 ] = "15";
        squares[ 3 ] = "20";
        squares[ 4 ] = "25";
        squares[ 5 ] = "30";
        squares[ 6 ] = "35";
        squares[ 7 ] = "40";
        squares[ 8 ] = "45";
        squares[ 9 ] = "50";
        squares[ 10 ] = "55";
        squares[ 11 ] = "60";
        squares[ 12 ] = "65";
        squares[ 13 ] = "70";
        squares[ 14 ] = "75";
        squares[ 15 ] = "80";
        squares[ 16 ] = "85";
        squares[ 17 ] = "90";
        squares[ 18 ] = "95";
        squares[ 19 ] = "100";
        
        // The swatch to create and print  
        ColorSpace cs = getColorSpace();
        if (cs == null) return null;
        // Builds 20 patches in steps of 5, from 5 to 100.
        return new ColorSpaceSwatch( cs, 20, squares ); 
    }
    
    /**
     * @return the color space of the current mode
     */
    public ColorSpace getColorSpace()
    {
        return getColorSpace(mode);
    }
    /**
     * @return the color space of the given mode, or a default one if mode is null
     */
    public static ColorSpace getColorSpace(IMode mode)
    {
        ColorSpace space;
        if (mode != null) {
            ColorInfo info = mode.getMedia().getColorInfo();
            if (info != null){
                space = info.getCompatibleColorSpace();
            } else {
                space =  mode.getInkConfig().getCompatibleColorSpace();
            }
        } else {
            // Without a mode, a fixed color space from OnxColorSpace.getInstance(3000) is used, so
            // this method never returns null on a null mode.
            space = OnxColorSpace.getInstance(3000);
        }
        return space;
    }
    
    /**
     * compares two restriction sets
     * @return true if both hold the same channels and restrictions
     */
    protected static boolean equalRestrictions(LinkedHashMap<Channel, Vector<InkRestriction>> andd,
        LinkedHashMap<Channel, Vector<InkRestriction>> subt)
    {
        // Matching sizes and keys is checked first, so the later get never returns null.
        if (andd.keySet().size() != subt.keySet().size())
            return false;
        for (Channel c : andd.keySet()) {
            if (subt.containsKey(c) == false)
                return false;
        }
        for (Entry<Channel, Vector<InkRestriction>> e : andd.entrySet()) {
            Vector<InkRestriction> res = e.getValue();
            Vector<InkRestriction> vdd = subt.get(e.getKey());

            for (InkRestriction r : res) {
                // Only checks that each restriction in the first map occurs in the second.
                // Duplicates and the order within a channel are not compared.
                if (!vdd.contains(r)) return false;
            }
        }
        return true;
    }
    
    /**
     * compares two transition sets
     * @return true if both hold the same channels and transitions
     */
    protected static boolean equalTransitions(HashMap<Channel, Vector<Transition>> andd,
        HashMap<Channel, Vector<Transition>> subt)
    {
        // Same rule as equalRestrictions: sizes and keys first, then each transition checked for
        // membership only.
        if (andd.keySet().size() != subt.keySet().size())
            return false;
        for (Channel c : andd.keySet()) {
            if (subt.containsKey(c) == false)
                return false;
        }
        for (Entry<Channel, Vector<Transition>> e : andd.entrySet()) {
            Vector<Transition> res = e.getValue();
            Vector<Transition> vdd = subt.get(e.getKey());

            for (Transition r : res) {
                if (!vdd.contains(r)) return false;
            }
        }
        return true;
    }
}
