/*
 * Provides a chat input bar that switches between a text field and a hold-to-talk voice clip. The
 * Mode value drives which child views are visible. Input shows the text field, Start shows the
 * press button, Stop shows its pressed look while recording, and Play shows the clip's length with
 * play and delete. Pressing first probes the microphone with AudioRecord, then MediaRecorder
 * writes to one fixed file on external storage until the finger lifts, and takes shorter than two
 * seconds are dropped. Send builds a MessageInfo from the text, plus the file path only while
 * mHasFile is set by Play mode. The host registers the send and delete callbacks.
 */
package com.elrinex.app.taiji.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.app.taiji.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Its layout is inflated in the constructor, and views are looked up once inflation finishes; the
 * layout must contain every id used in findViews.
 */
public class InputMessageView extends FrameLayout {

    private static final String TAG = InputMessageView.class.getSimpleName();

    private EditText mInputView;

    private View mInputWrapperView;

    private ImageView mSwitchView;

    private View mSendView;

    private TextView mPressView;

    private View mPlayView;

    private TextView mRecordTimeView;

    private TextView mPlayTextView;

    private View mDeleteView;

    /**
     * Current state, written only by switchMode; the switch button reads it to pick the next mode.
     */
    private Mode mMode;

    private OnSendButtonClickListener mSendCallback;

    private OnStartRecordListener mStartCallback;

    private OnAttachmentDeleteListener mDeleteCallback;

    private MediaRecorder mMediaRecorder;

    private MediaPlayer mMediaPlayer;

    /**
     * True only between a successful recorder start and stopRecord; it guards stopRecord against a
     * press that never started.
     */
    private boolean mRecording;

    /**
     * Holds the start timestamp while recording, then the clip length in milliseconds once
     * stopRecord has run. playRecord uses that length for the countdown, and delete sets it back
     * to 0.
     */
    private long mRecordTime;

    /**
     * Set by Play mode and cleared by Input mode, so switching back to the keyboard detaches a
     * finished clip from the next send.
     */
    private boolean mHasFile;

    private Dialog mRecordingDialog;

    private CountDownTimer mTimer = null;

    /**
     * When false, every press shows the permission toast without probing the microphone.
     */
    private boolean mRecordEnable = true;

    /**
     * Cached path from getOutputFile; cleared on delete and recomputed on the next use.
     */
    private String mVoiceOutputFile = null;

    /**
     * Five minutes, which is 300000 ms; the value fits in the int passed to setMaxDuration.
     */
    private static final long MAX_RECORD_TIME = 1000 * 60 * 5; //max record time,millisecond

    private static final long MIN_RECORD_TIME = 1000 * 2;//min record time,millisecond

    public InputMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is attached to this view in the constructor, so its children already exist
        // when onFinishInflate runs.
        View.inflate(context, R.layout.view_input_message, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are found before the listeners and switchMode run, because both dereference them.
        findViews();
        defineListener();
        initializeRecorder();
        switchMode(Mode.Input);
    }

    //初始化视图
    private void findViews() {
        mInputView = (EditText) findViewById(R.id.input_et);
        mInputWrapperView = findViewById(R.id.input_wrapper_ly);

        mPressView = (TextView) findViewById(R.id.press_to_say_tv);

        mPlayView = findViewById(R.id.play_voice_ly);
        mRecordTimeView = (TextView) findViewById(R.id.time_tv);
        mPlayTextView = (TextView) findViewById(R.id.play_tv);
        mDeleteView = findViewById(R.id.delete_iv);

        mSwitchView = (ImageView) findViewById(R.id.switch_iv);
        mSendView = findViewById(R.id.send_tv);
    }

