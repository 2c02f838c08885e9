/*
 * Shows a searchable list of OBD items read from the database. After onCreate, a short delay
 * triggers loadOBDData, which asks OBDDAO for items matching an empty pattern and hands them to
 * the adapter. Pressing Enter in the search box uppercases the typed text, hides the keyboard and
 * queries again with that text. The cancel button clears the box and repeats the first load. Back,
 * by key or button, asks ViewModel for PAGE_CAR_CONDITION, and the activity finishes itself
 * whenever it pauses.
 */
package cn.obtezo.carassist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.obtezo.adapter.MyObdListAdapter;
import cn.obtezo.changanhud.R;
import cn.obtezo.database.DAOFactory;
import cn.obtezo.database.OBDDAO;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import java.util.ArrayList;
import java.util.List;

public class ErrQueryActivity extends MyActivity implements View.OnClickListener,IUpdateUI
{
	ListView listViewOBD;
	Button btnBack;
	MyObdListAdapter listAdapterOBD;
	/**
	 * Replaced by each DAO result, and the new list is passed to the adapter every time, so the
	 * adapter never depends on this field keeping its first instance.
	 */
	List<String> listOBDData = new ArrayList<String>();
	EditText vOBDSearchInput;
	ObtezoApplication app;
	/**
	 * Holds the last query after trimming and uppercasing, for example " p0a1 " becomes "P0A1".
	 */
	String m_strSearchInput = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_err_query);
		app = ObtezoApplication.getInstance();
		btnBack = (Button)mViewRoot.findViewById(R.id.err_query_back);
		btnBack.setOnClickListener(this);
		
		listViewOBD = (ListView) mViewRoot.findViewById(R.id.obd_search_listview_obd);
		listAdapterOBD = new MyObdListAdapter(ErrQueryActivity.this, listOBDData);
		listViewOBD.setAdapter(listAdapterOBD);
		
		// The Handler is bound to the main thread's looper, so the first query runs on the main
		// thread after onCreate has returned rather than inside it.
		new Handler().postDelayed(loadOBDDataRunnable, 50);
        
        vOBDSearchInput = (EditText) mViewRoot.findViewById(R.id.obd_search_et_input);
		vOBDSearchInput.setOnKeyListener(onKeyListener);
		
		mViewRoot.findViewById(R.id.obd_search_bt_cancel_search).setOnClickListener(this);
        
	}

	Runnable 		loadOBDDataRunnable = new Runnable() {
		public void run() {
			loadOBDData();
		}
	};

	private void loadOBDData() {
		OBDDAO obdDao = DAOFactory.getInstance().getOBDDao();
		// With no DAO, the list and the adapter keep whatever they held before.
		if(null != obdDao) {
			listOBDData = obdDao.getObdItemLike("");
			listAdapterOBD.setListData(listOBDData);
		}
	}

	View.OnKeyListener onKeyListener = new View.OnKeyListener() {        
		public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            // Only the Enter key's down event runs the search, so the up event does not query
            // twice. Every other key returns false, so the EditText still receives normal typing.
            if (KeyEvent.KEYCODE_ENTER==keyCode && event.getAction() == KeyEvent.ACTION_DOWN) 
			{
				m_strSearchInput = vOBDSearchInput.getText().toString().trim();
				String strRet = "";
				// Each lowercase character is uppercased one at a time, and all other characters
				// are copied unchanged.
				for(int i=0; i<m_strSearchInput.length(); ++i) {
					char c = m_strSearchInput.charAt(i);
					if(Character.isLowerCase(c)) c = Character.toUpperCase(c);
					strRet += c;
				}
				m_strSearchInput = strRet;
				
				closeInputMethod();
				OBDDAO obdDao = DAOFactory.getInstance().getOBDDao();
                // The keyboard is already hidden at this point, but without a DAO the key is
                // reported unhandled and the list stays as it was.
                if(null == obdDao) return handled;
				listOBDData = obdDao.getObdItemLike(m_strSearchInput);
				listAdapterOBD.setListData(listOBDData);
				handled = true;
			}
            return handled;
        }
    };



    private void closeInputMethod() {
        InputMethodManager imm=( InputMethodManager )getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen=imm.isActive();
        if(isOpen)
        {
            // The decor view's window token covers whichever view in this window holds focus, so
            // the keyboard hides no matter which field opened it.
            View view = getWindow().peekDecorView();

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  //强制隐藏键盘
        }
    }

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.err_query_back:
				ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_CONDITION);
				break;
			case R.id.obd_search_bt_cancel_search:{
					vOBDSearchInput.setText("");
					closeInputMethod();
					// Clearing the text does not reset the list. The reload shows the unfiltered
					// list again, using the same delay as onCreate.
					new Handler().postDelayed(loadOBDDataRunnable, 50);
				}
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_ERR_QUERY, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause finishes the screen, so returning to it builds a fresh instance that loads the
		// data again.
		finish();
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		
        // Returning true for Back stops the superclass from running its default back handling
        // after ViewModel has switched pages.
        boolean handled = true;
        // Back does not finish the activity directly. ViewModel is asked to show PAGE_CAR_CONDITION
        // instead.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_CONDITION);
		}else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
}
