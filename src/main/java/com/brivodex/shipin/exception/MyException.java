/*
 * Checked exception that can carry a server reply: the model constructor takes the message from
 * model.getMsg() and keeps the model, while the string constructor leaves model null until
 * setModel is called.
 */
package com.brivodex.shipin.exception;

import com.brivodex.shipin.model.BaseInfoModel;

public class MyException extends Exception {

    public BaseInfoModel model;

    public MyException(String message) {
        super(message);
    }
    public MyException(BaseInfoModel model) {
        super(model.getMsg());
        this.model = model;
    }

    public BaseInfoModel getModel() {
        return model;
    }

    public void setModel(BaseInfoModel model) {
        this.model = model;
    }
}
