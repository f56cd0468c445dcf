/*
 * Drives MainActivity against a ForumServer on a free port, with AsyncTask work held in a
 * PausedExecutorService so background steps run only when settle or a test calls runAll. Helpers
 * read a card as its header title followed by its row labels, tap a row by label, check started
 * intents, answer dialogs and read menu items. Credentials are stored before start when a test
 * needs the first load to sign in.
 */
package com.wellaren.fragment.forum;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.*;
import android.widget.*;

import com.amazon.runners.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;

import forumserver.ForumServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

import java.util.*;

/** The forum account screen as MainActivity shows it, against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest
{
	/**
	 * Holds AsyncTask jobs until runAll, so tests choose when background work happens and can
	 * count the queued jobs.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private ForumServer server;
	private ApplicationContext app;
	private ForumAccount account;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception
	{
		// Must run before any activity creates a task, or that task would bypass the paused
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Port 0 lets the system choose a free port, which url() then reports.
		server = new ForumServer(ForumServer.FORUM, 0);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// ForumManager holds this same Config object, so its requests go to this server from now
		// on.
		app.configManager.config.ForumServerUrl = server.url();
		// started() expects 1 in every intent, so these tests rely on ForumModuleId being 1 in the
		// settings.
		account = app.forumManager.getAccount(1);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private void start()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
	}

	private void settle()
	{
		// idle runs main-looper work, which may queue background jobs; runAll runs them, returns
		// how many ran, and their results post back to the looper. The loop stops once a round
		// runs none, then idles once more to deliver the last posted results.
		do
		{
			shadowOf(getMainLooper()).idle();
		}
		while (background.runAll() > 0);
		shadowOf(getMainLooper()).idle();
	}

	private void store(String userName, String password)
	{
		app.credentialStore.setUserName(account, userName);
		app.credentialStore.setPassword(account, password);
	}

	/** The card's header title, then the label of each row. */
	private List<String> card(int id)
	{
		// Treats child 0 as the header and every later child as a row, which is how CardViewNative
		// lays them out.
		ViewGroup card = activity.findViewById(id);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < card.getChildCount(); i++)
		{
			texts.add(((TextView) card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label)).getText().toString());
		}
		return texts;
	}

	private void tap(int id, String label)
	{
		((ViewGroup) activity.findViewById(id)).getChildAt(card(id).indexOf(label)).performClick();
		// Runs what the click posted, such as a started intent or a dialog, but no background
		// jobs.
		shadowOf(getMainLooper()).idle();
	}

	private Intent started(Class<?> screen)
	{
		// Takes the oldest recorded start off the queue, so checks must follow the order of the
		// taps.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	private void answer(int button)
	{
		// Clicks a button of the most recently shown dialog, then runs what that click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private MenuItem menu(int id)
	{
		return shadowOf(activity).getOptionsMenu().findItem(id);
	}

	@Test
	public void opensSignedOutWithBothCards()
	{
		start();
		// A hidden progress view means the first load has finished. Search stays hidden for a
		// guest unless guestSearchEnabled is "1", as the guest search test shows.
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		assertEquals(asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), card(R.id.card_forum));
		assertFalse(menu(R.id.menu_search).isVisible());
	}

	@Test
	public void tapsOpenTheirScreens()
	{
		start();
		tap(R.id.card_forum, "Statistics");
		started(ForumStatisticsActivity.class);
		tap(R.id.card_forum, "People");
		started(ForumPeopleActivity.class);
		tap(R.id.card_account, "Sign in");
		// Sign in and sign up start for a result with codes 3 and 7, which are the codes
		// MainActivity forwards to the fragment as 111.
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		tap(R.id.card_account, "Sign up");
		assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void signsInWithStoredCredentialsAndOpensUserScreens()
	{
		// Stored before start so the first load signs in; the account card then leads with the
		// user name instead of its "Account" title.
		store("alice", "wonderland");
		start();
		assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
		assertTrue(menu(R.id.menu_search).isVisible());
		tap(R.id.card_account, "Profile");
		Intent profile = started(ForumProfileActivity.class);
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals("7", profile.getStringExtra("ARG_USER_ID"));
		tap(R.id.card_account, "Messages");
		started(ForumMessageActivity.class);
		tap(R.id.card_account, "Conversations");
		started(ForumConversationActivity.class);
	}

	@Test
	public void wrongStoredPasswordLeavesTheAccountSignedOut()
	{
		store("alice", "queen");
		start();
		// The refused login throws during loading, leaving user null and the account card in its
		// signed-out form.
		assertNull(account.user);
		assertEquals(asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
	}

	@Test
	public void signOutAsksAndYesSignsOutEvenWhenTheServerRefuses()
	{
		store("alice", "wonderland");
		start();
		tap(R.id.card_account, "Sign out");
		// The negative answer keeps the user signed in. The server is then stopped so the logout
		// request fails, showing that sign-out still happens locally.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(account.user);
		server.stop();
		tap(R.id.card_account, "Sign out");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(account.user);
		assertNull(app.credentialStore.getUserName(account));
		assertNull(app.credentialStore.getPassword(account));
		// Runs the background work queued by the answer before session and cookies are checked.
		settle();
		assertNull(app.forumManager.session);
		assertNull(app.forumManager.cookies);
		assertFalse(menu(R.id.menu_search).isVisible());
		assertFalse(app.forumManager.hasCredentials());
	}

	@Test
	public void refreshReloadsIntoTheSameViewsAndIsIgnoredWhileLoading()
	{
		start();
		// Kept to check that a refresh fills the existing card view instead of replacing it.
		View accountCard = activity.findViewById(R.id.card_account);
		store("alice", "wonderland");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// A second refresh while the first job is still queued adds no job, so runAll counts
		// exactly 1.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(1, background.runAll());
		settle();
		assertSame(accountCard, activity.findViewById(R.id.card_account));
		assertEquals("alice", card(R.id.card_account).get(0));
	}

	@Test
	public void cardsFollowTheForumFlags()
	{
		start();
		// Edits the loaded config object in place. The checks below hold only if refresh keeps
		// this object rather than fetching a new one through loadForumConfig.
		account.forumConfig.signUpEnabled = "0";
		account.forumConfig.guestPeopleEnabled = "0";
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(asList("Account", "Sign in"), card(R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), card(R.id.card_forum));
		store("alice", "wonderland");
		account.forumConfig.peopleHidden = "1";
		// null and "0" both count as off, because only exactly "1" turns a flag on.
		account.forumConfig.messagesEnabled = null;
		account.forumConfig.conversationsEnabled = "0";
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(asList("alice", "Profile", "Sign out"), card(R.id.card_account));
		// With peopleHidden "1", People is left out for a signed-in user too.
		assertEquals(asList("Forum", "Statistics"), card(R.id.card_forum));
	}

	@Test
	public void guestSearchSubmitsAQueryWithIconsInTheActionBarContrast()
	{
		start();
		account.forumConfig.guestSearchEnabled = "1";
		// refreshMenu only invalidates the menu, so idle must run before the rebuilt menu can be
		// read.
		activity.refreshMenu();
		shadowOf(getMainLooper()).idle();
		MenuItem search = menu(R.id.menu_search);
		assertTrue(search.isVisible());
		// White icons on the settings' action bar colour. By the formula in ColorUtils, yellow
		// #FFEB3B scores 76.245 + 137.945 + 6.726 ≈ 221, which is over 128, so black icons are
		// expected after the switch below.
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("tea party", true);
		Intent intent = started(ForumSearchActivity.class);
		assertEquals("tea party", intent.getStringExtra("ARG_SEARCH_QUERY"));
		// Submitting the query collapses the search view again.
		assertFalse(search.isActionViewExpanded());
		app.configManager.config.ActionBarBgColor = "#FFEB3B";
		activity.refreshMenu();
		shadowOf(getMainLooper()).idle();
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu(R.id.menu_refresh).getIcon()).getCreatedFromResId());
	}

	@Test
	public void onlyExactlyDarkSelectsTheDarkTheme()
	{
		// Only the exact string "DARK" picks the dark title colour; lower-case "dark" falls back
		// to light. Each start builds a new activity.
		app.configManager.config.PrimaryBgColor = "DARK";
		start();
		assertEquals(activity.getColor(R.color.theme_dark_title), title());
		app.configManager.config.PrimaryBgColor = "dark";
		start();
		assertEquals(activity.getColor(R.color.theme_light_title), title());
	}

	private int title()
	{
		return ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor();
	}

	private ForumSignInActivity signIn(Intent request, String userName, String password)
	{
		// Built from the captured request intent, so it gets the same ARG_MODULE_ID the account
		// screen sent.
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request).setup().get();
		((EditText) signIn.findViewById(R.id.user_name)).setText(userName);
		((EditText) signIn.findViewById(R.id.password)).setText(password);
		signIn.findViewById(R.id.sign_in_button).performClick();
		return signIn;
	}

	@Test
	public void signInScreenStoresAcceptedCredentialsAndResult3ReloadsAs111()
	{
		start();
		tap(R.id.card_account, "Sign in");
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		ForumSignInActivity signIn = signIn(request, "alice", "wonderland");
		settle();
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertTrue(signIn.isFinishing());
		assertEquals("wonderland", app.credentialStore.getPassword(account));
		// Delivers RESULT_OK for request 3, which MainActivity forwards to the fragment as 111 so
		// the screen reloads.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		settle();
		assertEquals("alice", card(R.id.card_account).get(0));
		assertTrue(menu(R.id.menu_search).isVisible());
	}

	@Test
	public void signInScreenRefusesAnEmptyFieldAndAWrongPassword()
	{
		// A hand-built request for module 1; no main screen is started in this test.
		Intent request = new Intent().putExtra("ARG_MODULE_ID", 1L);
		ForumSignInActivity signIn = signIn(request, "alice", "");
		// An empty field queues no background job.
		assertEquals(0, background.runAll());
		assertEquals(signIn.getText(R.string.sign_in_empty), ((TextView) signIn.findViewById(R.id.message)).getText());
		signIn = signIn(request, "alice", "queen");
		settle();
		assertEquals(signIn.getText(R.string.sign_in_refused), ((TextView) signIn.findViewById(R.id.message)).getText());
		assertFalse(signIn.isFinishing());
		// The refused attempt clears the manager's credentials and stores nothing.
		assertFalse(app.forumManager.hasCredentials());
		assertNull(app.credentialStore.getUserName(account));
	}
}
