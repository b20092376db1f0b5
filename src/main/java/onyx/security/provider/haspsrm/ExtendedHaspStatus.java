/*
 * Adds numeric activation status codes on top of HaspStatus and turns any such code into a
 * localized message. The codes form blocks counted from a base of 3000: connection errors at 3001
 * to 3013, library errors from 3101, invoker errors from 3501, and server errors at 4000 plus a
 * server-specific offset. getErrorString picks a resource key for each code and formats the number
 * into the message for grouped codes; showErrorMessage displays that text in a MessageDialog. The
 * class is abstract and every member is static, so it is used without instances.
 */
package onyx.security.provider.haspsrm;

import Aladdin.HaspStatus;

import java.awt.Component;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.ResourceProvider;
import onyx.security.registration.RegistrationApp;

/** extended hasp status returns to include internal library values */
public abstract class ExtendedHaspStatus extends HaspStatus {

   /**
    * Zero is not listed in getErrorString, so passing it yields the unknown-error message.
    */
   public final static int HASP_ACT_STATUS_OK = 0;

   /**
    * Every other code derives from this base, so changing it shifts all blocks at once while
    * keeping their relative offsets.
    */
   public final static int HASP_ACT_BASE = 3000;

   /**
    * The connection block starts at the base value itself, so its members run from 3001 for load
    * library to 3013 for HTTP query info.
    */
   public final static int HASP_ACT_INET_ERROR_BASE = HASP_ACT_BASE;

   public final static int HASP_ACT_INET_ERROR_LOAD_LIBRARY_FAILED = HASP_ACT_INET_ERROR_BASE + 1;

   public final static int HASP_ACT_INET_ERROR_GET_PROC_ADDRESS_FAILED = HASP_ACT_INET_ERROR_BASE + 2;

   public final static int HASP_ACT_INET_ERROR_INITIALIZATION_FAILED = HASP_ACT_INET_ERROR_BASE + 3;

   public final static int HASP_ACT_INET_ERROR_SET_CONNECT_TIMEOUT_FAILED = HASP_ACT_INET_ERROR_BASE + 4;

   public final static int HASP_ACT_INET_ERROR_SET_SEND_TIMEOUT_FAILED = HASP_ACT_INET_ERROR_BASE + 5;

   public final static int HASP_ACT_INET_ERROR_SET_RECEIVE_TIMEOUT_FAILED = HASP_ACT_INET_ERROR_BASE + 6;

   public final static int HASP_ACT_INET_ERROR_INVALID_URL = HASP_ACT_INET_ERROR_BASE + 7;

   public final static int HASP_ACT_INET_ERROR_CONNECT_FAILED = HASP_ACT_INET_ERROR_BASE + 8;

   public final static int HASP_ACT_INET_ERROR_OPEN_REQUEST_FAILED = HASP_ACT_INET_ERROR_BASE + 9;

   public final static int HASP_ACT_INET_ERROR_SEND_REQUEST_FAILED = HASP_ACT_INET_ERROR_BASE + 10;

   public final static int HASP_ACT_INET_ERROR_BUFFER_REALLOC_FAILED = HASP_ACT_INET_ERROR_BASE + 11;

   public final static int HASP_ACT_INET_ERROR_INTERNET_READ_FAILED = HASP_ACT_INET_ERROR_BASE + 12;

   public final static int HASP_ACT_INET_ERROR_HTTP_QUERY_INFO_FAILED = HASP_ACT_INET_ERROR_BASE + 13;

   /**
    * Library errors start at 3100, so general error is 3101 and memory allocation failed is 3111.
    */
   public final static int HASP_ACT_FIRST = HASP_ACT_BASE + 100;

   public final static int HASP_ACT_GENERAL_ERROR = HASP_ACT_FIRST + 1;

   public final static int HASP_ACT_INIT_FAILED = HASP_ACT_FIRST + 2;

   public final static int HASP_ACT_CREATE_HASH_FAILED = HASP_ACT_FIRST + 3;

   public final static int HASP_ACT_ADDRESS_LENGTH_ERROR = HASP_ACT_FIRST + 4;

   public final static int HASP_ACT_INVALID_PORT = HASP_ACT_FIRST + 5;

