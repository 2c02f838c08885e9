package com.amap.navi;

import android.content.Context;

import cn.obtezo.model.voice.BDVoiceModel;

/**
 * Navigation speech on the Baidu engine. It joins BDVoiceModel, which owns BaiduTTS and keeps
 * navigation text quiet during calls, while recording and while the voice dialog is shown.
 */
public class BaiduTTSModel {
	private static BaiduTTSModel instance = null;

	/**
	 * The first call initialises BDVoiceModel with the given context, so the engine exists before
	 * AppModel sets the speaker at start.
	 */
	public static synchronized BaiduTTSModel getInstance(Context context) {
		// synchronized keeps two first callers from initialising BDVoiceModel twice.
		if (instance == null) {
			BDVoiceModel.getInstance().init(context);
			// Later calls ignore their context argument.
			instance = new BaiduTTSModel();
		}
		return instance;
	}

	/**
	 * Indexes 0 to 4 choose the Baidu voice; any other index leaves the voice as it is.
	 */
	public void setTTSSpeaker(int index) {
		BDVoiceModel.getInstance().selectPlayer(index);
	}

	public void playText(String text) {
		BDVoiceModel.getInstance().playNaviText(text);
	}

	public void deInit() {
		BDVoiceModel.getInstance().deInit();
	}
}
