/*
 * Walks the user through a paged Wi-Fi setup wizard in a ViewFlipper, playing help audio in
 * Chinese or English at each page. It then sends the phone's current SSID and the typed password
 * to a device in one of two ways: as tone sequences played on a background VoicePlayThread, or
 * through IoTManagerNative smart connection. After sending, it counts down about 90 seconds while
 * polling the LAN through OnlineService. It finishes with a result once OnCallbackFunForLanData
 * accepts a device report. currentStep and animIndex are shared with a Timer-driven frame
 * animation, bSendVoice is shared between the UI thread and the tone thread, and mHandler messages
 * 2 and 4 drive the countdown and the progress bar.
 */
package x.jsw.cam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mediatek.android.IoTManager.IoTManagerNative;

import voice.decoder.VoiceRecognizer;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

import x.jsw.cam.Bean.DevInfo;
import x.jsw.cam.UI.xToast;
import x.jsw.cam.UI.xToastCancelDialog;
import x.jswrobot.cam.R;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.Util.CueTone;
import x1.Studio.Core.Util.JswUtil;

public class ViewOfSettingWifiNew extends Activity implements IVideoDataCallBack{

	/**
	 * Pages are children 0 to 4; in the sound path currentStep is the child index plus one, while
	 * the smart path jumps from child 1 straight to child 4.
	 */
	private ViewFlipper viewFlipper;
	private CueTone cueTone;
	/**
	 * Written on the UI thread and polled by the tone thread, hence volatile; 1 means keep sending
	 * and 0 means stop.
	 */
	public volatile int bSendVoice = 0;
	private boolean isStep1 = true;
	private boolean isStep2 = false;
	private boolean isStep3 = false;
	private boolean isStep4 = false;
	private boolean isStep5 = false;
	/**
	 * Picks which image and frame array animTimerTask updates; the task has no case for 2, so page
	 * 2 shows no animation.
	 */
	private int currentStep = 1;
	private Dialog tipDialog;
	private TextView countText;
	/**
	 * formatString decrements before formatting, so starting from 91 the first text shown is 90.
	 */
	private int countSecond = 91;
	private ImageView Step1Img;
	private ImageView Step3Img;
	private Button Step4Img;
	private ImageView Step5Img;
	private int[] step1Anim;
	private int[] step3Anim;
	private int[] step4Anim;
	private int[] step5Anim;
	private ProgressBar pb;
	/**
	 * Shared by all steps, whose frame arrays hold 2, 6, 4 and 3 entries; it is reset on every
	 * page change so a leftover index such as 5 from step 3 is not used on a shorter array.
	 */
	private int animIndex = 0;	
	private boolean isSmart = false;
	private TextView titleText;	
	private OnlineService ons;
	private String ssid;
	private EditText pwdEdit;
	private WifiManager wifiManager;
	private byte mAuthMode;
	private String mAuthString;
	
