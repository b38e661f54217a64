/*
 * Settings screen with three buttons that lead to contact, password and language screens. Contact
 * and password open their screens only when AppManager.isLogin() is true; otherwise they send the
 * user to LoginSelectEntryPage. Language needs no login.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dratanor.foodchain.manager.AppManager;

public class Setting extends AbsActivity implements View.OnClickListener
{
	private Button button_setting_change_contact;
	private Button button_setting_change_lang;
	private Button button_setting_change_password;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The buttons are assigned only in findViewByID, so that method must have run inside
		// super.onCreate before these listeners are attached.
		button_setting_change_contact.setOnClickListener(this);
		button_setting_change_password.setOnClickListener(this);
		button_setting_change_lang.setOnClickListener(this);
		
	}
	@Override
	protected void findViewByID()
	{
		setContentView(R.layout.activity_setting);
		
		button_setting_change_lang=(Button)findViewById(R.id.button_setting_change_lang);
		button_setting_change_contact=(Button)findViewById(R.id.button_setting_change_contact);
		button_setting_change_password=(Button)findViewById(R.id.button_setting_change_password);
	}
	@Override
	public void onClick(View v)
	{
		// The clicked view is compared with each button field in turn, and a view matching none of
		// them does nothing.
		if(v.equals(button_setting_change_contact))
		{
			if(AppManager.isLogin())
				intentToNextClass(ChangeContact.class);
			else
				intentToNextClass(LoginSelectEntryPage.class);
		}
		else if(v.equals(button_setting_change_password))
		{
			if(AppManager.isLogin())
				intentToNextClass(ChangePassword.class);
			else
				intentToNextClass(LoginSelectEntryPage.class);
		}
		else if(v.equals(button_setting_change_lang))
		{
			intentToNextClass(ChangeLanguage.class);
		}
		
	}

}
