/*
 * Holds the key-update error codes and per-item states, which are passed around as plain ints.
 * Each enum's get(int) turns a number back into a constant, and get(enum) gives a constant's
 * number. The number is the declaration position (ordinal), so reordering or inserting constants
 * changes every code that follows.
 */
package onyx.framework.onxupdate;

public class Definitions {

	public static enum KeyUpdateErr{
		KEY_UPDATE_SUCCESS,
		KEY_UPDATE_INVALID_SERIAL,
		KEY_UPDATE_INVALID_UPDATE_ID,
		KEY_UPDATE_INVALID_KEYSTATE,
		KEY_UPDATE_INVALID_REQUEST_TYPE,
		KEY_UPDATE_V2C_TOO_NEW,
		KEY_UPDATE_V2C_TOO_OLD,
		KEY_UPDATE_V2C_FAILED,
		KEY_UPDATE_INVALID_ONX_ROOT,
		KEY_UPDATE_NET_CONNECTION_FAIL,
		KEY_UPDATE_CFG_ERROR,
		KEY_UPDATE_CFG_FEATURE_OFF,
		KEY_UPDATE_INVALID_KEYUPDATE_DIR,
		KEY_UPDATE_INVALID_KEYUPDATE_INFO,
		KEY_UPDATE_FAILED_TO_DOWNLOAD_KEYUPDATEFILE,
		KEY_UPDATE_INVALID_BASIC_KEY_INFO,
		KEY_UPDATE_UPDATING_BY_OTHER_PROCESS,
		KEY_UPDATE_FAILED_TO_DELETE_INCORRECT_LOG_FILE,
		KEY_UPDATE_FAILED_TO_VALIDATE_LOG_FILE,
		KEY_UPDATE_FAILED_TO_GET_PENDING_LIST,
		KEY_UPDATE_FAILED_TO_PREPARE_UPDATE_FILES,
		KEY_UPDATE_FAILED_TO_IMPLEMENT_ALL_UPDATES,
		KEY_UPDATE_FAILED_TO_READ_LOG_FILE;
		
		/**
		 * Valid codes are 0 to 22: get(0) is KEY_UPDATE_SUCCESS, and get(23) or get(-1) returns
		 * null.
		 */
		public static KeyUpdateErr get( int val ){
			KeyUpdateErr[] vals = KeyUpdateErr.values();
			if ( val >= 0 && val < vals.length){
				return vals[val];
			}else{
				return null;
			}
		}
		/**
		 * A null argument throws NullPointerException when ordinal() is called.
		 */
		public static int get( KeyUpdateErr val ){
			return val.ordinal();
		}
	}
	
    public static enum KeyUpdateItemState{
		KeyUpdate_Pending,
		KeyUpdate_Abandoned,
		KeyUpdate_Applied,
		KeyUpdate_Failed;
		
		/**
		 * Valid values are 0 to 3, for example get(2) is KeyUpdate_Applied; anything else returns
		 * null.
		 */
		public static KeyUpdateItemState get( int val ){
			KeyUpdateItemState[] vals = KeyUpdateItemState.values();
			if ( val >= 0 && val < vals.length){
				return vals[val];
			}else{
				return null;
			}
		}
		public static int get( KeyUpdateItemState val ){
			return val.ordinal();
		}
	}	
}
