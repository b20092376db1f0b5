/*
 * Renders each leaf that holds a CutFileInfo as an HTML label showing a bold localized caption
 * with the job name, when there is one, then a bold caption with the file name. Every other node
 * goes to the default renderer.
 */
package onyx.cutserver;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.framework.utils.Customizer;

class CutFileInfoTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = -7278275234798900459L;
	
	//
	// Members
	//
	
	private String name	= RecycleDialog.getString("name")+':';
	private String file	= RecycleDialog.getString("file")+':';
	
	final RecycleDialog dialog;
	
	//
	// Public methods
	//
	
	/***
	 * Constructor
	 * @param dialog dialog owning the tree
	 */
	public CutFileInfoTreeCellRenderer(RecycleDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	//
	// Implementation of TreeCellRenderer
	//
	
	public Component getTreeCellRendererComponent(JTree tree,Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus) {
		// intercept calls only for leaves
		
		if (!leaf) {
			return super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
		}
		
		// A leaf that is not a CutFileInfo falls through to the default rendering at the end.
		if (value instanceof CutFileInfo) {
        	CutFileInfo cfi = (CutFileInfo)value;
        	String text = "<html>";
        	// A null or empty job name leaves out the name part, so only the file caption and file
        	// name are shown.
        	if (cfi.jobName!=null && cfi.jobName.length()>0) {
	        	text += "<b>"+name+" </b>";
	            text += cfi.jobName+"     ";
        	}
        	text += "<b>"+file+" </b>";
            text += cfi.file.getName()+"</html>";
            // A new label is built on each call instead of using the one configured by super, so
            // default selection painting does not apply here.
            JLabel l = new JLabel(text);
            if (selected) {
            	// The label must be opaque or its background is not painted. Unselected leaves
            	// stay transparent.
            	l.setOpaque(true);
            	l.setBackground(Customizer.getInstance().getColor("highlight_color"));
            }
        	return(l);
        }
		
		// any other use case: let the superclass handle display responsibility 
        
        return(super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus));
	}
	
}
