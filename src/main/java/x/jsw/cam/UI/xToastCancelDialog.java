/*
 * Builds the configuration-timeout dialog with no title and gives its help and reconfigure buttons
 * the caller's listeners; the caller shows it.
 */
package x.jsw.cam.UI;

import android.app.Dialog;
import android.content.Context;
import android.view.View.OnClickListener;
import android.view.Window;

import x.jswrobot.cam.R;

/**
 * 配置超时对话框：查看帮助或重新配置
 */
public class xToastCancelDialog {

	public Dialog createDialog(Context context, OnClickListener help, OnClickListener reconfigure) {
		Dialog dialog = new Dialog(context);
		// Must come before setContentView, since Android throws when a window feature is requested
		// after the content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_setting_timeout);
		dialog.findViewById(R.id.timeout_help).setOnClickListener(help);
		dialog.findViewById(R.id.timeout_reconfigure).setOnClickListener(reconfigure);
		return dialog;
	}
}
