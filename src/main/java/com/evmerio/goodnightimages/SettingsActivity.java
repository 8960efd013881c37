/*
 * Settings screen with two actions: opening the privacy policy page and withdrawing ad consent.
 * Withdrawing resets the consent SDK status to UNKNOWN, clears both consent flags in the
 * "MYPREFERENCE" preferences, and closes the screen.
 */
package com.evmerio.goodnightimages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	ConsentInformation consentInformation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		sharedPreferences = getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
		// One editor is kept for the activity's whole life; only the withdraw action uses it.
		editor = sharedPreferences.edit();
		consentInformation = ConsentInformation.getInstance(getApplicationContext());
		findViewById(R.id.privacy_link).setOnClickListener(this);
		findViewById(R.id.withdraw_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.privacy_link:
			// An ACTION_VIEW intent hands the page to whichever app handles web links.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.privacy-host.example/privacy/")));
			break;
		case R.id.withdraw_btn:
			// Withdraws the stored consent; the start screen asks again when it resumes
			consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
			// Both keys are cleared, so neither a personalized nor a non-personalized choice stays
			// stored.
			editor.putBoolean("googleads_consent", false);
			editor.putBoolean("googleads_consent_np", false);
			// commit writes synchronously before finish, so the start screen reads the cleared
			// flags when it resumes.
			editor.commit();
			finish();
			break;
		default:
			break;
		}
	}
}
