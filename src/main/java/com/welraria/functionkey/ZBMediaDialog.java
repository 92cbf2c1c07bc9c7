package com.welraria.functionkey;

import android.app.Dialog;
import android.content.Context;

/**
 * Package-private, so only classes in com.welraria.functionkey can create it.
 */
class ZBMediaDialog extends Dialog {

    ZBFunctionAction functionAction;

    ZBMediaDialog(Context context, ZBFunctionAction action) {
        super(context);
        this.functionAction = action;
    }
}
