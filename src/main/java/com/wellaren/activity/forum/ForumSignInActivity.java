/*
 * Takes a user name and password and refuses an empty field at once. Otherwise it runs SignInTask,
 * which hands the pair to the shared ForumManager and signs in for the module off the main thread.
 * Back on the main thread it either stores the pair in CredentialStore and finishes with
 * RESULT_OK, or shows the refusal message and stays open.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.runners.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ExceptionLogger;

/** Signs in to the forum of ARG_MODULE_ID and, once the forum accepts, stores the credentials for its account. */
public class ForumSignInActivity extends AppCompatActivity
{
	private ApplicationContext appContext;
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		// Gives 0 when the intent carries no ARG_MODULE_ID, and the sign-in then runs for module
		// 0.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
				String password = ((EditText) findViewById(R.id.password)).getText().toString();
				if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))
				{
					((TextView) findViewById(R.id.message)).setText(R.string.sign_in_empty);
				}
				else
				{
					new SignInTask(userName, password).execute();
				}
			}
		});
	}

	private final class SignInTask extends BaseAsyncTask
	{
		private final String userName;
		private final String password;

		SignInTask(String userName, String password)
		{
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Object doInBackground()
		{
			try
			{
				// The pair must be set before loadUser, which returns without any request while
				// either value is null.
				appContext.forumManager.setCredentials(userName, password);
				appContext.forumManager.loadUser(moduleId);
				return true;
			}
			catch (Exception e)
			{
				ExceptionLogger.log(e);
				// Drops the refused pair so hasCredentials turns false and later loads do not try
				// it again.
				appContext.forumManager.setCredentials(null, null);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if ((Boolean) result)
			{
				// Gives the same account object that loadUser just filled, since getAccount
				// creates one only on first request.
				ForumAccount account = appContext.forumManager.getAccount(moduleId);
				appContext.credentialStore.setUserName(account, userName);
				appContext.credentialStore.setPassword(account, password);
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				((TextView) findViewById(R.id.message)).setText(R.string.sign_in_refused);
			}
		}

		@Override
		protected void onCancelled()
		{
		}
	}
}
