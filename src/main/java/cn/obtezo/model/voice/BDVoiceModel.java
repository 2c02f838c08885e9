/*
 * Drives the car assistant's voice dialogue: it speaks text, records and recognizes commands,
 * answers a wake word and turns recognized intents into app actions. Public calls from any thread
 * post messages to one VoiceHandler on a dedicated worker thread, so playback, recognizer status
 * and dialog state are processed one at a time in post order. A dialogue runs as a loop: the shown
 * dialog starts recording, the recognizer posts status codes, a result is parsed and then executed
 * or answered aloud, and when a spoken reply ends mFlagOfSpeechOver decides whether to record
 * again or close the dialog. Audio focus is requested for recording, prompts and announcements,
 * and released when they end.
 */
package cn.obtezo.model.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.WorkerThread;
import cn.obtezo.phone.ContactsActivity;
import cn.obtezo.phone.PhoneModel;
import cn.obtezo.utils.AppInfoUtil;
import cn.obtezo.utils.Data;
import cn.obtezo.utils.JsonUtil;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.ManMachineDlg;

import com.amap.navi.NaviModel;
import com.baidu.android.voicedemo.recognization.MessageStatusRecogListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BDVoiceModel implements BaiduTTS.OnSpeechListener {

    /**
     * Codes 100 to 107 are posted by this class's own public calls and are handled by VoiceHandler
     * on the worker thread.
     */
    public static final int MESSAGE_VOICE_COMMAND = 100;
    public static final int MESSAGE_SPEECH_FINISH = 101;
    public static final int MESSAGE_PLAY_HINT = 102;
    public static final int MESSAGE_PLAY_NAVI = 103;
    public static final int MESSAGE_PLAY_WARN = 104;
    public static final int MESSAGE_PLAY_FOR_ANSWER = 105;
    public static final int MESSAGE_START_RECORD = 106;
    public static final int MESSAGE_STOP_RECORD = 107;

    /**
     * Dialog lifecycle codes: show and hide are posted through onVoiceDlgShow and
     * onVoiceDlgDismiss, and dismiss is posted when a dialogue gives up after its retry.
     */
    public static final int MESSAGE_ON_SHOW_DLG = 108;
    public static final int MESSAGE_ON_HIDE_DLG = 109;
    public static final int MESSAGE_DISMISS_DLG = 110;

    /**
     * What to do when an ASR prompt finishes speaking, kept in mFlagOfSpeechOver and read by
     * onRecordingEnd and onAsrSpeechOver: NONE does nothing more, RECORD listens again and
     * DISSMISS closes the dialog. handleWeather and handleRequestVoiceAnswer pass the literal 1,
     * which is SPEECH_OVER_RECORD.
     */
    public static final int SPEECH_OVER_NONE = 0;
    public static final int SPEECH_OVER_RECORD = 1;
    public static final int SPEECH_OVER_DISSMISS = 3;


    /**
     * Set once by init; while it is null, startAsrAndWakeup does nothing.
     */
    private Context mContext;
    private static volatile BDVoiceModel instance;
    private static final String tag = "voice";
    /**
     * Owns the looper VoiceHandler runs on; deInit quits it, after which posted messages are no
     * longer handled.
     */
    private WorkerThread workerThread = null;
    private VoiceHandler handlerVoice = null;
    private BaiduTTS mBaiduTTS = null;
    private BaiduASR mBaiduASR = null;
    private BaiduWakeup baiduWakeup = null;

    /**
     * When set, recognition results and raw text go to this processor instead of the built-in
     * handlers, and it is told through onUnexecuted when a dialogue ends with nothing done.
     */
    IAsrResultProcessor resultProcessor = null;

    /**
     * Installed apps, loaded by openAppByName on first use and then kept; loading is tried again
     * only while the list is still null.
     */
    List<AppInfo> allApps = null;
    /**
     * Last arg1 seen by VoiceHandler: recognizer messages put their status or error code there,
     * while messages built by sendMessage carry 0.
     */
    private int mIStatus = MessageStatusRecogListener.STATUS_NONE;
    /**
     * True between the handled show and hide messages; while set, navigation speech is dropped,
     * the wake word opens no second dialog, and updateMmDlg also forwards spoken text through
     * AsrSender.
     */
    private boolean mIsVoiceDlgShow = false;

    /**
     * Id last reported by onSpeechProgressChanged; playTextForAsr stops the current speech first
     * when this is "0".
     */
    private String mSpeechProgressId = "";
    /**
     * Updated by the phone listener set in init; navigation speech is dropped unless this is
     * CALL_STATE_IDLE.
     */
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * True while this class holds transient audio focus for recording or an ASR prompt; volatile
     * because isRecording can be read from threads other than the worker.
     */
    private volatile boolean isRecording = false;
    public BaiduWakeup getBaiduWakeup()
    {
        return baiduWakeup;
    }
    public boolean isRecording()
    {
        return isRecording;
    }
    /**
     * Guards startAsrAndWakeup and releaseAsrAndWakeup so that each one runs only after the other
     * has run last.
     */
    boolean mIsAsrAndWakeupInited = false;
    /**
     * Changes the recording flag and audio focus together and returns the resulting state. Asking
     * for the state already held does nothing and returns it. Turning on requests
     * AUDIOFOCUS_GAIN_TRANSIENT and sets the flag only if it is granted, so a denied request
     * returns false and playTextForAsr then plays nothing. Turning off abandons focus and clears
     * the flag.
     */
    public boolean setRecording(boolean bRecording)
    {
        if(isRecording == bRecording)
            return isRecording;

        Log.i(tag,"recording status changed ================== :" + bRecording + " flag:" + mFlagOfSpeechOver);
        if(bRecording) {
            int result = mBaiduTTS.requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                isRecording = true;
            }else{
                Log.i(tag,"request focus fail!!! ================== :" + bRecording);
            }
        } else {
            mBaiduTTS.abandonAudioFocus();
            isRecording = false;
        }

        return isRecording;
    }
    /**
     * Called when the recognizer stops listening, whether on finish, error or idle status.
     * Recording state and focus are kept only under SPEECH_OVER_RECORD, because a prompt started
     * with that flag already holds focus and will restart recording when it finishes.
     */
    private void onRecordingEnd()
    {
        Log.i(tag,"==============onRecording end flag:" + mFlagOfSpeechOver);
        if(mFlagOfSpeechOver != SPEECH_OVER_RECORD){
            setRecording(false);
        }
    }

    /**
     * Runs on the worker thread after the newest ASR prompt has finished speaking. Focus is
     * released except under SPEECH_OVER_RECORD, which keeps it and queues a new recording.
     * SPEECH_OVER_DISSMISS moves the dialog to its dismiss state, and SPEECH_OVER_NONE leaves the
     * dialog as it is.
     */
    private void onAsrSpeechOver()
    {
        Log.i(tag,"==============onAsrSpeedch over flag:" + mFlagOfSpeechOver);
        if(mFlagOfSpeechOver != SPEECH_OVER_RECORD){
            setRecording(false);
        }
        switch (mFlagOfSpeechOver)
        {
            case SPEECH_OVER_RECORD:
                startRecording();
                break;

            case SPEECH_OVER_DISSMISS:
                updateMmDlg(ManMachineDlg.STATE_DISMISS,"");
                break;
        }

    }

    /**
     * Creates the worker thread and its handler first, so messages can be posted as soon as the
     * instance exists; the engines are only constructed here and receive a context in init.
     */
    public BDVoiceModel() {
        workerThread = new WorkerThread("Voice WorkerThread");
        handlerVoice = new VoiceHandler(workerThread.getLooper());
        mBaiduTTS = new BaiduTTS();
        mBaiduASR = new BaiduASR();
        baiduWakeup = new BaiduWakeup();
    }

    /**
     * Runs once: BaiduTTSModel may already have run it when AppModel set the speaker at start, and
     * a later call keeps that first context.
     */
    public void init(Context c) {
        if (mContext != null)
            return;
        mContext = c;
        mBaiduTTS.init(mContext);
        startAsrAndWakeup();
        // Registering as listener routes speech-finished and progress callbacks from the TTS back
        // into this class.
        mBaiduTTS.setOnSpeechListener(this);
        // The wake word opens the voice dialog over the screen in front, unless it is already up.
        baiduWakeup.setIWakeupSuccessListener(new BaiduWakeup.IWakeupSuccessListener() {
            @Override
            public void onWakeupSuccess() {
                Context context = ViewModel.getIns().getCurContext();
                // With no current context nothing is shown, and that wake-up is ignored.
                if (context != null && !mIsVoiceDlgShow)
                    showVoiceDlg(context);
            }
        });

        PhoneModel.getIns(mContext).setOnPhoneStateListener(new PhoneModel.MyOnPhoneStateListener() {
            @Override
            public void onPhoneState(int state) {
                mPhoneState = state;
            }
        });
    }

    /**
     * Releases recognizer and wake word, then the TTS, then quits the worker thread. mContext
     * stays set, so a later init call returns at once.
     */
    public void deInit() {
        releaseAsrAndWakeup();
        mBaiduTTS.deInit();
        workerThread.quit();
    }

    /**
     * Synchronized and guarded by the flag, so repeated start or release calls are no-ops and
     * never run init twice. Before init has given the context there is nothing to start: init
     * starts them.
     */
    public synchronized void startAsrAndWakeup()
    {
        if(mIsAsrAndWakeupInited || mContext == null)
            return;
        Log.i(tag,"startAsrAndWakeup");
        mBaiduASR.init(mContext,handlerVoice);
        baiduWakeup.init(mContext);
        mIsAsrAndWakeupInited = true;
    }
    /**
     * Frees the wake word before the recognizer and clears the guard so that startAsrAndWakeup can
     * run again.
     */
    public synchronized void releaseAsrAndWakeup()
    {
        if(!mIsAsrAndWakeupInited)
            return;
        Log.i(tag,"releaseAsrAndWakeup");
        baiduWakeup.deInit();
        mBaiduASR.deInit();
        mIsAsrAndWakeupInited = false;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * instance, and the lock ensures that only one is created. The instance gets no context here;
     * init must still be called.
     */
    public static BDVoiceModel getInstance() {
        if (instance == null) {
            synchronized (BDVoiceModel.class) {
                if (instance == null) {
                    instance = new BDVoiceModel();
                }
            }
        }
        return instance;
    }

    public void selectPlayer(int sex) {
        mBaiduTTS.setTTSSpeaker(sex);
    }

    /*********** 识别结果处理 ***********/
    boolean mRecordOneMoreShot = true;

    /**
     * Maps a recognizer error code to a message in the dialog. Codes 1, 2, 3, 4, 6 and 7 also go
     * through handleNoneSpeech, so the user is asked once to repeat before the dialogue ends.
     * Codes 5, 8 and 9 only show the message, and any other code does nothing here.
     */
    private void handleAsrErr(int nErr)
    {
        switch (nErr)
        {
            case 9:
                updateMmDlg(ManMachineDlg.STATE_SHOW_ERR,"缺少权限");
                break;
            case 1:
                updateMmDlg(ManMachineDlg.STATE_SHOW_ERR,"网络超时");
                handleNoneSpeech();
                break;
            case 2:
                updateMmDlg(ManMachineDlg.STATE_SHOW_ERR,"网络错误");
                handleNoneSpeech();
                break;
            case 3:
                updateMmDlg(ManMachineDlg.STATE_SHOW_ERR,"录音错误");
                handleNoneSpeech();
                break;
            case 4:
                updateMmDlg(ManMachineDlg.STATE_SHOW_ERR,"服务端错误");
                handleNoneSpeech();
                break;
            case 5:
                updateMmDlg(ManMachineDlg.STATE_SHOW_ERR,"客户端调用错误");
                break;
            case 6:
                updateMmDlg(ManMachineDlg.STATE_SHOW_ERR,"超时");
                handleNoneSpeech();
                break;
            case 7:
                updateMmDlg(ManMachineDlg.STATE_SHOW_ERR,"没有识别结果");
                handleNoneSpeech();
                break;
            case 8:
                updateMmDlg(ManMachineDlg.STATE_SHOW_ERR,"引擎忙");
                break;
        }
    }
    /**
     * Allows one retry per dialogue. The first call clears mRecordOneMoreShot and asks again
     * through requestVoiceAnswer, whose prompt restarts recording when it has been spoken. The
     * next call says goodbye, dismisses the dialog and reports the dialogue as unexecuted.
     */
    private void handleNoneSpeech()
    {
        if(mRecordOneMoreShot)
        {
            mRecordOneMoreShot = false;
            requestVoiceAnswer("没听清，请再说一遍");
        }
        else
        {
            playHint("再见");
            handlerVoice.sendEmptyMessage(MESSAGE_DISMISS_DLG);
            if (resultProcessor != null)
            {
                resultProcessor.onUnexecuted();
            }
        }
    }

    /**
     * The recognizer result nests JSON inside strings: merged_res holds a JSON string, its
     * semantic_form holds another, and that holds results as a string that is parsed as an array.
     * An empty array means no intent was found, so raw_text is handled instead. A missing key or
     * malformed text throws JSONException, which is only printed, so the dialogue gets no reply
     * from this path.
     */
    private void parseAndHandleJsonResult(String result)
    {
        Log.i("jsonResult", "jsonResult======="+result);
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            String mergedResult = jsonObject.getString("merged_res");
            String semantic_form = new JSONObject(mergedResult).getString("semantic_form");
            JSONObject semanticObject=new JSONObject(semantic_form);
            String arrayResult = semanticObject.getString("results");
            JSONArray jsonArray=new JSONArray(arrayResult);

            if(jsonArray.length() == 0)
            {
                String rawText = semanticObject.getString("raw_text");
                Log.i(tag,"no result but rawText:" + rawText);
                if(resultProcessor != null)
                    resultProcessor.onAsrOnlyRawResult(rawText);
                else
                    handleOnlyRawText(rawText);
            }
            else
            {
                if(resultProcessor != null)
                    resultProcessor.onAsrResult(jsonArray);
                else
                    handleJsonArray(jsonArray);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs every intent in the array, even after one has succeeded. If at least one was handled
     * the dialog is dismissed; otherwise the user hears the don't-know reply. A JSONException from
     * any item stops the loop and skips both endings.
     */
    public void  handleJsonArray(JSONArray jsonArray)
    {
        boolean isHandled = false;
        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject tempObject=jsonArray.getJSONObject(i);
                AsrResult jsonResult = parseAsrResult(tempObject);
                boolean handled = handleAsrResult(jsonResult);
                if(handled)
                    isHandled = true;
            }

            if(!isHandled)
                handleUnknowWhatToDo();
            else
                dismissAsrDlg();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void dismissAsrDlg() {
        updateMmDlg(ManMachineDlg.STATE_DISMISS,"");
    }

    /**
     * Reads domain, intent and the object string, which is itself JSON, into an AsrResult. A
     * missing key or bad object text returns null, and handleAsrResult counts null as handled.
     */
    public static AsrResult parseAsrResult(JSONObject jsonObject)
    {
        try
        {
            AsrResult asrResult = new AsrResult();
            String domain=jsonObject.getString("domain");
            String intent=jsonObject.getString("intent");
            String objectJson=jsonObject.getString("object");
            Log.i("voice","handle domain:" + domain + " intent:" + intent);

            JSONObject intentObject=new JSONObject(objectJson);
            asrResult.domain   = domain;
            asrResult.intent   = intent;
            asrResult.intentObj= intentObject;
            return  asrResult;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Handles recognized text that carried no intent. Checks run in order. First, a two-entry
     * match from AsrUtil gives the text to show and a command for handleCloseIntent. Next, an open
     * or close prefix toggles HUD items or opens an app. Last come other keywords. Text that
     * matches nothing gets the don't-know reply. For example, "打开档位" leaves "档位" after the prefix,
     * so HUD item 2 is set to 1 and an app search for "档位" also runs.
     */
    public void handleOnlyRawText(String rawText)
    {
        if(!Data.isValidString(rawText))
            return;

        String[] closeString = AsrUtil.getIntentByString(rawText);

        if(closeString != null && closeString.length == 2)
        {
            updateMmDlg(ManMachineDlg.STATE_SPEAKING,closeString[0]);
            handleCloseIntent(closeString[1]);
            dismissAsrDlg();
            return;
        }

        boolean handled = false;

        if(rawText.startsWith("打开")) {
            // The prefix is at index 0, so adding 2 skips its two characters and keeps the rest as
            // the target.
            String openString = rawText.substring(rawText.indexOf("打开") + 2);
            if (Data.isValidString(openString)) {
                if (openString.contains("转速")) {
                    AsrExecutor.changeHUDSettings(1, 1);
                    handled = true;
                } else if (openString.contains("档位")) {
                    AsrExecutor.changeHUDSettings(2, 1);
                    handled = true;
                } else if (openString.contains("转向灯")) {
                    AsrExecutor.changeHUDSettings(4, 1);
                    handled = true;
                }

                // An app name is tried even when a HUD keyword already matched, so one phrase can
                // do both.
                if (openAppByName(openString))
                    handled = true;

            }
        }
        else if(rawText.startsWith("关闭"))
        {
            // Unlike the open branch, this one only covers the three HUD items and tries no app.
            String closeText = rawText.substring(rawText.indexOf("关闭") + 2);
            if (closeText.contains("转速")) {
                AsrExecutor.changeHUDSettings(1, 0);
                handled = true;
            } else if (closeText.contains("档位")) {
                AsrExecutor.changeHUDSettings(2, 0);
                handled = true;
            } else if (closeText.contains("转向灯")) {
                AsrExecutor.changeHUDSettings(4, 0);
                handled = true;
            }
        }

        if(handled)
        {
            updateMmDlg(ManMachineDlg.STATE_DISMISS,"");
        }
        else
        {
            //如果不包含的，还可在这里匹配命令
            if(rawText.contains("回到主页")) {
                // This branch does not call dismissAsrDlg, unlike the other keyword actions below.
                AsrExecutor.gotoMainPage();
            }
             else if (rawText.contains("导航静音")) {
                AsrExecutor.naviMute(1);
                dismissAsrDlg();
            } else if (rawText.contains("调高") || rawText.contains("高度增大") || rawText.contains("高度调大")) {
                AsrExecutor.adjustHUDHeight(1);
                dismissAsrDlg();
            } else if (rawText.contains("调低") || rawText.contains("高度降低") || rawText.contains("高度调小")) {
                AsrExecutor.adjustHUDHeight(0);
                dismissAsrDlg();
            } else if(rawText.equals("退下")||rawText.contains("不需要你了"))
                playHint("再见");
            else {
                handleUnknowWhatToDo();
            }

        }
    }


    /**
     * Runs the command key returned by AsrUtil; an unknown key does nothing.
     */
    private void handleCloseIntent(String cmd) {
        if(cmd.equals("view_tpms"))
        {
            AsrExecutor.viewTpms();
        }
        else if(cmd.equals("go_home"))
            AsrExecutor.goHome();
        else if(cmd.equals("main_page"))
            AsrExecutor.gotoMainPage();

    }

    /**
     * Dispatches one parsed intent by domain and returns whether something was done, which
     * handleJsonArray uses to choose between dismissing and the don't-know reply. Null counts as
     * handled, telephone always counts as handled, and an unknown domain returns false.
     * VoiceHandler also calls this directly for MESSAGE_VOICE_COMMAND and ignores the result.
     */
    public boolean handleAsrResult(AsrResult jsonResult) {
        if (jsonResult == null) {
            return true;
        }

        String domain = jsonResult.domain;
        String intent = jsonResult.intent;
        JSONObject myJsonObject = jsonResult.intentObj;
        Log.i("voice","center handle:" + domain + " :" + intent + " :" + myJsonObject.toString());

        if (domain.equals("map")) {
            return handleMap(intent, myJsonObject);
        } else if (domain.equals("instruction")) {
            return handleInstruction(intent, myJsonObject);
        } else if (domain.equals("navigate_instruction")) {
            return handleNavigateInstruction(intent, myJsonObject);
        } else if (domain.equals("search")) {
            return handleSearch(intent, myJsonObject);
        } else if (domain.equals("telephone")) {
            handleTelephone(intent, myJsonObject);
            return true;
        } else if (domain.equals("vehicle_instruction")) {
            return handleVehicleInstruction(intent, myJsonObject);
        } else if (domain.equals("player")) {
            return handlePlayer(intent, myJsonObject);
        } else if (domain.equals("music")) {
            return handleMusic(intent, myJsonObject);
        } else if (domain.equals("weather")) {
            return handleWeather(myJsonObject);
        } else if (domain.equals("app")) {
            return handleApp(intent, myJsonObject);
        } else if (domain.equals("baike")) {
            return handleBaike(intent, myJsonObject);
        } else if (domain.equals("website")) {
            return handleWebsite(intent, myJsonObject);
        }else if (domain.equals("setting")) {
            return handleSetting(intent, myJsonObject);
        }
        return false;
    }

    /**
     * Only the set intent with a known settingtype counts. Flashlight on and off map to HUD item 4
     * with values 1 and 0, and theme maps to item 5. A missing or different settingtype returns
     * false.
     */
    private boolean handleSetting(String intent, JSONObject myJsonObject) {

        //{"intent":"set","settingtype":"flashlight_on"}
        if(intent.equals("set")) {
            String settingtype = JsonUtil.getJsonString(myJsonObject, "settingtype");
            if(!Data.isValidString(settingtype))
                return false;

            if(settingtype.equals("flashlight_on")) {
                AsrExecutor.changeHUDSettings(4, 1);
            } else if(settingtype.equals("flashlight_off")) {
                AsrExecutor.changeHUDSettings(4, 0);
            }else if(settingtype.equals("theme")){
                AsrExecutor.changeHUDSettings(5, 0);
            }else
                return false;
        }
        else
            return false;

        return true;
    }

    /**
     * Any open request goes to the main page; the url is only logged.
     */
    private boolean handleWebsite(String intent, JSONObject myJsonObject) {
        //{"intent":"open","url":"123"}
        if(intent.equals("open")) {
            Log.i(tag,"website open:" + myJsonObject.toString());
            AsrExecutor.gotoMainPage();
        } else
            return false;

        return true;
    }

    /**
     * Speaks a reply from AsrUtil through playHint, so the dialog closes after it, and reports the
     * dialogue as unexecuted.
     */
    private void handleUnknowWhatToDo() {
        String unknowTxt = AsrUtil.getUnknowWhatToDoText();
        playHint(unknowTxt);
        if(resultProcessor != null)
            resultProcessor.onUnexecuted();
    }

    /**
     * A play intent only speaks a not-yet-available hint, but it counts as handled, so
     * handleJsonArray also dismisses the dialog.
     */
    private boolean handleMusic(String intent, JSONObject myJsonObject) {

        //{"intent":"play","media_type":"radio"}
        if(intent.equals("play")) {
            playHint("此功能即将推出，敬请期待");

        } else
            return false;

        return true;
    }

    /**
     * Uses the baike search item as a plain command word. Goodbye words speak a farewell and then
     * close the dialog, other items go to the main page or raise the HUD, and any other item
     * returns false.
     */
    private boolean handleBaike(String intent, JSONObject myJsonObject) {
        if(intent == null)
            return false;

        if(intent.equals("search"))
        {
            //{"intent":"search","item":"\u627e\u6211"}
            Log.i(tag,"baike search:" + myJsonObject.toString());
            String item = JsonUtil.getJsonString(myJsonObject,"item");
            if(Data.isValidString(item)) {
                if (item.equals("再见") || item.equals("拜拜")) {
                    playTextForAsr( "再见", SPEECH_OVER_DISSMISS);
                } else if (item.equals("主页"))
                    AsrExecutor.gotoMainPage();
                else if(item.equals("调高"))
                    AsrExecutor.adjustHUDHeight(1);
                else
                    return false;
            }
            else
                return false;
        }
        else
            return false;

        return true;
    }

    /**
     * quit says goodbye and closes the dialog when the speech ends; mute and sound_enable set
     * navigation mute to 1 and 0.
     */
    private boolean handleInstruction(String intent, JSONObject myJsonObject) {
        Log.i("handleInstruction","handleInstruction===d:" + intent);
        if(intent.equals("quit"))
        {
            playTextForAsr("再见", SPEECH_OVER_DISSMISS);
        } else if(intent.equals("mute"))
        {
            AsrExecutor.naviMute(1);
        } else if(intent.equals("sound_enable"))
        {
            AsrExecutor.naviMute(0);
        }
        else
            return false;

        return true;
    }

    /**
     * Navigation commands. open and close count as handled even when item is missing or is not
     * setting, in which case nothing is done.
     */
    boolean handleNavigateInstruction(String intent, JSONObject myJsonObject)
    {
        if(intent == null)
            return false;

        if(intent.equals("navigate"))
        {//启动导航
            //{"intent":"navigate"}
            AsrExecutor.startNavigate();
        }
        else if(intent.equals("quit"))
        {//退出导航
            //{"intent":"quit"}
            AsrExecutor.endNavigating();
        }
        else if(intent.equals("route_home"))
        {//路由回家
            //{"intent":"route_home"}
            AsrExecutor.goHome();
        }
        else if (intent.equals("route_work"))
        {//如果是单位，则跳转
            //{"intent":"route_work"}
            AsrExecutor.gotoOffice();
        }
        else if (intent.equals("open"))
        {
            //{"intent":"open","item":"set"}
            String item=JsonUtil.getJsonString(myJsonObject,"item");
            if(Data.isValidString(item)) {
                if(item.equals("setting"))
                    AsrExecutor.enterHUDSettings();
            }
        }
        else if (intent.equals("close"))
        {
            //{"intent":"close","item":"map"}
            String item=JsonUtil.getJsonString(myJsonObject,"item");
            if(Data.isValidString(item)) {
                if(item.equals("setting"))
                    AsrExecutor.enterHUDMainPage();
            }
        }
        else
            return false;

        return true;
    }


    /**
     * Searches places from the arrival, keywords or centre value, passing 1, 7 or 0 as the second
     * argument of searchPoi. A known intent returns true even when its value is empty and nothing
     * is searched. nearby also announces the search with SPEECH_OVER_NONE.
     */
    private boolean handleMap(String intent, JSONObject myJsonObject)
    {
        Log.i("voice","handle map domain!");
        if(intent.equals("route"))
        {
            //{"intent":"route","arrival":"xxxx"}
            String arrivalName=JsonUtil.getJsonString(myJsonObject,"arrival");
            if(Data.isValidString(arrivalName))
            {
                AsrExecutor.searchPoi(arrivalName, 1);
            }
        }
        else if(intent.equals("nearby"))
        {
            //{"intent":"nearby","keywords":"xxx"}
            String keyworlds = JsonUtil.getJsonString(myJsonObject,"keywords");
            if(Data.isValidString(keyworlds))
            {
                playTextForAsr("为您搜索附近的" + keyworlds, SPEECH_OVER_NONE);
                AsrExecutor.searchPoi(keyworlds, 7);
            }
        }
        else if(intent.equals("poi")) {
            //{"intent":"poi","centre":"xxxxx"}
            String poiName = JsonUtil.getJsonString(myJsonObject, "centre");
            if (Data.isValidString(poiName))
                AsrExecutor.searchPoi(poiName, 0);
        }
        else
            return false;

        return true;
    }

    /**
     * Keywords in the search content are checked in order, so content containing both 车况 and 仪表
     * only jumps to page 1. Content with no known keyword returns false.
     */
    private boolean handleSearch(String intent, JSONObject myJsonObject) {

        if(intent.equals("search")) {
            Log.i("voice", "search:" + myJsonObject.toString());
            String content = JsonUtil.getJsonString(myJsonObject, "content");
            if (Data.isValidString(content)) {
                if (content.contains("车况")) {
                    ViewModel.getIns().jumpPage(1);
                } else if (content.contains("仪表"))
                    AsrExecutor.viewCarMeter();
                else if (content.contains("车胎") || content.contains("看太阳"))
                    AsrExecutor.viewTpms();
                else if (content.contains("电压")||content.contains("水温"))
                    AsrExecutor.viewCarMeter();
                else
                    return false;
            }
            else
                return false;
        }
        else
            return false;

        return true;
    }

    /**
     * Opens the contacts screen to place a call, passing the spoken name if present, otherwise the
     * number, plus isvoice in every case. FLAG_ACTIVITY_NEW_TASK is required because the activity
     * is started from the application context rather than from an activity.
     */
    void handleTelephone(String intent, JSONObject myJsonObject) {
        if(intent.equals("call")) {
            Intent callIntent = new Intent(ObtezoApplication.getInstance(), ContactsActivity.class);
            String name = JsonUtil.getJsonString(myJsonObject,"name");
            if(name != null)
                callIntent.putExtra("voicename",name);
            else {
                String number = JsonUtil.getJsonString(myJsonObject,"number");
                if(number != null)
                    callIntent.putExtra("telnumber",number);
            }
            callIntent.putExtra("isvoice",true);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ObtezoApplication.getInstance().startActivity(callIntent);
        }
    }

    /**
     * Handles the tire pressure view, closing navigation, pausing media and opening navigation.
     * Closing navigation when none is running still counts as handled, and so does opening
     * media_player, which does nothing.
     */
    boolean handleVehicleInstruction(String intent, JSONObject myJsonObject)
    {
        if(intent == null)
            return false;

        if(intent.equals("view")) {
            // 查看轮胎气压 {"intent":"view","view_item":"tire_pressure"}
            String viewItem = JsonUtil.getJsonString(myJsonObject,"view_item");
            if (Data.isValidString(viewItem)) {
                if (viewItem.equals("tire_pressure"))
                    AsrExecutor.viewTpms();
                else
                    return false;
            }
            else
                return false;
        }
        else if(intent.equals("close")) {
            //{"intent":"close","equipment":"navigate"}
            String equipment = JsonUtil.getJsonString(myJsonObject,"equipment");
            if (Data.isValidString(equipment)) {
                if (equipment.equals("navigate")) {
                    if (NaviModel.getInstance().isAmapNavigating())
                        NaviModel.getInstance().endAmpNaviGuide();
                }
                else if(equipment.equals("media_player"))
                {
                    // The media player is set up before pausing, as handlePlayer also does before
                    // any action.
                    ObtezoApplication.getInstance().initMediaPlayer();
                    AsrExecutor.mediaPause();
                }
                else
                    return false;
            }
            else
                return false;
        }
        else if(intent.equals("open"))
        {
            //{"intent":"open","equipment":"navigate"}
            Log.i("voice","open:" + myJsonObject.toString());
            String equipment = JsonUtil.getJsonString(myJsonObject,"equipment");
            if (Data.isValidString(equipment)) {
                if (equipment.equals("navigate"))
                {
                    AsrExecutor.startNavigate();
                }
                else if(equipment.equals("media_player"))
                {
                }
                else
                    return false;
            } else
                return false;

        }else
            return false;

        return true;
    }


    /**
     * Only the set intent is handled. The media player is set up, then next, previous, play, pause
     * or exitplayer runs, and exitplayer only pauses. Any other action or intent returns false.
     */
    private boolean handlePlayer(String intent, JSONObject myJsonObject)
    {
        boolean handled = false;
        if(intent.equals("set"))
        {
            //{"intent":"set","action_type":"next"}
            ObtezoApplication.getInstance().initMediaPlayer();
            String actionType = JsonUtil.getJsonString(myJsonObject,"action_type");
            if(actionType.equals("next")) {
                AsrExecutor.mediaNext(mContext);
                handled = true;
            }
            else if(actionType.equals("previous"))
            {
                AsrExecutor.mediaPrevious(mContext);
                handled = true;
            }
            else if(actionType.equals("play"))
            {
                AsrExecutor.mediaPlay(mContext);
                handled = true;
            }
            else if(actionType.equals("pause"))
            {
                AsrExecutor.mediaPause();
                handled = true;
            } else if(actionType.equals("exitplayer")) {
                AsrExecutor.mediaPause();
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Speaks a not-yet-available reply with flag 1, SPEECH_OVER_RECORD, so recording restarts
     * after it instead of the dialog closing.
     */
    private boolean handleWeather(JSONObject myJsonObject) {
        playTextForAsr( "此功能即将推出，敬请期待",1);//1 请求语音答案
        return true;
    }

    /**
     * Opens the first installed app matching appname; no name or no match returns false.
     */
    private boolean handleApp(String intent, JSONObject myJsonObject) {

        // {"intent":"open","appname":"百度音乐"}
        if(intent.equals("open"))
        {
            String appname = JsonUtil.getJsonString(myJsonObject,"appname");
            if(Data.isValidString(appname)) {
                if (openAppByName(appname)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Passing null sends results back to the built-in handlers.
     */
    public void setResultProcessor(IAsrResultProcessor processor)
    {
        resultProcessor = processor;
    }


    /*********** 语音播放 ***********/
    public void playNaviText(String text) {
        // Removing queued navigation text first means only the newest waiting text is spoken; text
        // already playing is not affected.
        handlerVoice.removeMessages(MESSAGE_PLAY_NAVI);
        sendMessage(MESSAGE_PLAY_NAVI, 0, 0, text);
    }
    /**
     * Navigation speech yields to calls, recording and an open voice dialog, and in those cases it
     * is dropped rather than delayed. The voicePauseMusic setting chooses the focus request: a
     * plain transient gain when set, a may-duck gain otherwise. The text is spoken only if focus
     * is granted.
     */
    private void handlePlayNaviText(String text)
    {
        if(mPhoneState != TelephonyManager.CALL_STATE_IDLE)
            return;
        if(isRecording()||mIsVoiceDlgShow)
            return;
        boolean isMusicPlaying = AppModel.getInstance().getSettings().voicePauseMusic;
        int focusGain = isMusicPlaying?AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        int result = mBaiduTTS.requestAudioFocus(focusGain);
        Log.i(tag,"play navi request focus result==========:"+result);
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mBaiduTTS.playText(text);
        }
    }

    /**
     * Warnings are not deduplicated; each call queues its own message.
     */
    public void playWarningText(String text) {
        sendMessage(MESSAGE_PLAY_WARN, 0, 0, text);
    }

    /**
     * Warnings take priority: a running recognition is stopped first, and the warning plays even
     * during a call or an open dialog, as long as transient focus is granted.
     */
    public void handlePlayWarningText(String text)
    {
        if(isRecording()){
            mBaiduASR.stop();
        }

        int result = mBaiduTTS.requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        Log.i(tag,"play warning request focus result==========:"+result);
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mBaiduTTS.playText(text);
        }
    }

    /**
     * Speaks a dialogue prompt and records what to do when it ends. If the current speech reported
     * progress id "0", it is stopped first. The utterance counter is raised before playing, so
     * finish callbacks from older prompts fall below it and handleSpeechFinish ignores them. For
     * example, after prompts 1001 and 1002, a late finish for 1001 is dropped. The text plays only
     * if setRecording gains or already holds focus.
     */
    private void playTextForAsr(String text, int flag) {
        Log.i(tag, "playTextForAsr!" + text +" flag:" + flag);
        if(mSpeechProgressId.equals("0"))
            mBaiduTTS.stop();
        mUtteranceId++;
        mFlagOfSpeechOver = flag;

        if(setRecording(true))
            mBaiduTTS.playText(text,""+mUtteranceId);
    }

    /**
     * Builds a message with the given fields and queues it for VoiceHandler, so it can be called
     * from any thread.
     */
    public void sendMessage(int what, int arg1, int arg2, Object msg) {
        Message message = handlerVoice.obtainMessage(what);
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = msg;

        handlerVoice.sendMessage(message);
    }
    /**
     * Runs voice steps on the worker thread in post order, so playback, recording and dialog state
     * change one step at a time.
     */
    private class VoiceHandler extends Handler {

        public VoiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            int nStatus = msg.arg1;
            // Every message overwrites mIStatus with its arg1.
            mIStatus = nStatus;
            Log.i(tag,"ASR handle :" + what + " msg:"+ msg.obj + " status:" + nStatus);
            switch (what) {
                case MESSAGE_SPEECH_FINISH:
                    handleSpeechFinish((String) msg.obj);
                    break;
                case MESSAGE_PLAY_HINT:
                    playTextForAsr((String) msg.obj, SPEECH_OVER_DISSMISS);
                    break;
                case MESSAGE_PLAY_NAVI:
                    handlePlayNaviText((String)msg.obj);
                    break;
                case MESSAGE_PLAY_WARN:
                    handlePlayWarningText((String)msg.obj);
                    break;
                case MESSAGE_VOICE_COMMAND:
                    handleAsrResult((AsrResult) msg.obj);
                    break;
                case MESSAGE_PLAY_FOR_ANSWER:
                    handleRequestVoiceAnswer((String) msg.obj);
                    break;
                case MESSAGE_START_RECORD:
                    handleStartRecording();
                    break;
                case MESSAGE_STOP_RECORD:
                    handleStopRecording();
                    break;
                case MESSAGE_ON_SHOW_DLG:
                    handleVoiceDlgShow();
                    break;
                case MESSAGE_ON_HIDE_DLG:
                    handleVoiceDlgDismiss();
                    break;
                case MESSAGE_DISMISS_DLG:
                    dismissAsrDlg();
                    break;
                // Codes STATUS_NONE, STATUS_READY, STATUS_SPEAKING, STATUS_FINISHED, STATUS_RESULT,
                // STATUS_ERROR and 9001 come from the recognizer, which posts to this handler
                // through init. They share one switch with the MESSAGE_* codes 100 to 110, so the
                // two ranges must never overlap.
                case MessageStatusRecogListener.STATUS_NONE:
                // Code 9001 is handled exactly like STATUS_NONE: the dialog goes back to available
                // and the recording state ends.
                case 9001:
                    updateMmDlg(ManMachineDlg.STATE_AVAILABLE, "");
                    onRecordingEnd();
                    break;

                case MessageStatusRecogListener.STATUS_READY:
                    updateMmDlg(ManMachineDlg.STATE_RECORDING, "");
                    break;

                case MessageStatusRecogListener.STATUS_SPEAKING:
                {
                    // 部分结果过长时提前停止识别
                    String partialResult = (String) msg.obj;
                    if(!Data.isValidString(partialResult))
                        partialResult = "";
                    // Recognition stops once partial text is longer than 14 characters; a
                    // 15-character partial triggers the stop, while one of 14 does not.
                    if(partialResult!= null&& partialResult.length()>7*2) {
                        mBaiduASR.stop();
                    }
                }
                    break;

                case MessageStatusRecogListener.STATUS_FINISHED:
                {
                    String result = (String)msg.obj;
                    if(!Data.isValidString(result))
                        result = "";

                    // Shows the finished text in the dialog, then ends the recording state.
                    updateMmDlg(ManMachineDlg.STATE_SPEAKING, result);
                    onRecordingEnd();
                }
                    break;
                case MessageStatusRecogListener.STATUS_RESULT:
                    // A successful result resets the one retry allowed, so a later failure in the
                    // same dialogue gets its own "say again" before giving up.
                    mRecordOneMoreShot = true;
                    parseAndHandleJsonResult((String)msg.obj);
                    break;
                case MessageStatusRecogListener.STATUS_ERROR:
                {
                    Log.i(tag,"Asr Error !!!!!!!!!!!!!:" + nStatus);
                    // For errors, arg1 carries the error code rather than a status, and
                    // handleAsrErr maps it.
                    handleAsrErr(nStatus);
                    onRecordingEnd();
                }

                    break;
            }
        }
    }

    /**
     * Numbers ASR prompts. It starts at 1000 and is only raised by playTextForAsr, so each prompt
     * id is larger than the one before.
     */
    int mUtteranceId = 1000;
    /**
     * Action for the end of the current ASR prompt. playTextForAsr sets it, and it is reset to
     * NONE when recording starts and when id "0" finishes.
     */
    int mFlagOfSpeechOver = SPEECH_OVER_NONE;
    /**
     * Runs 300 ms after the TTS reports a finish. Id "0" is treated as speech outside the
     * dialogue: focus is dropped unless recording holds it, and the pending action is cleared. A
     * numbered id below mUtteranceId belongs to a superseded prompt and is ignored, so only the
     * newest prompt goes on to onAsrSpeechOver.
     */
    private void handleSpeechFinish(String id) {
        Log.i(tag,"handle SpeechFinish!!"+id + " flag:" + mFlagOfSpeechOver);
        if(id.equals("0"))
        {
            if(!isRecording())
                mBaiduTTS.abandonAudioFocus();
            mFlagOfSpeechOver = SPEECH_OVER_NONE;
            Log.i(tag,"navi sound onSpeechFinish!");
            return;
        }
        if(Integer.valueOf(id) < mUtteranceId)
        {
            return;
        }


        onAsrSpeechOver();
    }

    /**
     * Main-thread handler of the current dialog, set by showVoiceDlg; updateMmDlg does nothing
     * while it is null.
     */
    Handler mUIHandler = null;
    public void setUpdateUIHandler(Handler handler)
    {
        mUIHandler = handler;
    }

    /**
     * Opens the voice dialog on the given activity. Its updates are passed to it on the UI thread,
     * and showing it starts recording through onVoiceDlgShow.
     */
    public void showVoiceDlg(Context context)
    {
        // A new dialog and a new handler are created on each call, so updates only reach the
        // latest dialog.
        final ManMachineDlg dlg = new ManMachineDlg(context, R.style.CustomDialog);
        setUpdateUIHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dlg.updateState(msg.what, (String) msg.obj);
            }
        });
        dlg.show();
    }

    /**
     * Posts a dialog state and text to the UI handler, with the state in both what and arg1. While
     * the dialog is shown, state 4 also forwards the trimmed text through AsrSender, and null text
     * is sent as empty.
     */
    private void updateMmDlg(int type, String result){
        if(mUIHandler != null){
            Message message = Message.obtain();
            message.what = type;
            message.arg1 = type;
            message.obj = result;
            mUIHandler.sendMessage(message);
            if(mIsVoiceDlgShow){
                switch (type) {
                    case 4: {
                        if(!Data.isValidString(result))
                            result = "";
                        AsrSender.sendHintPageContent(AsrSender.IMG_ROBOT, "我在听:", 0, result.trim());
                        break;
                    }
                }
            }
        }

    }

    /**
     * Queues the start so it runs on the worker thread after anything already posted, such as the
     * prompt end that asked for it.
     */
    public void startRecording() {
        handlerVoice.sendEmptyMessage(MESSAGE_START_RECORD);
    }

    /**
     * Clears any pending prompt action, takes focus through setRecording and starts the
     * recognizer.
     */
    private void handleStartRecording()
    {
        //默认是非最后一次
        mFlagOfSpeechOver = SPEECH_OVER_NONE;
        setRecording(true);

        mBaiduASR.start();
    }

    public void stopRecording() {
        handlerVoice.sendEmptyMessage(MESSAGE_STOP_RECORD);
    }

    /**
     * Stops the recognizer and releases focus at once, whatever prompt action is pending.
     */
    private void handleStopRecording() {
        mBaiduASR.stop();
        setRecording(false);
    }

    /**
     * Called when the dialog shows; the work is posted to the worker thread.
     */
    public void onVoiceDlgShow() {
        handlerVoice.sendEmptyMessage(MESSAGE_ON_SHOW_DLG);
    }

    private void handleVoiceDlgShow() {
        mIsVoiceDlgShow = true;
        // Each dialog gets its own "say again" before giving up.
        mRecordOneMoreShot = true;
        // The hint page shows a sample phrase before listening begins.
        AsrSender.sendHintPageContent(AsrSender.IMG_ROBOT, "您可以说:", 0, "去天河体育中心");
        startRecording();

        AsrSender.sendShowRecordDlg();
    }

    /**
     * Hiding is delayed by 200 ms, so work queued within that time still sees the dialog as shown.
     */
    public void onVoiceDlgDismiss() {
        handlerVoice.sendEmptyMessageDelayed(MESSAGE_ON_HIDE_DLG, 200);
    }

    /**
     * Clears the shown flag, hides the record page and releases focus.
     */
    private void handleVoiceDlgDismiss() {
        mIsVoiceDlgShow = false;
        AsrSender.sendHideRecordDlg();
        mBaiduTTS.abandonAudioFocus();
    }

    /**
     * The finish is handed to the worker thread after 300 ms instead of being handled on the TTS
     * callback's thread.
     */
    @Override
    public void onSpeechFinished(String id) {
        Log.i(tag,"onSpeech finish:" + id);
        Message msg = handlerVoice.obtainMessage(MESSAGE_SPEECH_FINISH);
        msg.obj = id;
        handlerVoice.sendMessageDelayed(msg,300);
    }

    /**
     * Only stores the id; playTextForAsr reads it to decide whether to stop the current speech.
     */
    @Override
    public void onSpeechProgressChanged(String id) {
        mSpeechProgressId = id;
    }

    /**
     * Handles settings clicks. The wake-word item flips mVoiceWakeup and updates its view. Turning
     * it on starts the detector, or initialises it with the saved context if it was never set up,
     * and turning it off stops it. The two music items act as a pair that sets voicePauseMusic,
     * which handlePlayNaviText reads to choose between pause and duck focus.
     */
    public void onClkView(int viewID) {
        switch (viewID) {
            case R.id.wake_up_on:
                AppModel.getInstance().getSettings().mVoiceWakeup = AppModel.getInstance().getSettings().mVoiceWakeup ? false : true;
                ViewModel.getIns().setViewProperty(R.id.wake_up_on, AppModel.getInstance().getSettings().mVoiceWakeup ? 1 : 0);
                if(AppModel.getInstance().getSettings().mVoiceWakeup)
                {
                    if(baiduWakeup.isWakeupInited())
                        baiduWakeup.startWakeup();
                    else
                        baiduWakeup.init(mContext);
                }
                else
                    baiduWakeup.stopWakeup();
                break;

            case R.id.voice_lower_music:
                ViewModel.getIns().setViewProperty(R.id.voice_lower_music, 1);
                ViewModel.getIns().setViewProperty(R.id.voice_pause_music, 0);
                AppModel.getInstance().getSettings().voicePauseMusic = false;
                break;
            case R.id.voice_pause_music:
                ViewModel.getIns().setViewProperty(R.id.voice_lower_music, 0);
                ViewModel.getIns().setViewProperty(R.id.voice_pause_music, 1);
                AppModel.getInstance().getSettings().voicePauseMusic = true;
                break;
        }
    }

    public void sendNametel(String nametel){
        // Shows a contact name or number in the dialog as spoken text.
        updateMmDlg(ManMachineDlg.STATE_SPEAKING, nametel);
    }
    /**
     * Asks the user something and then listens again: a waiting request is replaced, and the
     * prompt ends with SPEECH_OVER_RECORD.
     */
    public void requestVoiceAnswer(String text)
    {
        handlerVoice.removeMessages(MESSAGE_PLAY_FOR_ANSWER);
        sendMessage(MESSAGE_PLAY_FOR_ANSWER, 0, 0, text);
    }
    private void handleRequestVoiceAnswer(String text)
    {
        //1 请求语音答案
        playTextForAsr( text, 1);
    }
    /**
     * Speaks a closing line: a waiting hint is replaced, and the prompt ends with
     * SPEECH_OVER_DISSMISS, which closes the dialog.
     */
    public void playHint(String text) {
        handlerVoice.removeMessages(MESSAGE_PLAY_HINT);
        sendMessage(MESSAGE_PLAY_HINT, 0, 0, text);
    }

    /**
     * Returns true after asking AsrExecutor to open the first app in list order whose name equals
     * appName ignoring case or contains it. For example, a spoken "音乐" opens the first app whose
     * name contains it. The list is loaded once into allApps, so apps installed later are not
     * found.
     */
    public boolean openAppByName(String appName) {

        if(!Data.isValidString(appName))
            return false;

        if (allApps == null) {
            allApps = AppInfoUtil.getAppList(ObtezoApplication.getInstance());
        }

        if (allApps != null && allApps.size() != 0) {
            for (AppInfo info : allApps) {
                if (!info.appName.equalsIgnoreCase(appName) && !info.appName.contains(appName)) {
                    continue;
                }
                AsrExecutor.openAppByPkgName(info.packageName);
                return true;
            }
        }
        return false;
    }
}
