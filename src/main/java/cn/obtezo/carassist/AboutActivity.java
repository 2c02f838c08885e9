/*
 * Shows the about screen: the app's version name from the package manager, a control that starts
 * an app version check, a control that starts an MCU upgrade, and a back button that closes the
 * screen. onCreate only wires the views and click handling. onResume registers the page with the
 * shared ViewModel, refreshes the app version text and asks McuUpgradeModel to check the MCU
 * version. These steps run on every resume, not only the first one.
 */
package cn.obtezo.carassist;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModelSimple;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

public class AboutActivity extends MyActivity implements View.OnClickListener{
    Button btnBack;
    ObtezoApplication app;
    TextView tvAppVersion;
    TextView tvMcuVersion;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ObtezoApplication.getInstance();
        ViewGroup mViewRoot = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.activity_about, null);
        setContentView(mViewRoot);
      
        TextView tvVersionCheck = (TextView)mViewRoot.findViewById(R.id.version_check);
        tvVersionCheck.setOnClickListener(this);
        
        tvMcuVersion = (TextView)mViewRoot.findViewById(R.id.mcu_version);
        tvMcuVersion.setOnClickListener(this);
        
        
        // This view is found through the activity rather than mViewRoot; both work once
        // setContentView has run.
        tvAppVersion=(TextView)findViewById(R.id.app_version);
        
        btnBack = (Button)mViewRoot.findViewById(R.id.about_back);
        btnBack.setOnClickListener(this);
	}
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_back:{
                finish();
                break;
            }
            
            case R.id.mcu_version: {
            	// The device module's upgrade method chooses the upgrader: 1 uses McuUpgradeModel,
            	// 2 uses McuUpgradeModelSimple, and any other value starts nothing. When the first
            	// test fails, the method is read a second time.
            	if (1 == CarModel.getInstance().devModule.getMCUUpgradeMethod() )
            		McuUpgradeModel.getInstance().startUpgrade();
            	else if (2 == CarModel.getInstance().devModule.getMCUUpgradeMethod())
            		McuUpgradeModelSimple.getInstance().startUpgrade();
            	
                break;
            }
            case R.id.version_check: {
            	Log.d("test", "on app check version");
            	CarModel.getInstance().startVersionCheck(true);
                break;
            }
            
            default:
                break;
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// PAGE_ABOUT is registered with the view model each time this screen is resumed.
    	ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_ABOUT, this);
    	 
    	// This fallback text stays if the package lookup throws.
    	String version = "V1.0";
        
        try {  
            PackageManager pm = getPackageManager();  
            PackageInfo packInfo;
            // Flag 0 asks for no extra package details, since only versionName is read.
            packInfo = pm.getPackageInfo(getPackageName(),0);
            version = packInfo.versionName;  
        } 
        catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // The label is rebuilt on every resume, so it follows the installed package's current
        // version name.
        tvAppVersion.setText("  手机APP版本:"+version);
		
		// The MCU version check runs each time the screen resumes.
		McuUpgradeModel.getInstance().checkVersion();
		
    }
}
