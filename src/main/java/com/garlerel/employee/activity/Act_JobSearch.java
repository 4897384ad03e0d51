/*
 * Empty activity that only calls the superclass onCreate, with no layout.
 */
package com.garlerel.employee.activity;

import android.app.Activity;
import android.os.Bundle;

public class Act_JobSearch extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}

}
