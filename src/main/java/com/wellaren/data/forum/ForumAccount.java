/*
 * Holds one forum module's config flags and signed-in user, both filled by ForumManager. A flag
 * counts as on only for exactly "1", so null, "0" or a missing config all mean off.
 */
package com.wellaren.data.forum;

/** One forum module's account: the forum's config flags ("1" means yes) and the signed-in user. */
public final class ForumAccount
{
	public final long moduleId;
	/**
	 * Volatile because a background task writes these fields while the main thread reads them.
	 */
	public volatile Config forumConfig;
	public volatile User user;

	public ForumAccount(long moduleId)
	{
		this.moduleId = moduleId;
	}

	public boolean isSignedIn()
	{
		return user != null;
	}

	public boolean isMessageSupported()
	{
		return forumConfig != null && "1".equals(forumConfig.messagesEnabled);
	}

	public boolean isConversationSupported()
	{
		return forumConfig != null && "1".equals(forumConfig.conversationsEnabled);
	}

	public boolean isPeopleHidden()
	{
		return forumConfig != null && "1".equals(forumConfig.peopleHidden);
	}

	public boolean isGuestSearchEnabled()
	{
		return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
	}

	public static final class Config
	{
		public String signUpEnabled;
		public String guestPeopleEnabled;
		public String guestSearchEnabled;
		public String peopleHidden;
		public String messagesEnabled;
		public String conversationsEnabled;
	}

	public static final class User
	{
		public String userId;
		public String userName;
		public String avatarUrl;
	}
}
