package net.evdenex.imui.chatinput;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.evdenex.imui.chatinput.emoji.widget.EmoticonsEditText;
import net.evdenex.imui.chatinput.listener.OnCameraCallbackListener;
import net.evdenex.imui.chatinput.listener.OnClickEditTextListener;
import net.evdenex.imui.chatinput.listener.OnMenuClickListener;
import net.evdenex.imui.chatinput.listener.OnMoreClickListener;
import net.evdenex.imui.chatinput.listener.RecordVoiceListener;
import net.evdenex.imui.chatinput.record.RecordVoiceButton;

/**
 * The chat input bar: push-to-talk button, text field with send button, and a menu panel below
 * (the "more" panel with album, capture and location). The switch button toggles between talking
 * and typing.
 */
public class ChatInputView extends LinearLayout implements View.OnClickListener {

    private EmoticonsEditText mChatInput;
    private RecordVoiceButton mRecordVoiceBtn;
    private RecordVoiceButton mVoiceMailBtn;
    private ImageButton mSendBtn;
    private ImageButton mSwitchInputBtn;
    private ImageButton mEmojiBtn;
    private ImageButton mMoreBtn;
    private ImageButton mSelectAlbumBtn;
    private ImageButton mCallPhoneBtn;
    private ImageButton mSmallLeftBtn;
    private ImageButton mSmallRightBtn;
    private ProgressBar mSendingPb;
    private View mInputContainer;
    private View mEmojiBtnContainer;
    private View mInputBtnContainer;
    private View mMoreBtnContainer;
    private View mLocationContainer;
    private View mAuditContainer;
    private FrameLayout mMenuContainer;
    private View mMoreLayout;
    private View mEmojiLayout;

    private OnMenuClickListener mMenuClickListener;
    private OnMoreClickListener mMoreClickListener;
    private OnCameraCallbackListener mCameraListener;
    private OnClickEditTextListener mEditTextListener;
    private View.OnClickListener auditDisplayClickListener;
    private View.OnClickListener auditShieldClickListener;

