/*
 * Loads config.properties from the raw resources once, in the constructor, into a public Config
 * whose fields stay writable afterward.
 */
package com.wellaren.manager;

import android.content.Context;

import com.amazon.runners.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads the app's settings from res/raw/config.properties. */
public final class ConfigManager
{
	public final Config config = new Config();

	public ConfigManager(Context context)
	{
		Properties properties = new Properties();
		try (InputStream in = context.getResources().openRawResource(R.raw.config))
		{
			properties.load(in);
		}
		catch (IOException e)
		{
			// A resource that cannot be read stops the app's start instead of leaving the fields
			// null.
			throw new IllegalStateException(e);
		}
		config.PrimaryBgColor = properties.getProperty("PrimaryBgColor");
		config.ActionBarBgColor = properties.getProperty("ActionBarBgColor");
		// Throws NumberFormatException when ForumModuleId is missing or not a whole number.
		config.ForumModuleId = Long.parseLong(properties.getProperty("ForumModuleId"));
		config.ForumServerUrl = properties.getProperty("ForumServerUrl");
	}

	public static final class Config
	{
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		public long ForumModuleId;
		public String ForumServerUrl;
	}
}
