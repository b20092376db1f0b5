/*
 * Wraps a single tool Type. Equality and hashing depend only on that type, so separately built
 * tools of the same type are equal. DMPLToolSetting relies on this when its combo box selects the
 * current tool. getToolCommand supplies the word used in the SET command, and getToolName supplies
 * the label that toString, and so the combo box, shows.
 */
package onyx.cutters.languages.dmpl;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream uses "DMPLTool" as this class's element name.
 */
@XStreamAlias("DMPLTool")
public class DMPLTool {
	
	//public static constants/enums
	

	public enum Type {
		BALLPOINT,
		PEN,
		EXTRA_PEN,
		DRAG_KNIFE,
		T_DRAG_KNIFE,
		TANGENTIAL_KNIFE,
		POUNCER,
		FLEX_CUT
	}
	
	//public/protected/private fields
	private Type toolType;
	
	//public/protected application constructors
	public static DMPLTool [] getTools(Type types[]) {
		// Creates one new tool per type, in the same order; an empty array gives an empty result.
		DMPLTool [] tools = new DMPLTool[types.length];
		
		for(int i=0;i<types.length;i++) {
			tools[i] = new DMPLTool(types[i]);
		}
		
		return tools;
	}
	
	
	public DMPLTool(Type tooltype){
		this.toolType=tooltype;
	}
	

	//public methods
	@Override
	public boolean equals(Object o) {
		// Two tools with null types count as equal; a null o fails instanceof and gives false.
		if( o instanceof DMPLTool && toolType == ((DMPLTool)o).toolType ) {
			return true;
		}else
			return false;
	}

	@Override
	public int hashCode()  {
		// Example: a null type hashes to 37*17 = 629; any other type adds its enum hashCode to
		// 629.
		final int prime = 37;
		int result = 17;
		result = prime * result + ((toolType == null) ? 0 : toolType.hashCode());
		return result;
	}
	
	/**
	 * Get the command string of the tool type
	 * @return The command string of the tool type, or null if unknown
	 */
	public String getToolCommand() {
		// A null toolType throws NullPointerException here; null is returned only for a type with
		// no case.
		switch(toolType) {
		case BALLPOINT: return "BALLPOINT";
		case PEN:	return "PEN";
		case EXTRA_PEN: 	return "EXTRA_PEN";
		case DRAG_KNIFE: return "DRAG_KNIFE";
		case T_DRAG_KNIFE: return "T_DRAG_KNIFE";
		case TANGENTIAL_KNIFE: return "TANGENTIAL_KNIFE";
		case POUNCER: 	return "POUNCER";
		case FLEX_CUT: return "FLEX_CUT";

		}
		return null;
	}
	
	public String getToolName() {
		switch(toolType) {
		case BALLPOINT: return "BALLPOINT";
		case PEN:	return "PEN";
		case EXTRA_PEN: 	return "EXTRA_PEN";
		case DRAG_KNIFE: return "DRAG_KNIFE";
		case T_DRAG_KNIFE: return "T_DRAG_KNIFE";
		case TANGENTIAL_KNIFE: return "TANGENTIAL_KNIFE";
		case POUNCER: 	return "POUNCER";
		case FLEX_CUT: return "FLEX_CUT";
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		return getToolName();
	}
	
	

}
