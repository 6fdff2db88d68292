package ime;

import app.dailywords.CompatWrapper;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import com.google.firebase.firestore.core.j_2;

import compat.ContentInfoBuilder;
import compat.LegacyContentInfoBuilder;
import compat.ViewCompatUtils;

import widget.AiOverviewInput;

/**
 * InputConnectionWrapper that hands content committed by the IME to the view's
 * receive-content handling before falling back to the wrapped connection.
 */
public final class ContentCommitConnection extends InputConnectionWrapper {
    public final j_2 callback;

    public ContentCommitConnection(InputConnection inputConnection, j_2 callback) {
        // Passing false makes the wrapper immutable, so setTarget cannot later swap the wrapped
        // connection.
        super(inputConnection, false);
        this.callback = callback;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        CompatWrapper contentWrapper;
        if (inputContentInfo == null) {
            contentWrapper = null;
        } else {
            contentWrapper = new CompatWrapper(10, new CompatWrapper(9, inputContentInfo));
        }
        AiOverviewInput aiOverviewInput = (AiOverviewInput) this.callback.g;
        Bundle extras;
        // Bit 1 of the flags asks for read permission on the content URI.
        if ((flags & 1) != 0) {
            // If read permission cannot be obtained, the content never reaches the view and goes
            // to the wrapped connection unchanged.
            try {
                ((InputContentInfo) ((CompatWrapper) contentWrapper.value).value).requestPermission();
            } catch (Exception exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", exception);
                return super.commitContent(inputContentInfo, flags, bundle);
            }
            InputContentInfo inputContentInfo2 = (InputContentInfo) ((CompatWrapper) contentWrapper.value).value;
            if (bundle == null) {
                extras = new Bundle();
            } else {
                // Copy the caller's bundle so adding the content-info extra never modifies it.
                extras = new Bundle(bundle);
            }
            // The info object is added to the extras only when permission was requested.
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo2);
        } else {
            extras = bundle;
        }
        InputContentInfo contentInfo = (InputContentInfo) ((CompatWrapper) contentWrapper.value).value;
        // The clip holds one item, the content URI, and uses the info's description.
        ClipData clipData = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        ContentInfoBuilder builder;
        // From API 31 the wrapper builder is used. Older versions fill the legacy builder's fields
        // directly. Both record source 2.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new CompatWrapper(clipData, 2);
        } else {
            LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 2;
        }
        builder.setLinkUri(contentInfo.getLinkUri());
        builder.setExtras(extras);
        // A null result is treated as all content consumed and reported as true. Anything left
        // over goes to the wrapped connection.
        if (ViewCompatUtils.performReceiveContent(aiOverviewInput, builder.build()) == null) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
