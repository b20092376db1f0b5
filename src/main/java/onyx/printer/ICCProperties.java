package onyx.printer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import onyx.framework.color.icc.MultiLocalizedProfileTag;
import onyx.framework.color.icc.ProfileTag;
import onyx.framework.color.icc.TextDescriptionTag;
import onyx.framework.color.icc.TextTag;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.NumberUtils;
import onyx.printer.modedata.ICCModeData;
import onyx.printer.modedata.ICCRevisedModeData;

import org.apache.commons.imaging.icc.IccProfileInfo;
import org.apache.commons.imaging.icc.IccProfileParser;
import org.apache.commons.imaging.icc.IccTag;
import org.apache.commons.io.IOUtils;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

@LanguageResourceKey("repository/printer")
public class ICCProperties
{
	// ICC Tag Types
	public static final int SIZE_TAG = 0;
	/**
	 * These are selectors that getTagName maps to localized labels, not byte offsets into the
	 * profile header.
	 */
	public static final int PREFERRED_CMM_TAG = 1;
	public static final int VERSION_TAG = 2;
	public static final int CLASS_TAG = 3;
	public static final int COLOR_SPACE_TAG = 4;
	public static final int CONNECTION_SPACE_TAG = 5;
	public static final int DATE_TIME_TAG = 6;
	public static final int PLATFORM_TAG = 7;
	public static final int CMM_OPTIONS_TAG = 8;
	public static final int DEVICE_MANUFACTURER_TAG = 9;
	public static final int DEVICE_MODEL_TAG = 10;
	public static final int DEVICE_ATTRIBUTES_TAG = 11;
	public static final int RENDERING_INTENT_TAG = 12;
	public static final int XYZ_VALUES_TAG = 13;
	public static final int CREATOR_TAG = 14;
	public static final int ID_TAG = 15;

	/**
	 * Four-byte tag signatures that getTagName also accepts; they lie far outside the 0 to 15
	 * range of the indices above, so the two sets cannot collide.
	 */
	public static final int icSigOnxIccBuildOptionsTag = 0x4F4E5842;
	public static final int icSigOnxColorDataTag = 0x4F4E5843;
	public static final int icSigOnxDeviceDataTag = 0x4F4E5844;
	public static final int icSigOnxRevisedSettingsTag = 0x4F4E5852;
	
	// Member Vars
	private byte[] data = null;
	private String copyright = null;
	/**
	 * Set by the constructor when the swatch text contains the marker string; reported by
	 * isRevised.
	 */
	private boolean		revised = false;

	/**
	 * Null when there is no table file or parsing failed. Its tag list supplies the offsets used
	 * by getData.
	 */
	private IccProfileInfo profile = null;

	/**
	 * Only ICC mode data types are loaded. For null or any other type the object stays empty and
	 * the getters return their defaults.
	 */
	public ICCProperties(IModeData modeData)
	{
		if (modeData == null)
		{
			return;
		}

		if ((!(modeData instanceof ICCModeData)) && (!(modeData instanceof ICCRevisedModeData)))
		{
			return;
		}

		SwatchFile swatchFile = modeData.getSwatch();
		try
		{
			FileObject swatchFileObject = swatchFile.getFile();
			if (swatchFileObject != null && swatchFileObject.exists())
			{
				FileContent fileContent = swatchFileObject.getContent();
				InputStream inputStream = fileContent.getInputStream();
				// The whole swatch is decoded into memory only to search it for the marker, so
				// memory use grows with the file size.
				Writer writer = new StringWriter();

				char[] buffer = new char[1024];
				try
				{
					Reader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1)
					{
						writer.write(buffer, 0, n);
					}
				}
				catch (UnsupportedEncodingException uee)
				{

				}

				inputStream.close();

				String tmp = writer.toString();

				if (tmp.indexOf("ONYXIcc2Step") != -1)
				{
					revised = true;
				}
			}
		}
		catch (FileSystemException e)
		{
		}
		catch (IOException ioe)
		{
		}

		// The table file is expected to hold the ICC profile itself. A FileSystemException here
		// leaves inputStream null, so parsing is skipped.
		TableFile tableFile = modeData.getTable();
		InputStream inputStream = null;
		try
		{
			FileObject tableFileObject = tableFile.getFile();
			if (tableFileObject != null)
			{
				FileContent fileContent = tableFileObject.getContent();
				if (fileContent != null)
				{
					inputStream = fileContent.getInputStream();
				}
			}
		}
		catch (FileSystemException e)
		{
		}

