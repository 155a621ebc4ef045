package billing.sms.core;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator's SMS billing library, which can't be had here. It only gives the
 * game the fields it builds an SMS from; it sends nothing and never reports a payment. The SMS
 * itself goes through JSR-120, whose connection sends nothing, so every payment ends unpaid.
 */
public class PayHelper {
    private MIDlet midlet;

    public PayHelper(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** 0: the keyword and number of getSmsInfo; 1: the content of getSmsByCode. */
    public int getSmsType() {
        return 0;
    }

    /** {keyword, number}; the number is the JAD property smsPhone when set. */
    public String[] getSmsInfo(int type) {
        String phone = midlet.getAppProperty("smsPhone");
        return new String[] { "PAY" + type, phone == null ? "" : phone };
    }

    public String getHeaderCode() {
        return "0";
    }

    public String getUserCode() {
        return "0";
    }

    public String getChannelCode() {
        return "0";
    }

    public String getVersionCode() {
        return "0";
    }

    public String getPlatformCode() {
        return "0";
    }

    /** {content, number} for a numeric SMS code, or null when the code is unknown. */
    public String[] getSmsByCode(int code, int appId) {
        if (code <= 0) {
            return null;
        }
        String[] info = getSmsInfo(1);
        return new String[] { info[0] + " " + appId + " " + code, info[1] };
    }
}
