/*
 * Keeps a comma-separated list of ids under the "Favorite" key of the "OptionFile" shared
 * preferences, with add, remove and membership checks. Each method reads the stored string again,
 * splits it on commas and compares entries with equals. Add and remove then write the result back
 * through a fresh editor and commit it synchronously.
 */
package com.zalnevik.anchorlib.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.utility.SB_DLog;

public class SessionManager
{
	SharedPreferences pref;

	SharedPreferences.Editor editor;

	Context _context;

	int PRIVATE_MODE = 0;

	private static final String PREF_NAME = "OptionFile";

	@SuppressLint("CommitPrefEdits")
	public SessionManager(Context context)
	{
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	public SharedPreferences getPref()
	{
		return pref;
	}

	/**
	 * Appends the id only when no entry matches it; for example, stored "a,b" plus "c" becomes
	 * "a,b,c", while adding "b" puts nothing but still commits. With no stored value, the id alone
	 * is stored.
	 */
	public void addFavorite(String _chief_id) 
	{
		String favorite = pref.getString("Favorite",null);
		SharedPreferences.Editor editor = pref.edit();
		if(favorite !=null)
		{
			String joined = "";
			String ids[] = favorite.split(",");
			Boolean result =false;
			for(int i=0; i< ids.length;i++)
				if(ids[i].equals(_chief_id))
					result = true;
			if(!result)
			{
				for(int i=0; i< ids.length;i++)
					joined +=ids[i]+",";			
				editor.putString("Favorite", joined + _chief_id);
			}
		}
		else
			editor.putString("Favorite", _chief_id);
		editor.commit();
	}

	public void removeFavorite(String _chief_id) 
	{
		String favorite = pref.getString("Favorite",null);
		SharedPreferences.Editor editor = pref.edit();

		if(favorite !=null)
		{
			String joined = "";
			String ids[] = favorite.split(",");

			// Rebuilds the string without matching entries; for example, removing "b" from "a,b,c"
			// gives "a," then skips "b", then appends "c" with no comma because it is last, so the
			// result is "a,c".
			for(int i=0; i< ids.length;i++)
			{
				if(ids[i].equals(_chief_id))
					SB_DLog.d("nick", "remove from favorite : "+_chief_id);
				else if(i+1<ids.length){
					joined +=ids[i]+",";
				}
				else
					joined += ids[i];
			}
			editor.putString("Favorite", joined);
			editor.commit();
		}
	}

	/**
	 * Returns false when the key is absent; otherwise true if any comma-separated entry equals the
	 * id exactly.
	 */
	public Boolean isFavorite(String _chief_id) 
	{
		String favorite = pref.getString("Favorite",null);
		Boolean result =false;

		if(favorite !=null)
		{		
			String ids[] = favorite.split(",");
			for(int i=0; i< ids.length;i++)
				if(ids[i].equals(_chief_id))
				{
					SB_DLog.d("result", "result : "+ids[i]+" nick : "+_chief_id);
					result = true;
				}
		}
		return result;
	}
}
