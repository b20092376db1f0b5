package onyx.core.source.colormanagement;

import java.io.File;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * The CCXData class is a small data carrier object that holds CCX settings:
 * the ICC profiles, rendering intents and black point compensation flags for
 * CMYK, RGB and custom images and vectors.
 */
@LanguageResourceKey("core/sourcetool/colormanagment")
public class CCXData {
   private String description;

   private ICCProfile cmykImage;
   private ICCProfile cmykVector;
   private ICCProfile rgbImage;
   private ICCProfile rgbVector;
   private ICCProfile customImage;

   private boolean usesEmbeddedProfile;

   private String cmykImageIntent;
   private String cmykVectorIntent;
   private String rgbImageIntent;
   private String rgbVectorIntent;
   private String customImageIntent;

   private boolean cmykImageBPC;
   private boolean cmykVectorBPC;
   private boolean rgbImageBPC;
   private boolean rgbVectorBPC;
   private boolean customImageBPC;

   private boolean usesEmbeddedRenderIntents;

   public static final int CMYK_IMAGE_PROFILE = 0;
   public static final int CMYK_VECTOR_PROFILE = 1;
   public static final int RGB_IMAGE_PROFILE = 2;
   public static final int RGB_VECTOR_PROFILE = 3;
   public static final int CUSTOM_IMAGE_PROFILE = 4;

   public static final int CMYK_IMAGE_INTENT = 0;
   public static final int CMYK_VECTOR_INTENT = 1;
   public static final int RGB_IMAGE_INTENT = 2;
   public static final int RGB_VECTOR_INTENT = 3;
   public static final int CUSTOM_IMAGE_INTENT = 4;

   public static final int CMYK_IMAGE_BPC = 0;
   public static final int CMYK_VECTOR_BPC = 1;
   public static final int RGB_IMAGE_BPC = 2;
   public static final int RGB_VECTOR_BPC = 3;
   public static final int CUSTOM_IMAGE_BPC = 4;

   /**
    * These intent names are localized strings fetched during class initialization. Java runs
    * static initializers in textual order, so these fields must stay above the static block that
    * passes them to the preset constructors. If they were moved below it, the presets would
    * receive null intents and fall back to the constructor defaults.
    */
   public static final String PERCEPTUAL_INTENT = getString("perceptual_intent");
   public static final String RELATIVE_COLORIMETRIC_INTENT = getString("relative_colorimetric_intent");
   public static final String ABSOLUTE_COLORIMETRIC_INTENT = getString("absolute_colorimetric_intent");
   public static final String SATURATION_INTENT = getString("saturation_intent");
   public static final String POSTERCOLOR_INTENT = getString("postercolor_intent");

   // Default CCX files
   /** 3MMatchPrintCMYK */
   public static final CCXData default_3MMatchPrintCMYK;
   /** 16BitRGBWebStandard */
   public static final CCXData default_16BitRGBWebStandard;
   /** All ICCs On */
   public static final CCXData default_AllICCsOn;
   /** Lighter Images */
   public static final CCXData default_LighterImages;
   /** Tiff with Embedded ICC */
   public static final CCXData default_TiffWithEmbeddedICC;
   /** Japan Color */
   public static final CCXData default_JapanColor;
   /** All ICCs Off */
   public static final CCXData default_AllICCsOff;
   /** European Perceptual */
   public static final CCXData default_EuropeanPerceptual;
   /** European Colorimetric */
   public static final CCXData default_EuropeanColorimetric;
   /** Recommended G7 Profiles */
   public static final CCXData default_RecommendedG7Profiles;
   /** Saturation Boost */
   public static final CCXData default_SaturationBoost;
   /** Saturation Extreme */
   public static final CCXData default_SaturationExtreme;
   /** Premium Coated */
   public static final CCXData default_PremiumCoated;

