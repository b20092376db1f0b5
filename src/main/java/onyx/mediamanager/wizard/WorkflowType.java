package onyx.mediamanager.wizard;

import java.util.HashMap;

/**
 * Enumeration for all possible workflow types -- basic, advanced, both.
 */
public enum WorkflowType {
	/** basic workflow. */
	BASIC( "basic" ),
	/** advanced workflow. */
	ADVANCED( "advanced" ),
	/** both basic and advanced workflow. */
	BASIC_AND_ADVANCED( "both" );

	/** id for enum. */
	private String id;
	
	/** map from id to enum. */
	private static HashMap<String, WorkflowType> map;
	
	/**
	 * Constructor.
	 * @param id unique id for enum value
	 */
	WorkflowType( String id ) {
		this.id = id;
	}

	/** {@inheritDoc} */
	public final String toString() {
		return id;
	}
	
	/**
	 * Helper to enum from id.
	 * @param id id of enum
	 * @return WorkflowType corresponding with id
	 */
	public static WorkflowType fromString( String id ) {
		// Returns null for any id not in the map, including the enum names themselves such as
		// "BASIC_AND_ADVANCED", whose id is "both".
		return map.get( id );
	}
	
	static {
		// Filled in a static block because enum constructors cannot touch static fields. The block
		// runs after all constants are created.
		map = new HashMap<String, WorkflowType>();
		map.put( BASIC.id, BASIC );
		map.put( ADVANCED.id, ADVANCED );
		map.put( BASIC_AND_ADVANCED.id, BASIC_AND_ADVANCED );
	}
}