   public final static int HASP_ACT_INVALID_HANDLER = HASP_ACT_FIRST + 6;

   public final static int HASP_ACT_INVALID_SERVER_NAME = HASP_ACT_FIRST + 7;

   public final static int HASP_ACT_INVALID_SETTING_OPTION = HASP_ACT_FIRST + 8;

   public final static int HASP_ACT_INVALID_SETTING_VALUE = HASP_ACT_FIRST + 9;

   public final static int HASP_ACT_SETTING_OPTION_NOT_SUPPORTED = HASP_ACT_FIRST + 10;

   public final static int HASP_ACT_MEMORY_ALLOCATION_FAILED = HASP_ACT_FIRST + 11;

   /**
    * Invoker errors start at 3500 and run from 3501 to 3525.
    */
   public final static int HASP_ACT_INVOKER_ERROR_BASE = HASP_ACT_BASE + 500;

   public final static int HASP_ACT_INVOKER_GENERAL_ERROR = HASP_ACT_INVOKER_ERROR_BASE
      + 1;

   public final static int HASP_ACT_INVOKER_INVALID_HANDLE = HASP_ACT_INVOKER_ERROR_BASE
      + 2;

   public final static int HASP_ACT_INVOKER_METHOD_NOT_DEFINED = HASP_ACT_INVOKER_ERROR_BASE
      + 3;

   public final static int HASP_ACT_INVOKER_REQUEST_HASH_IS_NULL = HASP_ACT_INVOKER_ERROR_BASE
      + 4;

   public final static int HASP_ACT_INVOKER_RESPONSE_HASH_IS_NULL = HASP_ACT_INVOKER_ERROR_BASE
      + 5;

   public final static int HASP_ACT_INVOKER_ALLOC_TAGLIST_FAILED = HASP_ACT_INVOKER_ERROR_BASE
      + 6;

   public final static int HASP_ACT_INVOKER_ENCODE_REQUEST_FAILED = HASP_ACT_INVOKER_ERROR_BASE
      + 7;

   public final static int HASP_ACT_INVOKER_CONNECTION_FAILED = HASP_ACT_INVOKER_ERROR_BASE
      + 8;

   public final static int HASP_ACT_INVOKER_HTTP_ERROR = HASP_ACT_INVOKER_ERROR_BASE
      + 9;

   public final static int HASP_ACT_INVOKER_DECODE_RESPONSE_FAILED = HASP_ACT_INVOKER_ERROR_BASE
      + 10;

   public final static int HASP_ACT_INVOKER_NO_STATUS = HASP_ACT_INVOKER_ERROR_BASE
      + 11;

   public final static int HASP_ACT_INVOKER_INVALID_STATUS = HASP_ACT_INVOKER_ERROR_BASE
      + 12;

   public final static int HASP_ACT_INVOKER_SERVER_ERROR = HASP_ACT_INVOKER_ERROR_BASE
      + 13;

   public final static int HASP_ACT_INVOKER_NOT_LOGGEDIN = HASP_ACT_INVOKER_ERROR_BASE
      + 14;

   public final static int HASP_ACT_INVOKER_INVALID_SERVICE = HASP_ACT_INVOKER_ERROR_BASE
      + 15;

   public final static int HASP_ACT_INVOKER_HASH_ALLOCATION_FAILED = HASP_ACT_INVOKER_ERROR_BASE
      + 16;

   public final static int HASP_ACT_INVOKER_NO_SESSION_ID_RETURNED = HASP_ACT_INVOKER_ERROR_BASE
      + 17;

   public final static int HASP_ACT_INVOKER_NO_SERVICES_RETURNED = HASP_ACT_INVOKER_ERROR_BASE
      + 18;

   public final static int HASP_ACT_INVOKER_LOAD_COMM_LIBRARY_FAILED = HASP_ACT_INVOKER_ERROR_BASE
      + 19;

   public final static int HASP_ACT_INVOKER_LOGIN_FAILED = HASP_ACT_INVOKER_ERROR_BASE
      + 20;

   public final static int HASP_ACT_INVOKER_USER_IS_LOCKED = HASP_ACT_INVOKER_ERROR_BASE
      + 21;