   static {
      // One PureHues instance, with white set to true, is shared by every ICCProfile built in this
      // block. Changing it after construction could affect every preset, unless the ICCProfile
      // copy constructor used by the main constructor takes its own copy.
      PureHues hues = new PureHues();
      hues.white = true;

      // Argument order for every preset follows the constructor: the description, then five
      // profiles, the embedded-profile flag, five intents, five BPC flags, and finally the
      // embedded-intents flag. Miscounting a position silently moves a value into the wrong slot.
      default_3MMatchPrintCMYK = new CCXData(
         getString("default_profile_1"),
         new ICCProfile(
            "cmyk" + File.separator + "3M Match Print.icm",
            true,
            hues),
         new ICCProfile(
            "cmyk" + File.separator + "3M Match Print.icm",
            true,
            hues),
         new ICCProfile(
            "rgb" + File.separator + "aRGB(Gamma18).icm",
            true,
            hues),
         ICCProfile.NoProfile,
         ICCProfile.NoProfile,
         true,
         PERCEPTUAL_INTENT,
         SATURATION_INTENT,
         PERCEPTUAL_INTENT,
         SATURATION_INTENT,
         PERCEPTUAL_INTENT,
         false,
         false,
         false,
         false,
         false,
         false);

      // The CMYK slots are NoProfile, so only the RGB image and RGB vector slots carry a profile
      // file.
      default_16BitRGBWebStandard = new CCXData(
         getString("default_profile_2"),
         ICCProfile.NoProfile,
         ICCProfile.NoProfile,
         new ICCProfile(
            "rgb" + File.separator + "sRGB.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" + File.separator + "sRGB.icc",
            true,
            hues),
         ICCProfile.NoProfile,
         true,
         PERCEPTUAL_INTENT,
         SATURATION_INTENT,
         PERCEPTUAL_INTENT,
         SATURATION_INTENT,
         PERCEPTUAL_INTENT,
         false,
         false,
         false,
         false,
         false,
         false);

      default_AllICCsOn = new CCXData(
         getString("default_profile_3"),
         new ICCProfile(
            "cmyk" + File.separator + "US Web Coated (SWOP) v2.icc",
            true,
            hues),
         new ICCProfile(
            "cmyk" +
               File.separator +
               "US Web Coated (SWOP) v2.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" + File.separator + "sRGB_IEC61966_21.icm",
            true,
            hues),
         new ICCProfile(
            "rgb" + File.separator + "sRGB_IEC61966_21.icm",
            true,
            hues),
         ICCProfile.NoProfile,
         true,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         false,
         false,
         false,
         false,
         false,
         false);

      // Only the image slots get profiles. The CMYK vector, RGB vector and custom image slots stay
      // NoProfile.
      default_LighterImages = new CCXData(
         getString("default_profile_4"),
         new ICCProfile(
            "cmyk" + File.separator + "LighterCMYK.icm",
            true,
            hues),
         ICCProfile.NoProfile,
         new ICCProfile(
            "rgb" + File.separator + "LighterRGB.icm",
            true,
            hues),
         ICCProfile.NoProfile,
         ICCProfile.NoProfile,
         true,
         PERCEPTUAL_INTENT,
         SATURATION_INTENT,
         PERCEPTUAL_INTENT,
         SATURATION_INTENT,
         PERCEPTUAL_INTENT,
         false,
         false,
         false,
         false,
         false,
         false);

      // This preset uses the shared default CMYK and RGB profiles rather than named files. It
      // relies on the embedded-profile flag being true so that a profile found in the file can be
      // used.
      default_TiffWithEmbeddedICC = new CCXData(
         getString("default_profile_5"),
         ICCProfile.DefaultCMYKProfile,
         ICCProfile.NoProfile,
         ICCProfile.DefaultRGBProfile,
         ICCProfile.NoProfile,
         ICCProfile.NoProfile,
         true,
         PERCEPTUAL_INTENT,
         SATURATION_INTENT,
         PERCEPTUAL_INTENT,
         SATURATION_INTENT,
         PERCEPTUAL_INTENT,
         false,
         false,
         false,
         false,
         false,
         false);

      // The embedded-profile flag is false here, so only the configured CMYK and RGB image
      // profiles apply.
      default_JapanColor = new CCXData(
         getString("default_profile_7"),
         new ICCProfile(
            "cmyk" +
               File.separator +
               "JapanColor2001Coated.icc",
            true,
            hues),
         ICCProfile.NoProfile,
         new ICCProfile(
            "rgb" +
               File.separator +
               "AdobeRGB1998.icc",
            true,
            hues),
         ICCProfile.NoProfile,
         ICCProfile.NoProfile,
         false,
         PERCEPTUAL_INTENT,
         SATURATION_INTENT,
         PERCEPTUAL_INTENT,
         SATURATION_INTENT,
         PERCEPTUAL_INTENT,
         false,
         false,
         false,
         false,
         false,
         false);

      // All slots are NoProfile and the embedded flag is false. The RGB image slot is given
      // SATURATION_INTENT here, unlike the other presets.
      default_AllICCsOff = new CCXData(
         getString("default_profile_6"),
         ICCProfile.NoProfile,
         ICCProfile.NoProfile,
         ICCProfile.NoProfile,
         ICCProfile.NoProfile,
         ICCProfile.NoProfile,
         false,
         PERCEPTUAL_INTENT,
         SATURATION_INTENT,
         SATURATION_INTENT,
         SATURATION_INTENT,
         SATURATION_INTENT,
         false,
         false,
         false,
         false,
         false,
         false);

      default_EuropeanPerceptual = new CCXData(
         getString("default_profile_8"),
         new ICCProfile(
            "cmyk" +
               File.separator +
               "ISOcoated_v2_eci.icc",
            true,
            hues),
         new ICCProfile(
            "cmyk" +
               File.separator +
               "ISOcoated_v2_eci.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" +
               File.separator +
               "AdobeRGB1998.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" +
               File.separator +
               "AdobeRGB1998.icc",
            true,
            hues),
         ICCProfile.NoProfile,
         true,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         false,
         false,
         false,
         false,
         false,
         false);

      default_EuropeanColorimetric = new CCXData(
         getString("default_profile_9"),
         new ICCProfile(
            "cmyk" +
               File.separator +
               "EuropeISOCoatedFOGRA27.icc",
            true,
            hues),
         new ICCProfile(
            "cmyk" +
               File.separator +
               "EuropeISOCoatedFOGRA27.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" +
               File.separator +
               "AdobeRGB1998.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" +
               File.separator +
               "AdobeRGB1998.icc",
            true,
            hues),
         ICCProfile.NoProfile,
         true,
         RELATIVE_COLORIMETRIC_INTENT,
         RELATIVE_COLORIMETRIC_INTENT,
         RELATIVE_COLORIMETRIC_INTENT,
         RELATIVE_COLORIMETRIC_INTENT,
         RELATIVE_COLORIMETRIC_INTENT,
         false,
         false,
         false,
         false,
         false,
         false);

      // This is the only preset that enables black point compensation, and only for the two CMYK
      // slots (CMYK image and CMYK vector). The RGB slots use perceptual intent while the CMYK
      // slots use relative colorimetric.
      default_RecommendedG7Profiles = new CCXData(
         getString("default_profile_10"),
         new ICCProfile(
            "cmyk" +
               File.separator +
               "GRACoL2013_CRPC6.icc",
            true,
            hues),
         new ICCProfile(
            "cmyk" +
               File.separator +
               "GRACoL2013_CRPC6.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" +
               File.separator +
               "AdobeRGB1998.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" +
               File.separator +
               "AdobeRGB1998.icc",
            true,
            hues),
         ICCProfile.NoProfile,
         true,
         RELATIVE_COLORIMETRIC_INTENT,
         RELATIVE_COLORIMETRIC_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         true,
         true,
         false,
         false,
         false,
         false);

      // This preset and the extreme variant below differ only in description and profile files.
      // Both leave the embedded-profile flag false.
      default_SaturationBoost = new CCXData(
         getString("default_profile_11"),
         new ICCProfile(
            "cmyk" + File.separator + "Expanded CMYK 1.icc",
            true,
            hues),
         new ICCProfile(
            "cmyk" + File.separator + "Expanded CMYK 1.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" + File.separator + "Expanded RGB 1.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" + File.separator + "Expanded RGB 1.icc",
            true,
            hues),
         ICCProfile.NoProfile,
         false,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         false,
         false,
         false,
         false,
         false,
         false);

      default_SaturationExtreme = new CCXData(
         getString("default_profile_12"),
         new ICCProfile(
            "cmyk" + File.separator + "Expanded CMYK 3.icc",
            true,
            hues),
         new ICCProfile(
            "cmyk" + File.separator + "Expanded CMYK 3.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" + File.separator + "Expanded RGB 3.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" + File.separator + "Expanded RGB 3.icc",
            true,
            hues),
         ICCProfile.NoProfile,
         false,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         false,
         false,
         false,
         false,
         false,
         false);

      // This is the only preset that sets the final embedded-rendering-intents flag to true.
      default_PremiumCoated = new CCXData(
         getString("default_profile_13"),
         new ICCProfile(
            "cmyk" + File.separator + "GRACoL2013_CRPC6.icc",
            true,
            hues),
         new ICCProfile(
            "cmyk" + File.separator + "GRACoL2013_CRPC6.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" + File.separator + "sRGB_v4_ICC_preference.icc",
            true,
            hues),
         new ICCProfile(
            "rgb" + File.separator + "sRGB_v4_ICC_preference.icc",
            true,
            hues),
         ICCProfile.NoProfile,
         true,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         PERCEPTUAL_INTENT,
         false,
         false,
         false,
         false,
         false,
         true);
   }

