/*
 * Stand-in for the tablet platform's library (it.velreria.vimar.lib): the platform is a device that
 * this machine lacks. It binds no service: a run plays the platform by calling manageMessage.
 */
package it.velreria.vimar.lib.services;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import it.velreria.vimar.lib.beans.User;
import it.velreria.vimar.lib.model.ContentDataWrapper;

/**
 * Activity base of the platform's modules: it holds the logged-in user and receives the platform
 * service's messages (2 user changed, 3 status flag, 5 time changed).
 */
public abstract class Binding extends Activity {

	protected ContentDataWrapper wrapper;
	protected User currentUser;
	protected String currentUser_policies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wrapper = new ContentDataWrapper(this);
		currentUser = wrapper.getCurrentUser();
	}

	public abstract void manageMessage(Message msg);
}
