/*
 * Main screen: the typed device ID becomes the pending device, either setup button opens the Wi-Fi
 * setup screen in sound or one-key mode, and the ID of the device it returns is shown here.
 */
package x.jsw.cam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import x.jsw.cam.Bean.DevInfo;
import x.jswrobot.cam.R;

import x1.Studio.Core.Util.JswUtil;

/**
 * 主界面：输入设备ID，选择声波或一键配置Wi-Fi，显示配置好的设备
 */
public class MainActivity extends Activity {

	/** Request and result code of the Wi-Fi setup screen. */
	public static final int SOUND_CODE = 1;

	private EditText deviceIdEdit;
	private TextView deviceText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		deviceIdEdit = (EditText) findViewById(R.id.device_id);
		deviceText = (TextView) findViewById(R.id.device_text);
	}

	/**
	 * Click handler shared by both setup buttons; an empty ID leaves any earlier pending device in
	 * JswUtil.bindedDevice as it was.
	 */
	public void startSetup(View v) {
		String devId = deviceIdEdit.getText().toString();
		if (devId.length() != 0) {
			JswUtil.bindedDevice = devId;
		}
		Intent intent = new Intent(this, ViewOfSettingWifiNew.class);
		// True only for the smart_setup button; any other button opens sound mode.
		intent.putExtra("smart", v.getId() == R.id.smart_setup);
		startActivityForResult(intent, SOUND_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests the result code, not the request code; a result without devInfo, as after a
		// cancel, keeps the shown text.
		if (resultCode == SOUND_CODE && data != null && data.hasExtra("devInfo")) {
			DevInfo devInfo = (DevInfo) data.getSerializableExtra("devInfo");
			deviceText.setText(devInfo.getDevId());
		}
	}
}
