package onyx.cutters.languages.gspgl;

/**
 * This class allows for encapsulation of the GSPGL model tool information.
 * 
 *  
 */
public class GSPGLTool {
	/**
	 * The available tool types.
	 */
	public enum Type {
		/**
		 * Defining the pen type.
		 */
		PEN_TYPE,
		/**
		 * Defining the cut type.
		 */
		KNIFE_TYPE,
		/**
		 * Defining the pounce type.
		 */
		POUNCE_TYPE,
		/**
		 * Defining the bomb type.
		 */
		BOMB_TYPE;
	}
	
	/**
	 * Set once in the constructor and never changed, so equals and hashCode stay stable for the
	 * life of the object.
	 */
	private Type toolType;
	
	/**
	 * Creates a new tool object of the given type. Available types are Pen, Cut,
	 * Pounce, and Bomb Site.
	 * 
	 * @param toolType the type of the tool to be created.
	 */
	public GSPGLTool( Type toolType ) {
		this.toolType = toolType;
	}
	
	/**
	 * Returns the tool number sent in a ToolSelect command. Pen and Bomb Site both map to 0x00, so
	 * this value alone cannot tell those two types apart.
	 */
	public byte getToolByteValue() {
		return getByteValue( this.toolType );
	}
	
	/**
	 * Retrieves a string containing the message about inserting the given tool.
	 * 
	 * @return a string containing the message about inserting the given tool.
	 */
	public String getToolMessage() {
		return getMessage( this.toolType );
	}
	
	/**
	 * Retrieves a string containing the name of the tool.
	 * 
	 * @return a string containing the name of the tool.
	 */
	public String getName() {
		switch( this.toolType ) {
			case PEN_TYPE:
				return "Pen Tool";
			case KNIFE_TYPE:
				return "Cut Tool";
			case POUNCE_TYPE:
				return "Pounce Tool";
			case BOMB_TYPE:
				return "Bomb Site";
			default:
				// The blank fallback is 36 spaces, the same width as the insert messages, so a
				// display slot is cleared rather than left holding old text.
				return "                                    ";
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {
		// An instanceof test is false for null, so equals(null) returns false without throwing.
		if (!(object instanceof GSPGLTool)) {
			return false;
		}
		
		if( this.toolType == ( (GSPGLTool) object ).toolType ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Only toolType feeds the hash, which matches equals comparing only toolType; a null type
		// hashes as 0 and gives a result of 1.
		final int PRIME = 629;
		int result = 1;
		result = PRIME * result + ((toolType == null) ? 0 : toolType.hashCode());
		
		return result;
	}
	
	private static byte getByteValue( Type type ) {
		// A null type throws NullPointerException at this switch, as it also does in getMessage
		// and getName.
		switch( type ) {
			case PEN_TYPE:
				return 0x00;
			case KNIFE_TYPE:
				return 0x01;
			case POUNCE_TYPE:
				return 0x02;
			case BOMB_TYPE:
				return 0x00;
			default:
				return 0x00;
		}
	}
	
	private static String getMessage( Type type ) {
		switch( type ) {
			case PEN_TYPE:
				// Every message is 36 characters, with the tool name padded so "Then Press Enter"
				// starts at the same column.
				return "Insert Pen Tool     Then Press Enter";
			case KNIFE_TYPE:
				return "Insert Cut Tool     Then Press Enter";
			case POUNCE_TYPE:
				return "Insert Pounce Tool  Then Press Enter";
			case BOMB_TYPE:
				return "Insert Bomb Site    Then Press Enter";
			default:
				return "                                    ";
		}
	}
}
