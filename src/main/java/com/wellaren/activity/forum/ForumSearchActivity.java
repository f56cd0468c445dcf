package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Started by the account screen; shows its title only. */
public class ForumSearchActivity extends AppCompatActivity
{
}
