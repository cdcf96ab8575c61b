/*
 * Launcher screen that opens MainActivity and finishes at once, so it leaves no entry behind on
 * the back stack.
 */
package x.jsw.cam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面：打开主界面后结束
 */
public class StartupActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