    private boolean textInputMode;
    private boolean snapchatMode;
    private boolean childClickable = true;
    private int menuContainerHeight;
    private int softKeyboardHeight;
    private File cameraCaptureFile;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_chatinput, this, true);
        mChatInput = findViewById(R.id.aurora_et_chat_input);
        mRecordVoiceBtn = findViewById(R.id.aurora_rvb_recordvoice_record);
        mVoiceMailBtn = findViewById(R.id.rvb_voice_mail);
        mSendBtn = findViewById(R.id.aurora_menuitem_ib_send);
        mSwitchInputBtn = findViewById(R.id.aurora_menuitem_ib_changeinput);
        mEmojiBtn = findViewById(R.id.aurora_menuitem_ib_emoji);
        mMoreBtn = findViewById(R.id.aurora_menuitem_ib_more);
        mSelectAlbumBtn = findViewById(R.id.aurora_imagebtn_selectphoto_album);
        mCallPhoneBtn = findViewById(R.id.rvb_call_phone);
        mSmallLeftBtn = findViewById(R.id.btn_small_left);
        mSmallRightBtn = findViewById(R.id.btn_small_right);
        mSendingPb = findViewById(R.id.pb_sending);
        mInputContainer = findViewById(R.id.aurora_ll_input_container);
        mEmojiBtnContainer = findViewById(R.id.ll_emoji_btn);
        mInputBtnContainer = findViewById(R.id.ll_input_btn);
        mMoreBtnContainer = findViewById(R.id.ll_more_btn);
        mAuditContainer = findViewById(R.id.ll_audit_button);
        mMenuContainer = findViewById(R.id.aurora_fl_menu_container);
        mMoreLayout = findViewById(R.id.layout_more_container);
        mEmojiLayout = findViewById(R.id.aurora_rl_emoji_container);
        mLocationContainer = findViewById(R.id.ll_location);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.solrerel.voice.R.styleable.ChatInputView);
            CharSequence hint = a.getText(com.solrerel.voice.R.styleable.ChatInputView_inputHint);
            if (hint != null) {
                mChatInput.setHint(hint);
            }
            mChatInput.setMaxLines(a.getInt(com.solrerel.voice.R.styleable.ChatInputView_inputMaxLines, 4));
            a.recycle();
        }

        mSendBtn.setOnClickListener(this);
        mSwitchInputBtn.setOnClickListener(this);
        mEmojiBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        findViewById(R.id.btn_album).setOnClickListener(this);
        findViewById(R.id.btn_capture).setOnClickListener(this);
        findViewById(R.id.btn_location).setOnClickListener(this);
        findViewById(R.id.btn_display).setOnClickListener(this);
        findViewById(R.id.btn_shield).setOnClickListener(this);
        // The emoji panel shows each emoji that R.mipmap names (emoji_0x1f319 is U+1F319) as its
        // character; a tap puts it into the field at the cursor.
        List<String> emoji = new ArrayList<>();
        for (Field field : R.mipmap.class.getFields()) {
            emoji.add(new String(Character.toChars(Integer.decode(field.getName().substring("emoji_".length())))));
        }
        GridView emotions = findViewById(R.id.gv_emotion);
        emotions.setAdapter(new ArrayAdapter<>(context, R.layout.item_emoticon, emoji));
        emotions.setOnItemClickListener((parent, view, position, id) ->
                mChatInput.getText().insert(Math.max(mChatInput.getSelectionStart(), 0), emoji.get(position)));
        mChatInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismissMenuLayout();
                if (mEditTextListener != null) {
                    mEditTextListener.onTouchEditText();
                }
            }
            return false;
        });
        mChatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSendBtn.setEnabled(s.length() > 0);
            }
        });
        mSendBtn.setEnabled(false);
        showTextInput(false);
        dismissMenuLayout();
        mAuditContainer.setVisibility(GONE);
        mSendingPb.setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.aurora_menuitem_ib_send) {
            Editable text = mChatInput.getText();
            if (mMenuClickListener != null && text != null && mMenuClickListener.onSendTextMessage(text)) {
                mChatInput.setText("");
            }
        } else if (id == R.id.aurora_menuitem_ib_changeinput) {
            dismissMenuLayout();
            if (textInputMode) {
                if (mMenuClickListener == null || mMenuClickListener.switchToMicrophoneMode()) {
                    showTextInput(false);
                    hideSoftKeyboard();
                }
            } else if (mMenuClickListener == null || mMenuClickListener.switchToInputMode()) {
                showTextInput(true);
                showSoftKeyboard();
            }
        } else if (id == R.id.aurora_menuitem_ib_emoji) {
            if (mMenuClickListener == null || mMenuClickListener.switchToEmojiMode()) {
                showTextInput(true);
                togglePanel(mEmojiLayout);
            }
        } else if (id == R.id.aurora_menuitem_ib_more) {
            if (mMoreClickListener == null || mMoreClickListener.switchToMoreMode()) {
                togglePanel(mMoreLayout);
            }
        } else if (id == R.id.btn_album) {
            if (mMoreClickListener != null) {
                mMoreClickListener.onClickAlbum();
            } else if (mMenuClickListener != null) {
                mMenuClickListener.switchToGalleryMode();
            }
        } else if (id == R.id.btn_capture) {
            if (mMoreClickListener != null) {
                mMoreClickListener.onClickCapture();
            } else if (mMenuClickListener != null) {
                mMenuClickListener.switchToCameraMode();
            }
        } else if (id == R.id.btn_location) {
            if (mMoreClickListener != null) {
                mMoreClickListener.onClickLocation();
            } else if (mMenuClickListener != null) {
                mMenuClickListener.onClickLocation();
            }
        } else if (id == R.id.btn_display) {
            if (auditDisplayClickListener != null) {
                auditDisplayClickListener.onClick(view);
            }
        } else if (id == R.id.btn_shield) {
            if (auditShieldClickListener != null) {
                auditShieldClickListener.onClick(view);
            }
        }
    }

    private void showTextInput(boolean text) {
        textInputMode = text;
        mChatInput.setVisibility(text ? VISIBLE : GONE);
        mSendBtn.setVisibility(text ? VISIBLE : GONE);
        mRecordVoiceBtn.setVisibility(text ? GONE : VISIBLE);
    }

    private void togglePanel(View panel) {
        boolean show = mMenuContainer.getVisibility() != VISIBLE || panel.getVisibility() != VISIBLE;
        if (show) {
            hideSoftKeyboard();
            mMoreLayout.setVisibility(panel == mMoreLayout ? VISIBLE : GONE);
            mEmojiLayout.setVisibility(panel == mEmojiLayout ? VISIBLE : GONE);
            mMenuContainer.setVisibility(VISIBLE);
        } else {
            dismissMenuLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !childClickable || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int screenHeight = getRootView().getHeight();
        int keyboard = screenHeight - visible.bottom;
        if (keyboard > screenHeight / 5) {
            softKeyboardHeight = keyboard;
        }
    }

    public void setChildClickable(boolean clickable) {
        childClickable = clickable;
    }

    public void dismissMenuLayout() {
        mMenuContainer.setVisibility(GONE);
    }

    public void setMenuContainerHeight(int height) {
        if (height > 0) {
            menuContainerHeight = height;
            ViewGroup.LayoutParams lp = mMenuContainer.getLayoutParams();
            lp.height = height;
            mMenuContainer.setLayoutParams(lp);
        }
    }

    public int getMenuContainerHeight() {
        return menuContainerHeight;
    }

    public int getSoftKeyboardHeight() {
        return softKeyboardHeight;
    }

    public void showSoftKeyboard() {
        mChatInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mChatInput, 0);
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mChatInput.getWindowToken(), 0);
        }
    }

    public void setCameraCaptureFile(String fileName, String directory) {
        cameraCaptureFile = new File(directory, fileName);
    }

    public File getCameraCaptureFile() {
        return cameraCaptureFile;
    }

    public void cancelVoiceRecord() {
        mRecordVoiceBtn.giveUpRecord();
        mVoiceMailBtn.giveUpRecord();
    }

    /** While a paired Bluetooth device records, talking from the phone's button is off. */
    public void setBleDeviceRecordVoice(boolean deviceRecording) {
        mRecordVoiceBtn.setEnabled(!deviceRecording);
        mRecordVoiceBtn.setContentDescription(deviceRecording
                ? getContext().getString(R.string.are_using_ble_intercom) : null);
    }

    /** Shows the progress in place of the send button while a text goes out. */
    public void sending(boolean sending) {
        mSendingPb.setVisibility(sending ? VISIBLE : GONE);
        mSendBtn.setVisibility(sending || !textInputMode ? GONE : VISIBLE);
    }

    public void openSnapchatMode(boolean open) {
        snapchatMode = open;
        mChatInput.setSelected(open);
        mRecordVoiceBtn.setSelected(open);
    }

    public boolean isSnapchatMode() {
        return snapchatMode;
    }

    /** The audit buttons take the place of the input row. */
    public void showAuditButton(boolean show) {
        mAuditContainer.setVisibility(show ? VISIBLE : GONE);
        mInputContainer.setVisibility(show ? GONE : VISIBLE);
        if (show) {
            dismissMenuLayout();
        }
    }

    public void setAuditDisplayClickListener(View.OnClickListener listener) {
        auditDisplayClickListener = listener;
    }

    public void setAuditShieldClickListener(View.OnClickListener listener) {
        auditShieldClickListener = listener;
    }

    public void showEmojiBtn(boolean show) {
        mEmojiBtnContainer.setVisibility(show ? VISIBLE : GONE);
    }

    public void showInputBtn(boolean show) {
        mInputBtnContainer.setVisibility(show ? VISIBLE : GONE);
        if (!show && textInputMode) {
            showTextInput(false);
        }
    }

    public void showMoreBtn(boolean show) {
        mMoreBtnContainer.setVisibility(show ? VISIBLE : GONE);
    }

    public void showLocationBtn(boolean show) {
        mLocationContainer.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRecordButtonImageResource(int resId) {
        mRecordVoiceBtn.setImageResource(resId);
    }

    public void setVoiceMailButtonImageResource(int resId) {
        mVoiceMailBtn.setImageResource(resId);
    }

    public EditText getInputView() {
        return mChatInput;
    }

    public RecordVoiceButton getRecordVoiceButton() {
        return mRecordVoiceBtn;
    }

    public RecordVoiceButton getVoiceMailButton() {
        return mVoiceMailBtn;
    }

    public ImageButton getSelectAlbumBtn() {
        return mSelectAlbumBtn;
    }

    public ImageButton getCallPhoneButton() {
        return mCallPhoneBtn;
    }

    public ImageButton getSmallLeftButton() {
        return mSmallLeftBtn;
    }

    public ImageButton getSmallRightButton() {
        return mSmallRightBtn;
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        mMenuClickListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        mMoreClickListener = listener;
    }

    public void setRecordVoiceListener(RecordVoiceListener listener) {
        mRecordVoiceBtn.setRecordVoiceListener(listener);
    }

    public void setOnCameraCallbackListener(OnCameraCallbackListener listener) {
        mCameraListener = listener;
    }

    public OnCameraCallbackListener getOnCameraCallbackListener() {
        return mCameraListener;
    }

    public void setOnClickEditTextListener(OnClickEditTextListener listener) {
        mEditTextListener = listener;
    }
}
