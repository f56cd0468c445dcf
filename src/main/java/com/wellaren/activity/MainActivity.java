/*
 * Shows the forum account screen. On a fresh start it puts a ForumAccountFragment into the content
 * area, given the module id from the settings. The action bar takes the settings' colour on every
 * creation. refreshMenu rebuilds the options menu, and sign-in and sign-up results are passed on
 * to the fragment.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumAccountFragment;
import com.wellaren.manager.ConfigManager;

/** The start: shows the account screen of the forum module that the app's settings name. */
public class MainActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ConfigManager.Config config = ((ApplicationContext) getApplication()).configManager.config;
		// A missing or unreadable ActionBarBgColor makes Color.parseColor throw, so the activity
		// fails to start.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.ActionBarBgColor)));
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, and replacing it would reload the screen from scratch.
		if (savedInstanceState == null)
		{
			Bundle arguments = new Bundle();
			arguments.putLong("ARG_MODULE_ID", config.ForumModuleId);
			ForumAccountFragment fragment = new ForumAccountFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}

	public void refreshMenu()
	{
		invalidateOptionsMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// After signing in (3) or up (7) the account screen loads again, as for its own request 111.
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK)
		{
			getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, resultCode, data);
		}
	}
}
