package adi.biopack.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * DBLink: the database settings, read from the resource <code>db.properties</code> beside this class.
 *
 */
public class DBLink {
	
	private final Properties properties = new Properties();
	
	/**
	 * Constructor.
	 */
	public DBLink() {
		try (InputStream in = DBLink.class.getResourceAsStream("db.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * @return Returns the JDBC driver class name.
	 */
	public String getDriver() {
		return properties.getProperty("driver");
	}
	
	/**
	 * @return Returns the JDBC URL of the database.
	 */
	public String getURL() {
		return properties.getProperty("url");
	}
	
	/**
	 * @return Returns the database user.
	 */
	public String getUser() {
		return properties.getProperty("user");
	}
	
	/**
	 * @return Returns the password of the database user.
	 */
	public String getPassword() {
		return properties.getProperty("password");
	}
}