   /**
    * Constructor for creating a <code>CCXData</code> instance with all the
    * option information.
    *
    * @param pDescription
    *            the descriptive name of the CCX
    * @param pCMYKImageProfile
    *            the CMYK image profile
    * @param pCMYKVectorProfile
    *            the CMYK vector profile
    * @param pRGBImageProfile
    *            the RGB image profile
    * @param pRGBVectorProfile
    *            the RGB vector profile
    * @param pCustomImageProfile
    *            the custom image profile
    * @param pUsesEmbeddedProfile
    *            if it uses an embedded profile where embedded data is found
    * @param pCMYKImageIntent
    *            the CMYK image rendering intent
    * @param pCMYKVectorIntent
    *            the CMYK vector rendering intent
    * @param pRGBImageIntent
    *            the RGB image rendering intent
    * @param pRGBVectorIntent
    *            the RGB vector rendering intent
    * @param pCustomImageIntent
    *            the custom image rendering intent
    * @param pCMYKImageBPC
    *            if the CMYK image uses black point compensation
    * @param pCMYKVectorBPC
    *            if the CMYK vector uses black point compensation
    * @param pRGBImageBPC
    *            if the RGB image uses black point compensation
    * @param pRGBVectorBPC
    *            if the RGB vector uses black point compensation
    * @param pCustomImageBPC
    *            if the custom image uses black point compensation
    * @param pUsesEmbeddedRenderIntents
    *            if it uses embedded rendering intents
    */
   public CCXData(String pDescription, ICCProfile pCMYKImageProfile,
      ICCProfile pCMYKVectorProfile, ICCProfile pRGBImageProfile,
      ICCProfile pRGBVectorProfile, ICCProfile pCustomImageProfile,
      boolean pUsesEmbeddedProfile, String pCMYKImageIntent,
      String pCMYKVectorIntent, String pRGBImageIntent,
      String pRGBVectorIntent, String pCustomImageIntent,
      boolean pCMYKImageBPC, boolean pCMYKVectorBPC, boolean pRGBImageBPC,
      boolean pRGBVectorBPC, boolean pCustomImageBPC,
      boolean pUsesEmbeddedRenderIntents) {
      description = pDescription;

      // A null profile becomes the shared ICCProfile.NoProfile. Any other profile is wrapped in a
      // new ICCProfile built from the argument, so changing the caller's reference afterwards does
      // not replace this slot.
      cmykImage = pCMYKImageProfile == null ? ICCProfile.NoProfile : new ICCProfile(
         pCMYKImageProfile);
      cmykVector = pCMYKVectorProfile == null ? ICCProfile.NoProfile : new ICCProfile(
         pCMYKVectorProfile);
      rgbImage = pRGBImageProfile == null ? ICCProfile.NoProfile : new ICCProfile(
         pRGBImageProfile);
      rgbVector = pRGBVectorProfile == null ? ICCProfile.NoProfile : new ICCProfile(
         pRGBVectorProfile);
      customImage = pCustomImageProfile == null ? ICCProfile.NoProfile : new ICCProfile(
         pCustomImageProfile);

      usesEmbeddedProfile = pUsesEmbeddedProfile;

      // A null intent gets a per-slot default rather than one fixed value. Image slots (CMYK, RGB,
      // custom) fall back to PERCEPTUAL_INTENT, and vector slots fall back to SATURATION_INTENT.
      // The setters do not apply these defaults.
      cmykImageIntent = pCMYKImageIntent == null ? PERCEPTUAL_INTENT
         : pCMYKImageIntent;
      cmykVectorIntent = pCMYKVectorIntent == null ? SATURATION_INTENT
         : pCMYKVectorIntent;
      rgbImageIntent = pRGBImageIntent == null ? PERCEPTUAL_INTENT
         : pRGBImageIntent;
      rgbVectorIntent = pRGBVectorIntent == null ? SATURATION_INTENT
         : pRGBVectorIntent;
      customImageIntent = pCustomImageIntent == null ? PERCEPTUAL_INTENT
         : pCustomImageIntent;

      cmykImageBPC = pCMYKImageBPC;
      cmykVectorBPC = pCMYKVectorBPC;
      rgbImageBPC = pRGBImageBPC;
      rgbVectorBPC = pRGBVectorBPC;
      customImageBPC = pCustomImageBPC;

      usesEmbeddedRenderIntents = pUsesEmbeddedRenderIntents;
   }

