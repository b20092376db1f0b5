package onyx.dashboard.utils;

import java.util.ArrayList;

public class JobUtils 
{
	/**
	 * Resolves an identifier to a job name, trying guid, then custom job name, then name. The
	 * first match in a pass wins, and null means nothing matched.
	 */
	public static String GuidToJobName(String guid, Printer activePrinter)
	{
		ArrayList<Job> jobs = activePrinter.getJobs();
		String jobName = null;
		// first look for guid match
		for(Job j : jobs)
		{
			if(j.guid.compareTo(guid) == 0)
			{
				jobName = j.name;
				break;
			}
		}
		if(jobName == null)
		// next look for custom job name match
		for(Job j : jobs)
		{
			if(j.customJobName.compareTo(guid) == 0)
			{
				jobName = j.name;
				break;
			}
		}
		if(jobName == null)
		// last give up and fall back to job name if there is one
		for(Job j : jobs)
		{
			if(j.name.compareTo(guid) == 0)
			{
				jobName = j.name;
				break;
			}
		}
		
		return jobName;
	}
	
}
