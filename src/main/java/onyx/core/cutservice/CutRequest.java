package onyx.core.cutservice;

import onyx.cutfile.ICutFile;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;

/**
 * 	This class is used to store all the information for a Cutting Request to the CuttingService.
 */
public class CutRequest {
	
	public final String cutJobName;
	public final ICutFile cutFile;
	public final ICutter cutter;
	public final ICutterSetting cutterSetting;
	
	// optional fields
	public final ICutJobSetting jobSetting;
	public final ICutLayerSetting layerSetting;
	public final ICutterDriver.Rotate rotation;
	
	/**
	 * @param cutJobName  		The name for the cut job
	 * @param cutFile  			The ICutFile to use for the cutting
	 * @param cutter  			The ICutter to perform the cutting
	 */
	public CutRequest(String cutJobName, ICutFile cutFile, ICutter cutter) {
		// The cutter setting is taken from the cutter itself, so cutter must not be null; the job
		// setting, layer setting and rotation are all null.
		this(cutJobName, cutFile, cutter, cutter.getCutterSetting(), null, null, null);
	}
	
	/**
	 * @param cutJobName  		The name for the cut job
	 * @param cutFile  			The ICutFile to use for the cutting
	 * @param cutter  			The ICutter to perform the cutting
	 * @param cutterSetting   	The ICutterSetting, or null
	 * @param jobSetting   		The ICutJobSetting, or null if no job setting to pass
	 * @param layerSetting   	The ICutLayerSetting, or null if no layer setting to pass
	 * @param rotation   		The Rotation, or null if no rotation to pass
	 */
	public CutRequest(String cutJobName, ICutFile cutFile, ICutter cutter, ICutterSetting cutterSetting,
			ICutJobSetting jobSetting, ICutLayerSetting layerSetting, ICutterDriver.Rotate rotation) {
		
		this.cutJobName = cutJobName;
		this.cutFile = cutFile;
		this.cutter = cutter;
		this.cutterSetting = cutterSetting;
		this.jobSetting = jobSetting;
		this.layerSetting = layerSetting;
		this.rotation = rotation;
		
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CutRequest: ");
		sb.append("JobName - ");
		sb.append(cutJobName);
		sb.append(", ");
		
		sb.append("CutFile - ");
		sb.append(cutFile);
		sb.append(", ");

		sb.append("Cutter - ");
		// The cutter is always used here and must not be null; the settings that follow are
		// printed only when they are present.
		sb.append(cutter.getDescription());
		
		if (cutterSetting != null)
		{
			sb.append(", ");
			sb.append("CutterSetting - ");
			sb.append(cutterSetting.getName());
		}
		
		if (jobSetting != null)
		{
			sb.append(", ");
			sb.append("JobSetting - ");
			sb.append(jobSetting.getName());
		}
		
		if (layerSetting != null)
		{
			sb.append(", ");
			sb.append("LayerSetting - ");
			sb.append(layerSetting.getName());
		}
		
		if (rotation != null)
		{
			sb.append(", ");
			sb.append("Rotation - ");
			sb.append(rotation);
		}
		
		return sb.toString();
	}
	
}
