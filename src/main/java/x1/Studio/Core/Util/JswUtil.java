package x1.Studio.Core.Util;

/**
 * 公共数据
 */
public class JswUtil {
    /** ID of the device being set up; only a LAN report from it completes the Wi-Fi setup. */
    public static String bindedDevice;
}
