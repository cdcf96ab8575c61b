/*
 * Robolectric tests that drive the Wi-Fi setup screen as a user would: startSetup types an ID on
 * the main screen, presses a setup button and builds ViewOfSettingWifiNew from the intent main
 * started, next presses the shown step's last view, and awaitResult runs the countdown until the
 * screen finishes and hands its result back to main. Tests that need a device to answer run a
 * LanCamera in try-with-resources, so port 8629 is free again for the next test.
 */
package x.jsw.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import camera.LanCamera;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import voice.encoder.DataEncoder;
import x.jsw.cam.Bean.DevInfo;
import x.jswrobot.cam.R;
import x1.Studio.Core.Util.JswUtil;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
    /**
     * One answer in the order OnlineService parses it: ID CAM123, type IPC, hkid 1, channel 1,
     * stats 1, audio type G711.
     */
    private static final String CAMERA = "CAM123;IPC;1;1;1;G711";
    private MainActivity main;
    private Intent setupIntent;

    @Before
    public void setUp() {
        // The host's part: media that can play, and a phone on the Wi-Fi network HomeNet.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        wifi().setConnectionInfo(info);
        // Static, so a device left pending by an earlier test would otherwise decide which report
        // completes setup.
        JswUtil.bindedDevice = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowWifiManager wifi() {
        return shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
    }

    /** Puts HomeNet with these capabilities in the scan results, after another network. */
    private static void scan(String capabilities) {
        // OtherNet comes first, so the screen has to match by SSID, not by position.
        wifi().setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("OtherNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:66", capabilities, -40, 2437)));
    }

    private static String lastSmartConnectionLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IoTManagerNative");
        // The newest message under that tag; at least one must have been logged, or get(-1)
        // throws.
        return logs.get(logs.size() - 1).msg;
    }

    /** Types the device ID on the main screen, presses its setup button and opens the screen it starts. */
    private ActivityController<ViewOfSettingWifiNew> startSetup(String devId, int button) {
        ((EditText) main.findViewById(R.id.device_id)).setText(devId);
        main.findViewById(button).performClick();
        // Kept so awaitResult can return the result to main under the same intent.
        setupIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The controller is returned so tests can later pause or destroy the screen.
        return Robolectric.buildActivity(ViewOfSettingWifiNew.class, setupIntent).setup();
    }

    private static ViewFlipper flipper(ViewOfSettingWifiNew setup) {
        return (ViewFlipper) setup.findViewById(R.id.flipper);
    }

    /** Presses the displayed step's last button (next, or step 2's setwifi_btn). */
    private static void next(ViewOfSettingWifiNew setup) {
        ViewGroup step = (ViewGroup) flipper(setup).getCurrentView();
        // Relies on each step's layout keeping its button as the last child.
        step.getChildAt(step.getChildCount() - 1).performClick();
    }

    private static void titleBarButton(ViewOfSettingWifiNew setup, int index) {
        ((ViewGroup) setup.findViewById(R.id.setting_sound_title).getParent()).getChildAt(index).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the countdown tick (one LAN search a second) until the screen closes. */
    private void awaitResult(ViewOfSettingWifiNew setup) throws InterruptedException {
        // At most 30 simulated seconds; the real 100 ms sleep lets LanCamera and the OnlineService
        // reader, which run on real threads, answer before the second idle runs the posted report.
        for (int i = 0; i < 30 && !setup.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(setup.isFinishing());
        assertEquals(MainActivity.SOUND_CODE, shadowOf(setup).getResultCode());
        shadowOf(main).receiveResult(setupIntent, MainActivity.SOUND_CODE, shadowOf(setup).getResultIntent());
    }

    /** Records the streams that SoundPool is asked to stop; its shadow numbers every play's stream 1. */
    @Implements(SoundPool.class)
    public static class SoundPoolStops extends ShadowSoundPool {
        /**
         * Static and never cleared; only soundWaveSetupReturnsThePendingDevice installs this
         * shadow.
         */
        static final List<Integer> streams = new ArrayList<>();

        @Implementation
        protected void stop(int streamID) {
            streams.add(streamID);
        }
    }

    @Test
    @Config(shadows = SoundPoolStops.class)
    public void soundWaveSetupReturnsThePendingDevice() throws Exception {
        AtomicInteger written = new AtomicInteger();
        // Writes come from the sending thread, so the byte count is atomic.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
        try (LanCamera camera = new LanCamera(CAMERA)) {
            ViewOfSettingWifiNew setup = startSetup("CAM123", R.id.sound_setup).get();
            next(setup);
            assertEquals("HomeNet", text(setup, R.id.ssid_text));
            ((EditText) setup.findViewById(R.id.wifi_pwd)).setText("secret123");
            next(setup);
            assertEquals(Arrays.asList(1), SoundPoolStops.streams); // step 2's prompt (sample 9) stops
            next(setup);
            assertEquals(setup.getString(R.string.setting_sound_step4_title), text(setup, R.id.setting_sound_title));
            setup.findViewById(R.id.sound_step_4_img).performClick();
            // Waits up to five seconds for the first write from the sending thread.
            for (int i = 0; i < 50 && written.get() == 0; i++) {
                Thread.sleep(100);
            }
            // 4410 bytes of 16-bit PCM for each symbol of the encoded SSID and password
            int pass = DataEncoder.encodeSSIDWiFi("HomeNet", "secret123").length() * 4410;
            // The first write seen must already hold exactly one full pass.
            assertEquals(pass, written.get());
            // sending gives up after five passes; then the button sends again
            for (int i = 0; i < 200 && setup.bSendVoice != 0; i++) {
                Thread.sleep(100);
            }
            // Gives the last writes time to reach the listener before the total is taken.
            Thread.sleep(200);
            int sent = written.get();
            setup.findViewById(R.id.sound_step_4_img).performClick();
            for (int i = 0; i < 50 && written.get() == sent; i++) {
                Thread.sleep(100);
            }
            // A second press must send exactly one more pass.
            assertEquals(sent + pass, written.get());
            next(setup);
            // Step 5's countdown starts at 90, and the camera's answer must end it within the 30
            // seconds awaitResult allows.
            assertEquals(setup.getString(R.string.setting_sound_step5_tip3, "90"), text(setup, R.id.count_tv));
            awaitResult(setup);
        }
        assertEquals("CAM123", text(main, R.id.device_text));
    }

    @Test
    public void oneKeySetupSendsTheNetworkAndReturnsThePendingDevice() throws Exception {
        // WPA and WPA2 PSK together, which the auth-mode table maps to 9.
        scan("[WPA-PSK-CCMP][WPA2-PSK-CCMP]");
        try (LanCamera camera = new LanCamera(CAMERA)) {
            ActivityController<ViewOfSettingWifiNew> controller = startSetup("CAM123", R.id.smart_setup);
            ViewOfSettingWifiNew setup = controller.get();
            next(setup);
            // In one-key mode step 2's button carries the one-key title.
            assertEquals(setup.getString(R.string.RootConfig_OneKey_title), text(setup, R.id.setwifi_btn));
            ((EditText) setup.findViewById(R.id.wifi_pwd)).setText("secret123");
            next(setup);
            // One-key mode goes straight from step 2 to flipper child 4, step 5.
            assertEquals(4, flipper(setup).getDisplayedChild());
            // The start is logged with SSID, password, FF:FF:FF:FF:FF:FF and the auth mode, in
            // that order.
            assertEquals("StartSmartConnection HomeNet secret123 FF:FF:FF:FF:FF:FF 9", lastSmartConnectionLog());
            awaitResult(setup);
            // Pausing the screen must stop one-key sending, seen as a StopSmartConnection log for
            // HomeNet.
            controller.pause();
            assertTrue(lastSmartConnectionLog().startsWith("StopSmartConnection HomeNet"));
        }
        assertEquals("CAM123", text(main, R.id.device_text));
    }

    @Test
    public void authModeFollowsTheScanResultOfTheConnectedNetwork() {
        // HomeNet's capabilities and the auth mode that must end the log line; for example
        // [WPA2-PSK-CCMP] gives 7, while [WEP] and the open [ESS] both give 0.
        String[][] modes = {{"[WEP]", "0"}, {"[WPA-PSK-CCMP][WPA2-PSK-CCMP]", "9"}, {"[WPA2-PSK-CCMP]", "7"},
                {"[WPA-PSK-TKIP]", "4"}, {"[WPA-EAP-CCMP][WPA2-EAP-CCMP]", "8"}, {"[WPA2-EAP-CCMP]", "6"},
                {"[WPA-EAP-CCMP]", "3"}, {"[ESS]", "0"}};
        for (String[] mode : modes) {
            scan(mode[0]);
            // A fresh screen for each row, each from a new press on the same main screen.
            ViewOfSettingWifiNew setup = startSetup("", R.id.smart_setup).get();
            next(setup);
            next(setup);
            // The capabilities string is the failure message, so a failing row names itself.
            assertTrue(mode[0], lastSmartConnectionLog().endsWith(" " + mode[1]));
        }
    }

    @Test
    public void shortPasswordIsRefusedWithAToast() {
        ViewOfSettingWifiNew setup = startSetup("CAM123", R.id.sound_setup).get();
        next(setup);
        ((EditText) setup.findViewById(R.id.wifi_pwd)).setText("abc");
        // The three-letter password passes step 2; it is refused only when step 4's send button is
        // pressed.
        next(setup);
        next(setup);
        setup.findViewById(R.id.sound_step_4_img).performClick();
        assertEquals(setup.getString(R.string.RootConfig_Sound_ChangPassword_tooShort), ShadowToast.getTextOfLatestToast());
        // The progress bar staying hidden shows sending never started.
        assertEquals(View.GONE, setup.findViewById(R.id.sound_step_4_pb).getVisibility());
    }

    @Test
    public void timeoutDialogOffersHelpAndReconfigure() {
        ViewOfSettingWifiNew setup = startSetup("", R.id.sound_setup).get();
        // Four presses reach step 5 in sound mode; with no camera running the countdown runs out.
        for (int i = 0; i < 4; i++) {
            next(setup);
        }
        // Up to 100 simulated seconds, enough for the 90-second countdown.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(setup.getString(R.string.setting_sound_step5_tip3, "0"), text(setup, R.id.count_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.timeout_help).performClick();
        assertFalse(dialog.isShowing());
        // Help closes the dialog and opens step 5's help, English by default.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.help_layout).getVisibility());
        assertTrue(shows(setup.findViewById(R.id.help_image), R.drawable.sound_help_en_5));
        // The reconfigure button still works after the dialog closed and brings back flipper child
        // 1, step 2.
        dialog.findViewById(R.id.timeout_reconfigure).performClick();
        assertEquals(1, flipper(setup).getDisplayedChild());
    }

    @Test
    public void helpShowsTheStepImageByCountry() {
        ViewOfSettingWifiNew setup = startSetup("", R.id.sound_setup).get();
        titleBarButton(setup, 2);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.help_layout).getVisibility());
        assertTrue(shows(setup.findViewById(R.id.help_image), R.drawable.sound_help_en_1));
        ((ViewGroup) setup.findViewById(R.id.help_layout)).getChildAt(1).performClick();
        // Pressing child 1 of the help layout hid it again.
        assertEquals(View.GONE, setup.findViewById(R.id.help_layout).getVisibility());

        // Screens built from here on resolve Chinese (China) resources, so step 2's help is
        // sound_help_2 rather than an sound_help_en_ image.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        setup = startSetup("", R.id.sound_setup).get();
        next(setup);
        titleBarButton(setup, 2);
        assertTrue(shows(setup.findViewById(R.id.help_image), R.drawable.sound_help_2));
    }

    @Test
    public void backGoesOneStepBackAndCancelsFromStepOne() throws Exception {
        ViewOfSettingWifiNew setup = startSetup("", R.id.sound_setup).get();
        next(setup);
        next(setup);
        // Back from step 3 shows flipper child 1, step 2, with the sound-mode title.
        titleBarButton(setup, 0);
        assertEquals(1, flipper(setup).getDisplayedChild());
        assertEquals(setup.getString(R.string.RootConfig_Sound_title), text(setup, R.id.setting_sound_title));
        titleBarButton(setup, 0);
        assertEquals(setup.getString(R.string.setting_sound_step1_title), text(setup, R.id.setting_sound_title));
        assertFalse(setup.isFinishing());
        // Back on step 1 ends the screen, still with SOUND_CODE as its result code.
        titleBarButton(setup, 0);
        assertTrue(setup.isFinishing());
        assertEquals(MainActivity.SOUND_CODE, shadowOf(setup).getResultCode());

        ActivityController<ViewOfSettingWifiNew> controller = startSetup("", R.id.sound_setup);
        setup = controller.get();
        // The hardware back key on step 1 finishes the screen the same way.
        setup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(setup.isFinishing());
        // After teardown the step 1 frame is taken, and 400 ms later it must still be the same
        // drawable.
        controller.pause().stop().destroy();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        Drawable frame = setup.findViewById(R.id.sound_step_1_img).getBackground();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(frame, setup.findViewById(R.id.sound_step_1_img).getBackground()); // its animation ended
        shadowOf(main).receiveResult(setupIntent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
        assertEquals("", text(main, R.id.device_text));

        // one-key mode skips the sound steps: back from step 5 lands on step 2
        scan("[WPA2-PSK-CCMP]");
        setup = startSetup("", R.id.smart_setup).get();
        next(setup);
        next(setup);
        View step5 = setup.findViewById(R.id.sound_step_5_img);
        // Waits up to 2.5 seconds for step 5's animation to show sound_step5_2; the null check
        // comes first because shows needs a background.
        for (int i = 0; i < 50 && (step5.getBackground() == null || !shows(step5, R.drawable.sound_step5_2)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        titleBarButton(setup, 0);
        // The title that comes back is the one-key title, not the sound one.
        assertEquals(1, flipper(setup).getDisplayedChild());
        assertEquals(setup.getString(R.string.RootConfig_OneKey_title), text(setup, R.id.setting_sound_title));
        // back on to step 1 while step 5's third frame is next: step 1 shows its own frames
        titleBarButton(setup, 0);
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(setup.getString(R.string.setting_sound_step1_title), text(setup, R.id.setting_sound_title));
    }

    @Test
    public void onlyThePendingDevicesReportCompletesSetup() {
        ViewOfSettingWifiNew setup = startSetup("CAM123", R.id.sound_setup).get();
        // A report from a device other than the pending CAM123 leaves the screen open.
        setup.OnCallbackFunForLanData("OTHER", "IPC", 1, 1, 1, "G711");
        assertFalse(setup.isFinishing());
        setup.OnCallbackFunForLanData("CAM123", "IPC", 1, 1, 1, "G711");
        // The pending device's report finishes the screen, returns its DevInfo and clears
        // bindedDevice.
        assertTrue(setup.isFinishing());
        DevInfo devInfo = (DevInfo) shadowOf(setup).getResultIntent().getSerializableExtra("devInfo");
        assertEquals("CAM123", devInfo.getDevId());
        assertNull(JswUtil.bindedDevice);

        // with no device pending, the first report closes the screen with an empty result
        setup = startSetup("", R.id.sound_setup).get();
        // bindedDevice was cleared above, so no device is pending for this screen.
        setup.OnCallbackFunForLanData("OTHER", "IPC", 1, 1, 1, "G711");
        assertTrue(setup.isFinishing());
        assertFalse(shadowOf(setup).getResultIntent().hasExtra("devInfo"));
    }

    private static boolean shows(View view, int drawable) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Bitmap.sameAs compares size, config and pixels, so the expected image is decoded as
        // RGB_565 and matches only a background in that config.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap expected = BitmapFactory.decodeResource(view.getResources(), drawable, opt);
        // Throws if the background is null or not a BitmapDrawable.
        return ((BitmapDrawable) view.getBackground()).getBitmap().sameAs(expected);
    }
}
