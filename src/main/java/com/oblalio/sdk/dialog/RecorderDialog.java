/*
 * Records a voice clip while the user holds down an external button, showing a dialog with a
 * volume level and the remaining time. Pressing posts a delayed show(). onShow starts recording on
 * a worker thread into a randomly named .amr file under the workspace path. A polling thread then
 * samples amplitude every 100 ms and posts handler messages that refresh the display or complete
 * the recording. Releasing inside the button keeps the clip, sliding outside deletes it, clips
 * under one second are dropped, and recording stops on its own at sixty seconds. The state, flags,
 * elapsed time and volume are shared between these threads without locking.
 */
package com.oblalio.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.audio.AudioRecorder;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.AvoidLeakHandler;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * Record Voice Dialog
 *
 */
public class RecorderDialog extends AlertDialog implements View.OnTouchListener, DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener {

    protected static final String TAG = RecorderDialog.class.getSimpleName();

    /**
     * On cancellation, on a too-short clip or when recording cannot start, OnRecorderComplete gets
     * false, three nulls and 0. A kept clip gets true, the workspace path, the file name, the full
     * path and the elapsed seconds.
     */
    public interface OnRecorderListener {
        public void OnRecorderComplete(boolean isComplete, String worksapce, String fileName, String localPath, float time);
        
        public void onRecorderStart();
    }

    /**
     * PREPARE means the finger is down but recording has not begun, RECORDING keeps the polling
     * loop running, and COMPLETE follows a finished stop or a failed start.
     */
    private static final int STATUS_PREPARE = 0;
    private static final int STATUS_RECORDING = 1;
    private static final int STATUS_COMPLETE = 2;
    private int mRecorderState = STATUS_PREPARE;

    private static final int MAX_TIME = 60;
    private static final int MIN_TIME = 1;

    protected ImageView dialogImage;
    protected TextView detailText;
    protected TextView btSendMeida;

    private OnRecorderListener mListener;

    private AudioRecorder mr;
    private Thread recordThread;
    /**
     * Elapsed seconds, which the polling thread raises by 0.1 on each 100 ms tick. The countdown
     * and the MIN_TIME and MAX_TIME checks all read this value.
     */
    private float recodeTime = 0.0f;
    private double volumn = 0;
    private boolean mCancel = false;
    private boolean mFinish = false;
    /**
     * Height of a band above the button, 100 dp converted to pixels, where a finger still counts
     * as inside. It is used by isOutSizeControl.
     */
    private int expandHeight = 0;
    private String mWorkSpacePath = "";
    private String mRecorderPath;
    private String mFileName;
    /**
     * True while the cleanup of a too-short clip is pending on the pool thread. During that time
     * onTouch only dismisses and does not start anything new.
     */
    private boolean bPostDelay = false;
    private Activity activity = null;
    private boolean isVoiceAble = true;
    private AudioManager mAudioManager;
    private boolean audio_mode = false;