	private ImageView rotateImg;
	private Timer animTimer;
	private ImageView sendImg;
	private ImageView helpImageView;
	private RelativeLayout helpLayout;
	private Locale locale;
	private MediaPlayer helpSoundPlayer;
	private String country;
	private TextView ssidText;
	private VoicePlayer player;
	private VoiceRecognizer recognizer;
	/**
	 * Byte codes passed as the auth mode to StartSmartConnection; getWifiInfo picks one, and if
	 * nothing matches mAuthMode keeps its default 0, the same value as AuthModeOpen.
	 */
	private byte AuthModeOpen = 0;
	private byte AuthModeShared = 1;
	private byte AuthModeAutoSwitch = 2;
	private byte AuthModeWPA = 3;
	private byte AuthModeWPAPSK = 4;
	private byte AuthModeWPANone = 5;
	private byte AuthModeWPA2 = 6;
	private byte AuthModeWPA2PSK = 7;
	private byte AuthModeWPA1WPA2 = 8;
	private byte AuthModeWPA1PSKWPA2PSK = 9;
	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_setting_soundwifi_new);
		ons = OnlineService.getInstance();
		locale = getResources().getConfiguration().locale;
		// country must be set before initView, which chooses the narration language from it.
		country = locale.getCountry();	
		// The "smart" extra selects the smart-connection path over tones; it defaults to false.
		isSmart = this.getIntent().getBooleanExtra("smart", false);
		// initView runs first because init writes to ssidText and the first animation tick from
		// initAnim draws on Step1Img.
		initView();
		init();
		initAnim();
	}
	
	public void PlaySSIDVoice()
	{
		int index = 0;
		// Runs on a VoicePlayThread thread, never on the UI thread, because of the sleep. The loop
		// ends when bSendVoice leaves 1 or after 5 passes.
		while(bSendVoice==1)
		{
			// 4K-8K    播放
			player.setFreqs(new int[]{4000, 4200, 4600, 4800, 5000, 5200, 5400, 5600, 5800, 6000, 6200, 6400, 6600, 6800, 7000, 7200, 7400, 7600, 7800});
			// The password is re-read on every play, so the current EditText contents are what get
			// encoded.
			player.play(DataEncoder.encodeSSIDWiFi(ssid, pwdEdit.getText().toString()), 1, 200);
			 
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The flag is checked again after the 3 s pause, so clearing bSendVoice from another
			// thread stops sending before the second band plays.
			if(bSendVoice != 1)
			{
				bSendVoice = 0;
				break;
			}
			// 15K-18K    播放
			player.setFreqs(new int[]{15000, 15200, 15400, 15600, 15800, 16000, 16200, 16400,16600, 16800, 17000, 17200, 17400, 17600, 17800, 18000, 18200, 18400,18600});
			player.play(DataEncoder.encodeSSIDWiFi(ssid, pwdEdit.getText().toString()), 1, 200);			
			index ++;
			// Sending gives up after 5 passes, so at most 10 plays with 5 pauses of 3 s each. The
			// animation stops and bSendVoice goes back to 0, so the send button can start again.
			if(index == 5)
			{
				stopAnim();
				bSendVoice = 0;
				break;
			}
		}
	}
	
	static{
		// Runs once, when the class is first initialized, before any instance exists.
		System.loadLibrary("voiceRecog");  
	}
	
	
	private void init()
	{			
		wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);		
		WifiInfo info = wifiManager.getConnectionInfo();		
		// Connection info reports the SSID in quotes, so for example "\"Home\"" becomes Home.
		ssid = info.getSSID().replace("\"", "");
		ssidText.setText(ssid);
		// Only the smart path creates IoTManager, and only the sound path creates player; later
		// code picks its branch by isSmart.
		if(isSmart){
			IoTManager = new IoTManagerNative();
			IoTManager.InitSmartConnection();
			getWifiInfo();		
			Button setWifiButton=(Button)findViewById(R.id.setwifi_btn);
			setWifiButton.setText(R.string.RootConfig_OneKey_title);
		}	else{
			autoSetAudioVolume();
			player=new VoicePlayer();
		}			
	}	
	
	public void setWifi(View v) throws InterruptedException
	{		
		// Any password shorter than 8 characters, including an empty one, only shows a toast; for
		// example "abc" (length 3) does not start sending.
		if(pwdEdit.getText().toString().length()!=0&&pwdEdit.getText().toString().length()>=8){
			// bSendVoice is set to 1 here, before the sending thread starts, so a press while a
			// send is running does not start a second thread.
			if(bSendVoice != 1)
			{			
				stopHelpTip(CueTone.SOUND_HELP_SETP4);
				pb.setVisibility(View.VISIBLE);
				// Message 4 starts the progress bar, which then advances one unit per second until
				// it reaches 30.
				mHandler.sendEmptyMessageDelayed(4, 1000);
				// A finished send cancelled the last Timer, so each send gets a fresh one.
				stopAnim();
				animTimer = new Timer();
				animTimer.scheduleAtFixedRate(new animTimerTask(), 0, 300);
				bSendVoice = 1;
				new VoicePlayThread().start();
			}			
		}
		else{
			xToast.makeText(this, R.string.RootConfig_Sound_ChangPassword_tooShort).show();		
		}
	}
	

	public void goBack(View v)
	{
		Intent intent = new Intent();
		// An empty intent returns no DevInfo to the caller.
		setResult(MainActivity.SOUND_CODE, intent);
		finish();	
	}
	
	@Override
	public void onPause() {
		// Only the countdown ticks are removed; queued messages 1 and 4 stay in the handler.
		cleanSendTimerTask();
		if(isSmart)
		{
			IoTManager.StopSmartConnection();
		}
		else{
			bSendVoice = 0;
			player.stop();
		}		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		stopAnim();
		helpSoundPlayer.release();
		super.onDestroy();
	}
	
	private void cleanSendTimerTask()
	{	
		mHandler.removeMessages(2);
	}
	

	private void initView() {		
		// Shown when the countdown reaches 0; its two buttons either open help for the current
		// page or return to child 1.
		tipDialog = new xToastCancelDialog().createDialog(this, new showHelpOnClickListener(), new reconfigOnClickListener());		
		cueTone = new CueTone(this);		
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		pb=(ProgressBar)findViewById(R.id.sound_step_4_pb);
		helpLayout = (RelativeLayout)findViewById(R.id.help_layout);
		helpImageView = (ImageView)findViewById(R.id.help_image);
		ssidText = (TextView)findViewById(R.id.ssid_text);
		pwdEdit = (EditText) findViewById(R.id.wifi_pwd);
		titleText=(TextView)findViewById(R.id.setting_sound_title);		
		countText = (TextView)findViewById(R.id.count_tv);
		Step1Img = (ImageView)findViewById(R.id.sound_step_1_img);
		Step3Img = (ImageView)findViewById(R.id.sound_step_3_img);
		Step4Img = (Button)findViewById(R.id.sound_step_4_img);
		Step5Img = (ImageView)findViewById(R.id.sound_step_5_img);
		// Country code "CN" selects the Chinese recordings and images; every other country gets
		// the English ones.
		if(country.equals("CN"))
		{
			helpSoundPlayer = MediaPlayer.create(this, R.raw.sound_help_setp1);
		}
		else{
			helpSoundPlayer = MediaPlayer.create(this, R.raw.sound_help_setp1_en);
		}		
		helpSoundPlayer.setLooping(false);
		helpSoundPlayer.start();			
	}	
	
	
	private void playHelpTip(int sound)
	{
		cueTone.playKeySound(sound);
	}
	
	private void stopHelpTip(int sound)
	{
		cueTone.stopKeySound(sound);
	}
	
	public void showNext(View v) {
		stopAnim();
		viewFlipper.showNext();
		// A cancelled Timer cannot be rescheduled, so each page gets a new one; cases 1 and 3
		// leave it without a task, so those pages do not animate.
		animTimer = new Timer();
		animIndex=0;
		switch (viewFlipper.getDisplayedChild()) {
		case 1:
			helpSoundPlayer.stop();
			if(country.equals("CN"))
			{
				playHelpTip(CueTone.SOUND_HELP_SETP2);				
			}
			else{
				playHelpTip(CueTone.SOUND_HELP_SETP2_EN);		
			}	
			if(isSmart){
				titleText.setText(R.string.RootConfig_OneKey_title);
			}else{
				titleText.setText(R.string.RootConfig_Sound_title);
			}			
			isStep2 = true;
			currentStep = 2;
			break;
		case 2:
			if(isSmart)
			{
				if(country.equals("CN"))
				{
					stopHelpTip(CueTone.SOUND_HELP_SETP2);	
					playHelpTip(CueTone.SOUND_HELP_SETP5);
				}
				else{
					stopHelpTip(CueTone.SOUND_HELP_SETP2_EN);	
					playHelpTip(CueTone.SOUND_HELP_SETP5_EN);
				}
				String SSID = ssidText.getText().toString();
				String Password = pwdEdit.getText().toString();
				// The broadcast address is passed as the target rather than a particular device.
				String Target = "FF:FF:FF:FF:FF:FF";
				Log.e("setWifi..........",SSID+"  "+Target+"   "+mAuthMode);
				IoTManager.StartSmartConnection(SSID, Password, Target,mAuthMode);	
				// Jumps to the waiting page, child 4, skipping the sound-only children 2 and 3.
				viewFlipper.setDisplayedChild(4);
				countSecond = 91;
				countText.setText(formatString());
				mHandler.sendEmptyMessageDelayed(2, 1000);	
				titleText.setText(R.string.setting_sound_step5_title);	
				isStep5 = true;
				currentStep = 5;			
				// Until setCallBackData below runs, no LAN report reaches this activity.
				animTimer.scheduleAtFixedRate(new animTimerTask(), 0, 300);	
				// From here, LAN reports arrive in OnCallbackFunForLanData and can end the
				// activity.
				ons.setCallBackData(this);
			}
			else{
				if(country.equals("CN"))
				{
					stopHelpTip(CueTone.SOUND_HELP_SETP2);	
				}
				else{
					stopHelpTip(CueTone.SOUND_HELP_SETP2_EN);	
				}				
				helpSoundPlayer.release();
				if(country.equals("CN"))
				{
					helpSoundPlayer = MediaPlayer.create(this, R.raw.sound_help_setp3);
				}
				else{
					helpSoundPlayer = MediaPlayer.create(this, R.raw.sound_help_setp3_en);
				}	
				helpSoundPlayer.start();			
				titleText.setText(R.string.setting_sound_step3_title);
				isStep3 = true;
				currentStep = 3;				
				// Step 3 frames change every 1000 ms instead of the 300 ms used elsewhere.
				animTimer.scheduleAtFixedRate(new animTimerTask(), 0, 1000);
			}			
			break;
		case 3:
			helpSoundPlayer.stop();
			helpSoundPlayer.release();
			if(country.equals("CN"))
			{
				helpSoundPlayer = MediaPlayer.create(this, R.raw.sound_help_setp4);
			}
			else{
				helpSoundPlayer = MediaPlayer.create(this, R.raw.sound_help_setp4_en);
			}	
			helpSoundPlayer.start();
			// formatString decrements countSecond here too, so 90 is shown before sending; case 4
			// resets it to 91 before the real countdown starts.
			countText.setText(formatString());
			titleText.setText(R.string.setting_sound_step4_title);
			isStep4 = true;
			currentStep = 4;
			break;
		case 4:
			pb.setVisibility(View.GONE);
			pb.setProgress(0);
			// Entering the waiting page stops the progress bar ticks and, through bSendVoice and
			// player.stop, any tone sending still running.
			mHandler.removeMessages(4);
			countSecond = 91;
			countText.setText(formatString());
			mHandler.sendEmptyMessageDelayed(2, 1000);	
			bSendVoice = 0;
			player.stop();
			helpSoundPlayer.stop();
			if(country.equals("CN"))
			{
				playHelpTip(CueTone.SOUND_HELP_SETP5);
			}
			else{
				playHelpTip(CueTone.SOUND_HELP_SETP5_EN);
			}					
			titleText.setText(R.string.setting_sound_step5_title);			
			isStep5 = true;
			currentStep = 5;
			animTimer.scheduleAtFixedRate(new animTimerTask(), 0, 300);
			ons.setCallBackData(this);
			break;
		}
	}

	public void showPrevious(View v) {
		// On child 0 the Back action leaves the activity instead of flipping.
		if (viewFlipper.getDisplayedChild() > 0) {
			viewFlipper.showPrevious();
			animIndex=0;
			switch (viewFlipper.getDisplayedChild()) {
			case 0:
				currentStep = 1;
				titleText.setText(R.string.setting_sound_step1_title);
				break;
			case 1:				
				currentStep = 2;
				titleText.setText(R.string.RootConfig_Sound_title);
				break;
			case 2:
				currentStep = 3;
				titleText.setText(R.string.setting_sound_step3_title);
				bSendVoice = 0;
				player.stop();
				break;
			case 3:
				if(isSmart){
					currentStep = 2;
					titleText.setText(R.string.RootConfig_OneKey_title);
					// From the waiting page, child 4, the flip lands on child 3, which the smart
					// path never uses, so it redirects to child 1.
					viewFlipper.setDisplayedChild(1);					
				}					
				else
				{
					currentStep = 4;
					titleText.setText(R.string.setting_sound_step4_title);
				}
				break;
			}
		} else{
			goBack(null);
		}
	}

	/**
	 * Child 2 has no case, so on that page the help layout shows whatever image was set last.
	 */
	public void showHelp(View v)
	{
		helpLayout.setVisibility(View.VISIBLE);
		switch (viewFlipper.getDisplayedChild()) {
		case 0:
			if(country.equals("CN"))
			{
				helpImageView.setBackgroundDrawable(optionsImg(R.drawable.sound_help_1));
			}
			else{
				helpImageView.setBackgroundDrawable(optionsImg(R.drawable.sound_help_en_1));
			}
			break;
		case 1:
			if(country.equals("CN"))
			{
				helpImageView.setBackgroundDrawable(optionsImg(R.drawable.sound_help_2));
			}
			else{
				helpImageView.setBackgroundDrawable(optionsImg(R.drawable.sound_help_en_2));
			}
			break;
		case 3:
			if(country.equals("CN"))
			{
				helpImageView.setBackgroundDrawable(optionsImg(R.drawable.sound_help_4));
			}
			else{
				helpImageView.setBackgroundDrawable(optionsImg(R.drawable.sound_help_en_4));
			}
			break;
		case 4:
			if(country.equals("CN"))
			{
				helpImageView.setBackgroundDrawable(optionsImg(R.drawable.sound_help_5));
			}
			else{
				helpImageView.setBackgroundDrawable(optionsImg(R.drawable.sound_help_en_5));
			}
			break;
		}		
	}
	
	
	
	/**
	 * Used for every help image and every animation frame, so each timer tick decodes a new
	 * bitmap; RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	private BitmapDrawable optionsImg(int res) {
		BitmapFactory.Options opt = new BitmapFactory.Options();  
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;                                
	    opt.inPurgeable = true;  
	    opt.inInputShareable = true; 
	    //获取资源图片  
	    InputStream is = getResources().openRawResource(res);
	    Bitmap bm = BitmapFactory.decodeStream(is, null, opt); 
	    try {
	    	is.close();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	    return new BitmapDrawable(getResources(), bm);
	}

	public void closeHelp(View v)
	{
		helpLayout.setVisibility(View.GONE);
	}
	
	
	private void initAnim()
	{
		step1Anim = new int[2];
		step1Anim[0] = R.drawable.sound_step1_1;
		step1Anim[1] = R.drawable.sound_step1_2;

		step3Anim = new int[6];
		step3Anim[0] = R.drawable.sound_step3_1;
		step3Anim[1] = R.drawable.sound_step3_2;
		step3Anim[2] = R.drawable.sound_step3_3;
		step3Anim[3] = R.drawable.sound_step3_4;
		step3Anim[4] = R.drawable.sound_step3_5;
		step3Anim[5] = R.drawable.sound_step3_6;		
		
		step4Anim = new int[4];
		step4Anim[0] = R.drawable.sound_step4_1;
		step4Anim[1] = R.drawable.sound_step4_2;
		step4Anim[2] = R.drawable.sound_step4_3;
		step4Anim[3] = R.drawable.sound_step4_4;

		step5Anim = new int[3];
		step5Anim[0] = R.drawable.sound_step5_1;
		step5Anim[1] = R.drawable.sound_step5_2;
		step5Anim[2] = R.drawable.sound_step5_3;
		
		animTimer = new Timer();
		// The first task runs at once, so page 1 starts animating as soon as the activity is
		// created.
		animTimer.scheduleAtFixedRate(new animTimerTask(), 0, 300);
	}
	
	/**
	 * Nulling the field makes repeated calls do nothing until a new Timer is assigned.
	 */
	private void stopAnim()
	{
		try {
			if(animTimer != null)
			{
				animTimer.cancel();
				animTimer.purge();
				animTimer = null;
			}			
		} catch (Exception ex) {
			ex.printStackTrace();	
		}
		
	}
	
	/**
	 * run executes on the Timer's own thread, so the view updates are posted to the UI thread.
	 */
	class animTimerTask extends TimerTask
	{	
		
		@Override
		public void run() {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Each case wraps its index at its array length; for step 5 the frames go 0,
					// 1, 2, then back to 0.
					switch (currentStep) {
					case 1:
						Step1Img.setBackgroundDrawable(optionsImg(step1Anim[animIndex]));
						animIndex++;
						if(animIndex == 2)
						{
							animIndex = 0;
						}
						break;
					case 3:
						Step3Img.setBackgroundDrawable(optionsImg(step3Anim[animIndex]));
						animIndex++;
						if(animIndex == 6)
						{
							animIndex = 0;
						}
						break;
					case 4:
						Step4Img.setBackgroundDrawable(optionsImg(step4Anim[animIndex]));
						animIndex++;
						if(animIndex == 4)
						{
							animIndex = 0;
						}
						break;
					case 5:
						Step5Img.setBackgroundDrawable(optionsImg(step5Anim[animIndex]));
						animIndex++;
						if(animIndex == 3)
						{
							animIndex = 0;
						}
						break;
					}
				}				
			});			
		}		
	}
	
	
	/**
	 * Raises the music stream to its maximum so the tones play at full volume; flag 0 shows no
	 * volume UI.
	 */
	public void autoSetAudioVolume(){
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);   
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,max, 0);  	
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// result is never changed, so every key event is consumed; only Back has an effect.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack(null);
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * Assigned only in init's smart branch; the smart-only calls in onPause, showNext and
	 * stopSendSound all use it.
	 */
	private IoTManagerNative IoTManager;
	/**
	 * Sets mAuthMode from the scan entries whose SSID matches the connected one; the first secured
	 * match ends the loop.
	 */
	private void getWifiInfo()
	{
		wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		if(wifiManager.isWifiEnabled())
		{
			
			int iLen= ssid.length();
			if(iLen == 0)
			{
				// An empty SSID returns before scanning, leaving mAuthMode unchanged.
				return;
			}
			else
			{
				if(ssid.startsWith("\"") && ssid.endsWith("\""))  
				{
					ssid = ssid.substring(1, iLen - 1);      
				}
				
				List<ScanResult> ScanResultlist= wifiManager.getScanResults();
				ScanResult AccessPoint = null;
				
				int len = ScanResultlist.size();
				for(int i = 0;i<len;i++)
				{
					AccessPoint = ScanResultlist.get(i);
					if(AccessPoint.SSID.equals(ssid))
					{
						
						// capabilities is a bracketed list such as "[WPA2-PSK-CCMP][ESS]"; that
						// example sets only Wpa2Psk.
						boolean WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");
						boolean Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");
						boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");
						boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");
						// WEP is checked before any WPA flag and is sent with the open mode code.
						if (AccessPoint.capabilities.contains("WEP"))
						{
							mAuthString = "OPEN-WEP";
							mAuthMode = AuthModeOpen;
							break;
						}
						// Combined checks come before single ones; "[WPA-PSK-CCMP][WPA2-PSK-CCMP]"
						// gives AuthModeWPA1PSKWPA2PSK rather than AuthModeWPA2PSK.
						if (WpaPsk && Wpa2Psk) {
							mAuthString = "WPA-PSK WPA2-PSK";
							mAuthMode = AuthModeWPA1PSKWPA2PSK;
							break;
						}
						if (Wpa2Psk) {
							mAuthString = "WPA2-PSK";
							mAuthMode = AuthModeWPA2PSK;
							break;
						}
						if (WpaPsk) {
							mAuthString = "WPA-PSK";
							mAuthMode = AuthModeWPAPSK;
							break;
						}
						if (Wpa && Wpa2) {
							mAuthString = "WPA-EAP WPA2-EAP";
							mAuthMode = AuthModeWPA1WPA2;
							break;
						}
						if (Wpa2) {
							mAuthString = "WPA2-EAP";
							mAuthMode = AuthModeWPA2;
							break;
						}
						if (Wpa) {
							mAuthString = "WPA-EAP";
							mAuthMode = AuthModeWPA;
							break;
						}

						// open network: keep looking at further entries with the same SSID
						mAuthString = "OPEN";
						mAuthMode = AuthModeOpen;
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Called from handler message 1; it stops whichever sending path is active and posts the
	 * animation stop to the UI thread.
	 */
	private void stopSendSound()
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				stopAnim();				
			}				
		});
		
		if(isSmart)
		{
			IoTManager.StopSmartConnection();
		}
		else{
			bSendVoice = 0;
			player.stop();
		}
	}
	
	/**
	 * Messages: 0 arms a delayed 1, 1 stops sending, 2 is the once-per-second countdown, and 4
	 * advances the progress bar.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			switch(msg.what)
			{							
			case 0:
				msg = mHandler.obtainMessage(1);
				// Message 1 is delivered 91000 ms (91 s) later, matching the length of the
				// countdown.
				mHandler.sendMessageDelayed(msg, 91000);
				break;				
			case 1:
				stopSendSound();
				break;
			case 2:
				// Starting at 90, each tick shows the next lower value until 0 is displayed; the
				// following tick finds 0, shows the dialog and schedules no further ticks.
				if(countSecond == 0)
				{				
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							tipDialog.show();		
						}							
					});				
				}
				else
				{
					runOnUiThread(new Runnable(){
						@Override
						public void run() {						
							countText.setText(formatString());
							// Each tick also asks OnlineService to refresh the LAN, which is how
							// device reports come back through OnCallbackFunForLanData.
							ons.refreshLan();
							mHandler.sendEmptyMessageDelayed(2, 1000);	
						}							
					});	
				}					
				break;
			case 4:
				int step = pb.getProgress();
				// Progress stops at 30, that is 30 seconds after setWifi posted the first message
				// 4.
				if(step != 30)
				{
					pb.setProgress(step + 1);						
					mHandler.sendEmptyMessageDelayed(4, 1000);	
				}	
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private String formatString(){
		// The pre-decrement makes each call both lower countSecond and return the new value; 91
		// yields "90".
		String countStr = String.valueOf(--countSecond);		
		return String.format(getString(R.string.setting_sound_step5_tip3), countStr);		
	}
	
	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFrame) {
		
	}

	
	// 接收到局域网的数据
	@Override
	public void OnCallbackFunForLanData(String devid, String devType, int hkid,
			int channel, int stats, String audioType) {		
		// With no expected device set, the first LAN report of any device finishes the activity
		// with an empty result.
		if(JswUtil.bindedDevice != null){
			if(devid.equals(JswUtil.bindedDevice)){
				if(country.equals("CN"))
				{
					stopHelpTip(CueTone.SOUND_HELP_SETP5);
				}
				else{
					stopHelpTip(CueTone.SOUND_HELP_SETP5_EN);
				}
				// The expected id is cleared so later reports for it are not matched again.
				JswUtil.bindedDevice = null;				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				DevInfo devInfo = new DevInfo();
				devInfo.setDevId(devid);
				devInfo.setHkid(hkid);
				devInfo.setVideotype(devType);
				devInfo.setAudioType(audioType);
				bundle.putSerializable("devInfo", devInfo);
				intent.putExtras(bundle);
				setResult(MainActivity.SOUND_CODE, intent);
				cleanSendTimerTask();
				finish();	
			}			
		}
		else{
			Intent intent = new Intent();
			setResult(MainActivity.SOUND_CODE, intent);
			cleanSendTimerTask();
			finish();	
		}	
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {
		
	}
	
	/**
	 * Used by the timeout dialog to open the help for the current page.
	 */
	class showHelpOnClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			tipDialog.dismiss();
			showHelp(v);
		}		
	} 
	
	class reconfigOnClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			tipDialog.dismiss();
			// Sends the user back to the password page to try again.
			viewFlipper.setDisplayedChild(1);
		}			
	} 
	
	/**
	 * Keeps the blocking sleeps in PlaySSIDVoice off the UI thread; setWifi starts one per send.
	 */
	class VoicePlayThread extends Thread {
		@Override
		public void run() {
			PlaySSIDVoice();		
		}
	}
}
