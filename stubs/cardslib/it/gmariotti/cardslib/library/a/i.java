/* Stand-in for the card library's card header (see README.md): its layout, filled by a(View). */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i
{
	public final int layoutId;
	public String A;

	public i(Context context, int layoutId)
	{
		this.layoutId = layoutId;
	}

	/** Fills the inflated header layout. */
	public void a(View view)
	{
	}
}
