/*
 * Works out the name printed for a page manager's job in one of three modes, chosen from the
 * "default_print_name" property: the page manager's name, the first printable source's file name
 * without its extension, or a custom name the user sets and this class checks for punctuation.
 */
package onyx.preflight.job;

import java.io.File;

import javax.swing.JOptionPane;

import onyx.core.source.ISource;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;

public class PrintName{
    
    public enum PrintNameType{NAME, IMAGE, CUSTOM}
    
    private transient PageManager pm;
    public PrintNameType type;
    private String customName;
    
    /**
     * Any property value other than "imagename" or "customname", compared case-insensitively,
     * selects NAME.
     */
    private PrintName(){
        // the default print name type comes from the properties, falling back to the nest name
        String s = OnyxApp.getProperty("default_print_name", "nestname");
        if(s.compareToIgnoreCase("imagename")==0)
            type = PrintNameType.IMAGE;
        else if(s.compareToIgnoreCase("customname")==0)
            type = PrintNameType.CUSTOM;
        else
            type = PrintNameType.NAME;
    }
    
    public PrintName(PageManager pm){
        this();
        this.pm = pm;
        // the custom name starts out as the page manager's name
        customName = pm.getName();
    }
    
    private String getString(String key){
        return JobUtil.getString(key);
    }
    
    public boolean setCustomName(String customName){
        // A single punctuation character anywhere rejects the name, so "job-1" fails on its
        // hyphen; the error dialog is shown and the previous custom name is kept.
        if(customName==null || customName.matches(".*\\p{Punct}+.*")){
            MessageDialog dialog = new MessageDialog("\""+customName+"\" "+getString("invalid_message"), getString("invalid_title"), JOptionPane.ERROR_MESSAGE);
            dialog.showDialog(true);
            return false;
        }
        this.customName = customName;
        return true;
    }
    
    public String getCustomName(){
        return customName;
    }
    
    public String getPrintName(){
        if( type == PrintNameType.IMAGE )
            return getFirstImageName();
        if( type == PrintNameType.CUSTOM ){
            // an empty custom name falls back to the default name
            if(customName.trim().equals(""))
                return getString("default");
            return customName;
        }
        // on default, use name
        return pm.getName();
    }
    
    private String getFirstImageName(){
        // Sources are tried in the order the page manager returns them, skipping null ones and
        // those not marked for printing.
        for(ISource source: pm.getAllSources()) {
            ISource s = source;
            if(s != null && s.isToBePrinted()) {
                File f = s.getInputFile();
                if(f != null){
                    String fName = f.getName();
                    if(fName != null){
                        // Cuts at the first dot, so "photo.final.tif" gives "photo"; a name such
                        // as ".tif" gives an empty name and the search moves on.
                        int dot = fName.indexOf('.');
                        String name = dot < 0 ? fName : fName.substring(0, dot);
                        if(name != null && !name.equals(""))
                            return name;
                    }
                }
            }
        }
        return pm.getName();
    }
    
}
