/*
 * Stores daily words and saved favourites in a SQLite database named wordsday, where the words
 * table's word_show flag marks which words have been revealed and the fav table holds copies of
 * saved words. Every query method uses the handle set by open(), so open() must run first and
 * close() after. updateData reveals the next unshown word, getName, getDef and getEx read the
 * latest revealed one, previous and next step by _id among revealed rows with wrap-around, and the
 * fav methods add, list, read and remove favourites by name.
 */
package com.callarix.daysworld;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DbWords {
	public static final String KEY_ROWID="_id";
	public static final String KEY_NAME="word_name";
	public static final String KEY_DEF="word_def";
	public static final String KEY_TYPE="word_type";
	public static final String KEY_EX="word_ex";
	public static final String KEY_SHOW="word_show";
	
	private static final String DATABASE_NAME="wordsday";
	private static final String DATABASE_TABLE="words";
	private static final String DATABASE_TABLE1="fav";
	private static final int DATABASE_VERSION=1;
	
	
	private DbHelper ourHelper;
	private final Context ourContext;
	private SQLiteDatabase ourDatabase;
	
	/**
	 * Creates only the fav table; a version bump drops and rebuilds fav, losing saved favourites.
	 */
	private static class DbHelper extends SQLiteOpenHelper
	{

		public DbHelper(Context context) {
			super(context,DATABASE_NAME,null,DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE fav (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"word_name TEXT NOT NULL, " +
					"word_def TEXT NOT NULL, " +
					"word_type TEXT NOT NULL, " +
					"word_ex TEXT NOT NULL);");
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE1);
			onCreate(db);
		}
		
	}
	
	public DbWords(Context c)
	{
		ourContext=c;
		
	}
	
	/**
	 * Builds a new helper and writable handle on each call and returns this, so a caller can chain
	 * it after construction.
	 */
	public DbWords open()
	{
		ourHelper = new DbHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}
	
	public void close()
	{
		ourHelper.close();
	}
	
	/**
	 * Returns word_name of the last row with word_show=1 in the order the query returns; with no
	 * shown row the cursor has no valid position and getString throws.
	 */
	public String getName()
	{
		String[] columns=new String[]{KEY_ROWID,KEY_NAME,KEY_DEF,KEY_TYPE,KEY_EX,KEY_SHOW};
		Cursor c=ourDatabase.query(DATABASE_TABLE, columns, KEY_SHOW + "=" + "1", null, null, null, null);
		String name=null;
		
		if(c != null)
		{
			c.moveToLast();
			name=c.getString(1);
			c.close();
		}
		return name;
	}
	/**
	 * Same query as getName, returning word_def (column 2).
	 */
	public String getDef()
	{
		String[] columns=new String[]{KEY_ROWID,KEY_NAME,KEY_DEF,KEY_TYPE,KEY_EX,KEY_SHOW};
		Cursor c=ourDatabase.query(DATABASE_TABLE, columns, KEY_SHOW + "=" + "1", null, null, null, null);
		String def = null;
		
		if(c != null)
		{
			c.moveToLast();
			def=c.getString(2);
			c.close();
		}
		return def;
	}

	/**
	 * Same query again, returning word_ex (column 4).
	 */
	public String getEx()
	{
		String[] columns=new String[]{KEY_ROWID,KEY_NAME,KEY_DEF,KEY_TYPE,KEY_EX,KEY_SHOW};
		Cursor c=ourDatabase.query(DATABASE_TABLE, columns, KEY_SHOW + "=" + "1", null, null, null, null);
		String ex=null;
		
		if(c != null)
		{
			c.moveToLast();
			ex=c.getString(4);
			c.close();
		}
		return ex;
	}
	
	/**
	 * Reveals one word: takes the first row with word_show=0, sets its flag to 1 so getName and
	 * the other getters see it, and returns its name; when no unshown row exists it changes
	 * nothing and returns the string "null", not a null reference.
	 */
	public String updateData()
	{
		String name="null";
		// iRow stays -1 unless a row is read, and the update below runs only when a row was read.
		int iRow=-1;
		
		String[] columns=new String[]{KEY_ROWID,KEY_NAME,KEY_DEF,KEY_TYPE,KEY_EX,KEY_SHOW};
		Cursor c=ourDatabase.query(DATABASE_TABLE, columns, KEY_SHOW + "=" + "0", null, null, null, null);
				
		if(c != null && c.moveToFirst())
		{
			iRow=c.getInt(0);
			name=c.getString(1);
		}
		c.close();
		
		if (iRow != -1)
		{
			ContentValues cvUpdate=new ContentValues();
			cvUpdate.put(KEY_SHOW, 1);
			ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + iRow, null);
		}
		return name;
	}
	
	/**
	 * Returns the current word's three values with the earlier shown word prepended: inserting at
	 * indexes 0 to 2 pushes the current word to 3 to 5. Example: for a word at _id 5 with _id 4
	 * shown, the result is [w4 col1, w4 col2, w4 col3, w5 col1, w5 col2, w5 col3]; if _id 4 is
	 * unshown, only w5's three items remain.
	 */
	public ArrayList<String> previous(String name)
	{ 
		int irow;
		ArrayList<String> data=new ArrayList<String>();
		
		String name1,def1,ex1;
		
		String[] columns=new String[]{KEY_ROWID,KEY_NAME,KEY_DEF,KEY_TYPE,KEY_EX,KEY_SHOW};
		Cursor c=ourDatabase.query(DATABASE_TABLE, columns, KEY_NAME + "=?", new String[]{String.valueOf(name)}, null, null, null);
		// A name missing from words leaves the cursor empty, and the getString calls below throw.
		c.moveToFirst();
				
		String nam2=c.getString(1);
		String def2=c.getString(2);
		String ex2=c.getString(3);
		
		data.add(0, nam2);
		data.add(1, def2);
		data.add(2, ex2);
		
		if(c != null)
		{
			// At _id 1 there is no earlier row, so it wraps to the last shown row.
			if (c.getInt(0) == 1)
			{
				Cursor cp=ourDatabase.query(DATABASE_TABLE, columns, KEY_SHOW + "=1", null, null, null, null);
				cp.moveToLast();
				
				String namp=cp.getString(1);
				String defp=cp.getString(2);
				String exp=cp.getString(3);
				
				data.add(0, namp);
				data.add(1, defp);
				data.add(2, exp);
				cp.close();
			}
			else
			{
				irow=c.getInt(0);
				irow=irow-1;
				Cursor c1=ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + irow , null, null, null, null);
				c1.moveToFirst();
				
				// Index 5 in columns is word_show; the neighbour is added only when it was shown.
				if(c1.getInt(5) == 1)
				{
					name1=c1.getString(1);
					def1=c1.getString(2);
					ex1=c1.getString(3);
					data.add(0, name1);
					data.add(1, def1);
					data.add(2, ex1);
				}
				c1.close();
			}
			c.close();
		}
	
		return data; 
	}
	
	/**
	 * Mirrors previous: prepends the row at _id plus one when it exists and is shown, otherwise
	 * wraps to the first shown row, so a returned list has six items.
	 */
	public ArrayList<String> next(String name)
	{
		int irow;
		ArrayList<String> data=new ArrayList<String>();
		
		String name1,def1,ex1;
		
		String[] columns=new String[]{KEY_ROWID,KEY_NAME,KEY_DEF,KEY_TYPE,KEY_EX,KEY_SHOW};
		Cursor c=ourDatabase.query(DATABASE_TABLE, columns, KEY_NAME + "=?", new String[]{String.valueOf(name)}, null, null, null);
		c.moveToFirst();
				
		String nam2=c.getString(1);
		String def2=c.getString(2);
		String ex2=c.getString(3);
		
		data.add(0, nam2);
		data.add(1, def2);
		data.add(2, ex2);
		
		if(c != null)
		{
			irow=c.getInt(0);
			irow=irow+1;
				
			Cursor c1=ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + irow , null, null, null, null);
			c1.moveToFirst();
					
			// Index 5 in columns is word_show; when the next _id exists and was shown, it is used.
			if(c1.getCount() > 0 && c1.getInt(5) == 1 )
			{
				name1=c1.getString(1);
				def1=c1.getString(2);
				ex1=c1.getString(3);
				data.add(0, name1);
				data.add(1, def1);
				data.add(2, ex1);
			}
			else
			{
				// The getCount check above keeps the last id from reading an empty cursor.
				Cursor cn=ourDatabase.query(DATABASE_TABLE, columns, KEY_SHOW + "=1", null, null, null, null);
				cn.moveToFirst();
				String namn=cn.getString(1);
				String defn=cn.getString(2);
				String exn=cn.getString(3);
				data.add(0, namn);
				data.add(1, defn);
				data.add(2, exn);
				cn.close();
			}
			c1.close();
			c.close();
		}
		
		return data;
	}
	
	/**
	 * Collects every favourite name in query order; with no rows, isAfterLast is already true and
	 * the list stays empty.
	 */
	public ArrayList<String> getFav()
	{	
		String[] columns=new String[]{KEY_ROWID,KEY_NAME};
		String name=null;
		ArrayList<String> data=new ArrayList<String>();
		
		Cursor c=ourDatabase.query(DATABASE_TABLE1, columns, null, null, null, null, null);
		c.moveToFirst();
		while(c.isAfterLast() == false)
		{
			name=c.getString(1);
			data.add(name);
			c.moveToNext();
		}
		c.close();
		
		return data;
	}
	
	/**
	 * Inserts only when no fav row has the same word_name, so saving a word twice keeps one copy.
	 */
	public void putFav(String namefav,String deffav,String typefav, String exfav)
	{
		String[] columns=new String[]{KEY_ROWID,KEY_NAME};
		Cursor c=ourDatabase.query(DATABASE_TABLE1, columns, KEY_NAME + "=?", new String[]{String.valueOf(namefav)}, null, null, null);
		
		if(c.getCount() < 1)
		{
			ContentValues cvfav=new ContentValues();
			cvfav.put(KEY_NAME, namefav);
			cvfav.put(KEY_DEF, deffav);
			cvfav.put(KEY_TYPE, typefav);
			cvfav.put(KEY_EX, exfav);
			ourDatabase.insert(DATABASE_TABLE1, null, cvfav);	
		}
		c.close();
	}
	
	public void deletefav(String name)
	{
		ourDatabase.delete(DATABASE_TABLE1, KEY_NAME + "=?", new String[]{String.valueOf(name)});
	}
	
	/**
	 * Returns name, def, type and ex at indexes 0 to 3 from the first fav row with that name.
	 */
	public String[] getFavDetail(String name)
	{
		String[] fav = new String[4];
		
		String[] columns=new String[]{KEY_ROWID,KEY_NAME,KEY_DEF,KEY_TYPE,KEY_EX};
		Cursor c=ourDatabase.query(DATABASE_TABLE1, columns, KEY_NAME + "=?", new String[]{String.valueOf(name)}, null, null, null);
		c.moveToFirst();
		
		fav[0]=c.getString(1);
		fav[1]=c.getString(2);
		fav[2]=c.getString(3);
		fav[3]=c.getString(4);
		c.close();
		
		return fav;
	}
}