    //定义监听器
    @SuppressLint("ClickableViewAccessibility")
    private void defineListener() {
        if (mPressView != null) {
            mPressView.setOnTouchListener(mPressTouchListener);
        }

        if (mPlayTextView != null) {
            mPlayTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting is refused while a player is still playing, and the play area is
                    // disabled until the countdown ends in Play mode.
                    if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                        playRecord();
                        mPlayView.setEnabled(false);
                    }
                }
            });
        }

        if (mDeleteView != null) {
            mDeleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }

                    // The countdown is cancelled and the player released before returning to Start,
                    // so the countdown does not bring back Play. The callback gets the path
                    // before it is cleared; the file on disk is deleted only by reset().
                    switchMode(Mode.Start);
                    mRecordTime = 0;

                    if (mDeleteCallback != null) {
                        mDeleteCallback.onDelete(mVoiceOutputFile);
                    }

                    mVoiceOutputFile = null;
                }
            });
        }

        if (mSwitchView != null) {
            mSwitchView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any mode other than Input, including Play with a finished clip, returns to
                    // Input, which also clears mHasFile.
                    if (mMode == Mode.Input) {
                        switchMode(Mode.Start);
                    } else {
                        switchMode(Mode.Input);
                    }
                }
            });
        }

        if (mSendView != null) {
            mSendView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "send button click.mSendCallback = " + mSendCallback);
                    if (mSendCallback != null) {

                        // The text is sent as typed, and the path is attached only while a clip is
                        // in Play mode; an empty field still produces an empty content string.
                        MessageInfo info = new MessageInfo(mInputView.getText().toString(),
                                mHasFile ? mVoiceOutputFile : null);

                        mSendCallback.onSend(info);
                    }
                }
            });
        }
    }

    //初始化录音器
    private void initializeRecorder() {
        // A new recorder is built on each call, and the setters follow MediaRecorder's required
        // order: source, output format, encoder, then output file.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The recorder stops by itself at MAX_RECORD_TIME.
        mMediaRecorder.setMaxDuration((int) MAX_RECORD_TIME);
        mMediaRecorder.setOutputFile(getOutputFile());
    }

    //开始录音
    private void startRecord() {
        // Each press gets a fresh recorder, because stopRecord releases and clears the previous
        // one.
        initializeRecorder();

        // mRecording is set only once the recorder has started.
        mRecording = false;

        try {
            // Any failure in prepare or start is caught and printed, which leaves mRecording false
            // so a later release does nothing.
            mMediaRecorder.prepare();
            mRecordTime = System.currentTimeMillis(); //record time, millisecond
            mMediaRecorder.start();
            mRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!mRecording) {
        }
    }

    //结束录音
    private void stopRecord() {
        if (mRecording) {
            // Elapsed milliseconds, at most MAX_RECORD_TIME, where the recorder stopped. Example:
            // held for 1500 ms, below 2000, so the take is dropped and the mode returns to Start.
            mRecordTime = Math.min(System.currentTimeMillis() - mRecordTime, MAX_RECORD_TIME);
            if (mRecordTime < MIN_RECORD_TIME) {
                Toast.makeText(getContext(), getContext().getString(R.string.record_too_short), Toast.LENGTH_SHORT).show();
                switchMode(Mode.Start);

                // A take that is too short is discarded by reset without calling stop, and the
                // recorder is released either way.
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;

                mRecording = false;
            } else {
                // A long enough take is finalized with stop before release, and Play mode then
                // shows its length.
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;

                switchMode(Mode.Play);

                mRecording = false;
            }
        }
    }

    //播放录音
    private void playRecord() {
        // A new player is built on each play; it starts asynchronously once prepared, while the
        // countdown below begins immediately.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(getOutputFile());
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts down the clip length in one-second ticks and shows the remaining time as mm:ss.
        // Example: with a 65000 ms clip in a whole-hour-offset time zone, the label starts near
        // 01:04. When the countdown finishes, Play mode restores the full length, re-enables
        // playing and relabels the button for replay.
        mTimer = new CountDownTimer(mRecordTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                final String time = sdf.format(new Date(millisUntilFinished));
                mRecordTimeView.setText(time);
            }

            @Override
            public void onFinish() {
                switchMode(Mode.Play);
                mPlayTextView.setText(getContext().getString(R.string.replay_voice));
            }
        };

        mTimer.start();
    }

    //状态定义
    public enum Mode {
        Input,
        Start,
        Stop,
        Play
    }

    //切换状态
    private void switchMode(Mode mode) {
        // The mode is stored before the views change, so listeners read the new state.
        mMode = mode;

        switch (mode) {
            case Input:
                mInputWrapperView.setVisibility(VISIBLE);
                mSwitchView.setImageResource(R.mipmap.ic_attachment_audio);
                mPressView.setVisibility(GONE);
                mPlayView.setVisibility(GONE);
                // Leaving a clip for the keyboard means send no longer attaches the file, though
                // the file is not deleted here.
                mHasFile = false;
                break;

            case Start:
                mInputWrapperView.setVisibility(GONE);
                mSwitchView.setImageResource(R.mipmap.ic_message_keyboard);
                mPressView.setVisibility(VISIBLE);
                mPlayView.setVisibility(GONE);
                // Start also resets the play label, so a new clip never shows the replay text of
                // an earlier one.
                mPressView.setText(getContext().getString(R.string.press_to_say));
                mPressView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.corner_gray_light));
                mPlayTextView.setText(getContext().getString(R.string.play_voice));
                break;

            case Stop:
                mInputWrapperView.setVisibility(GONE);
                mPressView.setVisibility(VISIBLE);
                mPlayView.setVisibility(GONE);
                mPressView.setText(getContext().getString(R.string.loosen_the_end));
                mPressView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.corner_gray_light_fill));
                break;

            case Play:
                mInputWrapperView.setVisibility(GONE);
                mPressView.setVisibility(GONE);
                mPlayView.setVisibility(VISIBLE);
                mPlayView.setEnabled(true);
                // Play accepts only lengths up to MAX_RECORD_TIME; stopRecord caps the length at
                // that value.
                if (mRecordTime > MAX_RECORD_TIME) {
                    throw new RuntimeException("Recording time " + mRecordTime + " out!The time could not greater than " + MAX_RECORD_TIME);
                }

                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                final String time = sdf.format(new Date(mRecordTime));
                mRecordTimeView.setText(time);
                // From here on, send attaches mVoiceOutputFile.
                mHasFile = true;
                break;

            default:
                break;
        }
    }

    //隐藏正在录音对话框
    private void hideRecordingDialog() {
        if (mRecordingDialog != null && mRecordingDialog.isShowing()) {
            mRecordingDialog.dismiss();
        }
    }

    //显示正在录音对话框
    private void showRecordingDialog() {
        // The dialog is built and shown once, then cached; later calls only reshow it.
        if (mRecordingDialog == null) {
            Dialog dialog = new AlertDialog.Builder(getContext())
                    .setView(R.layout.dialog_voice_recording)
                    .create();

            dialog.setTitle(null);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0;//去背景遮盖
            // The animated text view is looked up only after show(), once the dialog's content
            // view is in place.
            dialog.show();

            EllipsisAniTextView tv = (EllipsisAniTextView) dialog.findViewById(R.id.recording_etv);
            tv.animateText(getContext().getString(R.string.voice_recording));

            mRecordingDialog = dialog;
        }

        if (!mRecordingDialog.isShowing()) {
            mRecordingDialog.show();
        }
    }

    /**
     * Every event is consumed by returning true, so the button keeps receiving the gesture until
     * the finger lifts or the gesture is cancelled.
     */
    private View.OnTouchListener mPressTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Marks the start of the microphone probe; the time spent probing is measured
                    // below.
                    mTime = System.currentTimeMillis();

                    // States 2 (nothing read) and -1 (the probe could not start, e.g. without the
                    // permission) block recording; 0 and 1 let the press go on.
                    int recordState = mRecordEnable ? getRecordState() : 2;
                    if (recordState == 2 || recordState == -1) {//check the permission
                        Toast.makeText(getContext(), R.string.check_record_permission, Toast.LENGTH_LONG).show();
                        break;
                    }

                    mTime = System.currentTimeMillis() - mTime;

                    Log.i(TAG, "down*************" + mTime);
                    // Recording starts only if the probe took under one second. Example: a 300 ms
                    // probe starts recording, while a 1200 ms probe leaves the mode unchanged and
                    // nothing is recorded.
                    if (mTime < 1000) {
                        switchMode(Mode.Stop);
                        showRecordingDialog();
                        startRecord();
                    }

                    break;

                // stopRecord has no effect unless mRecording was set by startRecord. A cancelled
                // gesture, e.g. taken over by a parent, ends the recording like a release.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Log.i(TAG, "up*************");
                    // The dialog is hidden even when recording never started; dismissing is
                    // skipped when it is not showing.
                    hideRecordingDialog();
                    stopRecord();
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    //点击发送按钮返回MessageInfo类
    public static class MessageInfo {
        String content;
        String file;

        public MessageInfo(String content, String file) {
            this.content = content;
            this.file = file;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }
    }

    public interface OnSendButtonClickListener {
        public void onSend(MessageInfo info);
    }

    public void setOnSendButtonClickListener(OnSendButtonClickListener l) {
        mSendCallback = l;
    }

    public void setOnAttachmentDeleteListener(OnAttachmentDeleteListener l) {
        mDeleteCallback = l;
    }

    /**
     * Returns the live Editable of the input field, not a snapshot.
     */
    public CharSequence getText() {
        return mInputView.getText();
    }

    //得到录音文件
    private String getOutputFile() {
        String result = "";

        if (mVoiceOutputFile == null) {
            result = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recording.3gp";
            mVoiceOutputFile = result;
        } else {
            result = mVoiceOutputFile;
        }

        return result;
    }

    public interface OnStartRecordListener {
        public void onStartRecord();
    }

    public interface OnAttachmentDeleteListener {
        void onDelete(String file);
    }

    public void setOnStartRecordListener(OnStartRecordListener l) {
        mStartCallback = l;
    }

    //用AudioRecord判断是否有录音权限
    public static int getRecordState() {
        int minBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, (minBuffer * 100));
        short[] buffer = new short[minBuffer];
        int readSize = 0;

        try {
            audioRecord.startRecording();//检测是否可以进入初始状态
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
                Log.d("CheckAudioPermission", "无法进入录音初始状态");
            }
            return -1;
        }

        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Log.d("CheckAudioPermission", "录音机被占用");
            }
            return 1;
        } else {
            // Reads at most one buffer; a result of 0 or below is the silent case reported as 2.
            readSize = audioRecord.read(buffer, 0, buffer.length);
            if (readSize <= 0) {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
                Log.d("CheckAudioPermission", "录音的结果为空");
                return 2;
            } else {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
                return 0;
            }
        }
    }

    private AudioRecord mAudioRecorder = null;

    public void setRecordEnable(boolean isEnable) {
        mRecordEnable = isEnable;
    }

    private long mTime = 0;

    /**
     * Returns to Input and clears the text, then deletes the clip file on disk if it exists; the
     * cached path itself is kept.
     */
    public void reset() {
        switchMode(Mode.Input);

        mInputView.setText("");

        if (mVoiceOutputFile != null) {
            File file = new File(mVoiceOutputFile);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