		if (inputStream != null)
		{
			try
			{
				// The whole file is buffered before parsing. An OutOfMemoryError on a huge file is
				// caught, so the object just stays empty.
				byte[] buffer = IOUtils.toByteArray(inputStream);

				IccProfileParser p = new IccProfileParser();

				profile = p.getICCProfileInfo(buffer);
			}
			catch (OutOfMemoryError oom)
			{}
			catch (IOException e)
			{}
			catch (IllegalArgumentException ex)
			{}

			if (profile != null)
			{
				// data is set only from a successful parse, so each header getter's null check
				// also covers a failed parse.
				data = profile.getData();
			}

			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public boolean isRevised ()
	{
		return this.revised;
	}

	/**
	 * Returns an empty string for any value without a branch, such as CONNECTION_SPACE_TAG,
	 * PLATFORM_TAG or XYZ_VALUES_TAG.
	 */
	public String getTagName(int type)
	{
		String sTmp = "";

		if (type == SIZE_TAG)
		{
			sTmp = ICCProperties.getString("size_colon");
		}
		else if (type == PREFERRED_CMM_TAG)
		{
			sTmp = ICCProperties.getString("preferred_cmm_colon");
		}
		else if (type == VERSION_TAG)
		{
			sTmp = ICCProperties.getString("specification_version_colon");
		}
		else if (type == CLASS_TAG)
		{
			sTmp = ICCProperties.getString("class_colon");
		}
		else if (type == COLOR_SPACE_TAG)
		{
			sTmp = ICCProperties.getString("color_space_colon");
		}
		else if (type == DATE_TIME_TAG)
		{
			sTmp = ICCProperties.getString("created_colon");
		}
		else if (type == RENDERING_INTENT_TAG)
		{
			sTmp = ICCProperties.getString("rendering_intent_colon");
		}
		else if (type == CREATOR_TAG)
		{
			sTmp = ICCProperties.getString("creator_colon");
		}
		else if (type == DEVICE_MODEL_TAG)
		{
			sTmp = ICCProperties.getString("device_model_colon");
		}
		else if (type == icSigOnxIccBuildOptionsTag)
		{
			sTmp = ICCProperties.getString("onyx_icc_build_options");
		}
		else if (type == icSigOnxColorDataTag)
		{
			sTmp = ICCProperties.getString("onyx_color_data");
		}
		else if (type == icSigOnxDeviceDataTag)
		{
			sTmp = ICCProperties.getString("onyx_device_data");
		}
		else if (type == icSigOnxRevisedSettingsTag)
		{
			sTmp = ICCProperties.getString("onyx_revised_settings");
		}

		return sTmp;
	}

	/**
	 * Maps a signed byte to 0..255; for example byte -16 (0xF0) gives 240.
	 */
	private int getInt(byte b)
	{
		return b < 0 ? 256 + b : b;
	}

	/**
	 * The size is taken from the first four header bytes, not from the length of data.
	 */
	public int getProfileSize()
	{
		if (data == null)
		{
			return 0;
		}

		byte[] b = new byte[4];
		b[0] = data[0];
		b[1] = data[1];
		b[2] = data[2];
		b[3] = data[3];
		int val = NumberUtils.bytesToInt(b);

		return val;
	}

	public String getPreferredCMM()
	{
		if (data == null)
		{
			return "";
		}

		return "";
	}

	public String getVersion()
	{
		if (data == null)
		{
			return "";
		}

		int majorV = getInt(data[8]);
		int minorV = getInt(data[9]) >> 4;
		int bugfixV = getInt(data[9]) & 0x0F;

		return new String(majorV + "." + minorV + "." + bugfixV + ".0");
	}

	/**
	 * The four-byte class signature at offset 12 is decoded with the platform default charset and
	 * must match exactly. An unknown signature yields an empty string.
	 */
	public String getDeviceClass()
	{
		if (data == null)
		{
			return "";
		}

		String sTmp = new String(data, 12, 4);

		if (sTmp.compareTo("scnr") == 0)
		{
			return "Input Device profile";
		}
		else if (sTmp.compareTo("mntr") == 0)
		{
			return "Display Device profile";
		}
		else if (sTmp.compareTo("prtr") == 0)
		{
			return "Output Device profile";
		}
		else if (sTmp.compareTo("link") == 0)
		{
			return "DeviceLink profile";
		}
		else if (sTmp.compareTo("spac") == 0)
		{
			return "ColorSpace Conversion profile";
		}
		else if (sTmp.compareTo("abst") == 0)
		{
			return "Abstract profile";
		}
		else if (sTmp.compareTo("nmcl") == 0)
		{
			return "Name Color profile";
		}

		return "";
	}

	public CMMType getCMMType ()
	{
		if (data == null)
		{
			return CMMType.UNKNOWN;
		}

		String sTmp = new String(data, 80, 4);

		CMMType type = CMMType.getType(sTmp);

		if (type == null || type == CMMType.OTHER)
		{
			if (copyright != null)
			{
				if (copyright.indexOf("Copyright by Logo & Onyx Graphics") >= 0)
				{
					return CMMType.LOGO;
				}
				else if (copyright.indexOf("Copyright by Onyx Graphics") >= 0)
				{
					return CMMType.ONYX;
				}
			}

			return CMMType.OTHER;
		}

		return type;
	}

	/**
	 * Signatures are four characters padded with trailing spaces, so "RGB " matches but "RGB"
	 * would not.
	 */
	public String getColorSpace()
	{
		if (data == null)
		{
			return "";
		}

		String sTmp = new String(data, 16, 4);

		if (sTmp.compareTo("XYZ ") == 0)
		{
			return "XYZ";
		}
		else if (sTmp.compareTo("Lab ") == 0)
		{
			return "LAB";
		}
		else if (sTmp.compareTo("Luv ") == 0)
		{
			return "LUV";
		}
		else if (sTmp.compareTo("YCbr") == 0)
		{
			return "YCbCr";
		}
		else if (sTmp.compareTo("Yxy ") == 0)
		{
			return "Yxy";
		}
		else if (sTmp.compareTo("RGB ") == 0)
		{
			return "RGB";
		}
		else if (sTmp.compareTo("GRAY") == 0)
		{
			return "GRAY";
		}
		else if (sTmp.compareTo("HSV ") == 0)
		{
			return "HSV";
		}
		else if (sTmp.compareTo("HLS ") == 0)
		{
			return "HLS";
		}
		else if (sTmp.compareTo("CMYK") == 0)
		{
			return "CMYK";
		}
		else if (sTmp.compareTo("CMY ") == 0)
		{
			return "CMY";
		}
		else if (sTmp.compareTo("2CLR") == 0)
		{
			return "2 Color";
		}
		else if (sTmp.compareTo("3CLR") == 0)
		{
			return "3 Color";
		}
		else if (sTmp.compareTo("4CLR") == 0)
		{
			return "4 Color";
		}
		else if (sTmp.compareTo("5CLR") == 0)
		{
			return "5 Color";
		}
		else if (sTmp.compareTo("6CLR") == 0)
		{
			return "6 Color";
		}
		else if (sTmp.compareTo("7CLR") == 0)
		{
			return "7 Color";
		}
		else if (sTmp.compareTo("8CLR") == 0)
		{
			return "8 Color";
		}
		else if (sTmp.compareTo("9CLR") == 0)
		{
			return "9 Color";
		}
		else if (sTmp.compareTo("ACLR") == 0)
		{
			return "10 Color";
		}
		else if (sTmp.compareTo("BCLR") == 0)
		{
			return "11 Color";
		}
		else if (sTmp.compareTo("CCLR") == 0)
		{
			return "12 Color";
		}
		else if (sTmp.compareTo("DCLR") == 0)
		{
			return "13 Color";
		}
		else if (sTmp.compareTo("ECLR") == 0)
		{
			return "14 Color";
		}
		else if (sTmp.compareTo("FCLR") == 0)
		{
			return "15 Color";
		}

		return "";
	}

	public String getDataTime()
	{
		if (data == null)
		{
			return "";
		}

		// Header bytes 24 to 35 hold six 2-byte fields. Calendar expects an absolute year and a
		// 0-based month.
		byte[] b = new byte[2];
		// Year
		b[0] = data[24];
		b[1] = data[25];
		int year = NumberUtils.bytesToInt(b);

		// Month
		b[0] = data[26];
		b[1] = data[27];
		int month = NumberUtils.bytesToInt(b) -1;

		// Day
		b[0] = data[28];
		b[1] = data[29];
		int day = NumberUtils.bytesToInt(b);

		// Hour
		b[0] = data[30];
		b[1] = data[31];
		int hour = NumberUtils.bytesToInt(b);

		// Minutes
		b[0] = data[32];
		b[1] = data[33];
		int minutes = NumberUtils.bytesToInt(b);

		// Seconds
		b[0] = data[34];
		b[1] = data[35];
		int seconds = NumberUtils.bytesToInt(b);

		// Calendar.getInstance uses the default time zone, so the header fields are first taken as
		// local wall-clock time.
		Calendar theCalendar = Calendar.getInstance();
		theCalendar.set(year, month, day, hour, minutes, seconds);

		// Now correct for time zone
		TimeZone tz = TimeZone.getDefault();
		// The raw offset is added, plus the DST savings when the shifted instant falls in daylight
		// time, which treats the header time as UTC. For example, 10:00 in a +1 h zone with DST
		// active displays as 12:00.
		theCalendar.add(Calendar.SECOND, tz.getRawOffset() / 1000);
		if (tz.inDaylightTime(theCalendar.getTime()))
		{
			theCalendar.add(Calendar.SECOND, tz.getDSTSavings() / 1000);
		}

		// Uses the short date and time style of the default locale, so the output differs between
		// machines.
		DateFormat dateFormatImage = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

		return dateFormatImage.format(theCalendar.getTime());
	}

	public String getRenderingIntent()
	{
		if (data == null)
		{
			return "";
		}

		// Only the last byte of the rendering-intent field is read. Values 0 to 3 map to names,
		// and anything else gives an empty string.
		byte bTmp = data[67];

		if (bTmp == 0)
		{
			return "Perceptual";
		}
		else if (bTmp == 1)
		{
			return "Media-Relative Colorimetric";
		}
		else if (bTmp == 2)
		{
			return "Saturation";
		}
		else if (bTmp == 3)
		{
			return "ICC_Absolute Colorimetric";
		}

		return "";
	}

	/**
	 * The tag is decoded through ProfileTag.getTag. An unrecognized tag type caches an empty
	 * string so the lookup is not repeated, while a missing tag leaves the cache null.
	 */
	public String getCopyright()
	{
		if (copyright == null)
		{
			// 'cprt' copyright tag signature
			byte[] b = getTag(0x63707274);
			if (b != null)
			{
				ProfileTag tag = ProfileTag.getTag(b);
				if (tag instanceof MultiLocalizedProfileTag)
				{
					copyright = ((MultiLocalizedProfileTag) tag).getContent();
				}
				else if (tag instanceof TextDescriptionTag)
				{
					copyright = ((TextDescriptionTag) tag).getContent();
				}
				else if (tag instanceof TextTag)
				{
					copyright = ((TextTag) tag).getContent();
				}
				else
				{
					copyright = "";
				}
			}
			else
			{
				copyright = null;
			}
		}

		return copyright;
	}

	/**
	 * Returns the raw four-character signature at header offset 80, the same bytes getCMMType
	 * classifies.
	 */
	public String getCreator()
	{
		if (data == null)
		{
			return "";
		}

		return new String(data, 80, 4);
	}

	public String getCreator(IModeData mode)
	{
		String val = getCreator();
		if (val == null)
		{
			val = mode.getCMM().getDescription();
		}

		return val;
	}

	/**
	 * Returns the four-character device model signature at header offset 52, including any
	 * padding.
	 */
	public String getDevice()
	{
		if (data == null)
		{
			return "";
		}

		String sTmp = new String(data, 52, 4);
		if (sTmp.length() > 0)
		{
			return sTmp;
		}

		return "";
	}

	/**
	 * Returns the bytes of the first tag whose signature matches, or null when no profile was
	 * parsed or no tag matches.
	 */
	private byte[] getTag(int type)
	{
		if (profile == null)
		{
			return null;
		}

		IccTag[] tags = profile.getTags();
		for (IccTag tag : tags)
		{
			if (tag.signature == type)
			{
				return getData(tag);
			}
		}

		return null;
	}

	/**
	 * Copies the tag's bytes out of data using the offsets from the tag table. A tag that reaches
	 * past the end gives null rather than a short slice; for example, offset 200 and length 40 on
	 * a 220-byte profile give null.
	 */
	private byte[] getData(IccTag tag)
	{
		if (tag.offset + tag.length > data.length)
		{
			return null;
		}

		int length = tag.length;

		return Arrays.copyOfRange(data, tag.offset, tag.offset + tag.length);
	}

	/**
	 * Looks up a localized label keyed by this class through the shared resource provider.
	 */
	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(ICCProperties.class, key);
	}
}
