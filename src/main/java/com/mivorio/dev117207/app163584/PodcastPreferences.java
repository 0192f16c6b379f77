/*
 * Shows the preferences from podcast_prefs inside an action-bar activity and keeps each list
 * preference's summary showing its chosen entry. A static helper lets other components read the
 * default play mode. The play-mode summary is set on resume, and a listener registered in onResume
 * and removed in onPause updates a list preference's summary whenever its value changes.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences
	extends SherlockPreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Falls back to STREAM when nothing is stored; a stored value that names no PlayMode makes
	 * valueOf throw.
	 */
	public static PlayMode getPlayMode(Context context)
	{
		PlayMode playMode = PlayMode.STREAM;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null)
		{
			playMode = PlayMode.valueOf(
				prefs.getString(PREFS_DEFAULT_PLAY_MODE,
					PlayMode.STREAM.name()));
		}

		return playMode;
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, true);
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}


		// Get a reference to the preferences
		playModePreference = (ListPreference)
			getPreferenceScreen().findPreference(PREFS_DEFAULT_PLAY_MODE);
	}

	@Override protected void onStart()
	{
		super.onStart();

	}

	@Override protected void onResume()
	{
		super.onResume();

		// Set here because the change listener fires only for later changes, not for the value
		// already stored.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null)
		{
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override protected void onPause()
	{
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override protected void onStop()
	{
		super.onStop();
		SessionTracker.onStop();
	}

	/**
	 * Keys whose preference is not a ListPreference, or is not on this screen, are ignored, since
	 * findPreference then gives another type or null.
	 */
	@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference)
		{
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}

	private ListPreference playModePreference;

	public static final String PREFS_DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";
}
