/*
 * Builds a dialog from one topic: the question, the options joined one per line, and the right
 * answer after a fixed label. A close control dismisses the dialog.
 */
package com.alnetix.kemizhibo.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alnetix.kemizhibo.R;
import com.alnetix.kemizhibo.bean.AnswerBean;

/**
 * Shows a topic's question, its options and the right answer.
 */
public class AnswerDialog extends Dialog {

    /**
     * All three fields are read right away, so the topic must be complete; TextUtils.join throws
     * on a null options list.
     */
    public AnswerDialog(Context context, AnswerBean.ContentBean topicBean) {
        super(context);
        // Must come before the findViewById calls, which look up views in this layout.
        setContentView(R.layout.dialog_answer);
        ((TextView) findViewById(R.id.answer_question)).setText(topicBean.getQuestion());
        ((TextView) findViewById(R.id.answer_options)).setText(TextUtils.join("\n", topicBean.getOptions()));
        ((TextView) findViewById(R.id.answer_right)).setText("正确答案：" + topicBean.getAnswer());
        findViewById(R.id.answer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
