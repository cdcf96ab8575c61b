package x.jsw.cam.UI;

/**
 * 全局变量
 */
public class Global {
	/** Time in ms of the last alarm that was handled. */
	public static long pushTime = 0;
}