   /**
    * Copy constructor for creating a <code>CCXData</code> instance with all the
    * option information from another <code>CCXData</code> instance.
    * 
    * @param pData
    *            the other instance from where to copy data
    */
   public CCXData(CCXData pData) {
      description = pData.description;

      // Unlike the main constructor, this copies profile references as they are. The copy and
      // pData share the same ICCProfile objects, and setProfile on one does not affect the other.
      cmykImage = pData.cmykImage;
      cmykVector = pData.cmykVector;
      rgbImage = pData.rgbImage;
      rgbVector = pData.rgbVector;
      customImage = pData.customImage;

      usesEmbeddedProfile = pData.usesEmbeddedProfile;

      cmykImageIntent = pData.cmykImageIntent;
      cmykVectorIntent = pData.cmykVectorIntent;
      rgbImageIntent = pData.rgbImageIntent;
      rgbVectorIntent = pData.rgbVectorIntent;
      customImageIntent = pData.customImageIntent;

      cmykImageBPC = pData.cmykImageBPC;
      cmykVectorBPC = pData.cmykVectorBPC;
      rgbImageBPC = pData.rgbImageBPC;
      rgbVectorBPC = pData.rgbVectorBPC;
      customImageBPC = pData.customImageBPC;

      usesEmbeddedRenderIntents = pData.usesEmbeddedRenderIntents;
   }

