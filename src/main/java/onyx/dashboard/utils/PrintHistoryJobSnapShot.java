/*
 * Loads saved job snapshots from the print-history database and turns each one into a Job. An
 * optional map from printer name to job names narrows the query. Each stored XML is decrypted,
 * parsed and passed with its printer to Job.fromNode. Rows whose decrypted XML is empty or fails
 * to parse are skipped, and a failure while querying returns the jobs collected so far.
 */
package onyx.dashboard.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PrintHistoryJobSnapShot {
	
	/**
	 * Get the saved print_history job snapshots
	 * 
	 * @param printerDict
	 *            maps printer names to job names to filter by, or null for all snapshots
	 * @return List<Job> a list of Jobs
	 */
	public static List<Job> GetJobSnapShots(Map<String, Set<String>> printerDict) {
		
		List<Job> printHistoryJobs = new ArrayList<Job>();
		Connection conn = null;
		
		conn = RipQueueDB.GetPrintHistoryDBConnection();
		// Without a connection, an empty list is returned.
		if (conn == null)
			return printHistoryJobs;
		
		// default query
		String queryJobs = "SELECT printer, jobname, jobxml FROM PrintJobSnapShot\r\n";
		
		PreparedStatement sqlConnection = null;
		try {
			
			String queryPredicates = "";
			List<String> queryParams = new ArrayList<String>();
			if(printerDict != null)
			{
				for(String key : printerDict.keySet())
				{
					// Each printer/job pair adds one OR clause and two parameters, in placeholder
					// order; the values are bound as given and compared against lower-cased
					// columns.
					for(String job : printerDict.get(key))
					{
						queryParams.add(key);
						queryParams.add(job);
						queryPredicates += "OR (LOWER(printer)=? AND LOWER(jobname)=?)\r\n";
								
					}
				}
			}
				
			if(queryPredicates.length() > 3 && queryParams.size() > 0)
			{
				// E.g. two pairs give "OR (...)\r\nOR (...)\r\n"; cutting the first three
				// characters removes the leading "OR ". A null map or empty job sets leave the
				// query unfiltered.
				queryPredicates = queryPredicates.substring(3); // strip out the OR
				queryJobs += "WHERE\r\n" + queryPredicates;
			}			
			
			sqlConnection = conn.prepareStatement(queryJobs);
			
			// JDBC parameter indexes start at 1.
			for(int i = 0; i < queryParams.size(); i++)
				sqlConnection.setString(i+1, queryParams.get(i));
			
			ResultSet queryJobsResults = sqlConnection.executeQuery();
			
			while (queryJobsResults.next()) {
				String printer = queryJobsResults.getString("printer");
				String xml = queryJobsResults.getString("jobxml");
				
				xml = PrintHistoryUtil.decrypt(xml);				
				// An empty decrypted string skips the row.
				if (xml.length() > 0) {
					try{
						Document doc = XMLUtil.loadXML(xml);
						Node base_node = doc.getFirstChild();					
						printHistoryJobs.add(Job.fromNode(printer, base_node));
					}catch(Exception e){
						e.printStackTrace();
					}
				}				
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The statement is closed in finally, and the connection is closed afterwards.
			RipQueueDB.ClosePreparedStatement(sqlConnection);
		}
		
		RipQueueDB.Close(conn);
		return printHistoryJobs;
	}
}
