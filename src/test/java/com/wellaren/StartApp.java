/*
 * Waits until the progress view is gone, then prints the visible menu titles in brackets on one
 * line and every shown text of the content area below it. The server is stopped at the end.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.amazon.runners.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.URL;
import java.time.Duration;

/**
 * Starts the app on its host here: MainActivity under Robolectric, against the forum server stand-in at the
 * settings' address, and prints the screen. -Dforum.user and -Dforum.password store credentials first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		ForumServer server = new ForumServer(ForumServer.FORUM, new URL(app.configManager.config.ForumServerUrl).getPort());
		ForumAccount account = app.forumManager.getAccount(app.configManager.config.ForumModuleId);
		// An unset property gives null, which clears any stored value, so the app then starts
		// signed out.
		app.credentialStore.setUserName(account, System.getProperty("forum.user"));
		app.credentialStore.setPassword(account, System.getProperty("forum.password"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits at most 100 rounds of 100 ms, about ten seconds. Each round sleeps for real so
		// background requests can finish, then runs the main looper's work that is due.
		for (int i = 0; i < 100 && activity.findViewById(R.id.progress).getVisibility() != View.GONE; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
		{
			System.out.print(menu.getItem(i).isVisible() ? "[" + menu.getItem(i).getTitle() + "] " : "");
		}
		System.out.println();
		print(activity.findViewById(android.R.id.content));
		server.stop();
	}

	private static void print(View view)
	{
		// Prints only shown, non-empty text views, while the loop below still walks every child of
		// a ViewGroup, depth first.
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
		{
			System.out.println(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
