/*
 * Stand-in for the tablet platform's library: its user and permission store. The users and their
 * permissions come from vimar-users.properties beside these sources; the logged-in user is the id
 * in the system property "vimar.user" (default 1), read on each call so that a run can switch user.
 */
package it.velreria.vimar.lib.model;

import android.content.Context;

import it.velreria.vimar.lib.beans.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ContentDataWrapper {

	private static final Properties USERS = new Properties();

	static {
		try (InputStream in = ContentDataWrapper.class.getResourceAsStream("/vimar-users.properties")) {
			USERS.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("vimar-users.properties unreadable", e);
		}
	}

	public ContentDataWrapper(Context context) {
	}

	public User getCurrentUser() {
		int id = Integer.parseInt(System.getProperty("vimar.user", "1"));
		return new User(id, USERS.getProperty("user." + id + ".name"));
	}

	/** The user's permission names joined with separator; "" when the user has none. */
	public String getPermissionOfUserAsString(User user, int type, String separator) {
		String permissions = USERS.getProperty("user." + user.getId() + ".permissions", "");
		return permissions.isEmpty() ? "" : String.join(separator, permissions.split(","));
	}
}