    /**
     * Message 0 finishes the recording and message 1 refreshes the level image and countdown. Both
     * the polling thread and the touch handler post here.
     */
    private Handler imgHandle = new AvoidLeakHandler<RecorderDialog>(this) {

        @Override
        protected void handleMessageEx(Message msg, RecorderDialog object) {
            switch (msg.what) {
                case 0:
                    object.completeRecording();
                    break;
                case 1:
                    object.setDialogImage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An Activity is required because it is passed to the vibration, sound and preference helpers.
     */
    public RecorderDialog(Activity context) {
        super(context, R.style.dialog_transparent);
        activity = context;
        expandHeight = PhoneHelper.screenDpToPx(context, 100);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.weme_session_recorder_dialog);
        initLayout();
        // The dialog cannot be closed by an outside touch or by Back. It closes only through the
        // touch handling and completeRecording.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // The dialog registers itself, so showing it starts a recording and dismissing it resets
        // the state.
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    public void setOnRecorderListener(OnRecorderListener listener) {
        mListener = listener;
    }

    /**
     * This must be called before any touch or show. onShow, onDismiss and updateButtonState use
     * btSendMeida without a null check.
     */
    public void setControlButton(TextView bt) {
        btSendMeida = bt;
        btSendMeida.setOnTouchListener(this);
    }

    /**
     * This runs from onCreate after setContentView, because findViewById needs the content to be
     * in place.
     */
    protected void initLayout() {
        dialogImage = (ImageView) findViewById(R.id.weme_chat_messag_recorder_dialog_img);
        detailText = (TextView) findViewById(R.id.weme_chat_message_recorder_dialog_content);
    }

    public void setWorkSpacePath(String workSpacePath) {
        this.mWorkSpacePath = workSpacePath;
    }

    /**
     * An IOException from stop() is only printed, and the recorder is dropped anyway. Moving the
     * state away from RECORDING also ends the polling loop at its next check.
     */
    public void stopRecording(boolean complete) {
        LLog.i(TAG, "STOP : " + complete);
        if (mr != null) {
            try {
                mr.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mr = null;
        }
        mRecorderState = complete ? STATUS_COMPLETE : STATUS_PREPARE;
    }

    /**
     * Returns true only when external storage is mounted, the parent directory exists or can be
     * created, audio focus is granted and the recorder starts without throwing. The phone vibrates
     * first in every case. When storage or the directory fails, the state is left unchanged.
     */
    public boolean startRecording(String audioPath) {
        boolean result = false;
        
        PhoneHelper.startShaking(activity, 100, 200);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File outDir = new File(audioPath).getParentFile();
            if (outDir.exists() || outDir.mkdirs()) {
                try {
                    // Transient, may-duck focus is requested with no change listener.
                    // completeRecording abandons it with the same null listener.
                    int can = mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                    if (can == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mr = new AudioRecorder(audioPath);
                        mRecorderState = STATUS_RECORDING;
                        mr.start();
                    } else {
                        mRecorderState = STATUS_COMPLETE;
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mRecorderState = STATUS_COMPLETE;
                    return result;
                }
                volumn = 0;
                result = true;
            }
        }
        return result;
    }

    /**
     * mSign 0 shows the normal recording view, 1 shows a too-short tip and dismisses, and 2 shows
     * the release-to-cancel warning. With mode 0 the countdown appears once 9 or fewer whole
     * seconds remain. For example, recodeTime 52.3 gives (int) 7.7 = 7.
     */
    public void showVoiceDialog(int mSign) {
        if (mSign == 0) {
            isVoiceAble = true;
            detailText.setTextColor(Color.parseColor("#ffffff"));
            dialogImage.setImageResource(R.drawable.weme_chat_message_voice_1);
            detailText.setText(getContext().getResources().getString(R.string.weme_chat_message_voice_recording));
            int warn_time = (int) (MAX_TIME - recodeTime);
            if (warn_time <= 9) {
                String content = String.format(Locale.getDefault(), "还可以说%d秒", warn_time);
                detailText.setText(content);
            } else {
                detailText.setText(getContext().getResources().getString(R.string.weme_chat_message_voice_recording));
            }
            btSendMeida.setText("松开结束");
        } else if (mSign == 1) {
            isVoiceAble = false;
            WindowHelper.showTips(getContext(), "录音时间太短");
            dismiss();
        } else if (mSign == 2) {
            isVoiceAble = false;
            dialogImage.setImageResource(R.drawable.weme_chat_message_voice_backup);
            detailText.setText(getContext().getResources().getString(R.string.weme_chat_message_voice_cancel));
            detailText.setTextColor(Color.parseColor("#f86a52"));
            btSendMeida.setText(getContext().getResources().getString(R.string.weme_chat_message_voice_cancel));
        }
    }

    /**
     * Maps the amplitude onto levels 0–10 of the level-list drawable. Amplitudes under 200 give 0,
     * 32768 or more give 10, and 16384 gives 50 / 10 = 5. Nothing is updated while the cancel
     * warning is showing.
     */
    private void setDialogImage() {
        if (isVoiceAble) {
            int voicelevel;
            if (volumn < 200) {
                voicelevel = 0;
            } else if (volumn >= 32768) {
                voicelevel = 100;
            } else {
                voicelevel = (int) ((volumn * 100) / 32768);
            }
            int voiceLevelPx = voicelevel / 10;
            LLog.i("LEVEL", "" + voiceLevelPx);
            LevelListDrawable levelListDrawable = (LevelListDrawable) getContext().getResources().getDrawable(
                    R.drawable.weme_chat_message_voice_level);
            dialogImage.setImageDrawable(levelListDrawable);
            dialogImage.setImageLevel(voiceLevelPx);
            int warn_time = (int) (MAX_TIME - recodeTime);
            if (warn_time <= 9) {
                // warn_time equals 9 while recodeTime is in (50, 51]. That covers about ten 100 ms
                // ticks, and each of them vibrates.
                if (warn_time == 9) {
                    PhoneHelper.startShaking(activity, 100, 200);
                }
                String content = String.format(Locale.getDefault(), "还可以说%d秒", warn_time);
                detailText.setText(content);
            } else {
                detailText.setText(getContext().getResources().getString(R.string.weme_chat_message_voice_recording));
            }
            detailText.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * The loop runs until the state leaves RECORDING or MAX_TIME is reached. On reaching MAX_TIME
     * it posts a completion itself and exits.
     */
    private void startThread() {
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recodeTime = 0.0f;
                isVoiceAble = true;
                while (mRecorderState == STATUS_RECORDING) {
                    SystemClock.sleep(100);
                    recodeTime += 0.1;
                    LLog.i(TAG, mCancel + ":" + mFinish);
                    // A local copy makes the null check and getAmplitude use the same reference,
                    // even if stopRecording clears mr on another thread in between.
                    AudioRecorder recorder = mr;
                    if (!mCancel && !mFinish && recorder != null) {
                        volumn = recorder.getAmplitude();
                    }
                    imgHandle.sendEmptyMessage(1);
                    if (recodeTime >= MAX_TIME) {
                        imgHandle.sendEmptyMessage(0);
                        break;
                    }
                }
            }
        });
        recordThread.start();
    }

    /**
     * SystemClock.sleep does not throw on interrupt, so the loop really stops when stopRecording
     * changes the state, not through this interrupt.
     */
    private void stopThread() {
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }
    }

    /**
     * mFinish is set before the recorder is stopped, so the polling thread stops reading the
     * amplitude of a recorder that is being shut down.
     */
    public void completeRecording() {
        updateButtonState(false);
        mFinish = true;
        stopThread();
        stopRecording(true);
        mAudioManager.abandonAudioFocus(null);
        if (mCancel) {
            File voice = new File(mRecorderPath);
            voice.delete();
            dismiss();
            if (mListener != null) {
                mListener.OnRecorderComplete(false, null, null, null, 0.0f);
            }
        } else {
            // recodeTime stays 0 when startRecording failed, so a failed start also ends up here.
            // The tip dismisses the dialog, and the file deletion and callback run on a pool
            // thread.
            if (recodeTime < MIN_TIME) {
                showVoiceDialog(1);
                bPostDelay = true;
                TaskManager.getInstance().getSingleThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        File voice = new File(mRecorderPath);
                        voice.delete();
                        dismiss();
                        if (mListener != null) {
                            mListener.OnRecorderComplete(false, null, null, null, 0.0f);
                        }
                        bPostDelay = false;
                    }
                });
            } else {
                dismiss();
                if (mListener != null) {
                    mListener.OnRecorderComplete(true, mWorkSpacePath, mFileName, mRecorderPath, recodeTime);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        LLog.i(TAG, event.toString());
        LLog.i(TAG, "RecorderState : " + mRecorderState);
        // While cleanup is pending, a touch only dismisses the dialog and returns false, so no
        // recording starts.
        if (bPostDelay) {
            if (isShowing()) {
                dismiss();
            }
        } else {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mRecorderState = STATUS_PREPARE;
                    updateButtonState(true);
                    PhoneHelper.playMusic(activity, R.raw.weme_voice_note_start);
                    // The dialog opens only after half the system long-press timeout. A release
                    // before that removes the callback, so a quick tap neither shows the dialog
                    // nor records.
                    v.postDelayed(callbacks, ViewConfiguration.getLongPressTimeout() / 2);
                    break;
                case MotionEvent.ACTION_UP:
                    updateButtonState(false);
                    // The state is still PREPARE when the release comes before the worker thread
                    // started recording. mCancel is set so that if recording does start later,
                    // onShow's worker completes it at once and deletes the file.
                    if (mRecorderState == STATUS_PREPARE) {
                        v.removeCallbacks(callbacks);
                        mCancel = true;
                        mFinish = true;
                        dismiss();
                    } else if (mRecorderState == STATUS_RECORDING) {
                        // Result 1 marks the clip for cancellation and 0 keeps it. Result 2, the
                        // top of the band, leaves the earlier flags as they are.
                        int control = isOutSizeControl(v, event);
                        if (control == 1) {
                            mCancel = true;
                        } else if (control == 0) {
                            mCancel = false;
                            mFinish = false;
                        }
                        imgHandle.sendEmptyMessage(0);
                    }
                    break;
                // A system cancel always discards the clip, whatever the state.
                case MotionEvent.ACTION_CANCEL:
                    updateButtonState(false);
                    mCancel = true;
                    if (mRecorderState == STATUS_PREPARE) {
                        v.removeCallbacks(callbacks);
                        mFinish = true;
                        dismiss();
                    } else if (mRecorderState == STATUS_RECORDING) {
                        imgHandle.sendEmptyMessage(0);
                    }
                    break;
                // The display switches between the cancel warning and the normal view as the
                // finger leaves or re-enters the button. The top band (2) leaves the display
                // unchanged.
                case MotionEvent.ACTION_MOVE:
                    if (mRecorderState == STATUS_RECORDING) {
                        int control = isOutSizeControl(v, event);
                        if (control == 1) {
                            showVoiceDialog(2);
                        } else if (control == 0) {
                            showVoiceDialog(0);
                        }
                    }
                    break;
                default:
                    break;
            }
            result = true;
        }
        return result;
    }

    private void updateButtonState(boolean press) {
        btSendMeida.setBackgroundResource(press ? R.drawable.weme_chat_message_voice_button_pressed
                : R.drawable.weme_chat_message_voice_button_normal);
        btSendMeida.setText(press ? "松开结束" : "按住说话");
    }

    /**
     * Returns 1 outside the button extended upward by expandHeight, 2 within 20 px of the top of
     * that extension, and 0 otherwise. With expandHeight 200, y = -250 gives 1, y = -190 gives 2
     * because it is ≤ -180, and y = -100 gives 0.
     */
    public int isOutSizeControl(View v, MotionEvent event) {
        int rtn = 0;
        if (event.getX() < 0 || event.getY() < -expandHeight || event.getX() > v.getWidth()
                || event.getY() > v.getHeight()) {
            rtn = 1;
        } else if (event.getY() <= -expandHeight + 20) {
            rtn = 2;
        } else {
            rtn = 0;
        }
        return rtn;
    }

    private Runnable callbacks = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    /**
     * Once the manager is cleared, startAudioManager and resumeAudioManager do nothing.
     */
    public void destoryAudioManager() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
            mAudioManager = null;
        }
    }

    /**
     * Resets the flags and stops any leftover thread or recorder before starting a new file.
     * Recording starts on a separate thread, and the outcome is reported back through imgHandle.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        btSendMeida.setText("松开结束");
        if (mListener != null) {
            mListener.onRecorderStart();
        }
        mCancel = false;
        mFinish = false;
        stopThread();
        stopRecording(false);
        showVoiceDialog(0);
        UUID uuid = UUID.randomUUID();
        mFileName = String.format("%s.amr", uuid.toString());
        // The workspace path is joined to the file name with no separator, so it must end with one
        // to name a file inside that directory.
        mRecorderPath = String.format("%s%s", mWorkSpacePath, mFileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (startRecording(mRecorderPath)) {
                    // Covers a release that arrived before recording began: the clip is completed
                    // immediately, as a cancellation.
                    if (mCancel) {
                        imgHandle.sendEmptyMessage(0);
                    } else {
                        startThread();
                    }
                } else {
                    // A failed start posts a completion with zero time, so completeRecording
                    // treats it as too short.
                    recodeTime = 0.0f;
                    imgHandle.sendEmptyMessage(0);
                }
            }
        }).start();
        startAudioManager();
    }
    
    /**
     * Only when the is_headphone_sound preference is true does this switch to MODE_NORMAL while
     * recording. onDismiss then sets MODE_IN_CALL.
     */
    public void startAudioManager(){
        audio_mode = PreferencesUtils.getBooleanValue(activity, "is_headphone_sound", false);
        if (mAudioManager != null && audio_mode) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
    
    public void resumeAudioManager(){
        if (mAudioManager != null && audio_mode) {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resetting to PREPARE also ends a polling loop that is still running.
        mRecorderState = STATUS_PREPARE;
        btSendMeida.setText("按住说话");
        resumeAudioManager();
    }
}
