/*
 * Dialog with one text field and yes/no buttons whose text, hint, password masking and no-button
 * visibility come from setters. show inflates the layout, applies those settings and wires both
 * buttons to onClick, which passes the field's text to the yes listener or calls the no listener;
 * with no listener set, a button just dismisses. Setters take effect at the next show, since show
 * reads them once.
 */
package customView;

import android.app.Dialog;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dratanor.foodchain.R;

public class EditTextDialog extends Dialog implements android.view.View.OnClickListener 
{
	private EditText edittext_preview_sms_dialog;
	private Button button_preview_sms_dialog_yes;
	private Button button_preview_sms_dialog_no;
	private boolean isPassword = false;
	
	private OnYesButtonClickListener myListener;
	private OnNoButtonClickListener myNoListener;
	/**
	 * An empty button text keeps the label the layout gives that button.
	 */
	private String hint = "", msg = "", yesButtonText = "", noButtonText = "";
	private boolean enableNoButton = true;

	public EditTextDialog(Context context) 
	{
		super(context);
	}
	
	public EditTextDialog(Context context, String msg) 
	{
		super(context);
		this.msg = msg;
	}
	
	@Override
	public void show() 
	{
		// Inflates the layout again on every show, because dismiss clears the view fields.
		findViewById();
		button_preview_sms_dialog_no.setVisibility(enableNoButton? View.VISIBLE : View.GONE);
		
		edittext_preview_sms_dialog.setText(msg);
		edittext_preview_sms_dialog.setHint(hint);
		
		// Masking is only ever added, but each show inflates a new field, so setting false takes
		// effect on the next show.
		if( isPassword == true)
			edittext_preview_sms_dialog.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		if(yesButtonText.length() > 0)
			button_preview_sms_dialog_yes.setText(yesButtonText);
		
		if(noButtonText.length() > 0)
			button_preview_sms_dialog_no.setText(noButtonText);
		
		button_preview_sms_dialog_yes.setOnClickListener(this);
		button_preview_sms_dialog_no.setOnClickListener(this);
		
		super.show();
	}

	
	@Override
	public void dismiss() 
	{
		// Cleared so the dialog drops its views; onClick can no longer match either button until
		// the next show.
		edittext_preview_sms_dialog = null;
		button_preview_sms_dialog_yes = null;
		button_preview_sms_dialog_no = null;
		
		super.dismiss();
	}

	public void setInputPassword(boolean b) {
		isPassword = b;
	}
	
	public void setEditTextHint(String _hint)
	{
		hint = _hint;
	}
	
	public void setYesButtonText(String text)
	{
		yesButtonText = text;
	}
	
	public void setNoButtonText(String text)
	{
		noButtonText = text;
	}
	
	/**
	 * An overload of Dialog.findViewById; the calls inside pass an id and so reach Dialog's own
	 * method.
	 */
	private void findViewById() 
	{
		setContentView( R.layout.dialog_preview_sms );
		button_preview_sms_dialog_yes = (Button) findViewById( R.id.button_preview_sms_dialog_yes );
		button_preview_sms_dialog_no = (Button) findViewById( R.id.button_preview_sms_dialog_no );
		edittext_preview_sms_dialog = (EditText) findViewById( R.id.edittext_preview_sms_dialog );
	}
	
	@Override
	public void onClick(View v) 
	{
		if( v.equals(button_preview_sms_dialog_yes) == true)
		{
			// With a listener set the dialog stays open, and dismissing it, for example after
			// checking the text, is left to the listener.
			if(myListener != null)
				myListener.onYesButtonClick(edittext_preview_sms_dialog.getText().toString());
			else
				dismiss();
		}
		else if( v.equals(button_preview_sms_dialog_no) == true)
		{
			if(myNoListener != null)
				myNoListener.onNoButtonClick();
			else
				dismiss();
		}
		
	}
	
	public void enableNoButton( boolean enable)
	{
		enableNoButton = enable;
	}

	public void setOnYesButtonClickListener(OnYesButtonClickListener eventListener) 
    {
		myListener = eventListener;
    }
	
	public void setOnNoButtonClickListener(OnNoButtonClickListener eventListener) 
    {
		myNoListener = eventListener;
    }
	
	public static interface OnNoButtonClickListener {
		public void onNoButtonClick();
	}
	public static interface OnYesButtonClickListener {
        public void onYesButtonClick(String text);
    }
}
