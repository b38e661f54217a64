/*
 * Switches the app language between "zh" and "en". Each button opens a confirm dialog. On confirm,
 * the code replaces the LANG entry in the SETTING preferences, applies the language through
 * AppManager.changeLang, starts LoadingFoodchain and finishes this screen. Nothing is stored until
 * the dialog's confirm button is pressed.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dratanor.foodchain.manager.AppManager;

public class ChangeLanguage extends AbsActivity implements View.OnClickListener {
    private Button button_change_language_to_chinese, button_change_language_to_english;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/*
         * Item onClick
		 */
        button_change_language_to_chinese.setOnClickListener(this);
        button_change_language_to_english.setOnClickListener(this);
    }

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_change_language);
        button_change_language_to_chinese = (Button) findViewById(R.id.button_change_language_to_chinese);
        button_change_language_to_english = (Button) findViewById(R.id.button_change_language_to_english);

    }

    @Override
    public void onClick(View v) {
        if (v.equals(button_change_language_to_chinese)) {
            // The activity is captured in a final local so that the anonymous dialog listener can
            // pass it to the AppManager calls.
            final ChangeLanguage language = ChangeLanguage.this;
            // This branch labels the dialog buttons with confirm and cancel, while the English
            // branch uses confirm_english and cancel_english.
            setAlertDialog("", getResources().getString(R.string.dialog_change_to_chinese), getResources().getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The old LANG entry in dratanor.foodchain.setting is removed before the
                            // new code is stored and applied.
                            AppManager.removeFromPref(language, AppManager.Prefs_Folder.SETTING, "LANG");
                            // In this call the value "zh" comes before the key "LANG"; the English
                            // branch stores "en" with the same argument order.
                            AppManager.putStringToPref(language, AppManager.Prefs_Folder.SETTING, "zh", "LANG");
                            AppManager.changeLang(language, "zh");
                            // finish removes this screen from the back stack after
                            // LoadingFoodchain is started, so Back does not lead here.
                            ChangeLanguage.this.startActivity(new Intent(ChangeLanguage.this, LoadingFoodchain.class));
                            ChangeLanguage.this.finish();

                        }

                    }, getResources().getString(R.string.cancel));

        } else if (v.equals(button_change_language_to_english)) {
            // Same steps as the Chinese branch, with "en" stored and applied instead.
            final ChangeLanguage language = ChangeLanguage.this;
            setAlertDialog("", getResources().getString(R.string.dialog_change_to_english), getResources().getString(R.string.confirm_english),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppManager.removeFromPref(language, AppManager.Prefs_Folder.SETTING, "LANG");
                            AppManager.putStringToPref(language, AppManager.Prefs_Folder.SETTING, "en", "LANG");
                            AppManager.changeLang(language, "en");
                            ChangeLanguage.this.startActivity(new Intent(ChangeLanguage.this, LoadingFoodchain.class));
                            ChangeLanguage.this.finish();

                        }

                    }, getResources().getString(R.string.cancel_english));
        }
    }

}
