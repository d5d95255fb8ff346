package com.sysavio.neptune.sso.auth.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Reads the login data of a CMS user (CMS_USER: name, password hash, external key, active flag).
 */
public class AuthenticationDao {

	private static final String FIND_USER_SQL =
			"SELECT USERNAME, PASSWORD, EXTERNALKEY, ACTIVE FROM CMS_USER WHERE USERNAME = ?";

	private final DataSource dataSource;

	public AuthenticationDao(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * @return the user with the given name, or null when there is none
	 */
	public UserInfo findUser(String userName) throws SQLException {
		Connection con = dataSource.getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(FIND_USER_SQL);
			try {
				ps.setString(1, userName);
				ResultSet rs = ps.executeQuery();
				try {
					if (!rs.next()) {
						return null;
					}
					UserInfo user = new UserInfo();
					user.userName = rs.getString(1);
					user.password = rs.getString(2);
					user.externalKey = rs.getString(3);
					user.isActive = rs.getInt(4) != 0;
					return user;
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} finally {
			con.close();
		}
	}
}
