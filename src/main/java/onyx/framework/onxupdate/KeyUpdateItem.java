/*
 * Mutable record of one key update, holding its id, description, state and error code. A new item
 * starts Pending with err set to -1.
 */
package onyx.framework.onxupdate;

public class KeyUpdateItem {

    public String keyUpdateId;
    public String keyUpdateDescription;
    public Definitions.KeyUpdateItemState keyUpdateState;
    /**
     * -1 means no code has been set, and KeyUpdateErr.get(-1) maps it to null.
     */
    public int err;		//Definitions.KeyUpdateErr int

    
    public KeyUpdateItem(){
    	keyUpdateId = "";
    	keyUpdateDescription = "";
    	keyUpdateState = Definitions.KeyUpdateItemState.KeyUpdate_Pending;
    	err = -1;
    }
    
    /**
     * Copies field by field into this instance, so the strings and enum are shared with rhs; a
     * null rhs throws NullPointerException.
     */
    public void copy( KeyUpdateItem rhs ){
    	keyUpdateId = rhs.keyUpdateId;
    	keyUpdateDescription = rhs.keyUpdateDescription;
    	keyUpdateState = rhs.keyUpdateState;
    	err = rhs.err;
    }
}
