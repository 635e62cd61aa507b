/*
 * Edits one short text, either a signature or a vote option's content, chosen by the "type" extra,
 * and returns it under "content". The type sets the title, the hint and the maximum length. A
 * length filter caps what can be typed, and a counter shows how many characters remain. The right
 * action returns the trimmed text with RESULT_OK.
 */
package com.obrevan.shiju.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.MyTextWatcher;

public class EditContentActivity extends BaseActivity {

    public static final int SIGNATURE_TYPE = 0;

    public static final int OPTION_CONTENT_TYPE = 1;

    private EditText mContentEt;

    private TextView mReminedCountTv;

    private int mType;

    /**
     * Maximum length. init overwrites it from a resource for each known type, and an unknown type
     * keeps the value already held. Being static, the value is shared across instances.
     */
    private static int MAX_COUNT = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_signature);
        initView();
    }

    @Override
    protected boolean setActionBarVisibility() {
        // The type is read here because init and initView both depend on it, so this callback must
        // run before initView.
        mType = getIntent().getIntExtra("type", SIGNATURE_TYPE);
        setLeftViewVisibility(true);
        setRightTextViewVisibility(R.string.finishs);
        init();
        return true;
    }

    @Override
    protected void responseToLeftClick() {
        super.responseToLeftClick();
        InputMethodUtils.hideSoftInputMode(mContext, mContentEt);
    }

    private void init() {
        if (mType == SIGNATURE_TYPE) {
            setCustomTitle(R.string.edit_signature_activity_title);
            MAX_COUNT = getResources().getInteger(R.integer.signaute_max_lenght);
        } else if (mType == OPTION_CONTENT_TYPE) {
            setCustomTitle(R.string.edit_option_text_activity_title);
            MAX_COUNT = getResources().getInteger(R.integer.vote_content_max_lenght);
        }
    }

    private void initView() {
        String signature = getIntent().getStringExtra("content");
        mContentEt = findViewByIds(R.id.etSignature);
        if (mType == SIGNATURE_TYPE) {
            mContentEt.setHint(R.string.edit_signature);
        } else if (mType == OPTION_CONTENT_TYPE) {
            mContentEt.setHint(R.string.edit_option_content);
        }
        // Caps typed input at MAX_COUNT characters.
        InputFilter[] filters = { new InputFilter.LengthFilter(MAX_COUNT) };
        mContentEt.setFilters(filters);
        mReminedCountTv = findViewByIds(R.id.tvReminedCount);
        mContentEt.setText(signature);
        // The first count uses the untrimmed length; for example, with MAX_COUNT 30 and "hello" it
        // shows 25.
        mReminedCountTv.setText(MAX_COUNT - signature.length() + "");
        mContentEt.setSelection(signature.length());
        addTextChangedListener();
    }

    private void addTextChangedListener() {
        mContentEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Later counts use the trimmed length, so with a limit of 30, "hi" followed by two
                // spaces shows 28.
                String signatureContent = mContentEt.getText().toString().trim();
                mReminedCountTv.setText(MAX_COUNT - signatureContent.length()
                        + "");
            }
        });
    }

    @Override
    protected void responseToRightClick() {
        // Hides the keyboard, puts the trimmed text on the launching intent and closes with
        // RESULT_OK.
        super.responseToRightClick();
        InputMethodUtils.hideSoftInputMode(mContext, mContentEt);
        String content = mContentEt.getText().toString().trim();
        Intent intent = getIntent();
        intent.putExtra("content", content);
        setResult(RESULT_OK, intent);
        finish();
    }
}
