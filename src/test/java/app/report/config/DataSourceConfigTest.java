/*
 * Creates an H2 user with a password, parses a direct DataSource element under each password
 * attribute spelling, and connects with the URL, user and password the config reports.
 */
package app.report.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

/** A direct data source of ubiserver.xml connects with its password, spelled as the admin console writes it or normally. */
class DataSourceConfigTest {
	@Test
	void directSourceConnectsWithItsPassword() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database, and the user created in it, alive after
		// the first connection closes.
		String url = "jdbc:h2:mem:dsc;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			c.createStatement().execute("CREATE USER u PASSWORD 'pw' ADMIN");
		}
		// The first spelling has three s's, and both spellings must yield the password.
		for (String name : new String[] { "passsword", "password" }) {
			DataSourceConfig ds = (DataSourceConfig) ConfigNode.create("DataSource");
			ds.parse(new SAXBuilder().build(new StringReader("<DataSource id=\"h2\" type=\"direct\" driverClassName=\"org.h2.Driver\" url=\""
					+ url + "\" username=\"u\" " + name + "=\"pw\" charset=\"UTF-8\"/>")).getRootElement());
			try (Connection c = DriverManager.getConnection(ds.getUrl(), ds.getUsername(), ds.getPassword());
					ResultSet r = c.createStatement().executeQuery("SELECT CURRENT_USER")) {
				r.next();
				// H2 upper-cases the unquoted user name, so CURRENT_USER is "U". The attribute
				// name serves as the failure message.
				assertEquals("U", r.getString(1), name);
			}
		}
	}
}
