/*
 * Dialog with a numeric keypad for entering a six-digit code. Each digit is appended to mPassword,
 * and the six mask slots show "*" for each digit entered. The sixth digit sends the code to the
 * ViewModel as a ViewEvent, then clears the buffer and closes the dialog. Delete removes the last
 * digit, and cancel closes the dialog without sending anything.
 */
package cn.obtezo.carassist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

public class PasswordPannel extends Dialog implements View.OnClickListener {
	 ViewGroup mViewRoot;
	 /**
	  * Digits typed so far, between 0 and 6 long; reset to empty after each submission.
	  */
	 String mPassword="";
	 /**
	  * Mask slots psw1 to psw6 in order; slot i shows whether digit i has been entered.
	  */
	 TextView[] vPassword = new TextView[6];
	 Context context;
	public PasswordPannel(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The slots and buttons exist only after onCreate, and refreshPswView relies on vPassword
		// being filled here.
		mViewRoot = (ViewGroup) LayoutInflater.from(context).inflate( R.layout.layout_password_dialog, null);
        setContentView(mViewRoot);
 	   vPassword[0] = (TextView) mViewRoot.findViewById( R.id.psw1);
 	   vPassword[1] = (TextView) mViewRoot.findViewById( R.id.psw2);
 	   vPassword[2] = (TextView) mViewRoot.findViewById( R.id.psw3);
 	   vPassword[3] = (TextView) mViewRoot.findViewById( R.id.psw4);
 	   vPassword[4] = (TextView) mViewRoot.findViewById( R.id.psw5);
 	   vPassword[5] = (TextView) mViewRoot.findViewById( R.id.psw6);
        
        mViewRoot.findViewById( R.id.btn_0).setOnClickListener(this);
        mViewRoot.findViewById( R.id.btn_1).setOnClickListener(this);
        mViewRoot.findViewById( R.id.btn_2).setOnClickListener(this);
        mViewRoot.findViewById( R.id.btn_3).setOnClickListener(this);
        mViewRoot.findViewById( R.id.btn_4).setOnClickListener(this);
        mViewRoot.findViewById( R.id.btn_5).setOnClickListener(this);
        mViewRoot.findViewById( R.id.btn_6).setOnClickListener(this);
        mViewRoot.findViewById( R.id.btn_7).setOnClickListener(this);
        mViewRoot.findViewById( R.id.btn_8).setOnClickListener(this);
        mViewRoot.findViewById( R.id.btn_9).setOnClickListener(this);
        mViewRoot.findViewById( R.id.btn_cancel).setOnClickListener(this);
        mViewRoot.findViewById( R.id.btn_del).setOnClickListener(this);

	}
	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
			case R.id.btn_del:
				// With nothing typed, delete does nothing.
				if(mPassword.length() > 0)
				{
					mPassword = mPassword.substring(0, mPassword.length() -1);
					refreshPswView(mPassword.length());
				}
				break;
			case R.id.btn_1: onClkNum("1");break;
			case R.id.btn_2: onClkNum("2");break;
			case R.id.btn_3: onClkNum("3");break;
			case R.id.btn_4: onClkNum("4");break;
			case R.id.btn_5: onClkNum("5");break;
			case R.id.btn_6: onClkNum("6");break;
			case R.id.btn_0: onClkNum("0");break;
			case R.id.btn_7: onClkNum("7");break;
			case R.id.btn_8: onClkNum("8");break;
			case R.id.btn_9: onClkNum("9");break;
			case R.id.btn_cancel:
				this.dismiss();
				break;
				
		}
	}
	
	private void onClkNum(String strNum)
	{
		// Digits past the sixth are ignored, although in practice the sixth digit submits and
		// empties the buffer.
		if(mPassword.length() < 6)
		{
			mPassword = mPassword + strNum;
			refreshPswView(mPassword.length());
			
			if(mPassword.length() == 6)
			{
				// The event is tagged with the dialog's layout id and ACTION_CLICK, and carries the
				// six-digit string, for example "123456".
				ViewEvent event = new ViewEvent(R.layout.layout_password_dialog, ViewEvent.ACTION_CLICK);
				event.setString(mPassword);
				ViewModel.getIns().onViewEvent(event);
				// The buffer and mask are reset before dismissing, so reopening the same dialog
				// starts empty.
				mPassword = "";
				refreshPswView(mPassword.length());
				
				this.dismiss();
			}
			
		}

	}
	
	public void setControlHint(String strHint)
	{
		
	}
	
	/**
	 * The first len slots show "*" and the rest are blank; with len 3, slots 0–2 are masked and
	 * slots 3–5 are empty.
	 */
	private void refreshPswView(int len)
	{
		for(int i=0; i< 6; i++)
		{
			if( i<len )
				vPassword[i].setText("*");
			else
				vPassword[i].setText("");
		}
	}

}
