/*
 * Stand-in for the sound-wave modem's encoder, which can't be had: a small working replacement,
 * not the vendor's code. It turns SSID and password into symbols 0 to 18, one character each
 * (Character.forDigit in radix 19), for VoicePlayer to play as tones.
 */
package voice.encoder;

import java.nio.charset.StandardCharsets;

public class DataEncoder {
    /** Marks the start and the end of a message. */
    static final int MARK = 17;
    /** Stands between SSID and password. */
    static final int SEPARATOR = 16;
    /** Stands for a hex digit equal to the one before, so that no tone is played twice in a row. */
    static final int REPEAT = 18;

    /** MARK, the SSID's UTF-8 bytes as hex digits, SEPARATOR, the password's, MARK. */
    public static String encodeSSIDWiFi(String ssid, String pwd) {
        StringBuilder symbols = new StringBuilder().append(symbol(MARK));
        appendHex(symbols, ssid);
        symbols.append(symbol(SEPARATOR));
        appendHex(symbols, pwd);
        return symbols.append(symbol(MARK)).toString();
    }

    private static void appendHex(StringBuilder symbols, String text) {
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            for (int digit : new int[] {(b >> 4) & 0xF, b & 0xF}) {
                char c = symbol(digit);
                symbols.append(c == symbols.charAt(symbols.length() - 1) ? symbol(REPEAT) : c);
            }
        }
    }

    private static char symbol(int value) {
        return Character.forDigit(value, 19);
    }
}
