/*
 * Stores signed-in accounts in the User table through ActiveAndroid and offers two lookups by
 * name: one exact and one by prefix.
 */
package com.mobile.myeye.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/** An account signed in on this phone; its password is kept only when "remember" was chosen. */
@Table(name = "User")
public class User extends Model {
	@Column(name = "UserName")
	public String username;
	@Column(name = "Password")
	public String password;

	public User() {
		super();
	}

	public User(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public static User findByUserName(String username) {
		List<User> users = new Select().from(User.class).where("UserName = ?", username).execute();
		// Returns the first matching row when several share a name, and null when none match.
		return users == null || users.isEmpty() ? null : users.get(0);
	}

	/** The names signed in before that start with prefix, for the login field's suggestions. */
	public static List<String> allUsernames(String prefix) {
		// SQLite LIKE ignores case for ASCII letters, and a % or _ in the prefix acts as a
		// wildcard. An empty prefix matches every name.
		List<User> users = new Select().from(User.class).where("UserName LIKE ?", prefix + "%").execute();
		List<String> names = new ArrayList<String>();
		if (users != null) {
			for (User user : users) {
				names.add(user.username);
			}
		}
		// Never null; the list is empty when no name matches.
		return names;
	}
}
