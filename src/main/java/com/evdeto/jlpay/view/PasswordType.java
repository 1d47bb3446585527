/*
 * Lists the four password kinds accepted by setPasswordType.
 */
package com.evdeto.jlpay.view;

public enum PasswordType {
    NUMBER, TEXT, TEXTVISIBLE, TEXTWEB
}
