/*
 * Sends requests to paths under ForumServerUrl through open and reads checked answers through
 * read, parsing the JSON into the module's ForumAccount. The credentials, the session cookie and
 * the accounts map are shared by every module. loadUser signs in with what setCredentials set and
 * keeps the returned cookie, which open then sends with each later request. signOut drops the
 * credentials before asking the server to end the session.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumAccount;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** Talks to the forum server that the app's settings name, and keeps one ForumAccount per module. */
public final class ForumManager
{
	/**
	 * Set by loadUser from the login cookie; session is the part of the cookie after its first
	 * '='.
	 */
	public volatile String session;
	public volatile String cookies;

	private final ConfigManager.Config config;
	/**
	 * A plain HashMap, touched only inside the synchronized getAccount.
	 */
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
	private volatile String userName;
	private volatile String password;

	public ForumManager(ConfigManager.Config config)
	{
		this.config = config;
	}

	/**
	 * Creates the account on first request and returns that same object on every later call.
	 */
	public synchronized ForumAccount getAccount(long moduleId)
	{
		ForumAccount account = accounts.get(moduleId);
		if (account == null)
		{
			account = new ForumAccount(moduleId);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public boolean hasCredentials()
	{
		return userName != null && password != null;
	}

	public void setCredentials(String userName, String password)
	{
		this.userName = userName;
		this.password = password;
	}

	public void loadForumConfig(long moduleId) throws Exception
	{
		// A GET that carries the cookie if there is one. A flag missing from the answer becomes
		// null, which ForumAccount reads as off.
		JSONObject json = new JSONObject(read(open("config", null)));
		ForumAccount.Config forumConfig = new ForumAccount.Config();
		forumConfig.signUpEnabled = json.optString("signUpEnabled", null);
		forumConfig.guestPeopleEnabled = json.optString("guestPeopleEnabled", null);
		forumConfig.guestSearchEnabled = json.optString("guestSearchEnabled", null);
		forumConfig.peopleHidden = json.optString("peopleHidden", null);
		forumConfig.messagesEnabled = json.optString("messagesEnabled", null);
		forumConfig.conversationsEnabled = json.optString("conversationsEnabled", null);
		getAccount(moduleId).forumConfig = forumConfig;
	}

	/** Signs in with the credentials held; with none the user stays null. A refused sign-in throws. */
	public void loadUser(long moduleId) throws Exception
	{
		if (!hasCredentials())
		{
			return;
		}
		HttpURLConnection connection = open("login", "user=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
		JSONObject json = new JSONObject(read(connection));
		// Keeps the name=value part of the Set-Cookie header: "session=ab12; HttpOnly" gives
		// cookies "session=ab12" and session "ab12". An answer without that header throws
		// NullPointerException.
		cookies = connection.getHeaderField("Set-Cookie").split(";")[0];
		session = cookies.substring(cookies.indexOf('=') + 1);
		ForumAccount.User user = new ForumAccount.User();
		// getString throws when userId or userName is missing, so the account keeps its previous
		// user.
		user.userId = json.getString("userId");
		user.userName = json.getString("userName");
		user.avatarUrl = json.optString("avatarUrl", null);
		getAccount(moduleId).user = user;
	}

	/** Forgets the credentials held and asks the server to end the session; returns whether it did. */
	public boolean signOut(long moduleId)
	{
		setCredentials(null, null);
		try
		{
			// An empty form makes this a POST that carries the cookie. Session and cookies are
			// left as they are here.
			return open("logout", "").getResponseCode() == HttpURLConnection.HTTP_OK;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private HttpURLConnection open(String path, String form) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(config.ForumServerUrl), path).openConnection();
		if (cookies != null)
		{
			connection.setRequestProperty("Cookie", cookies);
		}
		if (form != null)
		{
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return connection;
	}

	/** Reads the body of a 200 answer; any other answer throws. */
	private static String read(HttpURLConnection connection) throws IOException
	{
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK)
		{
			connection.disconnect();
			throw new IOException("The forum server answered " + code + " to " + connection.getURL());
		}
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8"))
		{
			return scanner.useDelimiter("\\A").next();
		}
	}
}
