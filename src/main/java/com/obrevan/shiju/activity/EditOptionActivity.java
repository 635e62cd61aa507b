/*
 * Edits a vote's subject and its list of option texts, then returns them to the caller. The
 * incoming "options" extra is split on SPIT_NUMBER into a list held by the inner adapter. Each row
 * shows a label from R.array.options_arrays, a delete icon and the text; tapping the text opens
 * EditContentActivity, and its result is written back at the remembered row index. The right
 * action validates the input and returns the subject and the options joined again with
 * SPIT_NUMBER. The back key and the left action ask through a dialog whether to give up.
 */
package com.obrevan.shiju.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.adapter.CommentAdapter;
import com.obrevan.shiju.adapter.ViewHolder;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EditOptionActivity extends BaseActivity implements View.OnClickListener {

    private String[] mOptions;

    /**
     * Separator for joining option texts into one string; getOptionData writes it and
     * stringToStringArray splits on it.
     */
    public static final String SPIT_NUMBER = ",.,";

    private ListView mListView;

    private OptionItemAdapter mAdapter;

    private EditText mOptionsTitleEt;

    /**
     * Index of the row whose text is being edited; it is set on tap and read in onActivityResult.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_option);
        initView();
    }

    @Override
    protected boolean setActionBarVisibility() {
        setLeftViewVisibility(true);
        setCustomTitle(R.string.edit_options_activity_title);
        setRightTextViewVisibility(R.string.finishs);
        return true;
    }

    @Override
    protected void responseToRightClick() {
        super.responseToRightClick();
        // checkEditOptions returns false only when everything is filled in, so the result is sent
        // only in that case.
        if (!checkEditOptions()) {
            Intent intent = getIntent();
            intent.putExtra("options", mAdapter.getOptionData());
            intent.putExtra("subject", mOptionsTitleEt.getText().toString());
            setResult(RESULT_OK, intent);
            finish(true);
        }
    }

    /**
     * Returns true, after a toast, when the subject is blank, there are fewer than three options,
     * or an option is empty. It returns false only when the subject is set and at least three
     * options are all non-empty. The loop stops at the first empty option.
     */
    private boolean checkEditOptions() {
        boolean isEditFinish = true;
        if (TextUtils.isEmpty(mOptionsTitleEt.getText().toString().trim())) {
            ToastUtils.shortShow(R.string.option_subject);
        } else if (mAdapter.getCount() < 3) {
            ToastUtils.shortShow(R.string.min_option);
        } else {
            for (String str : mAdapter.getData()) {
                if (TextUtils.isEmpty(str)) {
                    isEditFinish = true;
                    ToastUtils.shortShow(R.string.edit_edit_no_finish_content);
                    break;
                } else {
                    isEditFinish = false;
                }
            }
        }
        return isEditFinish;
    }

    private void initView() {
        mOptions = getResources().getStringArray(R.array.options_arrays);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        mOptionsTitleEt = findViewByIds(R.id.etOptionSubject);
        String subject = getIntent().getStringExtra("subject");
        mOptionsTitleEt.setText(subject == null ? "" : subject);
        mListView = findViewByIds(R.id.lv_option_list);
        String option = getIntent().getStringExtra("options");
        List<String> list = new ArrayList<>();
        // A missing or empty "options" extra starts the list with one empty option.
        if (TextUtils.isEmpty(option)) {
            list.add("");
        } else {
            String[] opts = stringToStringArray(option);
            for (String opt : opts) {
                list.add(opt);
            }
        }
        mAdapter = new OptionItemAdapter(list, this, R.layout.edit_option_item);
        mListView.setAdapter(mAdapter);
    }

    private class OptionItemAdapter extends CommentAdapter<String> {

        public OptionItemAdapter(List<String> mData, Context mContext,
                int mLayoutId) {
            super(mData, mContext, mLayoutId);
        }

        @Override
        protected void convert(ViewHolder holder, final int i) {
            holder.setViewText(R.id.tv_item_option, mOptions[i]);
            TextView optionText = holder.setViewText(R.id.tv_item_text,
                    getItem(i));
            holder.setViewOnClick(R.id.iv_delete_item, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    remove(i);
                }
            });
            optionText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodUtils.hideSoftInputMode(mContext, v);
                    // Remembers the row so the edited text returned later replaces the right
                    // entry.
                    mPosition = i;
                    Intent intent = new Intent(mContext,
                            EditContentActivity.class);
                    intent.putExtra("content",
                            getItem(i) == null ? "" : getItem(i));
                    intent.putExtra("type", EditContentActivity.OPTION_CONTENT_TYPE);
                    startActivityForResult(intent,
                            ConstantUtils.REQUEST_EDIT_OPTIONS_TEXT);
                }
            });
        }

        @Override
        public void replace(int position, String option) {
            mData.set(position, option);
            notifyDataSetChanged();
        }

        @Override
        public void remove(int locate) {
            mData.remove(locate);
            notifyDataSetChanged();
        }

        @Override
        public void add(String item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        /**
         * Joins the options with SPIT_NUMBER and drops the trailing separator, so ["a","b"] gives
         * "a,.,b". It is reached only after checkEditOptions has confirmed at least three entries.
         */
        public String getOptionData() {
            StringBuilder builder = new StringBuilder(128);
            for (String str : mData) {
                builder.append(str).append(SPIT_NUMBER);
            }
            builder.delete(builder.length() - SPIT_NUMBER.length()
                    , builder.length());
            return builder.toString();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnAdd:
            InputMethodUtils.hideSoftInputMode(mContext, v);
            // Adding is refused once five options exist, so the list holds at most five.
            if (mAdapter.getCount() > 4) {
                ToastUtils.shortShow(R.string.max_option);
            } else {
                mAdapter.add("");
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited text replaces the row recorded in mPosition.
        if (resultCode == RESULT_OK
                && requestCode == ConstantUtils.REQUEST_EDIT_OPTIONS_TEXT) {
            String content = data.getStringExtra("content");
            mAdapter.replace(mPosition, content);
        }
    }

    /**
     * Returns null for null or empty input. String.split drops trailing empty pieces, so
     * "a,.,b,.," gives ["a","b"], while an empty middle piece, as in "a,.,,.,b", is kept.
     */
    public static String[] stringToStringArray(String str) {
        String[] opts = null;
        if (!TextUtils.isEmpty(str)) {
            // 分隔符按字面匹配
            opts = str.split(Pattern.quote(SPIT_NUMBER));
        }
        return opts;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            showDialog(getString(R.string.give_up_edit));
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void responseToLeftClick() {
        InputMethodUtils.hideSoftInputMode(mContext, mOptionsTitleEt);
        showDialog(getString(R.string.give_up_edit));
    }

}