   public final static int HASP_ACT_INVOKER_MISSING_PARAMETERS_HASH = HASP_ACT_INVOKER_ERROR_BASE
      + 22;

   public final static int HASP_ACT_INVOKER_INCOMPLETE_PROXY_SETTINGS = HASP_ACT_INVOKER_ERROR_BASE
      + 23;

   public final static int HASP_ACT_INVOKER_INVALID_PROXY_PORT = HASP_ACT_INVOKER_ERROR_BASE
      + 24;

   public final static int HASP_ACT_INVOKER_MEMORY_ALLOCATION_FAILED = HASP_ACT_INVOKER_ERROR_BASE
      + 25;

   /**
    * Server codes are 4000 plus a sparse offset; for example, C2V not up to date is 4000 + 171 =
    * 4171.
    */
   public final static int HASP_ACT_SERVER_FIRST = HASP_ACT_BASE + 1000;

   public final static int HASP_ACT_SERVER_C2V_NOT_UP_TO_DATE = HASP_ACT_SERVER_FIRST
      + 171;

   public final static int HASP_ACT_SERVER_C2V_INVALID = HASP_ACT_SERVER_FIRST
      + 172;

   public final static int HASP_ACT_SERVER_NO_ORDER_AVAILABLE_FOR_KEY = HASP_ACT_SERVER_FIRST
      + 173;

   public final static int HASP_ACT_SERVER_INTERNAL_LICENSING_ERROR = HASP_ACT_SERVER_FIRST
      + 174;

   public final static int HASP_ACT_SERVER_PRODUCT_KEY_IS_LOCKED = HASP_ACT_SERVER_FIRST
      + 175;

   /**
    * The offsets skip 176 to 178, so the values 4176 to 4178 reach the default branch of
    * getErrorString.
    */
   public final static int HASP_ACT_SERVER_PRODUCT_KEY_EXHAUSTED = HASP_ACT_SERVER_FIRST
      + 179;

   public final static int HASP_ACT_SERVER_BAD_KEY_TYPE_FOR_ORDER = HASP_ACT_SERVER_FIRST
      + 180;

   public final static int HASP_ACT_SERVER_OTHER_ORDERS_ARE_PENDING = HASP_ACT_SERVER_FIRST
      + 181;

   public final static int HASP_ACT_SERVER_HL_PRODUCT_ON_SL_KEY = HASP_ACT_SERVER_FIRST
      + 182;

   public final static int HASP_ACT_SERVER_SL_PRODUCT_ON_HL_KEY = HASP_ACT_SERVER_FIRST
      + 183;

   public final static int HASP_ACT_SERVER_LICENSING_ERROR = HASP_ACT_SERVER_FIRST
      + 322;

   public final static int HASP_ACT_SERVER_KEY_ORDER_MISMATCH = HASP_ACT_SERVER_FIRST
      + 332;

   /**
    * This constant and the next both equal 4000 + 349 = 4349, so only one of them can appear as a
    * case label in getErrorString, because Java rejects duplicate labels; the switch lists this
    * one.
    */
   public final static int HASP_ACT_SERVER_C2V_INTERPRETING_PROBLEM = HASP_ACT_SERVER_FIRST
      + 349;

   public final static int HASP_ACT_SERVER_C2V_INTERPRETATION_PROBLEM = HASP_ACT_SERVER_FIRST
      + 349;

   public final static int HASP_ACT_SERVER_MISSING_PARAMETER = HASP_ACT_SERVER_FIRST
      + 510;

   public final static int HASP_ACT_SERVER_INVALID_PARAMETER_SENT = HASP_ACT_SERVER_FIRST
      + 514;

   /**
    * The two highest codes, 4801 and 4802, are in the server-error group of getErrorString.
    */
   public final static int HASP_ACT_SERVER_IS_NOT_LICENSED = HASP_ACT_SERVER_FIRST
      + 801;

   public final static int HASP_ACT_SERVER_C2V_HAS_CLONE = HASP_ACT_SERVER_FIRST
      + 802;

