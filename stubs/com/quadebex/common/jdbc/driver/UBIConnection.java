/*
 * Stand-in for the maker's own UDS JDBC driver connection (jdbc:ubi:uds: URLs), whose code is
 * not available. Only the type and the two fields the DATA handler sets are here; UBIDriver
 * never creates one.
 */
package com.quadebex.common.jdbc.driver;

import java.sql.Connection;
import java.util.Hashtable;

public abstract class UBIConnection implements Connection {

	public Hashtable userheaders = new Hashtable();
	public String cookie;
}
