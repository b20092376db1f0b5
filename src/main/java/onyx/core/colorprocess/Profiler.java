/*
 * Runs fixed sequences of Profile calls for the calibration workflows: printing swatches,
 * measuring, importing measurements, and building, constructing or adjusting tables. Most entry
 * points first reject LNMODEL and LINEAR types, then call setSwatchSettings and load the swatch
 * and table before the working step, and finish by saving and updating. The three-profile methods
 * set up and load the calibration profile first and then pass it to the model and linearization
 * profiles through setSwatchSettings. A ColorProcessException from any step propagates and ends
 * the sequence; the only exception is the options step in printIRSwatch.
 */
package onyx.core.colorprocess;

import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.utils.ErrorLog;
import onyx.printer.CMSType;

public class Profiler
{
	/**
	 * INKLIMIT profiles skip loadSwatch and INKRESTRICTION profiles skip loadTable; other allowed
	 * types load both. For example, an INKLIMIT profile runs setSwatchSettings, loadTable,
	 * makeSwatchJob, saveSwatch and updateSwatch.
	 */
	public static void printSwatch(Profile prof) throws ColorProcessException
	{
		CMSType type = prof.getType();
		
		if(!(type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR)))
		{
			prof.setSwatchSettings(null, null);
				
			if(!type.equals(CMSType.INKLIMIT))
			{
				prof.loadSwatch();
			}
			
			if(!type.equals(CMSType.INKRESTRICTION))
			{
				prof.loadTable();
			}
			
			prof.makeSwatchJob();
			prof.saveSwatch();
			prof.updateSwatch();
		}
		else
		{
			throw new ColorProcessException("Print swatch for type is unsupported");
		}
	}
	
	public static void printIRSwatch(Profile prof, boolean printWhiteInk) throws ColorProcessException
	{
		CMSType type = prof.getType();
		
		if(!(type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR)))
		{
			prof.setSwatchSettings(null, null);
				
			if(!type.equals(CMSType.INKLIMIT))
			{
				prof.loadSwatch();
			}
			
			if(!type.equals(CMSType.INKRESTRICTION))
			{
				prof.loadTable();
			}
			
			// Builds a small XML document whose PrintWhiteInk value is 1 when printWhiteInk is
			// true and 0 otherwise. It is set after the loads and before makeSwatchJob.
			StringBuilder options = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			options.append("<Swatch>\n");
			options.append(" <Data>\n");
			options.append("  <PrintWhiteInk value=\"");
			options.append(printWhiteInk ? 1:0);
			options.append("\"/>\n");
			options.append(" </Data>\n");
			options.append("</Swatch>"); 
			
			// Set the options
			try {
				prof.setSwatchOptions(options.toString());
			} 
			catch(ColorProcessException e) {
				// A failure to set the options is only logged, so the job is still made, saved and
				// updated.
				ErrorLog.getInstance().logError(new StringBuilder("Could not load the Ink Restriction options (")
										.append(e.getMessage())
										.append(")").toString());		
			}   			
			
			prof.makeSwatchJob();
			prof.saveSwatch();
			prof.updateSwatch();
		}
		else
		{
			throw new ColorProcessException("Print swatch for type is unsupported");
		}
	}
	
	/**
	 * Always loads the swatch and makes no job, unlike printSwatch.
	 */
	public static void createSwatch(Profile prof) throws ColorProcessException
	{
		CMSType type = prof.getType();
		
		if(!(type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR)))
		{
			prof.setSwatchSettings(null, null);
			prof.loadSwatch();
			prof.saveSwatch();
			prof.updateSwatch();
		}
		else
		{
			throw new ColorProcessException("Print swatch for type is unsupported");
		}
	}
	
	/**
	 * Accepts only INKRESTRICTION. The table is created, constructed and saved only when doMeasure
	 * returns OK; any other status returns without saving anything.
	 */
	public static void createTable(Profile prof) throws ColorProcessException
	{
		CMSType type = prof.getType();
		
		if(type.equals(CMSType.INKRESTRICTION))
		{
			prof.setSwatchSettings(null, null);
			prof.loadSwatch();
			if(prof.doMeasure() == CMSStatus.OK)
			{
				prof.createTable();
				prof.constructTable();
				prof.saveSwatch();
				prof.saveTable();
			}
		}
		else
		{
			throw new ColorProcessException("Build table for type is unsupported");
		}
	}
	
	/**
	 * Does no type check. Only an OK result from viewMeasure leads to saving the swatch and
	 * constructing the table, and the constructed table is not saved here.
	 */
	public static void viewMeasurements(Profile prof) throws ColorProcessException
	{
		prof.setSwatchSettings(null, null);
		prof.loadSwatch();
		prof.loadTable();
		if(prof.viewMeasure() == CMSStatus.OK)
		{
			prof.saveSwatch();
			prof.constructTable();
		}
	}
	
	/**
	 * The build status is kept, but the swatch and table are saved whatever it is, and LNCALB
	 * profiles skip updateTable. An INKLIMIT build that returns OKPRINT continues into
	 * printSwatch, which calls setSwatchSettings and loadTable again; loadSwatch is skipped there
	 * for INKLIMIT.
	 */
	public static void processTable(Profile prof) throws ColorProcessException
	{
		CMSType type = prof.getType();
		
		if(!(type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR)))
		{
			CMSStatus status;
			
			prof.setSwatchSettings(null, null);
			prof.loadSwatch();
			prof.loadTable();
			
			status = prof.buildTable();
			
			prof.saveSwatch();
			prof.saveTable();
			if(!(type.equals(CMSType.LNCALB))){
				prof.updateTable();
			}
			
			if(type.equals(CMSType.INKLIMIT) && status == CMSStatus.OKPRINT)
			{
				printSwatch(prof);
			}
		}
		else
		{
			throw new ColorProcessException("Build table for type is unsupported");
		}
	}
	
	/**
	 * The swatch is saved whatever status doMeasure returns.
	 */
	public static void doMeasure(Profile prof) throws ColorProcessException
	{
		CMSType type = prof.getType();
		
		if(!(type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR)))
		{
			prof.setSwatchSettings(null, null);
			prof.loadSwatch();
			prof.doMeasure();
			prof.saveSwatch();
		}
		else
		{
			throw new ColorProcessException("Build table for type is unsupported");
		}
	}
	
	/**
	 * INKRESTRICTION profiles build and save a table after an OK import, while other types only
	 * save the swatch. Nothing is saved when the import is not OK.
	 */
	public static void importMeasure(Profile prof, String path) throws ColorProcessException
	{
		CMSType type = prof.getType();

		if(!(type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR)))
		{
			prof.setSwatchSettings(null, null);
			prof.loadSwatch();
			if(type.equals(CMSType.INKRESTRICTION)) {
				if(prof.importMeasure(path) == CMSStatus.OK){
					prof.createTable();
					prof.constructTable();
					prof.saveSwatch();
					prof.saveTable();
				}
			}
			else {
				if(prof.importMeasure(path) == CMSStatus.OK) {
					prof.saveSwatch();
				}
			}
		}
		else
		{
			throw new ColorProcessException("Import for type is unsupported");
		}
	}
	
	/**
	 * Accepts only ICC, ICC2STEP and INKRESTRICTION. Unlike most methods here, it neither calls
	 * setSwatchSettings first nor saves the swatch.
	 */
	public static void constructTable(Profile prof) throws ColorProcessException
	{
		CMSType type = prof.getType();
		
		if(type.equals(CMSType.ICC) || type.equals(CMSType.ICC2STEP) || type.equals(CMSType.INKRESTRICTION))
		{
			prof.loadSwatch();
			prof.createTable();
			prof.constructTable();
			prof.saveTable();
		}
		else
		{
			throw new ColorProcessException("Build table for type is unsupported");
		}
	}
	
	public static void measurePatch() throws ColorProcessException
	{
	}
	
	/**
	 * Same sequence as processTable, but with adjustTable in place of buildTable and no
	 * updateTable call.
	 */
	public static void adjustTable(Profile prof) throws ColorProcessException
	{
		CMSType type = prof.getType();
		
		if(!(type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR)))
		{
			prof.setSwatchSettings(null, null);
			prof.loadSwatch();
			prof.loadTable();
			
			CMSStatus status = prof.adjustTable();
			prof.saveSwatch();
			prof.saveTable();
			
			if(type.equals(CMSType.INKLIMIT) && status == CMSStatus.OKPRINT)
			{
				printSwatch(prof);
			}
		}
		else
		{
			throw new ColorProcessException("Build table for type is unsupported");
		}
	}
	
	/**
	 * calProf is set up and loaded before being passed to modelProf.setSwatchSettings. modelProf
	 * then loads its swatch and table, makes the job, and saves and updates its swatch.
	 */
	public static void printMediaModel(Profile modelProf, Profile calProf) throws ColorProcessException
	{
		calProf.setSwatchSettings(null, null);
		calProf.loadSwatch();
		
		modelProf.setSwatchSettings(calProf, null);
		modelProf.loadSwatch();
		modelProf.loadTable();
		modelProf.makeSwatchJob();
		
		modelProf.saveSwatch();
		modelProf.updateSwatch();
	}
	
	/**
	 * useBasicDensity is applied before setSwatchSettings. There is no type check, the build
	 * status is ignored, and the model's swatch is not saved.
	 */
	public static void processMediaModel(Profile modelProf, Profile calProf, boolean useBasicDensity) throws ColorProcessException
	{
		calProf.setSwatchSettings(null, null);
		calProf.loadSwatch();
		
		modelProf.setBasicDensity(useBasicDensity);
		modelProf.setSwatchSettings(calProf, null);
		modelProf.loadSwatch();
		modelProf.loadTable();
		modelProf.buildTable();
		modelProf.saveTable();
		modelProf.updateTable();
	}
	
	/**
	 * modelProf only loads its table and is not saved. linProf receives both profiles, loads its
	 * swatch with calProf and false, adjusts its table, and saves and updates. calProf's swatch is
	 * saved and updated last.
	 */
	public static void processLinearization(Profile linProf, Profile modelProf, Profile calProf) throws ColorProcessException
	{
		calProf.setSwatchSettings(null, null);
		calProf.loadSwatch();
		
		modelProf.setSwatchSettings(calProf, null);
		modelProf.loadTable();
		
		linProf.setSwatchSettings(calProf, modelProf);
		linProf.loadSwatch(calProf, false);
		linProf.loadTable();
		linProf.adjustTable();
		linProf.saveTable();
		linProf.saveSwatch();
		linProf.updateTable();
		
		calProf.saveSwatch();
		calProf.updateSwatch();
	}
	
	/**
	 * Follows processLinearization but constructs the table instead of adjusting it. linProf's
	 * swatch is saved before constructTable and again after saveTable, and the model's table is
	 * saved and updated at the end.
	 */
	public static void createLinearization(Profile linProf, Profile modelProf, Profile calProf) throws ColorProcessException
	{
		calProf.setSwatchSettings(null, null);
		calProf.loadSwatch();
		
		modelProf.setSwatchSettings(calProf, null);
		modelProf.loadTable();
		
		linProf.setSwatchSettings(calProf, modelProf);
		linProf.loadSwatch(calProf, false);
		linProf.loadTable();
		
		linProf.saveSwatch();
		linProf.constructTable();
		
		linProf.saveTable();
		linProf.saveSwatch();
		linProf.updateTable();
		
		calProf.saveSwatch();
		calProf.updateSwatch();
		
		modelProf.saveTable();
		modelProf.updateTable();
	}
	
	/**
	 * Same steps as processLinearization, but passes true to loadSwatch and skips
	 * linProf.updateTable, and it also saves and updates the model's table.
	 */
	public static void processRelinearization(Profile linProf, Profile modelProf, Profile calProf) throws ColorProcessException
	{
		calProf.setSwatchSettings(null, null);
		calProf.loadSwatch();
		
		modelProf.setSwatchSettings(calProf, null);
		modelProf.loadTable();
		
		linProf.setSwatchSettings(calProf, modelProf);
		linProf.loadSwatch(calProf, true);
		linProf.loadTable();
		linProf.adjustTable();
		linProf.saveTable();
		linProf.saveSwatch();
		
		calProf.saveSwatch();
		calProf.updateSwatch();
		
		modelProf.saveTable();
		modelProf.updateTable();
	}
}
