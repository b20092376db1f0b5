package onyx.mediamanager.clone;

import java.io.File;

import onyx.core.source.colormanagement.CCXData;

/**
 * The test image chosen for cloning and the settings it is printed with: the file, its color
 * profile and color table use, its size and rotation.
 */
public class InputFile
{
	private File file;
	private CCXData profileData;
	private boolean useColorTable;
	/** 1.0 prints the image at its own size */
	private double sizePercentage = 1.0;
	private boolean rotate90;

	public void setAllSettings(File file, CCXData profileData, boolean useColorTable, double sizePercentage, boolean rotate90)
	{
		this.file = file;
		this.profileData = profileData;
		this.useColorTable = useColorTable;
		this.sizePercentage = sizePercentage;
		this.rotate90 = rotate90;
	}

	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public CCXData getProfileData()
	{
		return profileData;
	}

	public void setProfileData(CCXData profileData)
	{
		this.profileData = profileData;
	}

	public boolean getUseColorTable()
	{
		return useColorTable;
	}

	public void setUseColorTable(boolean useColorTable)
	{
		this.useColorTable = useColorTable;
	}

	public double getSizePercentage()
	{
		return sizePercentage;
	}

	public void setSizePercentage(double sizePercentage)
	{
		this.sizePercentage = sizePercentage;
	}

	public boolean getRotate90()
	{
		return rotate90;
	}

	public void setRotate90(boolean rotate90)
	{
		this.rotate90 = rotate90;
	}
}
