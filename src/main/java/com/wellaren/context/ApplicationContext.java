/*
 * Builds the settings, the forum connection and the credential store once per process, and shares
 * them through public fields.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;

public class ApplicationContext extends Application
{
	public ConfigManager configManager;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Fresco must be ready before any SimpleDraweeView is inflated.
		Fresco.initialize(this);
		configManager = new ConfigManager(this);
		// Needs configManager first. It keeps that same Config object, so later changes to its
		// fields reach later requests.
		forumManager = new ForumManager(configManager.config);
		credentialStore = new CredentialStore(this);
	}
}