   /**
    * Maps a status code to display text by switching on the constants. Grouped codes share a
    * format resource, and String.format inserts the number into it; codes with their own message
    * take a plain resource string. Passing the Object array hands errorId to the format as one
    * boxed Integer argument. For example, 3008 yields the no_connection_fmt text with 3008 filled
    * in.
    */
   public static String getErrorString(int errorId) {
      String result = null;

      switch (errorId) {
         // Every connection code from 3001 to 3013 is listed, and each case falls through to the
         // shared assignment.
         case HASP_ACT_INET_ERROR_LOAD_LIBRARY_FAILED :
         case HASP_ACT_INET_ERROR_GET_PROC_ADDRESS_FAILED :
         case HASP_ACT_INET_ERROR_INITIALIZATION_FAILED :
         case HASP_ACT_INET_ERROR_SET_CONNECT_TIMEOUT_FAILED :
         case HASP_ACT_INET_ERROR_SET_SEND_TIMEOUT_FAILED :
         case HASP_ACT_INET_ERROR_SET_RECEIVE_TIMEOUT_FAILED :
         case HASP_ACT_INET_ERROR_INVALID_URL :
         case HASP_ACT_INET_ERROR_CONNECT_FAILED :
         case HASP_ACT_INET_ERROR_OPEN_REQUEST_FAILED :
         case HASP_ACT_INET_ERROR_SEND_REQUEST_FAILED :
         case HASP_ACT_INET_ERROR_BUFFER_REALLOC_FAILED :
         case HASP_ACT_INET_ERROR_INTERNET_READ_FAILED :
         case HASP_ACT_INET_ERROR_HTTP_QUERY_INFO_FAILED :
            // something went wrong with the connection
            result = String.format(getString("no_connection_fmt"), new Object[] {errorId});
            break;

         // Seven library codes, 3101 to 3104 and 3108 to 3110, share internal_error_fmt.
         case HASP_ACT_GENERAL_ERROR :
         case HASP_ACT_INIT_FAILED :
         case HASP_ACT_CREATE_HASH_FAILED :
         case HASP_ACT_ADDRESS_LENGTH_ERROR :
         case HASP_ACT_INVALID_SETTING_OPTION :
         case HASP_ACT_INVALID_SETTING_VALUE :
         case HASP_ACT_SETTING_OPTION_NOT_SUPPORTED :
            // these errors are really internal errors in libraries and shouldn't really happen
            result = String.format(getString("internal_error_fmt"), new Object[] {errorId});
            break;

         // These three library codes, 3105 to 3107, have dedicated messages without a number.
         case HASP_ACT_INVALID_PORT :
            result = getString("invalid_port");
            break;
         case HASP_ACT_INVALID_HANDLER :
            result = getString("invalid_handler");
            break;
         case HASP_ACT_INVALID_SERVER_NAME :
            result = getString("invalid_server");
            break;

         // The whole invoker block, 3501 through 3525, is listed here; a new invoker code needs
         // its own case label or it drops to the default message.
         case HASP_ACT_INVOKER_GENERAL_ERROR :
         case HASP_ACT_INVOKER_INVALID_HANDLE :
         case HASP_ACT_INVOKER_METHOD_NOT_DEFINED :
         case HASP_ACT_INVOKER_REQUEST_HASH_IS_NULL :
         case HASP_ACT_INVOKER_RESPONSE_HASH_IS_NULL :
         case HASP_ACT_INVOKER_ALLOC_TAGLIST_FAILED :
         case HASP_ACT_INVOKER_ENCODE_REQUEST_FAILED :
         case HASP_ACT_INVOKER_CONNECTION_FAILED :
         case HASP_ACT_INVOKER_HTTP_ERROR :
         case HASP_ACT_INVOKER_DECODE_RESPONSE_FAILED :
         case HASP_ACT_INVOKER_NO_STATUS :
         case HASP_ACT_INVOKER_INVALID_STATUS :
         case HASP_ACT_INVOKER_SERVER_ERROR :
         case HASP_ACT_INVOKER_NOT_LOGGEDIN :
         case HASP_ACT_INVOKER_INVALID_SERVICE :
         case HASP_ACT_INVOKER_HASH_ALLOCATION_FAILED :
         case HASP_ACT_INVOKER_NO_SESSION_ID_RETURNED :
         case HASP_ACT_INVOKER_NO_SERVICES_RETURNED :
         case HASP_ACT_INVOKER_LOAD_COMM_LIBRARY_FAILED :
         case HASP_ACT_INVOKER_LOGIN_FAILED :
         case HASP_ACT_INVOKER_USER_IS_LOCKED :
         case HASP_ACT_INVOKER_MISSING_PARAMETERS_HASH :
         case HASP_ACT_INVOKER_INCOMPLETE_PROXY_SETTINGS :
         case HASP_ACT_INVOKER_INVALID_PROXY_PORT :
         case HASP_ACT_INVOKER_MEMORY_ALLOCATION_FAILED :
            // generic unknown failure.
            result = String.format(getString("no_connection_fmt"), new Object[] {errorId});
            break;

         // Server codes 4171 to 4173 each map to their own resource string without a number.
         case HASP_ACT_SERVER_C2V_NOT_UP_TO_DATE :
            result = getString("old_c2v");
            break;
         case HASP_ACT_SERVER_C2V_INVALID :
            result = getString("invalid_c2v");
            break;
         case HASP_ACT_SERVER_NO_ORDER_AVAILABLE_FOR_KEY :
            result = getString("no_order_for_key");
            break;

         // Eleven server codes share server_error_fmt, and the code number is the only detail
         // shown.
         case HASP_ACT_SERVER_INTERNAL_LICENSING_ERROR :
         case HASP_ACT_SERVER_BAD_KEY_TYPE_FOR_ORDER :
         case HASP_ACT_SERVER_OTHER_ORDERS_ARE_PENDING :
         case HASP_ACT_SERVER_HL_PRODUCT_ON_SL_KEY :
         case HASP_ACT_SERVER_SL_PRODUCT_ON_HL_KEY :
         case HASP_ACT_SERVER_LICENSING_ERROR :
         case HASP_ACT_SERVER_KEY_ORDER_MISMATCH :
         // Because the two constants share a value, HASP_ACT_SERVER_C2V_INTERPRETATION_PROBLEM
         // also matches here.
         case HASP_ACT_SERVER_C2V_INTERPRETING_PROBLEM :
         case HASP_ACT_SERVER_MISSING_PARAMETER : 
         case HASP_ACT_SERVER_IS_NOT_LICENSED :
         case HASP_ACT_SERVER_C2V_HAS_CLONE :
            // these are server errors that should never happen.
            result = String.format(getString("server_error_fmt"), new Object[] {errorId});
            break;

         // Codes 4175, 4179 and 4514 each get a fixed message with no number.
         case HASP_ACT_SERVER_PRODUCT_KEY_IS_LOCKED :
            result = getString("key_locked");
            break;

         case HASP_ACT_SERVER_PRODUCT_KEY_EXHAUSTED :
            result = getString("no_more_activations");
            break;

         case HASP_ACT_SERVER_INVALID_PARAMETER_SENT :
            result = getString("bad_code");
            break;

         // Any value not listed above, including HASP_ACT_STATUS_OK, lands here with its number
         // formatted into unknown_hasp_error_fmt.
         default :
            // default error, don't know what it is or it isn't important enough to localize
            result = String.format(getString("unknown_hasp_error_fmt"), new Object[] {errorId});
            break;
      }

      // The result can be null only when a plain lookup returns null; formatted branches pass the
      // lookup to String.format, which throws NullPointerException on a null format.
      return result;
   }

   /**
    * Builds the text with getErrorString and opens a MessageDialog over parent only when that text
    * is non-null; the dialog's other arguments are fixed values.
    */
   public static void showErrorMessage(Component parent, int errorId) {
      String error = getErrorString(errorId);

      if (error != null) {
         new MessageDialog(parent, error, null, 0, true, true).showDialog(true);
      }
   }
   
   /**
    * All message keys are looked up through ResourceProvider.Factory against RegistrationApp.class
    * rather than this class.
    */
   private static String getString(String id) {
      return ResourceProvider.Factory.getInstance().getString(RegistrationApp.class, id);
   }
}
