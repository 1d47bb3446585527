/*
 * Callback interface: one method runs work, the other receives a Context and permission names.
 */
package com.evdeto.jlpay.interfaceimp;

import android.content.Context;

/**
 * Permissions权限处理回调方法
 */
public interface PermissionsImp {
    void doWork();

    void getPermissions(Context context, String[] permissions);
}