   /**
    * Constructor for creating a <code>CCXData</code> instance with a copy of a
    * <code>CCXData</code> instance and a new description.
    *
    * @param pDescription
    *            the descriptive name of the CCX
    * @param pData
    *            the other instance from where to copy data
    */
   public CCXData(String pDescription, CCXData pData) {
      // The description is taken as given. toString returns it, and equals and hashCode include
      // it, so two otherwise identical settings with different names are not equal.
      description = pDescription;

      // Profiles are shared by reference with pData here too. Only the description differs from a
      // plain copy.
      cmykImage = pData.cmykImage;
      cmykVector = pData.cmykVector;
      rgbImage = pData.rgbImage;
      rgbVector = pData.rgbVector;
      customImage = pData.customImage;

      usesEmbeddedProfile = pData.usesEmbeddedProfile;

      cmykImageIntent = pData.cmykImageIntent;
      cmykVectorIntent = pData.cmykVectorIntent;
      rgbImageIntent = pData.rgbImageIntent;
      rgbVectorIntent = pData.rgbVectorIntent;
      customImageIntent = pData.customImageIntent;

      cmykImageBPC = pData.cmykImageBPC;
      cmykVectorBPC = pData.cmykVectorBPC;
      rgbImageBPC = pData.rgbImageBPC;
      rgbVectorBPC = pData.rgbVectorBPC;
      customImageBPC = pData.customImageBPC;

      usesEmbeddedRenderIntents = pData.usesEmbeddedRenderIntents;
   }

   /**
    * Returns the String with the given key in this class. Intended for
    * convenience.
    *
    * @param pKey
    *            the given key to index the class.
    * @return the String.
    */
   private static String getString(String pKey) {
      // Strings are looked up under this class in the bundle named by the @LanguageResourceKey
      // annotation. Preset names and intent names therefore depend on the active locale when the
      // class is first loaded.
      return ResourceProvider.Factory.getInstance().getString(
         CCXData.class,
         pKey);
   }

