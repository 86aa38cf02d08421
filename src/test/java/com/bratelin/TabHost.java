package com.bratelin;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.robolectric.Robolectric;

/** Stands for the shell that hosts a tab fragment (MainActivity, SpaceFragment4): shows the fragment as the shell builds it. */
public class TabHost extends AppCompatActivity {

	public static <F extends Fragment> F show(F fragment) {
		TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}
}
