package com.evdeto.jlpay.view;

/**
 * Package-private contract for password entry views; its change listener type is declared in
 * GridPasswordView.
 */
interface PasswordView {
    /**
     * 清空密码
     */
    void clearPassword();

    /**
     * 返回当前密码
     */
    String getPassWord();

    /**
     * 设置密码变化监听接口
     */
    void setOnPasswordChangedListener(
        GridPasswordView.OnPasswordChangedListener listener);

    /**
     * 设置密码
     *
     * @param password 密码
     */
    void setPassword(String password);

    /**
     * 设置密码类型
     *
     * @param textPassword 密码类型
     */
    void setPasswordType(PasswordType textPassword);

    /**
     * 设置之后的密码是否可见
     *
     * @param visibility 是否可见
     */
    void setPasswordVisibility(boolean visibility);

    /**
     * 是否切换密码可见类型（动作覆盖，慎用）
     */
    void togglePasswordVisibility();
}
