/*
 * Hosts an InputMessageView and registers this activity for its send and attachment-delete events;
 * when an attachment is deleted, its file path is shown in a toast.
 */
package com.elrinex.app.taiji.test;

import android.os.Bundle;
import android.widget.Toast;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.widget.InputMessageView;
import com.elrinex.app.zlsdk.activity.base.BaseActivity;

public class RecordDemo extends BaseActivity implements InputMessageView.OnSendButtonClickListener, InputMessageView.OnAttachmentDeleteListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_demo);
        // The lookup only finds the view after setContentView has inflated the layout that holds
        // input_msg_imv.
        InputMessageView im = (InputMessageView) findViewById(R.id.input_msg_imv);
        im.setOnSendButtonClickListener(this);
        im.setOnAttachmentDeleteListener(this);
    }

    @Override
    public void onSend(InputMessageView.MessageInfo info) {

    }

    @Override
    public void onDelete(String attachmentFilePath) {
        Toast.makeText(this, attachmentFilePath, Toast.LENGTH_SHORT).show();
    }
}
