/*
 * Copies resultStatus and result from the SDK map, then splits result on "&" and keeps only the
 * result_code and auth_code values. A null map or an empty result leaves every field not yet set
 * as null.
 */
package com.brivodex.shipin.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The map the Alipay SDK answers an authorisation with; result_code and auth_code are read out of
 * its "key=value&..." result text.
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Each value is whatever follows the first "=", and pairs without one are skipped. If a
        // key appears twice, the later value wins. With removeBrackets, result_code="200" yields
        // 200 and a lone quote is kept.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (pair.startsWith("result_code=")) {
                resultCode = value;
            } else if (pair.startsWith("auth_code=")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
