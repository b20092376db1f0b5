package onyx.framework.database;

/**
 * The JDBC drivers the database utilities can load, by driver class name.
 */
public enum DatabaseDriver
{
	MYSQL("com.mysql.jdbc.Driver");

	private final String driverString;

	private DatabaseDriver(String driverString)
	{
		this.driverString = driverString;
	}

	/**
	 * The class name of the JDBC driver.
	 */
	public String getDriverString()
	{
		return driverString;
	}
}
