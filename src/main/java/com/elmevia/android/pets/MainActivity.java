/*
 * Sets the app id used by the search calls to 1, loads the chips bar layout, and gives the chips
 * view its hint from resources.
 */
package com.elmevia.android.pets;

import android.app.Activity;
import android.os.Bundle;

import com.elmevia.android.model.AppSettings;
import com.elmevia.android.ui.chips.ChipsView;

/** The start: shows the chips bar. */
public class MainActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppSettings.getInstance().setAppId(1);
    setContentView(R.layout.chips_bar);
    ((ChipsView) findViewById(R.id.chips_view)).setHint(getString(R.string.chips_hint));
  }
}
