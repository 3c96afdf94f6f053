/*
 * Offers a single instance method; each call opens a new connection, and nothing here closes it.
 */
package com.solnelio.engine.common;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * 通过JDBC按给定的驱动、地址和账号连接数据库
 */
public class Connect {
	public Connect() {
	}

	/**
	 * 连接方法，出错时返回null
	 */
	public Connection getConnection(String driverClassName, String url, String username, String password) {
		Connection conn = null;
		try {
			// STEP 1:装载驱动程序
			Class.forName(driverClassName).newInstance();
			// STEP 2:建立连接对象
			System.out.println("开始连接数据库");
			// Loading the driver class registers it with DriverManager, which then picks the
			// driver that accepts this url.
			conn = DriverManager.getConnection(url, username, password);
			System.out.println("连接数据库完成");
		} catch (Exception e) {
			System.out.println("操作数据库出错，请仔细检查");
			System.err.println(e.getMessage());
		}
		return conn;
	}
}
