/*
 * Stores each pair in private SharedPreferences under keys built from the module id, such as
 * user_1 and password_1 for module 1, so each module keeps its own pair.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/** Keeps each forum account's user name and password across restarts; null clears a value. */
public final class CredentialStore
{
	private final SharedPreferences preferences;

	public CredentialStore(Context context)
	{
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumAccount account)
	{
		return preferences.getString("user_" + account.moduleId, null);
	}

	public String getPassword(ForumAccount account)
	{
		return preferences.getString("password_" + account.moduleId, null);
	}

	public void setUserName(ForumAccount account, String value)
	{
		// apply writes to memory at once and to disk later. A null value removes the key, so the
		// getter gives null again.
		preferences.edit().putString("user_" + account.moduleId, value).apply();
	}

	public void setPassword(ForumAccount account, String value)
	{
		preferences.edit().putString("password_" + account.moduleId, value).apply();
	}
}
