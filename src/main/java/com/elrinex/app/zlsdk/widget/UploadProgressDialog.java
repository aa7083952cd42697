/*
 * Shows a cancellable upload progress dialog inside a DialogFragment. onAttach stores the context,
 * and onCreateDialog uses it to build the ProgressDialog, so setMessage works only after the
 * dialog has been created. Dismissal, whether from the cancel button or elsewhere, is forwarded to
 * an optional listener.
 */
package com.elrinex.app.zlsdk.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class UploadProgressDialog extends DialogFragment {
    private Context mContext;
    private ProgressDialog mDialog;
    private DialogInterface.OnDismissListener mDismissListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new ProgressDialog(mContext);
        mDialog.setTitle("上传文件");
        mDialog.setMessage("准备中...");
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing the fragment leads to onDismiss, which forwards the event to the
                // listener.
                dismiss();
            }
        });
        return mDialog;
    }

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static UploadProgressDialog newInstance() {
        Bundle args = new Bundle();
        UploadProgressDialog fragment = new UploadProgressDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setMessage(CharSequence message) {
        // mDialog is null until onCreateDialog has run, so this must not be called before the
        // dialog is shown.
        mDialog.setMessage(message);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is optional; without one only the fragment's own dismiss handling runs.
        if (null != mDismissListener) {
            mDismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }
}
