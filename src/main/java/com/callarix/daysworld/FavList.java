/*
 * Each fill opens a DbWords, sets a fresh ArrayAdapter over getFav() and closes the database
 * again. onCreate fills once. The long-press handler passes the row's text to deletefav and then
 * fills again. A tap passes that same text to FavDetail as the "key" extra.
 */
package com.callarix.daysworld;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the saved words; a tap opens one in FavDetail, a long press removes it.
 */
public class FavList extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fill();
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DbWords db = new DbWords(FavList.this);
				db.open();
				db.deletefav((String) parent.getItemAtPosition(position));
				db.close();
				fill();
				// Returning true consumes the long press, so the ordinary click does not also fire
				// and open the word that was just removed.
				return true;
			}
		});
	}

	private void fill() {
		DbWords db = new DbWords(this);
		db.open();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, db.getFav()));
		db.close();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, FavDetail.class);
		intent.putExtra("key", (String) l.getItemAtPosition(position));
		startActivity(intent);
	}
}
