/*
 * Defines the rendering intent choices shown in EditProfileDialog's combos, each with a fixed
 * English name used for storage and a localized label used for display. Stored settings keep a
 * plain intent and a separate black point compensation flag. The BPC constants merge the two for
 * display; getExpandedImageIntents builds one from a pair, and getShortenedImageIntents with
 * usesBPC split it back.
 */
package onyx.core.source.colormanagement;

enum ImageIntents{
	/**
	 * Localized labels are fetched once, when the enum class initializes.
	 */
	PERCEPTUAL("Perceptual (Images)", EditProfileDialog.getString("perceptual_intent")),
	PERCEPTUAL_BPC("Perceptual (Images) with Black Point Compensation", EditProfileDialog.getString("perceptual_intent_bpc")),
	SATURATION("Saturation (Graphics)", EditProfileDialog.getString("saturation_intent")),
	SATURATION_BPC("Saturation (Graphics) with Black Point Compensation", EditProfileDialog.getString("saturation_intent_bpc")),
	RELATIVE("Relative Colorimetric", EditProfileDialog.getString("relative_colorimetric_intent")),
	RELATIVE_BPC("Relative Colorimetric with Black Point Compensation", EditProfileDialog.getString("relative_colorimetric_intent_bpc")),
	ABSOLUTE("Absolute Colorimetric", EditProfileDialog.getString("absolute_colorimetric_intent")),
	POSTERCOLOR("PosterColor", EditProfileDialog.getString("postercolor_intent"));
	
	/**
	 * english is what CCXData stores and what fromString matches; localized is only displayed.
	 */
	public String english;
	public String localized;
	
	ImageIntents(String english, String localized){
		this.english = english;
		this.localized = localized;
	}
	
	public final String toString(){
		return localized;
	}
	
	/**
	 * Matches s against each english name, ignoring case; any other text yields PERCEPTUAL. s must
	 * not be null.
	 */
	public static ImageIntents fromString(String s){
		if (s.equalsIgnoreCase(ImageIntents.SATURATION.english))
			return ImageIntents.SATURATION;
		else if (s.equalsIgnoreCase(ImageIntents.SATURATION_BPC.english))
			return ImageIntents.SATURATION_BPC;
		else if (s.equalsIgnoreCase(ImageIntents.RELATIVE.english))
			return ImageIntents.RELATIVE;
		else if (s.equalsIgnoreCase(ImageIntents.RELATIVE_BPC.english))
			return ImageIntents.RELATIVE_BPC;
		else if (s.equalsIgnoreCase(ImageIntents.ABSOLUTE.english))
			return ImageIntents.ABSOLUTE;
		else if (s.equalsIgnoreCase(ImageIntents.POSTERCOLOR.english))
			return ImageIntents.POSTERCOLOR;
		else if (s.equalsIgnoreCase(ImageIntents.PERCEPTUAL_BPC.english))
			return ImageIntents.PERCEPTUAL_BPC;
		else
			return ImageIntents.PERCEPTUAL;
	}
	
	/**
	 * Only PERCEPTUAL, RELATIVE and SATURATION have BPC variants. A true flag is dropped for
	 * ABSOLUTE or POSTERCOLOR.
	 */
	public static ImageIntents getExpandedImageIntents(ImageIntents image, boolean bpc){
		if (image.equals(ImageIntents.PERCEPTUAL) && bpc)
			return ImageIntents.PERCEPTUAL_BPC;
		else if (image.equals(ImageIntents.RELATIVE) && bpc)
			return ImageIntents.RELATIVE_BPC;
		else if (image.equals(ImageIntents.SATURATION) && bpc)
			return ImageIntents.SATURATION_BPC;
		
		return image;
	}
	
	/**
	 * Maps a BPC variant to its base intent and returns anything else unchanged.
	 */
	public static ImageIntents getShortenedImageIntents(ImageIntents image){
		if (image.equals(ImageIntents.PERCEPTUAL_BPC))
			return ImageIntents.PERCEPTUAL;
		else if (image.equals(ImageIntents.RELATIVE_BPC))
			return ImageIntents.RELATIVE;
		else if (image.equals(ImageIntents.SATURATION_BPC))
			return ImageIntents.SATURATION;
		
		return image;
	}
	
	/**
	 * True exactly for the three BPC variants.
	 */
	public static boolean usesBPC(ImageIntents image){
		if (image.equals(ImageIntents.PERCEPTUAL_BPC))
			return true;
		else if (image.equals(ImageIntents.RELATIVE_BPC))
			return true;
		else if (image.equals(ImageIntents.SATURATION_BPC))
			return true;
		
		return false;
	}
}
