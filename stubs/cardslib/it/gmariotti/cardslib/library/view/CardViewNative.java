/*
 * Stand-in for the card library's card view (see README.md): lays out the card's header and one row
 * per item; a tap on a row calls that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout
{
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard()
	{
		return card;
	}

	public void setCard(b_2 card)
	{
		this.card = card;
		removeAllViews();
		// Only a_2 cards can be shown: any other b_2 throws ClassCastException here, while the
		// library's CardViewNative shows any card.
		a_2 listCard = (a_2) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		i header = listCard.getHeader();
		View headerView = inflater.inflate(header.layoutId, this, false);
		header.a(headerView);
		addView(headerView);
		for (final a_2.c_2 row : listCard.getRows())
		{
			View rowView = listCard.a(row, inflater.inflate(listCard.d(), this, false));
			rowView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					row.getListener().a(row);
				}
			});
			addView(rowView);
		}
	}

	/** Replaces the card it shows. */
	public void a(b_2 card)
	{
		setCard(card);
	}
}
