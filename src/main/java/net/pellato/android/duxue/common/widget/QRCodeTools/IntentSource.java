package net.pellato.android.duxue.common.widget.QRCodeTools;

/**
 * Where a scan was started from; the scanner screen is only opened from inside the app.
 */
public enum IntentSource {
    NONE
}
