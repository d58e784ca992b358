package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus;
import com.huawei.android.multiscreen.dlna.sdk.common.ESendTextType;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

public class RcuController implements IRcuController {

    /**
     * cursor_input：input text area or other. cursor_non_input: cursor is not in input box.
     */
    public static final int cursor_input = 1, cursor_non_input = 0;

    /**
     * Remove this white space when get text from text box
     */
    public static final String white_space = "&nbsp";

    private DlnaUniswitch instance = DlnaUniswitch.getInstance();

    private int deviceId;

    public RcuController(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public ECursorStatus getRemoteCursorStatus() {
        ECursorStatus result;
        // Status 0 maps to NONETEXT, 1 maps to TEXT, and any other value, including native error
        // codes, maps to INVALID.
        int status = instance.ruiRcuCPApiGetRemoteCursorStatus(deviceId, 0);
        switch (status) {
            case cursor_non_input:
                result = ECursorStatus.NONETEXT;
                break;
            case cursor_input:
                result = ECursorStatus.TEXT;
                break;
            default:
                result = ECursorStatus.INVALID;
        }
        return result;
    }

    @Override
    public String getRemoteText() {
        // May return null when the native call gives no text.
        String result = instance.ruiRcuCPApiGetRemoteText(deviceId, 0);
        if (result != null) {
            // Remove the white space when get remote text to client.
            if (result.endsWith(white_space)) {
                result = result.substring(0, result.length() - white_space.length());
            }
        }
        return result;
    }

    @Override
    public boolean sendKey(String key) {
        // Rejects null, empty and whitespace-only keys before calling native code.
        if (key == null || key.length() > 0 && key.trim().isEmpty() || key.length() == 0) {
            return false;
        }
        int status = instance.ruiRcuCPApiSendKey(deviceId, 0, key);
        // Only native status 0 counts as success.
        return 0 == status;
    }

    @Override
    public boolean sendText(ESendTextType type, String text) {
        if (text == null) {
            text = "";
        }
        // Empty or whitespace-only text gets the marker appended, for example "  " becomes "
        // &nbsp", so a blank value is still sent. getRemoteText strips it again.
        if (text.length() > 0 && text.trim().isEmpty() || text.length() == 0) {
            text = text + white_space;
        }
        int status = instance.ruiRcuCPApiSendText(deviceId, 0, type.getValue(), text);
        return 0 == status;
    }
}
