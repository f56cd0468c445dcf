/*
 * Stand-in for the card library's card, under the short name the app calls it by: a small working
 * replacement with only what the app uses (see README.md).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public abstract class b_2
{
	protected final Context v;

	public b_2(Context context)
	{
		v = context;
	}
}
