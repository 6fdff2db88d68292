/*
 * Turns content committed by an input method into a ContentInfoCompat and offers it to the view's
 * receive-content handling. It falls back to the wrapped connection when the view leaves part of
 * it unhandled or when the read-permission request fails. When read permission is asked for, the
 * InputContentInfo is also put in the extras under an androidx key so the receiver can reach it.
 */
package ime;

import android.content.ClipData;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * InputConnectionWrapper that hands content committed by the IME to the view's
 * receive-content handling before falling back to the wrapped connection.
 */
public final class ContentCommitConnection extends InputConnectionWrapper {
    public final View view;

    public ContentCommitConnection(InputConnection inputConnection, View view) {
        // Passing false makes the wrapper immutable, so its target cannot be replaced later
        // through setTarget.
        super(inputConnection, false);
        this.view = view;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        InputContentInfoCompat contentWrapper;
        if (inputContentInfo == null) {
            contentWrapper = null;
        } else {
            contentWrapper = InputContentInfoCompat.wrap(inputContentInfo);
        }
        Bundle extras;
        // Bit 1 of the flags asks for read permission on the content URI.
        if ((flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                ((InputContentInfo) contentWrapper.unwrap()).requestPermission();
            } catch (Exception exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", exception);
                return super.commitContent(inputContentInfo, flags, bundle);
            }
            InputContentInfo contentInfoExtra = (InputContentInfo) contentWrapper.unwrap();
            // Copying into a new Bundle adds the key without changing the caller's bundle, which
            // is still passed unchanged on fallback.
            if (bundle == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(bundle);
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfoExtra);
        } else {
            extras = bundle;
        }
        InputContentInfo contentInfo = (InputContentInfo) contentWrapper.unwrap();
        ClipData clipData = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        // The builder picks its implementation by API level itself.
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD);
        builder.setLinkUri(contentInfo.getLinkUri());
        builder.setExtras(extras);
        // A null return means the view consumed the whole payload, so the commit reports success
        // without reaching the wrapped connection; any remainder sends the original arguments down
        // instead.
        if (ViewCompat.performReceiveContent(this.view, builder.build()) == null) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
