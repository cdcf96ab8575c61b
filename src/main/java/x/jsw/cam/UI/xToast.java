/*
 * Short-duration toast from a string resource; callers still call show().
 */
package x.jsw.cam.UI;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class xToast {

	public static Toast makeText(Context context, int resId) {
		return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}
}
