/*
 * Maps integer status codes from the color-process library to named constants, each carrying a
 * readable message. Positive codes mean success, zero a generic error, and negative codes specific
 * failures. Code-based lookups go through a static HashMap. It is filled from values() the first
 * time getMessage(int) or getType is called, and the same map is reused after that.
 */
package onyx.core.colorprocess;

import java.util.HashMap;

 public enum CMSStatus{
	 
		OKPRINT(2,"The operation was successful with indication to print swatch"),
		OK(1,"The operation was successful"),
		ERROR(0,"Internal unspecified error"),
		
		CANCEL(-1,"The user canceled the operation"),
		CANTLOADFILE(-2,"Unable to load one or more needed files"),
		MEMERROR(-3,"Unable to allocate or access needed memory"),
		UNKNOWNTYPE(-4,"Profile type specified is not defined"),
		NOCMMDLL(-5,"CMM DLL could not be found in path"),
		NOCMMFUNCS(-6,"CMM does not define the required CMM API functions"),
		INVALIDPARAMETER(-7,"An invalid parameter was used"),
		UNSUPPORTEDTYPE(-8,"Profile type specified is unsupported"),
		INVALIDPROFILE(-9,"Profile specified is invalid"),
		NOXFORM(-10,"A transform table could not be loaded"),
		CMMALREADYLOADED(-11,"A CMM with the same name is already loaded"),
		NOCMMTYPES(-12,"CMM did not define any profile types"),
		CMSINFOERROR(-13,"CMSTypes.Info file is not correctly defined"),
		INVALIDTYPESPEC(-14,"A type defined by the CMM is not defined correctly"),
		KEYERROR(-15,"A needed hardware key bit is not set."),
		UNKNOWN(-9998,"An unknown error has occured"),
		
		NODLL(-9999,"The colorprocess library could not be loaded");

		private int code;
		private String message;
		/**
		 * Index from code to constant; it stays null until initializeTypeMap first runs. No two
		 * constants share a code, so each key holds one constant.
		 */
		private static HashMap<Integer,CMSStatus> typeMap;

		CMSStatus(int code,String message)
		{
			this.code = code;
			this.message = message;
		}
		
		public final int getCode()
		{
			return code;
		}
		
		public final String getMessage()
		{
			return message;
		}
		
		public static String getMessage(int code)
		{
			initializeTypeMap();
			return typeMap.get(code).message;
		}
		
		/**
		 * Returns the constant with the matching code, for example -5 gives NOCMMDLL; a code that
		 * no constant uses gives null.
		 */
		public static CMSStatus getType(int code)
		{
			initializeTypeMap();
			return typeMap.get(code);
		}
		
		private static void initializeTypeMap()
		{
			// The null check means the map is built only on the first lookup.
			if(typeMap == null)
			{
				typeMap = new HashMap<Integer,CMSStatus> ();
				for(CMSStatus type : CMSStatus.values())
				{
					typeMap.put(type.code,type);
				}
			}
		}
	}
