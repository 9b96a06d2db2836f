// Stand-in for the Alipay SDK's PayTask (billing is not rebuilt): every payment answers
// "not paid" (resultStatus 6001, user cancelled) unless a test has set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "6001";
    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next payV2 call answers; later calls answer unpaid again. */
    public static synchronized void setNextResultStatusForTest(String status) {
        nextStatus = status;
    }

    private static synchronized String takeStatus() {
        String s = nextStatus != null ? nextStatus : UNPAID;
        nextStatus = null;
        return s;
    }

    /**
     * Ignores both arguments, unlike the real SDK, which launches the payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", UNPAID.equals(status) ? "用户取消" : "");
        return result;
    }
}
