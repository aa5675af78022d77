/*
 * Stand-in for the tablet platform's library: a user of the platform's user store.
 */
package it.velreria.vimar.lib.beans;

public class User {

	private final int id;
	private final String username;

	public User(int id, String username) {
		this.id = id;
		this.username = username;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}
}
