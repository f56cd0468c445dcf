/*
 * Shows a forum module's account screen as two cards. One card holds account actions that depend
 * on sign-in state and forum configuration; the other holds forum-wide entries. onActivityCreated
 * reads the module id, fetches the shared account object from forumManager, hides both card views
 * and starts LoadAccountTask. That task loads the missing configuration and user in the
 * background, then rebuilds both cards and the options menu. Item clicks open per-module
 * activities with the module id as an extra, and sign-out clears stored credentials before
 * SignOutTask runs.
 */
package com.wellaren.fragment.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.runners.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.prototypes.a_2.a_3;
import it.gmariotti.cardslib.library.prototypes.a_2.c_2;
import it.gmariotti.cardslib.library.prototypes.a_2.d_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own search listener: onCreateOptionsMenu registers this fragment for query and close
 * events. The fields below are filled in onCreate and onActivityCreated and are then read directly
 * by every inner card, list item and task.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
	/**
	 * Set in onCreate by casting the application context, so the app's Application class must be
	 * ApplicationContext; it supplies forumManager, credentialStore and configManager.
	 */
	protected ApplicationContext appContext;
	
	/**
	 * Both card views are looked up in onActivityCreated and hidden there, and each
	 * LoadAccountTask shows them again once it has rebuilt the cards.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Read from the ARG_MODULE_ID argument; passed to every forumManager call and put as
	 * ARG_MODULE_ID on each Intent this fragment starts.
	 */
	protected long moduleId;
	/**
	 * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after launching a
	 * search.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	/**
	 * Latest load started; the refresh menu item checks its status so a new load starts only after
	 * this one is FINISHED.
	 */
	private LoadAccountTask loadTask;
	/**
	 * Account object that forumManager returns for moduleId; loadAccount checks its forumConfig
	 * and user for null to pick which loads to run, and both cards build their items from it.
	 */
	private ForumAccount account;
	/**
	 * Ends the forum session in the background; the local user and stored credentials have already
	 * been cleared by the sign-out dialog before this task runs.
	 */
	private final class SignOutTask extends BaseAsyncTask
	{
		private boolean success;

		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected Object doInBackground()
		{
			success = appContext.forumManager.signOut(moduleId);
			// Session and cookies are dropped whatever signOut returned, so the manager keeps no
			// session even when the server call reports failure.
			appContext.forumManager.session = null;
			appContext.forumManager.cookies = null;
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			try
			{
				isAdded();
			}
			catch (Exception ex)
			{
				ExceptionLogger.log(ex);
			}
			
		}

		@Override
		protected void onCancelled()
		{

		}
	}
	
	/**
	 * Shows the progress bar, runs loadAccount off the UI thread, then replaces both cards with
	 * fresh instances built from the account's current state. The cards are rebuilt whether
	 * loadAccount returned true or false.
	 */
	private final class LoadAccountTask extends BaseAsyncTask
	{
		@Override
		protected void onPreExecute()
		{
			try
			{
				// getView() can be null here, and the resulting exception is logged so the load
				// still runs.
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				ExceptionLogger.log(e);
			}
		}

		@Override
		protected Object doInBackground()
		{
			return loadAccount();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// The fragment may be detached while the background work ran; getActivity() and
			// getString would then fail, so nothing is touched.
			if (!isAdded()) return;
			// The menu was built before this load; build it again, now that Search can be decided.
			getActivity().invalidateOptionsMenu();
			
			// A new card is made on every load, so its item list is built again from the account's
			// current sign-in state and config.
			AccountCard accountCard = new AccountCard(appContext);
			accountCard.w();

			// The first load installs the card with setCard; later loads, from refresh or an
			// activity result, pass the new card to the view's a method instead.
			if (ForumAccountFragment.this.accountCard.getCard() == null)
			{
				ForumAccountFragment.this.accountCard.setCard(accountCard);
			}
			else
			{
				ForumAccountFragment.this.accountCard.a(accountCard);
			}
			
			ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);

			ForumCard forumCard = new ForumCard(appContext);
			forumCard.w();

			if (ForumAccountFragment.this.forumCard.getCard() == null)
			{
				ForumAccountFragment.this.forumCard.setCard(forumCard);
			}
			else
			{
				ForumAccountFragment.this.forumCard.a(forumCard);
			}
			
			ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
			try
			{
				// The bar is not hidden at once: a fast fade-out plays, and ProgressHideListener
				// sets it GONE when the animation ends.
				if (getView() != null)
				{
					ProgressBar progressBar = getView().findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new ProgressHideListener(progressBar));
					progressBar.startAnimation(anim);
				}
			}
			catch (Exception e)
			{
				ExceptionLogger.log(e);
			}
		}

		@Override
		protected void onCancelled()
		{

		}
		
		/**
		 * Loads the forum configuration only when the account has none, and the user only when
		 * none is set. Before loading the user, it copies the stored user name and password into
		 * forumManager if the manager holds no credentials. For example, with forumConfig set,
		 * user null and credentials already present, only loadUser runs. It returns true when
		 * nothing threw, and false after logging any exception.
		 */
		private Boolean loadAccount()
		{
			Boolean result = false;
			try
			{
				if (account.forumConfig == null)
				{
					appContext.forumManager.loadForumConfig(moduleId);
				}

				if (account.user == null)
				{
					if (!appContext.forumManager.hasCredentials())
					{
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.setCredentials(username, password);
					}

					appContext.forumManager.loadUser(moduleId);
				}
				
				result = true;
			}
			catch (Exception e)
			{
				ExceptionLogger.log(e);
				result = false;
			}
			return result;
		}

	}

	/**
	 * Card with account actions. Its header shows the user name and avatar when signed in, and its
	 * items come from the override c below, which builds a new list on every call.
	 */
	public final class AccountCard extends a_2
	{
		private List<c_2> items;

		public AccountCard(Context context)
		{
			super(context);
		}

		@Override
		protected i a()
		{
			AccountCardHeader header = new AccountCardHeader(v);

			// A signed-in user with an empty user name gets the generic account title and no
			// avatarUrl, so the header falls back to the default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName))
			{
				header.A = account.user.userName;
				header.avatarUrl = account.user.avatarUrl;
			}
			else
			{
				header.A = getString(R.string.account);
			}

			return header;
		}
		
		@Override
        protected void b()
        {
	        a(false);
        }
		
		@Override
		protected List<c_2> c()
		{

			// Sign in and sign up appear only while signed out. Messages, conversations, profile
			// and sign out appear only while signed in, in that order. A signed-out account whose
			// config does not enable sign-up gets just the sign-in item.
			items = new ArrayList<c_2>();
			
			if (!account.isSignedIn())
			{
				AccountListItem signItem = new AccountListItem(this);
				signItem.label = getString(R.string.sign_in);
				signItem.action = "SIGNIN";
				signItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signItem);
			}
			
			// Sign-up needs a loaded config whose signUpEnabled string is exactly "1"; a null
			// config, for instance after a failed load, hides it.
			if (!account.isSignedIn() && (account.forumConfig != null && account.forumConfig.signUpEnabled != null && account.forumConfig.signUpEnabled.equals("1")))
			{
				AccountListItem signUpItem = new AccountListItem(this);
				signUpItem.label = getString(R.string.sign_up);
				signUpItem.action = "SIGNUP";
				signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signUpItem);
			}
			
			// Messages and conversations are each gated on the account's own capability check, so
			// a signed-in user may see neither.
			if (account.isSignedIn() && account.isMessageSupported())
			{
				AccountListItem msgItem = new AccountListItem(this);
				msgItem.label = getString(R.string.messages);
				msgItem.action = "MESSAGE";
				msgItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(msgItem);
			}
			
			if (account.isSignedIn() && account.isConversationSupported())
			{
				AccountListItem convItem = new AccountListItem(this);
				convItem.label = getString(R.string.conversations);
				convItem.action = "CONVERSATION";
				convItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(convItem);
			}
			
			if (account.isSignedIn())
			{
				AccountListItem profileItem = new AccountListItem(this);
				profileItem.label = getString(R.string.profile);
				profileItem.action = "PROFILE";
				profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(profileItem);
			}

			if (account.isSignedIn())
			{
				AccountListItem signoutItem = new AccountListItem(this);
				signoutItem.label = getString(R.string.sign_out);
				signoutItem.action = "SIGNOUT";
				signoutItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signoutItem);
			}

			return items;
		}

		@Override
		public View a(final c_2 cardListItem, View convertView)
		{

			// The row ids must exist in the layout that d returns. value is never set by c, so
			// setText(null) leaves the value column blank.
			TextView list_row_label = convertView.findViewById(R.id.row_label);
			TextView list_row_value = convertView.findViewById(R.id.row_value);
			ImageView iconView = convertView.findViewById(R.id.icon);

			AccountListItem item = (AccountListItem) cardListItem;

			list_row_label.setText(item.label);
			list_row_value.setText(item.value);
			iconView.setImageResource(item.iconRes);
			// Tints every icon with a fixed blue at alpha 200 of 255, about 78% opaque, with RGB
			// 60, 178, 239.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public int d()
		{
			// Only the exact string "DARK" picks the dark row layout; any other value, including
			// "dark", picks the light one.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			{
				return R.layout.forum_account_cardwithlist_item_dark;
			}
			else
			{
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Row data plus a click handler that dispatches on the action string set in c.
		 */
		public class AccountListItem extends a_3
		{
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountListItem(b_2 parentCard)
			{
				super(parentCard);
				

				// Every branch passes moduleId. Sign in and sign up start through the host
				// activity with startActivityForResult and request codes 3 and 7, so their results
				// go to the activity; the other branches start from the application context.
				a(new d_2()
				{
					@Override
					public void a(c_2 cardListItem)
					{
						AccountListItem item = (AccountListItem) cardListItem;
						if (item.action.equals("MESSAGE"))
						{
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("CONVERSATION"))
						{
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);	
						}
						else if (item.action.equals("SETTINGS"))
						{
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);	
						}
						else if (item.action.equals("PEOPLE"))
						{
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("PROFILE"))
						{
							// Sign-in state is checked again at click time because the list can
							// outlive a sign-out; the profile gets the user's name and id.
							if (account.isSignedIn())
							{
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);	
							}
						}
						else if (item.action.equals("SIGNIN"))
						{
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 3);
						}
						else if (item.action.equals("SIGNUP"))
						{
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						}
						else if (item.action.equals("SIGNOUT"))
						{
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
							        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
							        {
								        public void onClick(DialogInterface dialog, int which)
								        {
								        	// Local state goes first on the UI thread: the user
								        	// and stored name and password are cleared before
								        	// SignOutTask calls the server. The menu is then
								        	// refreshed through a cast that requires the host to
								        	// be MainActivity.
								        	account.user = null;
											appContext.credentialStore.setUserName(account, null);
											appContext.credentialStore.setPassword(account, null);
											
											new SignOutTask().execute();
											
											((MainActivity) getActivity()).refreshMenu();
								        }
							        }).setNegativeButton(getString(R.string.no), null).show();
						}

					}

				});
			}

		}

		/**
		 * Header that binds the avatar and title into the shared header layout, picking the avatar
		 * and title colour from the theme.
		 */
		public class AccountCardHeader extends i
		{
			public String avatarUrl;

			public AccountCardHeader(Context context)
			{
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view)
			{
				if (view == null)
				{
					return;
				}

				// Image Picture
				SimpleDraweeView iconView = view.findViewById(R.id.card_header_ico);
				if (iconView != null)
				{
					try
					{
						// With no avatar URL, a bundled default avatar matching the theme is
						// loaded; otherwise the URL is parsed and fetched. Passing the old
						// controller lets Fresco reuse it, and animated images do not start
						// playing on their own.
						if (TextUtils.isEmpty(avatarUrl))
						{

							if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
							{
								ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build();
								DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setAutoPlayAnimations(false).setOldController(iconView.getController()).build();
								iconView.setController(controller);	
							}
							else
							{
								ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build();
								DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setAutoPlayAnimations(false).setOldController(iconView.getController()).build();
								iconView.setController(controller);	
							}
						}
						else
						{
							ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build();
							DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setAutoPlayAnimations(false).setOldController(iconView.getController()).build();
							iconView.setController(controller);
						}
					}
					catch (Exception e)
					{
						// An image failure is only logged, so the title below is still bound.
						ExceptionLogger.log(e);
					}
				}

				// Title
				TextView title = view.findViewById(R.id.card_header_title);
				if (title != null)
				{
					title.setText(A);

					if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
					{
						title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					}
					else
					{
						title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}

		}

	}
	
	/**
	 * Card with forum-wide entries: a fixed forum title, an optional people entry and a statistics
	 * entry.
	 */
	public final class ForumCard extends a_2
	{
		private List<c_2> items;

		public ForumCard(Context context)
		{
			super(context);
		}

		@Override
		protected i a()
		{
			ForumCardHeader header = new ForumCardHeader(v);
			// imageUrl is never assigned on this header, so ForumCardHeader hides its icon.
			header.A = getString(R.string.forum);
			
			return header;
		}
		
		@Override
        protected void b()
        {
	        a(false);
        }

		@Override
		protected List<c_2> c()
		{

			items = new ArrayList<c_2>();

			// People needs a loaded config, people not hidden, and either guest viewing enabled
			// ("1") or a signed-in user. For example, a guest with guestPeopleEnabled "0" sees
			// only Statistics.
			if (account.forumConfig != null && !account.isPeopleHidden() && ((account.forumConfig.guestPeopleEnabled != null && account.forumConfig.guestPeopleEnabled.equals("1")) || account.isSignedIn()))
			{
				ForumListItem peopleItem = new ForumListItem(this);
				peopleItem.label = getString(R.string.people);
				peopleItem.action = "PEOPLE";
				peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(peopleItem);
			}

			// Statistics is added unconditionally, so this card always has at least one row.
			ForumListItem statItem = new ForumListItem(this);
			statItem.label = getString(R.string.statistics);
			statItem.action = "STATISTICS";
			statItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(statItem);

			return items;
		}

		@Override
		public View a(final c_2 cardListItem, View convertView)
		{

			TextView list_row_label = convertView.findViewById(R.id.row_label);
			TextView list_row_value = convertView.findViewById(R.id.row_value);
			ImageView iconView = convertView.findViewById(R.id.icon);

			ForumListItem item = (ForumListItem) cardListItem;

			list_row_label.setText(item.label);
			list_row_value.setText(item.value);
			iconView.setImageResource(item.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public int d()
		{
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			{
				return R.layout.forum_account_cardwithlist_item_dark;
			}
			else
			{
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
		
		public class ForumCardHeader extends i
		{
			public String imageUrl;

			public ForumCardHeader(Context context)
			{
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view)
			{
				if (view == null)
				{
					return;
				}

				// Image Picture
				SimpleDraweeView iconView = view.findViewById(R.id.card_header_ico);
				if (iconView != null)
				{
					try
					{
						// An empty imageUrl hides the icon with GONE instead of showing a
						// placeholder, so the title takes its space.
						if (TextUtils.isEmpty(imageUrl))
						{

							iconView.setVisibility(View.GONE);
						}
						else
						{
							ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build();
							DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setAutoPlayAnimations(false).setOldController(iconView.getController()).build();
							iconView.setController(controller);
						}
					}
					catch (Exception e)
					{
						ExceptionLogger.log(e);
					}
				}

				// Title
				TextView title = view.findViewById(R.id.card_header_title);
				if (title != null)
				{
					title.setText(A);

					if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
					{
						title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					}
					else
					{
						title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}

		}
		
		public class ForumListItem extends a_3
		{
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public ForumListItem(b_2 parentCard)
			{
				super(parentCard);
				// Only STATISTICS and PEOPLE are handled; any other action does nothing on click.
				a(new d_2()
				{
					@Override
					public void a(c_2 cardListItem)
					{
						ForumListItem item = (ForumListItem) cardListItem;

						if (item.action.equals("STATISTICS"))
						{
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("PEOPLE"))
						{
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}

					}

				});
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu would not run for this fragment, and the search
		// and refresh items would not appear.
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;

		// Same theme rule as the cards: only "DARK" picks the dark layout.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		{
			view = inflater.inflate(R.layout.forum_account_dark, null);
		}
		else
		{
			view = inflater.inflate(R.layout.forum_account_light, null);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when ARG_MODULE_ID is missing, so the account lookup then uses
		// module 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumManager.getAccount(moduleId);
		
		// Get Card View
		accountCard = getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until the first load finishes; the views are found through the
		// activity, so their ids must be in its view hierarchy.
		accountCard.setVisibility(View.GONE);
		forumCard = getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		// Load forum
		loadTask = new LoadAccountTask();
		loadTask.execute();
		
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
	
			// Search is shown only when guests may search or the user is signed in, and only
			// inside MainActivity; otherwise it is hidden. Any exception, such as a null account,
			// is logged and leaves the menu as inflated.
			if (account.isGuestSearchEnabled() || account.isSignedIn())
			{
				if (getActivity() instanceof MainActivity)
				{
					searchItem.setVisible(true);
					
					searchView = (SearchView) searchItem.getActionView();
					try
					{
						searchView.setIconifiedByDefault(true);
						searchView.setQueryHint(getString(R.string.search_hint));
	
						// Searchable settings come from the host activity's component. A null
						// SearchManager skips them, but the query and close listeners are still
						// set.
						SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
						if (null != searchManager)
						{
							SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
							searchView.setSearchableInfo(searchableInfo);
						}
	
						searchView.setOnQueryTextListener(this);
						searchView.setOnCloseListener(this);
					}
					catch (Exception ex)
					{
						ExceptionLogger.log(ex);
					}
	
					// Color.parseColor needs a value such as "#RRGGBB"; a bad value throws to the
					// outer catch and leaves the default icons. White icons are used when the
					// contrast helper returns white for the action bar colour.
					if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE)
					{
						refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
						searchItem.setIcon(R.drawable.ic_search_white_24dp);
					}
					else
					{
						refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
						searchItem.setIcon(R.drawable.ic_search_black_24dp);
					}
				}
				else
				{
					searchItem.setVisible(false);
				}
			}
			else
			{
				searchItem.setVisible(false);
			}
		}
		catch (Exception ex)
		{
			ExceptionLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_refresh:
			// A load that is pending or running blocks refresh; only no task or a FINISHED one
			// starts a new LoadAccountTask.
			if (loadTask == null || (loadTask != null && loadTask.status == BaseAsyncTask.TaskState.FINISHED))
			{
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 starts a fresh load without the running check that refresh uses; other
		// codes are ignored here.
		if (requestCode == 111)
		{
			// Load forum
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onClose()
	{
		// Returning false lets SearchView run its default close behaviour.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);

		// The action view is collapsed after handing off the query, so the bar returns to its
		// icons.
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Returning false leaves typing to SearchView's default handling, so nothing is searched
		// per keystroke.
		return false;
	}

	/**
	 * A view animation does not change visibility, so without this listener the bar would reappear
	 * after fading; onAnimationEnd sets it GONE.
	 */
	final class ProgressHideListener implements Animation.AnimationListener
	{
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			progressBar.setVisibility(View.GONE);
		}
	}
}