   /**
    * Gets the profile at the given index.
    *
    * @param pIndex
    *            the index of rendering profile
    * @return the profile at the index, or <code>null</code> for an unknown
    *         index
    */
   public ICCProfile getProfile(int pIndex) {
      // Profile, intent and BPC indices use the same numeric range, 0 to 4, in the same slot
      // order: CMYK image, CMYK vector, RGB image, RGB vector, custom image. Any index outside
      // that range returns null.
      switch (pIndex) {
      case CMYK_IMAGE_PROFILE:
         return cmykImage;
      case CMYK_VECTOR_PROFILE:
         return cmykVector;
      case RGB_IMAGE_PROFILE:
         return rgbImage;
      case RGB_VECTOR_PROFILE:
         return rgbVector;
      case CUSTOM_IMAGE_PROFILE:
         return customImage;
      }

      return null;
   }

   /**
    * Sets the profile at the given index.
    * 
    * @param pIndex
    *            the index of rendering profile
    * @param pProfile
    *            the profile to set
    */
   public void setProfile(int pIndex, ICCProfile pProfile) {
      // An index outside 0 to 4 is silently ignored. No slot changes and no exception is thrown.
      switch (pIndex) {
      case CMYK_IMAGE_PROFILE:
         // Unlike the constructor, this stores pProfile itself. There is no copy and no NoProfile
         // substitution for null.
         cmykImage = pProfile;
         break;
      case CMYK_VECTOR_PROFILE:
         cmykVector = pProfile;
         break;
      case RGB_IMAGE_PROFILE:
         rgbImage = pProfile;
         break;
      case RGB_VECTOR_PROFILE:
         rgbVector = pProfile;
         break;
      case CUSTOM_IMAGE_PROFILE:
         customImage = pProfile;
         break;
      }
   }

   /**
    * Gets the rendering intent.
    *
    * @param pIndex
    *            the index of rendering intent
    * @return the rendering intent
    */
   public String getIntent(int pIndex) {
      // An unknown index returns null here, not one of the default intents.
      switch (pIndex) {
      case CMYK_IMAGE_INTENT:
         return cmykImageIntent;
      case CMYK_VECTOR_INTENT:
         return cmykVectorIntent;
      case RGB_IMAGE_INTENT:
         return rgbImageIntent;
      case RGB_VECTOR_INTENT:
         return rgbVectorIntent;
      case CUSTOM_IMAGE_INTENT:
         return customImageIntent;
      }

      return null;
   }

   /**
    * Sets the rendering intent.
    *
    * @param pIndex
    *            the index of rendering intent
    * @param pIntent
    *            the rendering intent
    */
   public void setIntent(int pIndex, String pIntent) {
      switch (pIndex) {
      case CMYK_IMAGE_INTENT:
         // The string is stored as given. A null is not replaced with a default intent as it is in
         // the constructor.
         cmykImageIntent = pIntent;
         break;
      case CMYK_VECTOR_INTENT:
         cmykVectorIntent = pIntent;
         break;
      case RGB_IMAGE_INTENT:
         rgbImageIntent = pIntent;
         break;
      case RGB_VECTOR_INTENT:
         rgbVectorIntent = pIntent;
         break;
      case CUSTOM_IMAGE_INTENT:
         customImageIntent = pIntent;
         break;
      }
   }

   /**
    * Gets the black point compensation.
    * 
    * @param pIndex
    *            the index of black point compensation
    * @return <code>true</code> if black point compensation is enabled,
    *         <code>false</code> otherwise
    */
   public boolean getBPC(int pIndex) {
      // An unknown index reads as false, so it cannot be told apart from a slot with compensation
      // switched off.
      switch (pIndex) {
      case CMYK_IMAGE_BPC:
         return cmykImageBPC;
      case CMYK_VECTOR_BPC:
         return cmykVectorBPC;
      case RGB_IMAGE_BPC:
         return rgbImageBPC;
      case RGB_VECTOR_BPC:
         return rgbVectorBPC;
      case CUSTOM_IMAGE_BPC:
         return customImageBPC;
      }

      return false;
   }

   /**
    * Sets the black point compensation.
    *
    * @param pIndex
    *            the index of black point compensation
    * @param pBPC
    *            <code>true</code> to enable black point compensation,
    *            <code>false</code> to disable black point compensation
    */
   public void setBPC(int pIndex, boolean pBPC) {
      // An index outside 0 to 4 leaves every flag unchanged.
      switch (pIndex) {
      case CMYK_IMAGE_BPC:
         cmykImageBPC = pBPC;
         break;
      case CMYK_VECTOR_BPC:
         cmykVectorBPC = pBPC;
         break;
      case RGB_IMAGE_BPC:
         rgbImageBPC = pBPC;
         break;
      case RGB_VECTOR_BPC:
         rgbVectorBPC = pBPC;
         break;
      case CUSTOM_IMAGE_BPC:
         customImageBPC = pBPC;
         break;
      }
   }

