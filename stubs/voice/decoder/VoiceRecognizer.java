/*
 * Stand-in for the sound-wave modem's recognizer, which can't be had. The setup screen only
 * declares a field of this type and never creates one, so it is an empty class.
 */
package voice.decoder;

public class VoiceRecognizer {
}
