/*
 * Builds a compound input row by inflating the inputdelete layout into itself and caching its tip
 * label, edit field, divider, option image and delete icon. The callers configure it after
 * construction through setters that forward to the edit field. setViewVisiable switches each
 * optional part on or off. setEdtDigits attaches an InputEditText watcher, whose showDelImg
 * callback drives the delete icon. Tapping that icon always clears the field.
 */
package com.evdeto.jlpay.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

public class InputView extends LinearLayout {

    private View divideLine;
    private TextView inputOptionTips = null;
    private EditText inputText = null;
    private ImageView inputDelete = null;
    private ImageView inputOptionImg = null;
    private RelativeLayout optionsLayout; //布局
    InputEditText inputedittext = null;

    /**
     * inflate with this as the root attaches the layout's children here, so the findViewById
     * lookups must follow it. registerEvents runs last because it needs inputDelete to be set.
     */
    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.inputdelete, this);
        inputOptionTips = (TextView) findViewById(R.id.inputOptionTips);
        inputText = (EditText) findViewById(R.id.inputText);
        divideLine = findViewById(R.id.divideLine);
        inputDelete = (ImageView) findViewById(R.id.inputDelete);
        inputOptionImg = (ImageView) findViewById(R.id.inputOptionImg);
        optionsLayout = (RelativeLayout) findViewById(R.id.optionsLayout);
        registerEvents();

    }

    /**
     * 设置各项子项是否显示
     */
    public void setViewVisiable(int optionsFlag, int optionsTips, int optionimg,
        int divideLineFlag, int inputDeletev) {
        // Each flag works the same way: 0 hides the part with GONE so it takes no space, and any
        // other value, such as 1 or -1, shows it.
        if (optionsFlag == 0) {
            optionsLayout.setVisibility(View.GONE);
        } else {
            optionsLayout.setVisibility(View.VISIBLE);
        }

        if (optionsTips == 0) {
            inputOptionTips.setVisibility(View.GONE);
        } else {
            inputOptionTips.setVisibility(View.VISIBLE);
        }

        if (optionimg == 0) {
            inputOptionImg.setVisibility(View.GONE);
        } else {
            inputOptionImg.setVisibility(View.VISIBLE);
        }

        if (divideLineFlag == 0) {
            divideLine.setVisibility(View.GONE);
        } else {
            divideLine.setVisibility(View.VISIBLE);
        }

        if (inputDeletev == 0) {
            inputDelete.setVisibility(View.GONE);
        } else {
            inputDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When Utils.isNotEmpty rejects s, the field is set to an empty string instead of s, so the
     * field never receives s itself in that case.
     */
    public void setText(String s) {
        if (Utils.isNotEmpty(s)) {
            inputText.setText(s);
        } else {
            inputText.setText("");
        }
    }

    /**
     * Only switches the field to masked text. Passing false leaves the current input type as it is
     * rather than reverting it.
     */
    public void setPwdInputType(boolean isPassword) {
        if (isPassword) {
            inputText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled sp units, so 16 means 16sp.
     */
    public void setTextSize(int size) {
        inputText.setTextSize(size);
    }

    public void setInputOptionImg(int resImg) {
        inputOptionImg.setImageResource(resImg);
    }

    /**
     * Each call adds a new watcher on top of any added before, and the field keeps only the latest
     * one. digtis and zs pass unchanged to InputEditText.
     */
    public void setEdtDigits(int digtis, int zs) {
        inputedittext = new InputEditText(digtis, inputText, zs) {

            @Override
            public void showDelImg(boolean showDeltaImg) {
                if (showDeltaImg) {
                    inputDelete.setVisibility(View.VISIBLE);
                } else {
                    inputDelete.setVisibility(View.GONE);
                }
            }
        };
        inputText.addTextChangedListener(inputedittext);
    }

    public void setHint(String hintText) {
        inputText.setHint(hintText);
    }

    public void setInputOption(String optionTips) {
        inputOptionTips.setText(optionTips);
    }

    /**
     * setFilters replaces every filter already on the field with a single length cap. For example,
     * limit 6 stops input after six characters.
     */
    public void setInputLimitLenth(int limit) {
        inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
            limit) });
    }

    /**
     * Outside watchers run alongside the one added by setEdtDigits, because both are attached to
     * the same edit field.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        inputText.addTextChangedListener(textWatcher);
    }

    public void setInputText(String s) {
        inputText.setText(s);
    }

    public String getInputText() {
        return inputText.getText().toString();
    }

    /**
     * Clearing goes through setInputText(""), so the attached watchers see the empty text. That
     * includes the InputEditText watcher, which can then hide the icon.
     */
    private void registerEvents() {
        inputDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputText("");
            }
        });
    }
}
