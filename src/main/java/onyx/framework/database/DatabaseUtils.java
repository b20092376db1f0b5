package onyx.framework.database;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DatabaseUtils
{
	private final static DatabaseDriver defaultDriver = DatabaseDriver.MYSQL;
	@GuardedBy("DatabaseUtils.class")
	private static DatabaseUtils instance = null;
	@GuardedBy("DatabaseUtils.class")
	private static boolean initialized = false;
	
	@GuardedBy("DatabaseUtils.class")
	private static Set<String> loadedDrivers = new HashSet<String>();
	
	/*  Succeeds or fails - do not run again if successful */
	public synchronized static boolean loadDriver()
	{
		return loadDriver(defaultDriver.getDriverString());
	}

	/*  Succeeds or fails - do not run again if successful */
	public synchronized static boolean loadDriver(DatabaseDriver dd)
	{
		if(dd == null)
			return false;
		return loadDriver(dd.getDriverString());
	}
	
	/*  Succeeds or fails - do not run again if successful */
	public synchronized static boolean loadDriver(String driverString)
	{
		// A driver string already in the set returns the current flag without reloading, so a
		// later failure on another driver can leave this returning false for one that loaded.
		if(!loadedDrivers.contains(driverString))
		{
			try
			{
				Class.forName(driverString).newInstance();
				loadedDrivers.add(driverString);
				initialized = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any failed load clears the flag for every caller, including getInstance().
				initialized = false;
			}
		}
		
		return initialized;
	}
	
	private DatabaseUtils()
	{
	}
	
	/*  Falls back to loading the default driver if no driver has been loaded
	 *  and none is given by the jdbc.drivers system property */
	public synchronized static DatabaseUtils getInstance()
	{
		if(instance == null)
		{
			String sysPropDrivers;
			// The property value is recorded as one loaded name even if it lists several drivers;
			// nothing here loads it.
			if((sysPropDrivers = System.getProperty("jdbc.drivers")) != null)
			{
				initialized = true;
				loadedDrivers.add(sysPropDrivers);
			}
			
			if(!initialized)
			{
				System.err.println(DatabaseUtils.class.getSimpleName() + " called without initializing driver, defaulting to " + defaultDriver);
				loadDriver(defaultDriver);
			}

			// If the default driver also fails, instance stays null and is returned as null; the
			// next call retries.
			if(initialized)
				instance = new DatabaseUtils();
		}
				
		return instance;
	}
	
	private final static Object dataSourceLock = new Object();
	@GuardedBy("dataSourceLock")
	private static HashMap<String, DataSource> dataSources = new HashMap<String, DataSource>();
	
	/* Use same string for connStr in all calls for a given application
	 * to avoid severe memory leaks */
	public DataSource getDataSource(String connStr, String user, String password)
	{
		/* No need to resynchronize once source is retrieved */
		synchronized(dataSourceLock)
		{
			// Pools are keyed only by connStr, so the user and password of later calls are ignored
			// and each distinct string keeps its own pool for the life of the class.
			DataSource source = dataSources.get(connStr);
			
			if(source == null)
			{
				// The poolable connection factory registers itself as the pool's object factory.
				GenericObjectPool pool = new GenericObjectPool(null);
				ConnectionFactory connFactory = new DriverManagerConnectionFactory(connStr, user, password);
				new PoolableConnectionFactory(connFactory, pool, null, null, false, true);
				source = new PoolingDataSource(pool);
				dataSources.put(connStr, source);
			}
			
			return source;
		}
	}
}
