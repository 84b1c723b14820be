package com.zalnevik.stockcast;

import android.app.Activity;
import android.os.Bundle;

import kr.co.zalnevik.android.thnkinv.R;
import kr.co.zalnevik.gtmlibtest.SettingsCaller;

/**
 * The problem-solving guide of the option screen: data saver, battery optimization and power
 * saving rows, each with a button to its system settings.
 */
public class ProblemSolvingActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_solving);
		// Runs after setContentView so the views exist. Each row id is followed by its button id,
		// and the power-saving row also passes its text view.
		SettingsCaller.getInstance().init(this,
				R.id.llDataSaver, R.id.btnDataSaver,
				R.id.llBatteryOpt, R.id.btnBatteryOpt,
				R.id.llPowerSaving, R.id.txtPowerSaving, R.id.btnPowerSaving);
	}
}