   /**
    * Sets to use the embedded profile.
    * 
    * @param pUsesEmbeddedProfile
    *            <code>true</code> to use embedded profile, <code>false</code>
    *            otherwise
    */
   public void useEmbeddedProfile(boolean pUsesEmbeddedProfile) {
      // This only records the flag; nothing in this class checks it against the configured
      // profiles.
      usesEmbeddedProfile = pUsesEmbeddedProfile;
   }

   /**
    * Checks if it uses the embedded profile.
    *
    * @return <code>true</code> if it uses embedded profile, <code>false</code>
    *         otherwise
    */
   public boolean usesEmbeddedProfile() {
      return usesEmbeddedProfile;
   }

   /**
    * Sets to use the embedded rendering intents.
    * 
    * @param pUsesEmbeddedRenderIntents
    *            <code>true</code> to use embedded rendering intents,
    *            <code>false</code> otherwise
    */
   public void useEmbeddedRenderIntents(boolean pUsesEmbeddedRenderIntents) {
      usesEmbeddedRenderIntents = pUsesEmbeddedRenderIntents;
   }

   /**
    * Checks if it uses the embedded rendering intents.
    *
    * @return <code>true</code> if it uses embedded rendering intents,
    *         <code>false</code> otherwise
    */
   public boolean usesEmbeddedRenderIntents() {
      return usesEmbeddedRenderIntents;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String toString() {
      // The localized description doubles as the display text, for example in list or combo box
      // entries.
      return description;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean equals(Object pOther) {
      // The instanceof test also returns false for a null argument.
      if(!(pOther instanceof CCXData)) {
         return false;
      }

      CCXData otherData = (CCXData)pOther;

      // Every field takes part, including the localized description. Two presets compare equal
      // only if their names, all five profiles, all five intents, all five BPC flags and both
      // embedded flags match.
      if(!description.equals(otherData.description) ||
         !cmykImage.equals(otherData.cmykImage) ||
         !cmykVector.equals(otherData.cmykVector) ||
         !rgbImage.equals(otherData.rgbImage) ||
         !rgbVector.equals(otherData.rgbVector) ||
         !customImage.equals(otherData.customImage) ||
         usesEmbeddedProfile != otherData.usesEmbeddedProfile ||
         !cmykImageIntent.equals(otherData.cmykImageIntent) ||
         !cmykVectorIntent.equals(otherData.cmykVectorIntent) ||
         !rgbImageIntent.equals(otherData.rgbImageIntent) ||
         !rgbVectorIntent.equals(otherData.rgbVectorIntent) ||
         !customImageIntent.equals(otherData.customImageIntent) ||
         cmykImageBPC != otherData.cmykImageBPC ||
         cmykVectorBPC != otherData.cmykVectorBPC ||
         rgbImageBPC != otherData.rgbImageBPC ||
         rgbVectorBPC != otherData.rgbVectorBPC ||
         customImageBPC != otherData.customImageBPC ||
         usesEmbeddedRenderIntents != otherData.usesEmbeddedRenderIntents) {
         return false;
      }

      return true;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int hashCode() {
      // The hash is a plain sum of field hashes. Each boolean adds 0 when true and 1 when false,
      // so it is order-insensitive: swapping the same two profiles between two slots gives the
      // same hash. It stays consistent with equals because equal fields yield equal terms. For
      // example, with all five BPC flags false and both embedded flags false, the boolean part
      // adds 7.
      return description.hashCode() +
         (cmykImage.hashCode() + cmykVector.hashCode() +
            rgbImage.hashCode() + rgbVector.hashCode() +
            customImage.hashCode()) +
         (usesEmbeddedProfile ? 0 : 1) +
         (cmykImageIntent.hashCode() + cmykVectorIntent.hashCode() +
            rgbImageIntent.hashCode() + rgbVectorIntent.hashCode() +
            customImageIntent.hashCode()) +
         (cmykImageBPC ? 0 : 1) + (cmykVectorBPC ? 0 : 1) +
         (rgbImageBPC ? 0 : 1) + (rgbVectorBPC ? 0 : 1) +
         (customImageBPC ? 0 : 1) + (usesEmbeddedRenderIntents ? 0 : 1);
   }
}
