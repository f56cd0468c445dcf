/*
 * Stand-in for the card library's card with a list (see README.md): w() builds the header from a() and
 * the rows from c(); CardViewNative inflates d() for each row and has a(row, view) fill it.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2
{
	private i header;
	private List<c_2> rows;

	public a_2(Context context)
	{
		super(context);
	}

	public void w()
	{
		header = a();
		b();
		rows = c();
	}

	/** The empty-list view switch: this stand-in has no empty view (the app turns it off). */
	protected void a(boolean useEmptyView)
	{
	}

	public i getHeader()
	{
		return header;
	}

	public List<c_2> getRows()
	{
		return rows;
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract View a(c_2 row, View convertView);

	public abstract int d();

	/** A row of the list. */
	public interface c_2
	{
		void a(d_2 listener);

		d_2 getListener();
	}

	/** Called with the row that was tapped. */
	public interface d_2
	{
		void a(c_2 row);
	}

	public static class a_3 implements c_2
	{
		protected final b_2 parentCard;
		private d_2 listener;

		public a_3(b_2 parentCard)
		{
			this.parentCard = parentCard;
		}

		@Override
		public void a(d_2 listener)
		{
			this.listener = listener;
		}

		@Override
		public d_2 getListener()
		{
			return listener;
		}
	}
}
