/*
 * Builds a lookup table from each CMSType constant's ordinal to a case number from 1 to 13. The
 * array is sized to the number of constants when the class loads, and any constant not listed
 * keeps 0. Each entry is set in its own try block, so a constant absent from the CMSType present
 * at run time throws NoSuchFieldError, which is caught and leaves only that slot at 0 instead of
 * failing class initialisation.
 */
package onyx.mediamanager.steps;

import onyx.printer.CMSType;

class ViewMediaLibraryStep$20 {
   /**
    * Indexed by ordinal, so its length follows CMSType.values() at load time; for example ICC maps
    * to 5 and G7_UPDATE to 13.
    */
   static final int[] $SwitchMap$onyx$printer$CMSType = new int[CMSType.values().length];

   static {
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.LINEAR.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.INKLIMIT.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.GREYBAL.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.LNMODEL.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.ICC.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.SCET.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.GCR.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.GBPROFILE.ordinal()] = 8;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.LNCALB.ordinal()] = 9;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.INKRESTRICTION.ordinal()] = 10;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.ICC2STEP.ordinal()] = 11;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.G7.ordinal()] = 12;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$onyx$printer$CMSType[CMSType.G7_UPDATE.ordinal()] = 13;
      } catch (NoSuchFieldError e) {
      }
   }
}
