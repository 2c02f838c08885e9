/*
 * Lets the user set a vehicle type, a plate number and a restriction flag, reading and writing the
 * shared Settings held by AppModel. initViews fills the screen from Settings, sends clicks to
 * onClick, and fills a grid of 31 prefix views whose picks set the plate's one-character prefix.
 * Car type and restriction clicks change Settings in memory at once, while the plate is written
 * and settings stored only in the finish branch. A text watcher and a delayed Runnable upper-case
 * lowercase letters typed into the plate field.
 */
package com.amap.navi;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;

public class CarInfoSetActivity extends MyActivity implements View.OnClickListener {

	View vCityShortNames;
	TextView vCarTypeCar, vCarTypeTruck, vSelectedCityName;
	ImageView vCarTypeImg;
	EditText vEditCarNumber;
	RadioButton vAvoidJam, vSaveMoney, vNoExpressWay, vHighWayFirst, vRestriction;
	/**
	 * Index i pairs with the layout id at the same index in initViews, so this order and that id
	 * array must stay aligned; both hold 31 entries.
	 */
	static String[] shortCityName = new String[] { "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "新",
			"苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼", };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setMyContentView(R.layout.activity_setting_car_number);
		initViews();
	}

	private void initViews() {
		mViewRoot.findViewById(R.id.cityname_blank).setOnClickListener(this);
		vCityShortNames = mViewRoot.findViewById(R.id.city_shortname_select);
		mViewRoot.findViewById(R.id.selected_cityname).setOnClickListener(this);
		mViewRoot.findViewById(R.id.navi_setting_carinfo_back).setOnClickListener(this);

		vEditCarNumber = (EditText) mViewRoot.findViewById(R.id.edit_car_number);
		vCarTypeImg = (ImageView) mViewRoot.findViewById(R.id.cartype_img);
		vCarTypeCar = (TextView) mViewRoot.findViewById(R.id.cartype_car);
		vCarTypeTruck = (TextView) mViewRoot.findViewById(R.id.cartype_truck);
		vCarTypeCar.setOnClickListener(this);
		vCarTypeTruck.setOnClickListener(this);
		vSelectedCityName = (TextView) mViewRoot.findViewById(R.id.selected_short_cityname);

		vRestriction = (RadioButton) mViewRoot.findViewById(R.id.navi_set_destriction);
		vRestriction.setOnClickListener(this);

		Settings settings = AppModel.getInstance().getSettings();

		vRestriction.setChecked(settings.mRestriction);

		// Any value other than "0", not only "1", shows the truck state; mCarType must be non-null
		// or equals throws.
		if (settings.mCarType.equals("0")) {
			vCarTypeImg.setImageLevel(0);
			vCarTypeCar.setTextColor(getResources().getColor(R.color.blue));
			vCarTypeCar.setBackgroundResource(R.drawable.ic_carinfo_select_d);
			vCarTypeTruck.setTextColor(getResources().getColor(R.color.grey));
			vCarTypeTruck.setBackgroundResource(R.drawable.ic_carinfo_select_u);
		} else {
			vCarTypeImg.setImageLevel(1);
			vCarTypeCar.setTextColor(getResources().getColor(R.color.grey));
			vCarTypeCar.setBackgroundResource(R.drawable.ic_carinfo_select_u);
			vCarTypeTruck.setTextColor(getResources().getColor(R.color.blue));
			vCarTypeTruck.setBackgroundResource(R.drawable.ic_carinfo_select_d);
		}

		// The stored plate is split into a one-character prefix and the rest, e.g. "粤A12345"
		// becomes "粤" and "A12345"; a plate of 0 or 1 characters leaves both views at their layout
		// defaults.
		if (settings.mCarNumber.length() > 1) {
			vSelectedCityName.setText(settings.mCarNumber.substring(0, 1));
			vEditCarNumber.setText(settings.mCarNumber.substring(1, settings.mCarNumber.length()));
		}

		vEditCarNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The whole trimmed text is cached for mUpperRunnable, which upper-cases this
				// latest snapshot rather than the text at the time it was posted.
				mInputCarNumber = vEditCarNumber.getText().toString().trim();
				for (int i = 0; i < mInputCarNumber.length(); i++) {
					// The comparison below works on the char's UTF-16 code unit.
					char c = mInputCarNumber.charAt(i);
					// lowercase a-z: convert to uppercase shortly afterwards
					if (c >= 'a' && c <= 'z') {
						// One post is made per lowercase character, so "a1b" posts twice; the
						// first run sets "A1B", which fires this watcher again with no lowercase
						// left, so no further posts follow.
						mUpperHander.postDelayed(mUpperRunnable, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		int[] textViewIds = { R.id.short_cityname_0, R.id.short_cityname_1, R.id.short_cityname_2, R.id.short_cityname_3, R.id.short_cityname_4,
				R.id.short_cityname_5, R.id.short_cityname_6, R.id.short_cityname_7, R.id.short_cityname_8, R.id.short_cityname_9, R.id.short_cityname_10,
				R.id.short_cityname_11, R.id.short_cityname_12, R.id.short_cityname_13, R.id.short_cityname_14, R.id.short_cityname_15,
				R.id.short_cityname_16, R.id.short_cityname_17, R.id.short_cityname_18, R.id.short_cityname_19, R.id.short_cityname_20,
				R.id.short_cityname_21, R.id.short_cityname_22, R.id.short_cityname_23, R.id.short_cityname_24, R.id.short_cityname_25,
				R.id.short_cityname_26, R.id.short_cityname_27, R.id.short_cityname_28, R.id.short_cityname_29, R.id.short_cityname_30, };

		// Ids missing from the layout leave a null slot that is skipped here and never matches a
		// clicked view in onClick.
		for (int i = 0; i < textViewIds.length; i++) {
			vCityViews[i] = (TextView) mViewRoot.findViewById(textViewIds[i]);
			if (vCityViews[i] != null) {
				vCityViews[i].setText(shortCityName[i]);
				vCityViews[i].setOnClickListener(this);
			}
		}
	}

	/**
	 * Sized to match the 31 ids and names used in initViews; a longer id array would overflow it.
	 */
	TextView[] vCityViews = new TextView[31];

	private void init(Bundle savedInstanceState) {
		mViewRoot.findViewById(R.id.btn_back).setOnClickListener(this);
		vAvoidJam = (RadioButton) mViewRoot.findViewById(R.id.avoid_jam);
		vSaveMoney = (RadioButton) mViewRoot.findViewById(R.id.save_money);
		vNoExpressWay = (RadioButton) mViewRoot.findViewById(R.id.no_express_way);
		vHighWayFirst = (RadioButton) mViewRoot.findViewById(R.id.high_way_first);

		vAvoidJam.setOnClickListener(this);
		vSaveMoney.setOnClickListener(this);
		vNoExpressWay.setOnClickListener(this);
		vHighWayFirst.setOnClickListener(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// The key is still passed to super after finish, so default back handling also runs.
			this.finish();
		}
		return super.onKeyUp(keyCode, event);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_setting_carinfo_back:
			finish();
			break;
		case R.id.cartype_car:
			vCarTypeImg.setImageLevel(0);
			vCarTypeCar.setTextColor(getResources().getColor(R.color.blue));
			vCarTypeCar.setBackgroundResource(R.drawable.ic_carinfo_select_d);
			vCarTypeTruck.setTextColor(getResources().getColor(R.color.grey));
			vCarTypeTruck.setBackgroundResource(R.drawable.ic_carinfo_select_u);
			AppModel.getInstance().getSettings().mCarType = "0";
			break;
		case R.id.cartype_truck:
			vCarTypeImg.setImageLevel(1);
			vCarTypeCar.setTextColor(getResources().getColor(R.color.grey));
			vCarTypeCar.setBackgroundResource(R.drawable.ic_carinfo_select_u);
			vCarTypeTruck.setTextColor(getResources().getColor(R.color.blue));
			vCarTypeTruck.setBackgroundResource(R.drawable.ic_carinfo_select_d);
			AppModel.getInstance().getSettings().mCarType = "1";
			break;
		case R.id.selected_cityname:
			vCityShortNames.setVisibility(View.VISIBLE);
			break;
		case R.id.navi_set_destriction:
			// Flipping the stored flag and then setting the check state makes the RadioButton act
			// as an on/off toggle, which a plain RadioButton click cannot do on its own.
			boolean old = AppModel.getInstance().getSettings().mRestriction;
			AppModel.getInstance().getSettings().mRestriction = !old;
			vRestriction.setChecked(!old);
			break;
		case R.id.finish_carnumber:
			// The prefix view text and the trimmed field are concatenated; an empty field clears the
			// plate instead of keeping the prefix alone. This is the only place mCarNumber is
			// written, and the settings are stored at once.
			String number = vEditCarNumber.getText().toString().trim();
			AppModel.getInstance().getSettings().mCarNumber = number.isEmpty() ? "" : vSelectedCityName.getText().toString() + number;
			AppModel.getInstance().storeSettingData();
			this.finish();
			break;
		case R.id.cityname_blank:
			if (vCityShortNames.getVisibility() == View.VISIBLE) {
				vCityShortNames.setVisibility(View.INVISIBLE);

			}
			break;
		// Any click not matched above is compared by identity against each prefix view; a match
		// copies its text into the prefix display and hides the picker.
		default:
			// 切换简写城市
			for (int i = 0; i < vCityViews.length; i++) {
				if (v == vCityViews[i]) {
					vSelectedCityName.setText(vCityViews[i].getText().toString());
					vCityShortNames.setVisibility(View.INVISIBLE);
				}
			}
			break;

		}

	}

	String mInputCarNumber;
	/**
	 * Created with the constructing thread's looper, the activity's main thread, so the posted
	 * Runnable may touch views.
	 */
	Handler mUpperHander = new Handler();
	Runnable mUpperRunnable = new Runnable() {
		@Override
		public void run() {
			// setText moves the cursor to the start, so the selection is put back at the end of
			// the upper-cased text, whose length equals the cached string's.
			vEditCarNumber.setText(mInputCarNumber.toUpperCase());
			vEditCarNumber.setSelection(mInputCarNumber.length());
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	boolean testRadio = false;

	public void updateView(int viewType) {
		switch (viewType) {

		default:
			break;
		}
	}

}
