/*
 * Edit text that reports cut, copy and paste menu actions to its hosting Context when that Context
 * implements ClipboardListener. The callback runs before super performs the action, and its
 * argument is always null.
 */
package com.facebook.video.downloader.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public final class Listen2PasteEditText extends AppCompatEditText {

    /**
     * This stores the context passed to the constructor rather than getContext(). A wrapper around
     * the Activity would fail the instanceof checks, and then no callback fires.
     */
    private Context hostContext;
    
    public Listen2PasteEditText(Context context) {
        super(context);
        hostContext = context;
    }

    public Listen2PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.cut:
                // 处理剪切事件
                if (hostContext instanceof ClipboardListener) {
                    ((ClipboardListener) hostContext).onCut(null);
                }
                break;
            case android.R.id.copy:
                // 处理复制事件
                if (hostContext instanceof ClipboardListener) {
                    ((ClipboardListener) hostContext).onCopy(null);
                }
                break;
            case android.R.id.paste:
                // 处理粘贴事件
                if (hostContext instanceof ClipboardListener) {
                    ((ClipboardListener) hostContext).onPaste(null);
                }
                break;
        }
        // Every id ends here with super's result, so a listener cannot cancel or replace the
        // action.
        return super.onTextContextMenuItem(id);
    }

    public interface ClipboardListener {
        void onCut(Object clipboard);
        void onCopy(Object clipboard);
        void onPaste(Object clipboard);
    }
}
