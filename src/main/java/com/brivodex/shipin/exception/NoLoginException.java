/*
 * Checked exception built the same way as MyException: from a plain message, or from a
 * BaseInfoModel whose getMsg() becomes the message and which is kept for getBaseInfoModel.
 */
package com.brivodex.shipin.exception;

import com.brivodex.shipin.model.BaseInfoModel;

/**
 * 未登录异常
 */

public class NoLoginException extends Exception {

    private BaseInfoModel baseInfoModel;

    public NoLoginException(String message) {
        super(message);
    }
    /**
     * A null argument throws NullPointerException, because getMsg() runs before the superclass
     * constructor.
     */
    public NoLoginException(BaseInfoModel baseInfoModel) {
        super(baseInfoModel.getMsg());
        this.baseInfoModel = baseInfoModel;
    }

    public BaseInfoModel getBaseInfoModel() {
        return baseInfoModel;
    }

    public void setBaseInfoModel(BaseInfoModel baseInfoModel) {
        this.baseInfoModel = baseInfoModel;
    }
}
