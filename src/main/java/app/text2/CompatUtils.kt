/*
 * Collects helpers, most of them static in the companion object, for many separate jobs. They
 * resolve colors, drawables and dimensions from styled attributes, tint TextInputLayout icons, and
 * make edge-effect and tracing calls that differ by API level. Others canonicalize hosts and IPv6
 * text, build certificate pins, check content types, read the emoji metadata in a font's meta
 * table, build a flat byte trie, do RecyclerView scrollbar math, and convert WordEntry objects to
 * and from JSON. The abstract class itself declares Typeface factories and a reset for subclasses,
 * plus alpha accessors that share the canUseViewAlpha flag. Some helpers call others:
 * canonicalizeHost parses through parseIpv6, questionText labels words with displayWord, and
 * parseWordResult reads the keys toJson writes. isTraceEnabled keeps its reflection lookups in
 * companion fields between calls.
 */
package app.text2

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Trace
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.EdgeEffect
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.TintTypedArray
import androidx.cardview.widget.CardView
import androidx.core.content.res.FontResourcesParserCompat
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.flatbuffer.MetadataList
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import app.dictionary.CachedQuizEntry
import app.dictionary.DictionaryDefinitionItem
import app.dictionary.QuizMode
import app.dictionary.model.AiFollowUpTurn
import app.dictionary.model.DictionaryWordForm
import app.dictionary.model.WordEntry
import com.google.android.gms.tasks.Task
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.internal.parseHexDigit
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.IDN
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.CharBuffer
import java.nio.MappedByteBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.LockSupport
import org.json.JSONArray
import org.json.JSONObject

abstract class CompatUtils {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(i: Int)

    /**
     * Subclasses build a Typeface from the font provider's resolved FontInfo array. The signature
     * allows a null result, so callers must handle a missing typeface.
     */
    abstract fun createFromFontInfo(context: Context, fonts: Array<FontsContractCompat.FontInfo>, i: Int): Typeface?

    open fun createFromFontInfoWithFallback(context: Context, list: List<Any>, i: Int): Typeface? {
        // The base version always throws, so this may only be called on a subclass that overrides
        // it. The message ties that override to API 29 and up.
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }

    /**
     * Subclasses build a Typeface from a parsed font-family resource entry. As with the other
     * factories, a null result is allowed.
     */
    abstract fun createFromFontFamily(context: Context, entry: FontResourcesParserCompat.FontFamilyFilesResourceEntry, resources: Resources, i: Int): Typeface?

    abstract fun createFromResourceFile(
        context: Context,
        resources: Resources,
        i: Int,
        str: String
    ): Typeface?

    open fun getViewAlpha(view: View): Float {
        // canUseViewAlpha lives in the companion, so it is shared by every instance and every
        // view. Once one call finds transitionAlpha missing, all later calls go straight to plain
        // alpha.
        if (canUseViewAlpha) {
            try {
                return view.transitionAlpha
            } catch (e: NoSuchMethodError) {
                // A NoSuchMethodError means this platform has no transitionAlpha accessor.
                // Clearing the flag stops the try from being repeated on every call, and the
                // method then falls through to plain alpha below.
                canUseViewAlpha = false
            }
        }
        return view.alpha
    }

    /**
     * Mirrors getViewAlpha. It writes transitionAlpha while the shared flag allows it, and
     * otherwise writes plain alpha.
     */
    open fun setViewAlpha(view: View, f: Float) {
        if (canUseViewAlpha) {
            try {
                view.transitionAlpha = f
                // The early return keeps a successful transitionAlpha write from also changing the
                // view's plain alpha.
                return
            } catch (e: NoSuchMethodError) {
                canUseViewAlpha = false
            }
        }
        // Reached either when the flag was already cleared or right after the failed attempt above
        // clears it.
        view.alpha = f
    }

    abstract fun reset()

    companion object {
        // The five typeface slots are volatile, so a value written on one thread is seen by
        // readers on others. They are typed Any?, so readers must cast what they get.
        @Volatile
        @JvmField
        var sansTypeface: Any? = null

        @Volatile
        @JvmField
        var serifTypeface: Any? = null

        @Volatile
        @JvmField
        var monoTypeface: Any? = null

        @Volatile
        @JvmField
        var primaryTypeface: Any? = null

        @Volatile
        @JvmField
        var secondaryTypeface: Any? = null

        // Starts true. getViewAlpha and setViewAlpha only ever clear it, and it is never set back
        // in this class.
        @JvmField
        var canUseViewAlpha: Boolean = true

        @JvmField
        var viewAlphaField: Field? = null

        @JvmField
        var reflectionFailed: Boolean = false

        // Prefers AppCompatResources for an attribute that holds a resource id, so AppCompat's own
        // color-list loading is used. It falls back to the TintTypedArray's own lookup when the
        // attribute is absent, when the id is 0 (for example an inline color literal), or when
        // AppCompat returns null.
        @JvmStatic
        fun getColorStateListFromAttrs(context: Context, tintTypedArray: TintTypedArray, i: Int): ColorStateList? {
            // The raw TypedArray is needed to read the resource id directly, because
            // TintTypedArray is read through its own accessors.
            val typedArray = tintTypedArray.wrappedTypeArray
            if (typedArray.hasValue(i)) {
                val resourceId = typedArray.getResourceId(i, 0)
                if (resourceId != 0) {
                    AppCompatResources.getColorStateList(context, resourceId)?.let {
                        return it
                    }
                }
            }
            return tintTypedArray.getColorStateList(i)
        }

        // Same lookup order as getColorStateListFromAttrs, but on a plain TypedArray. The final
        // fallback is the TypedArray's own getColorStateList, which may return null when there is
        // no value.
        @JvmStatic
        fun getColorStateListAttr(context: Context, typedArray: TypedArray, i: Int): ColorStateList? {
            if (typedArray.hasValue(i)) {
                val resourceId = typedArray.getResourceId(i, 0)
                if (resourceId != 0) {
                    AppCompatResources.getColorStateList(context, resourceId)?.let {
                        return it
                    }
                }
            }
            return typedArray.getColorStateList(i)
        }

        // Same order again for drawables. Going through AppCompatResources first lets AppCompat
        // inflate drawable types it supports, such as vector drawables on older platforms.
        // typedArray.getDrawable is the fallback.
        @JvmStatic
        fun getDrawableAttr(context: Context, typedArray: TypedArray, i: Int): Drawable? {
            if (typedArray.hasValue(i)) {
                val resourceId = typedArray.getResourceId(i, 0)
                if (resourceId != 0) {
                    AppCompatResources.getDrawable(context, resourceId)?.let {
                        return it
                    }
                }
            }
            return typedArray.getDrawable(i)
        }

        @JvmStatic
        fun getEdgeDistance(edgeEffect: EdgeEffect): Float {
            // Below API 31 an EdgeEffect has no stretch distance to report, so 0 is returned as if
            // nothing were stretched.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) edgeEffect.distance else 0f
        }

        // Below API 31 the pull goes through onPull, and the whole f is reported as consumed.
        @JvmStatic
        fun onEdgePull(edgeEffect: EdgeEffect, f: Float, f2: Float): Float {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and up, onPullDistance returns how much of f it consumed, which can be
                // less than f when the effect is already released or limited.
                edgeEffect.onPullDistance(f, f2)
            } else {
                edgeEffect.onPull(f, f2)
                f
            }
        }

        // Reads a dimension in pixels that may be given either directly or as a reference to a
        // theme attribute. A theme attribute is resolved against context's theme, and i2 is the
        // default in both paths.
        @JvmStatic
        fun getDimensionPixelSizeAttr(
            context: Context,
            typedArray: TypedArray,
            i: Int,
            i2: Int
        ): Int {
            val typedValue = TypedValue()
            // getValue returns false when index i has no value. That case, and every non-attribute
            // value, goes through getDimensionPixelSize with the i2 default.
            if (!typedArray.getValue(i, typedValue) || typedValue.type != TypedValue.TYPE_ATTRIBUTE) {
                return typedArray.getDimensionPixelSize(i, i2)
            }
            // typedValue.data holds the referenced attribute id, so styling a one-element array
            // resolves it through the theme. The value is then read at index 0.
            val attributes = context.theme.obtainStyledAttributes(intArrayOf(typedValue.data))
            val dimensionPixelSize = attributes.getDimensionPixelSize(0, i2)
            // The styled array is recycled only after the read, because a recycled TypedArray must
            // not be read again.
            attributes.recycle()
            return dimensionPixelSize
        }

        // Chooses the Hindi translation to show. A non-blank dictionaryHindiTranslation wins as
        // is. Otherwise hindiTranslation is used only when it passes the checks below, and the
        // result is an empty string when neither qualifies. optString gives "" for a missing key,
        // so missing keys behave like blank ones.
        @JvmStatic
        fun hindiTranslationOf(json: JSONObject): String {
            val dictionaryTranslation = json.optString("dictionaryHindiTranslation").trim()
            if (!dictionaryTranslation.isBlank()) {
                return dictionaryTranslation
            }
            val translation = json.optString("hindiTranslation").trim()
            // The free translation must be one line of at most 80 characters after trimming. An
            // 81-character translation, or a two-line one, falls through to "".
            if (!translation.isBlank() && translation.length <= 80 && !translation.contains('\n')) {
                // Locale.ROOT keeps the phrase matching below independent of the device locale.
                val lowerCase = translation.lowercase(Locale.ROOT)
                // Skip translations that are really explanations rather than a short Hindi meaning
                if (!lowerCase.contains("hindi meaning") && !lowerCase.contains("english explanation")
                    && !lowerCase.contains("hinglish explanation") && !lowerCase.contains("teacher")
                ) {
                    return translation
                }
            }
            return ""
        }

        // Holds the reflected TRACE_TAG_APP value. It is read and stored together with
        // isTagEnabledMethod on the first reflective call.
        @JvmField
        var traceTagAppValue: Long = 0

        // Null means the reflective lookup has not yet succeeded. isTraceEnabled fills it on first
        // use below API 29.
        @JvmField
        var isTagEnabledMethod: Method? = null

        // On API 29 and up the public Trace.isEnabled answers directly. Older platforms go through
        // reflection and ask whether the app trace tag is enabled.
        @JvmStatic
        fun isTraceEnabled(): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return Trace.isEnabled()
            }
            try {
                // Both values are set inside the same try. If getField succeeds but getMethod
                // throws, the method stays null and the lookup is repeated on the next call.
                if (isTagEnabledMethod == null) {
                    traceTagAppValue = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod(
                        "isTagEnabled",
                        java.lang.Long.TYPE
                    )
                }
                // isTagEnabled is static, so it is invoked with a null receiver. Its boxed Boolean
                // result is cast back.
                return isTagEnabledMethod!!.invoke(null, traceTagAppValue) as Boolean
            } catch (e: Exception) {
                // A RuntimeException thrown inside isTagEnabled is rethrown as is. Other causes are
                // rethrown wrapped. Reflection failures are logged and return false.
                if (e is InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                } else {
                    Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
                }
                return false
            }
        }

        // Section names are cut to their first 127 characters, which is the length limit
        // Trace.beginSection enforces. A 200-character name keeps characters 0 to 126. Each call
        // must still be matched by Trace.endSection on the same thread.
        @JvmStatic
        fun beginTraceSection(sectionName: String) {
            Trace.beginSection(if (sectionName.length > 127) sectionName.substring(0, 127) else sectionName)
        }

        @JvmStatic
        fun isLargeFontScale(context: Context): Boolean {
            // The bound is inclusive: a font scale of exactly 1.3 counts as large, and 1.15 does
            // not.
            return context.resources.configuration.fontScale >= 1.3f
        }

        // Resolves a stateful ColorStateList to a single color for the icon's current combined
        // state. That color is applied as a fixed, non-stateful tint on a mutated copy of the
        // drawable.
        @JvmStatic
        fun applyIconTint(layout: TextInputLayout, button: CheckableImageButton, colorStateList: ColorStateList?) {
            val drawable = button.drawable
            // The icon is left alone when there is no drawable, no color list, or a color list
            // with a single color that does not change with state.
            if (button.drawable == null || colorStateList == null || !colorStateList.isStateful) {
                return
            }
            val drawableState = layout.drawableState
            val buttonDrawableState = button.drawableState
            // The merged state array holds the layout's states first and the button's after them.
            // With 2 layout states and 3 button states the array has 5 slots, and the arraycopy
            // fills indexes 2 to 4.
            val mergedState = drawableState.copyOf(drawableState.size + buttonDrawableState.size)
            System.arraycopy(
                buttonDrawableState, 0, mergedState, drawableState.size,
                buttonDrawableState.size
            )
            // defaultColor is used when no state set in the list matches the merged state.
            val colorForState = colorStateList.getColorForState(mergedState, colorStateList.defaultColor)
            // mutate keeps the tint from spreading to other drawables that share the same constant
            // state.
            val mutated = drawable!!.mutate()
            mutated.setTintList(ColorStateList.valueOf(colorForState))
            button.setImageDrawable(mutated)
        }

        // Unlike applyIconTint, this tints even when the list is null or not stateful, and it can
        // also set a tint mode. With no drawable, nothing is changed.
        @JvmStatic
        fun applyIconTintWithMode(
            layout: TextInputLayout,
            button: CheckableImageButton,
            colorStateList: ColorStateList?,
            mode: PorterDuff.Mode?
        ) {
            var drawable = button.drawable
            if (drawable != null) {
                drawable = drawable.mutate()
                if (colorStateList != null && colorStateList.isStateful) {
                    val drawableState = layout.drawableState
                    val buttonDrawableState = button.drawableState
                    val mergedState = drawableState.copyOf(drawableState.size + buttonDrawableState.size)
                    System.arraycopy(
                        buttonDrawableState, 0, mergedState, drawableState.size,
                        buttonDrawableState.size
                    )
                    drawable.setTintList(
                        ColorStateList.valueOf(
                            colorStateList.getColorForState(
                                mergedState,
                                colorStateList.defaultColor
                            )
                        )
                    )
                } else {
                    // A non-stateful list is applied as is. A null list clears any tint set
                    // earlier.
                    drawable.setTintList(colorStateList)
                }
                // A null mode leaves the drawable's current tint mode in place.
                if (mode != null) {
                    drawable.setTintMode(mode)
                }
            }
            // The drawable is set back only when mutate returned a different object, which avoids
            // resetting the same drawable on the button.
            if (button.drawable !== drawable) {
                button.setImageDrawable(drawable)
            }
        }

        // The button is focusable when it has either kind of listener. It is clickable and
        // pressable only when it has click listeners, and long-clickable only when listener is
        // non-null. Only the listener's nullness is used here.
        @JvmStatic
        fun updateIconClickable(button: CheckableImageButton, listener: View.OnLongClickListener?) {
            val hasOnClickListeners = button.hasOnClickListeners()
            val hasLongClickListener = listener != null
            val clickable = hasOnClickListeners || hasLongClickListener
            button.isFocusable = clickable
            button.isClickable = hasOnClickListeners
            button.setPressable(hasOnClickListeners)
            button.isLongClickable = hasLongClickListener
            // With no listener of either kind, the icon is hidden from accessibility services.
            button.importantForAccessibility = if (clickable) {
                View.IMPORTANT_FOR_ACCESSIBILITY_YES
            } else {
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
        }

        @JvmStatic
        fun updateCardPadding(card: CardView, maxElevation: Float) {
            // The card's background and shadow padding are package-private to CardView; its public
            // setter updates the background's elevation and flags, then the padding.
            card.maxCardElevation = maxElevation
        }

        // Maps an integer to a scale type. Values 0 to 3, 5 and 6 have their own branch, and every
        // other value, including 4, 7 and negatives, gives CENTER. For example, 6 gives
        // CENTER_INSIDE and 4 gives CENTER.
        @JvmStatic
        fun scaleTypeFromOrdinal(i: Int): ImageView.ScaleType {
            if (i == 0) {
                return ImageView.ScaleType.FIT_XY
            }
            if (i == 1) {
                return ImageView.ScaleType.FIT_START
            }
            if (i == 2) {
                return ImageView.ScaleType.FIT_CENTER
            }
            if (i == 3) {
                return ImageView.ScaleType.FIT_END
            }
            if (i == 5) {
                return ImageView.ScaleType.CENTER_CROP
            }
            return if (i != 6) ImageView.ScaleType.CENTER else ImageView.ScaleType.CENTER_INSIDE
        }

        @JvmStatic
        fun <T> singletonListOf(element: T): List<T> =
            listOf(element)

        // Hashes the certificate's encoded public key with SHA-256 and prefixes the base64 digest
        // with "sha256/", which is the pin form okhttp's CertificatePinner compares against.
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun sha256Pin(certificate: X509Certificate): String {
            val encoded = certificate.publicKey.encoded
            val length = encoded.size
            // The copy spans the whole encoded key, so byteString.size equals length and the
            // digest covers every byte.
            val bytes = encoded.copyOfRange(0, length)
            val byteString = bytes.toByteString()
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(bytes, 0, byteString.size)
            val digest = messageDigest.digest()
            return "sha256/" + digest.toByteString().base64()
        }

        // Walks the font's table directory to the "meta" table and to the emoji entry inside it.
        // Throws IOException when either is missing or when there are more than 100 tables. Works on a
        // duplicate, so the caller's buffer position is left unchanged.
        @JvmStatic
        fun readFontMetaData(buffer: MappedByteBuffer): MetadataList? {
            val byteBuffer = buffer.duplicate()
            byteBuffer.order(ByteOrder.BIG_ENDIAN)
            // The sfnt header starts with a 4-byte version, skipped here. numTables is then read
            // as an unsigned 16-bit count.
            byteBuffer.position(byteBuffer.position() + 4)
            val numTables = byteBuffer.short.toInt() and 0xffff
            if (numTables <= 100) {
                // Skips the three 16-bit search fields of the header, leaving the position on the
                // first table record.
                byteBuffer.position(byteBuffer.position() + 6)
                var itemIndex = 0
                var tableIndex = 0
                var metaOffset: Long
                while (true) {
                    if (tableIndex >= numTables) {
                        metaOffset = -1L
                        break
                    }
                    // Each table record has 16 bytes: tag, a skipped checksum, the table's offset
                    // from the start of the font, and a skipped length.
                    val tag = byteBuffer.int
                    byteBuffer.position(byteBuffer.position() + 4)
                    // The mask reads the offset as unsigned, so values above Int.MAX_VALUE do not
                    // turn negative.
                    metaOffset = byteBuffer.int.toLong() and 0xffffffffL
                    byteBuffer.position(byteBuffer.position() + 4)
                    // 0x6D657461: the "meta" table
                    if (1835365473 == tag) {
                        break
                    }
                    tableIndex++
                }
                // A metaOffset of -1 means the loop ran through all records without finding the
                // meta table, and the method then throws below.
                if (metaOffset != -1L) {
                    // The table offset counts from the start of the font, so the move is computed
                    // relative to the current read position.
                    val skip = (metaOffset - byteBuffer.position()).toInt()
                    byteBuffer.position(byteBuffer.position() + skip)
                    // Skips the 12-byte meta header fields that come before the count of data
                    // maps.
                    byteBuffer.position(byteBuffer.position() + 12)
                    val dataMapCount = byteBuffer.int.toLong() and 0xffffffffL
                    while (itemIndex < dataMapCount) {
                        // Each data map has a tag, an offset from the start of the meta table, and
                        // a length. The length is read only to move past it.
                        val tag = byteBuffer.int
                        val dataOffset = byteBuffer.int.toLong() and 0xffffffffL
                        byteBuffer.int
                        // 0x456D6A69 / 0x656D6A69: the emoji metadata entries
                        if (1164798569 != tag && 1701669481 != tag) {
                            itemIndex++
                            continue
                        }
                        // dataOffset counts from the meta table's start, so metaOffset is added to
                        // get an absolute position.
                        byteBuffer.position((dataOffset + metaOffset).toInt())
                        val table = MetadataList()
                        // FlatBuffers data is little-endian, while the font tables above are
                        // big-endian.
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        // The table starts at this position plus the int stored here.
                        val rootOffset = byteBuffer.getInt(byteBuffer.position())
                        val tablePosition = byteBuffer.position() + rootOffset
                        // The returned table reads its fields from byteBuffer at tablePosition. If
                        // no data map carries either emoji tag, the loop ends and the throw below
                        // is reached.
                        table.__init(tablePosition, byteBuffer)
                        return table
                    }
                }
                throw IOException("Cannot read metadata.")
            }
            throw IOException("Cannot read metadata.")
        }

        @JvmStatic
        fun isWhitespaceOrSpace(c: Char): Boolean =
            Character.isWhitespace(c) || Character.isSpaceChar(c)

        // Returns a lowercase canonical host, or null when it is invalid. Text containing a colon
        // is treated as IPv6, with or without brackets, and comes back in compressed hex form, so
        // "[0:0:0:0:0:0:0:1]" gives "::1". Other text goes through IDN conversion and a character
        // check, so "Example.COM" gives "example.com".
        @JvmStatic
        fun canonicalizeHost(host: String): String? {
            var i = 0
            var longestRunOffset = -1
            if (host.contains(":")) {
                val address = if (host.startsWith("[") && host.endsWith("]")) {
                    parseIpv6(1, host.length - 1, host)
                } else {
                    parseIpv6(0, host.length, host)
                }
                if (address != null) {
                    val bytes = address.address
                    if (bytes.size == 16) {
                        // Find the longest run of zero groups to compress as "::"
                        var longestRunLength = 0
                        var runStart = 0
                        while (runStart < bytes.size) {
                            var runEnd = runStart
                            // A run grows two bytes, one 16-bit group, at a time while both bytes
                            // of the group are zero.
                            while (runEnd < 16 && bytes[runEnd].toInt() == 0 && bytes[runEnd + 1].toInt() == 0) {
                                runEnd += 2
                            }
                            val runLength = runEnd - runStart
                            // Only runs of at least four bytes, two groups, are compressed, so a
                            // single zero group is written as "0". The strict comparison keeps the
                            // first of two equal runs.
                            if (runLength > longestRunLength && runLength >= 4) {
                                longestRunOffset = runStart
                                longestRunLength = runLength
                            }
                            // Steps past the run and the non-zero group that ended it. Both of
                            // those bytes have already been checked.
                            runStart = runEnd + 2
                        }
                        val buffer = Buffer()
                        while (i < bytes.size) {
                            // For "::1" the run starts at 0 with length 14. The separator is
                            // written, i jumps to 14, and the final group is then written after
                            // its separator, giving "::1".
                            if (i == longestRunOffset) {
                                buffer.writeByte(58)
                                i += longestRunLength
                                // When the compressed run reaches the end of the address, a second
                                // separator is written, so the text ends in "::".
                                if (i == 16) {
                                    buffer.writeByte(58)
                                }
                                continue
                            }
                            if (i > 0) {
                                buffer.writeByte(58)
                            }
                            // Each group is written as hex without leading zeros, so a group of
                            // 0x0db8 comes out as "db8".
                            buffer.writeHexadecimalUnsignedLong(((bytes[i].toInt() and 0xff) shl 8 or (bytes[i + 1].toInt() and 0xff)).toLong())
                            i += 2
                        }
                        return buffer.readUtf8()
                    }
                    // getByAddress returns an IPv4-mapped IPv6 address as a 4-byte address. That
                    // case is given back in dotted IPv4 form.
                    if (bytes.size != 4) {
                        throw AssertionError("Invalid IPv6 address: '$host'")
                    }
                    return address.hostAddress
                }
            } else {
                try {
                    // IDN.toASCII throws IllegalArgumentException on invalid labels, and the catch
                    // below turns that into null. Locale.US keeps the lowercasing the same on
                    // every device.
                    val lowerCase = IDN.toASCII(host).lowercase(Locale.US)
                    if (lowerCase.isNotEmpty()) {
                        for (c in lowerCase) {
                            // Rejects control characters, DEL and anything above ASCII, and the
                            // listed characters. One bad character makes the whole host invalid.
                            if (c <= '\u001f' || c >= '\u007f' || " #%/:?@[\\]".indexOf(c) != -1) {
                                return null
                            }
                        }
                        return lowerCase
                    }
                } catch (e: IllegalArgumentException) {
                }
            }
            return null
        }

        // Writes every WordEntry field, and always writes dictionaryDefinitionItems even when
        // none are stored.
        @JvmStatic
        fun toJson(word: WordEntry): JSONObject {
            val json = JSONObject()
            json.put("word", word.word)
            json.put("phonetic", word.phonetic)
            json.put("dictionaryPhonetic", word.dictionaryPhonetic)
            json.put("hindiPronunciation", word.hindiPronunciation)
            json.put("partOfSpeech", word.partOfSpeech)
            // definitions and examples are vars because the fallback below may replace them with
            // the dictionary lists when it builds items. Their JSON keys are written before that
            // happens.
            var definitions = word.definitions
            json.put("definitions", JSONArray(definitions))
            var examples = word.examples
            json.put("examples", JSONArray(examples))
            json.put("synonyms", JSONArray(word.synonyms))
            json.put("antonyms", JSONArray(word.antonyms))
            json.put("relatedWords", JSONArray(word.relatedWords))
            json.put("simpleExplanation", word.simpleExplanation)
            json.put("hindiTranslation", word.hindiTranslation)
            json.put("aiSummary", word.aiSummary)
            json.put("aiProvider", word.aiProvider)
            json.put("llamaSummary", word.llamaSummary)
            json.put("geminiSummary", word.geminiSummary)
            val dictionaryDefinitions = word.dictionaryDefinitions
            json.put("dictionaryDefinitions", JSONArray(dictionaryDefinitions))
            val dictionaryExamples = word.dictionaryExamples
            json.put("dictionaryExamples", JSONArray(dictionaryExamples))
            var definitionItems = word.dictionaryDefinitionItems
            if (definitionItems.isEmpty()) {
                // Pair definitions with examples by position when no items were stored
                if (!dictionaryDefinitions.isEmpty()) {
                    definitions = dictionaryDefinitions
                }
                if (!dictionaryExamples.isEmpty()) {
                    examples = dictionaryExamples
                }
                // Example: definitions ["a", "b"] with examples ["x"] give the items (a, x) and
                // (b, "").
                definitionItems = definitions.mapIndexed { index, definition ->
                    DictionaryDefinitionItem(definition, examples.getOrNull(index) ?: "")
                }
            }
            val itemsArray = JSONArray()
            for (item in definitionItems) {
                val itemJson = JSONObject()
                itemJson.put("definition", item.definition)
                itemJson.put("example", item.example)
                itemsArray.put(itemJson)
            }
            json.put("dictionaryDefinitionItems", itemsArray)
            json.put("dictionarySynonyms", JSONArray(word.dictionarySynonyms))
            json.put("dictionaryAntonyms", JSONArray(word.dictionaryAntonyms))
            json.put("dictionaryHindiTranslation", word.dictionaryHindiTranslation)
            val wordFormsArray = JSONArray()
            // The keys written for each word form match the keys parseWordResult reads back. Blank
            // words written here are dropped when the entry is read again.
            for (form in word.dictionaryWordForms) {
                val formJson = JSONObject()
                formJson.put("partOfSpeech", form.partOfSpeech)
                formJson.put("word", form.word)
                formJson.put("example", form.example)
                wordFormsArray.put(formJson)
            }
            json.put("dictionaryWordForms", wordFormsArray)
            json.put("aiGeneratedDefinitions", word.aiGeneratedDefinitions)
            json.put("aiGeneratedExamples", word.aiGeneratedExamples)
            json.put("aiGeneratedSynonyms", word.aiGeneratedSynonyms)
            json.put("aiGeneratedAntonyms", word.aiGeneratedAntonyms)
            json.put("aiGeneratedSummary", word.aiGeneratedSummary)
            json.put("aiGeneratedDictionaryHindiTranslation", word.aiGeneratedDictionaryHindiTranslation)
            json.put("aiGeneratedDictionaryWordForms", word.aiGeneratedDictionaryWordForms)
            json.put("aiFollowUpQuestion", word.aiFollowUpQuestion)
            json.put("aiFollowUpAnswer", word.aiFollowUpAnswer)
            json.put("aiFollowUpProvider", word.aiFollowUpProvider)
            // Each provider maps to an array of question and answer objects. An empty thread is
            // written as an empty array, and parseWordResult drops it when reading.
            val threadsJson = JSONObject()
            for ((provider, followUps) in word.aiFollowUpThreads) {
                val threadArray = JSONArray()
                for (followUp in followUps) {
                    val followUpJson = JSONObject()
                    followUpJson.put("question", followUp.question)
                    followUpJson.put("answer", followUp.answer)
                    threadArray.put(followUpJson)
                }
                threadsJson.put(provider, threadArray)
            }
            json.put("aiFollowUpThreads", threadsJson)
            return json
        }

        // Hands element to the channel. The calling thread blocks only when the immediate attempt
        // fails.
        @JvmStatic
        fun trySendBlocking(channel: SendChannel<Any?>, element: Any?) {
            // trySend returns at once. It fails when the channel cannot take the element without
            // suspending, and also when the channel is closed.
            val result = channel.trySend(element)
            if (!result.isFailure) {
                return
            }
            // The blocking send's failure (such as a closed channel) is caught, not thrown.
            runBlocking { runCatching { channel.send(element) } }
        }

        @JvmStatic
        fun checkRadix(radix: Int) {
            if (2 <= radix && radix < 37) {
                return
            }
            throw IllegalArgumentException("radix $radix was not in valid range ${2..36}")
        }

        @JvmStatic
        fun writeFileText(file: File, str: String) {
            // FileOutputStream creates the file or truncates an existing one, and use closes the
            // stream even when writing throws.
            FileOutputStream(file).use { fileOutputStream ->
                writeString(fileOutputStream, str, Charsets.UTF_8)
            }
        }

        // Strings under 16384 chars are encoded in one call. Longer ones pass through an 8192-char
        // buffer, and the encoder replaces malformed or unmappable input instead of throwing.
        @JvmStatic
        @Throws(IOException::class)
        fun writeString(stream: FileOutputStream, str: String, charset: Charset) {
            if (str.length < 16384) {
                stream.write(str.toByteArray(charset))
                return
            }
            // Large strings are encoded in chunks to avoid one huge byte array
            val action = CodingErrorAction.REPLACE
            val charsetEncoder = charset.newEncoder().onMalformedInput(action).onUnmappableCharacter(action)
            val charBuffer = CharBuffer.allocate(8192)
            val byteBuffer =
                ByteBuffer.allocate(8192 * Math.ceil(charsetEncoder.maxBytesPerChar().toDouble()).toFloat().toInt())
            var leftover = 0
            var start = 0
            while (start < str.length) {
                // Each chunk leaves room for a character carried over from the previous chunk, so
                // count is at most 8192 minus leftover.
                val count = Math.min(8192 - leftover, str.length - start)
                val end = start + count
                // Chars are copied in after any carried char at index 0, and the limit covers
                // both.
                str.toCharArray(charBuffer.array(), leftover, start, end)
                charBuffer.limit(count + leftover)
                // leftover is set to 1 here and reset to 0 below when the encoder consumed the
                // whole buffer.
                leftover = 1
                // endOfInput is true only on the last chunk. Any result other than underflow, such
                // as overflow of byteBuffer, throws IllegalStateException.
                if (!charsetEncoder.encode(charBuffer, byteBuffer, end == str.length).isUnderflow) {
                    throw IllegalStateException("Check failed.")
                }
                stream.write(byteBuffer.array(), 0, byteBuffer.position())
                // A char left unread, such as a high surrogate at the end of a chunk that still
                // waits for its pair, is moved to index 0 and encoded with the next chunk.
                if (charBuffer.position() != charBuffer.limit()) {
                    charBuffer.put(0, charBuffer.get())
                } else {
                    leftover = 0
                }
                charBuffer.clear()
                byteBuffer.clear()
                start = end
            }
        }

        @JvmStatic
        fun readFileText(file: File): String {
            // Reads the whole file into memory as UTF-8. The reader is closed by use even on
            // failure.
            return file.reader(Charsets.UTF_8).use { reader ->
                reader.readText()
            }
        }

        @JvmStatic
        fun createDefaultBuffer(): MutableList<Any?> = ArrayList(10)

        // Orders NaN after every other value and treats two NaNs as equal. Tracing 1.0 against
        // NaN: neither comparison nor equality holds, d2 is NaN and d is not, so the result is -1.
        // Because == is tested first, -0.0 and 0.0 compare as 0.
        @JvmStatic
        fun compareDoubles(d: Double, d2: Double): Int {
            if (d < d2) {
                return -1
            }
            if (d > d2) {
                return 1
            }
            return if (d == d2) {
                0
            } else {
                if (java.lang.Double.isNaN(d2)) {
                    if (java.lang.Double.isNaN(d)) 0 else -1
                } else {
                    1
                }
            }
        }

        @JvmStatic
        fun permitsRequestBody(method: String): Boolean = !(method == "GET" || method == "HEAD")

        // A completed task is settled without suspending. Its exception is checked first, then
        // cancellation, then the result. An incomplete task suspends in the kotlinx await.
        @JvmStatic
        suspend fun <T> awaitTask(task: Task<T>): T {
            if (task.isComplete) {
                val exception = task.exception
                if (exception != null) {
                    throw exception
                }
                if (task.isCanceled) {
                    // On the JVM, Kotlin's CancellationException is this same class, so coroutine
                    // code treats this throw as cancellation.
                    throw CancellationException("Task $task was cancelled normally.")
                }
                return task.result
            }
            return task.await()
        }

        @JvmStatic
        fun markFinished(builder: MutableList<Any?>): List<Any?> {
            // When builder is empty, the shared empty list is returned instead of builder.
            if (builder.size > 0) {
                return builder
            }
            return emptyList()
        }

        // Parses input from start up to limit into 16 bytes. b is the next byte to write, compress
        // marks where the "::" gap goes, and groupOffset is where the current group's digits
        // begin. Any malformed text gives null: more than eight groups, a second "::", a group
        // with no digits or more than four, or a bad embedded IPv4 part.
        @JvmStatic
        fun parseIpv6(start: Int, limit: Int, input: String): InetAddress? {
            val address = ByteArray(16)
            var pos = start
            var b = 0
            var compress = -1
            var groupOffset = -1
            while (pos < limit) {
                // All 16 bytes are filled while text remains, so there are too many groups.
                if (b == 16) {
                    return null
                }
                val next = pos + 2
                if (next <= limit && input.startsWith("::", pos)) {
                    // "::" stands for the run of zero groups that was left out
                    if (compress != -1) {
                        return null
                    }
                    // The two bytes skipped here stay zero as one group, so "::" stands for at
                    // least one zero group.
                    b += 2
                    compress = b
                    // A "::" at the end, as in "1::", stops parsing. The shift below then moves
                    // nothing and zero-fills the rest.
                    if (next == limit) {
                        break
                    }
                    groupOffset = next
                } else {
                    // After the first group each further group needs one ':' separator. A first
                    // group at b 0 needs none.
                    if (b != 0) {
                        if (!input.startsWith(":", pos)) {
                            // A '.' after digits means the group just read was the first IPv4
                            // octet. Parsing goes back to groupOffset and rereads it in decimal,
                            // overwriting the two bytes written from hex.
                            if (input.startsWith(".", pos)) {
                                // The last group began an embedded IPv4 address
                                val ipv4Start = b - 2
                                var ipv4Offset = ipv4Start
                                while (groupOffset < limit) {
                                    if (ipv4Offset == 16) {
                                        return null
                                    }
                                    if (ipv4Offset != ipv4Start) {
                                        if (input[groupOffset] != '.') {
                                            return null
                                        }
                                        groupOffset++
                                    }
                                    var octet = 0
                                    var digitPos = groupOffset
                                    while (digitPos < limit) {
                                        val c = input[digitPos]
                                        if (c < '0' || c > '9') {
                                            break
                                        }
                                        // A multi-digit octet with a leading zero is rejected, so
                                        // "01" gives null, while a lone "0" is accepted.
                                        if (octet == 0 && groupOffset != digitPos) {
                                            return null
                                        }
                                        octet = octet * 10 + c.code - 48
                                        // Octets over 255 are rejected as soon as a digit makes
                                        // the value too large.
                                        if (octet > 255) {
                                            return null
                                        }
                                        digitPos++
                                    }
                                    if (digitPos - groupOffset == 0) {
                                        return null
                                    }
                                    address[ipv4Offset] = octet.toByte()
                                    ipv4Offset++
                                    groupOffset = digitPos
                                }
                                if (ipv4Offset == b + 2) {
                                    b += 2
                                    break
                                }
                            }
                            // Any other character after a group, or an IPv4 part of the wrong
                            // length, makes the text invalid.
                            return null
                        }
                        pos++
                    }
                    groupOffset = pos
                }
                var value = 0
                pos = groupOffset
                while (pos < limit) {
                    // parseHexDigit gives -1 for a non-hex character, which ends the group.
                    val hexDigit = input[pos].parseHexDigit()
                    if (hexDigit == -1) {
                        break
                    }
                    value = (value shl 4) + hexDigit
                    pos++
                }
                val groupLength = pos - groupOffset
                // "12345" has five digits and is rejected. An empty group, such as text ending in
                // a single ':', is rejected too.
                if (groupLength == 0 || groupLength > 4) {
                    return null
                }
                address[b] = (value ushr 8 and 0xff).toByte()
                address[b + 1] = (value and 0xff).toByte()
                b += 2
            }
            // Fewer than 16 bytes without "::" is too short: "1:2:3" gives null.
            if (b != 16) {
                if (compress == -1) {
                    return null
                }
                val count = b - compress
                // The groups after the gap move to the end and the gap is zero-filled. For "::1":
                // compress 2, b 4 and count 2, so bytes 2 and 3 move to 14 and 15, and bytes 2 to
                // 13 become zero.
                System.arraycopy(address, compress, address, 16 - count, count)
                address.fill(0.toByte(), compress, 16 - b + compress)
            }
            // With a 16-byte array, getByAddress builds the address from the bytes without any
            // name lookup.
            return InetAddress.getByAddress(address)
        }

        // Writes one trie node and, recursively, its children into node. The entries from
        // fromIndex until toIndex must be grouped by their byte at byteStringOffset, as sorted
        // input gives, and none may be shorter than byteStringOffset. Positions are counted in
        // 4-byte units through node.size / 4.
        @JvmStatic
        fun buildTrieNode(
            nodeOffset: Long,
            node: Buffer,
            byteStringOffset: Int,
            byteStrings: ArrayList<ByteString>,
            fromIndex: Int,
            toIndex: Int,
            indexes: ArrayList<Int>
        ) {
            // Node layout in 4-byte ints. A select node holds its choice count, prefixIndex, one
            // byte per choice, then one slot per choice. A scan node holds the negated byte count,
            // prefixIndex, the bytes, then one slot. A slot holds an entry index, or a child
            // node's position negated.
            var from = fromIndex
            if (from < toIndex) {
                for (index in from until toIndex) {
                    if (byteStrings[index].size < byteStringOffset) {
                        throw IllegalArgumentException("Failed requirement.")
                    }
                }
                var first = byteStrings[from]
                val last = byteStrings[toIndex - 1]
                val prefixIndex: Int
                // An entry that ends exactly at this offset matches the path so far. Its index
                // becomes prefixIndex, it is skipped, and first moves to the next entry.
                if (byteStringOffset == first.size) {
                    prefixIndex = indexes[from]
                    from++
                    first = byteStrings[from]
                } else {
                    prefixIndex = -1
                }
                // Because entries are grouped by their byte at this offset, equal first and last
                // bytes mean every entry shares it and a scan node is built. Different bytes mean
                // a select node.
                if (first[byteStringOffset] != last[byteStringOffset]) {
                    // A select node: one branch per distinct byte at this offset
                    var selectChoiceCount = 1
                    for (index in from + 1 until toIndex) {
                        if (byteStrings[index - 1][byteStringOffset] != byteStrings[index][byteStringOffset]) {
                            selectChoiceCount++
                        }
                    }
                    // Children start after this node's header of 2 ints, its selectChoiceCount
                    // bytes and as many slots. With node empty, nodeOffset 0 and 3 choices, that
                    // is 0 + 0 + 2 + 6 = 8.
                    val childNodesOffset = node.size / 4L + nodeOffset + 2 + selectChoiceCount * 2
                    node.writeInt(selectChoiceCount)
                    node.writeInt(prefixIndex)
                    for (index in from until toIndex) {
                        val rangeByte = byteStrings[index][byteStringOffset]
                        if (index == from || rangeByte != byteStrings[index - 1][byteStringOffset]) {
                            node.writeInt(rangeByte.toInt() and 0xff)
                        }
                    }
                    val childNodes = Buffer()
                    var rangeStart = from
                    while (rangeStart < toIndex) {
                        val rangeByte = byteStrings[rangeStart][byteStringOffset]
                        var rangeEnd = rangeStart + 1
                        val next = rangeEnd
                        while (true) {
                            if (rangeEnd >= toIndex) {
                                rangeEnd = toIndex
                                break
                            }
                            if (rangeByte != byteStrings[rangeEnd][byteStringOffset]) {
                                break
                            }
                            rangeEnd++
                        }
                        // A range of one entry that ends right after this byte needs no child
                        // node, so its index goes straight into the slot.
                        if (next == rangeEnd && byteStringOffset + 1 == byteStrings[rangeStart].size) {
                            node.writeInt(indexes[rangeStart])
                        } else {
                            // childNodes grows as each child is written, so its size in ints at
                            // this moment is where the next child begins.
                            node.writeInt((childNodes.size / 4L + childNodesOffset).toInt() * -1)
                            buildTrieNode(
                                childNodesOffset, childNodes, byteStringOffset + 1, byteStrings,
                                rangeStart, rangeEnd, indexes
                            )
                        }
                        rangeStart = rangeEnd
                    }
                    // Children are appended after all slots, which is where childNodesOffset
                    // assumed they would be.
                    node.writeAll(childNodes)
                    return
                }
                // A scan node: all entries share the next bytes
                val min = Math.min(first.size, last.size)
                var scanByteCount = 0
                var index = byteStringOffset
                while (index < min && first[index] == last[index]) {
                    scanByteCount++
                    index++
                }
                // The header is 2 ints, then scanByteCount bytes, then one slot.
                val childNodesOffset = node.size / 4L + nodeOffset + 2 + scanByteCount + 1L
                node.writeInt(-scanByteCount)
                node.writeInt(prefixIndex)
                val end = byteStringOffset + scanByteCount
                for (offset in byteStringOffset until end) {
                    node.writeInt(first[offset].toInt() and 0xff)
                }
                // A single remaining entry must end exactly after the scanned bytes. Otherwise the
                // check fails with IllegalStateException.
                if (from + 1 == toIndex) {
                    if (end == byteStrings[from].size) {
                        node.writeInt(indexes[from])
                        return
                    }
                    throw IllegalStateException("Check failed.")
                }
                val childNodes = Buffer()
                node.writeInt((childNodes.size / 4L + childNodesOffset).toInt() * -1)
                buildTrieNode(childNodesOffset, childNodes, end, byteStrings, from, toIndex, indexes)
                node.writeAll(childNodes)
                return
            }
            // An empty range, where fromIndex is not below toIndex, is refused.
            throw IllegalArgumentException("Failed requirement.")
        }

        @JvmStatic
        fun computeScrollRange(state: RecyclerView.State, orientation: OrientationHelper, startChild: View?, endChild: View?, layoutManager: RecyclerView.LayoutManager, smoothScrollbarEnabled: Boolean): Int {
            // The result is 0 when a view is null or either count is 0. With smoothScrollbarEnabled false the
            // result is state.itemCount itself. Otherwise the pixel span is scaled per item: a span
            // of 500, positions 10 and 19 and state.itemCount = 100 give 500 / 10 * 100 = 5000.
            if (layoutManager.childCount == 0 || state.itemCount == 0 || startChild == null || endChild == null) {
                return 0
            }
            if (!smoothScrollbarEnabled) {
                return state.itemCount
            }
            // The span in pixels is divided by the number of items it covers, positions inclusive,
            // and scaled to all items.
            return ((orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)).toFloat() / (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1) * state.itemCount).toInt()
        }

        @JvmStatic
        fun computeScrollOffset(state: RecyclerView.State, orientation: OrientationHelper, startChild: View?, endChild: View?, layoutManager: RecyclerView.LayoutManager, smoothScrollbarEnabled: Boolean, reverseLayout: Boolean): Int {
            if (layoutManager.childCount == 0 || state.itemCount == 0 || startChild == null || endChild == null) {
                return 0
            }
            // Without reverseLayout the offset counts the items before the smaller visible
            // position. For example, a smaller position of 10 gives 10.
            val min = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
            val max = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
            val itemsBefore: Int
            if (reverseLayout) {
                // When reversed, the count runs from the far end. Example: state.itemCount = 100 and
                // a larger position of 89 give 10.
                itemsBefore = Math.max(0, state.itemCount - max - 1)
            } else {
                itemsBefore = Math.max(0, min)
            }
            // Without smoothing the offset is an item count. With it, 10 items before, a 500-pixel
            // span over 10 items, startAfterPadding 0 and a decorated start of -20 give 10 * 50 +
            // 20 = 520.
            if (!smoothScrollbarEnabled) {
                return itemsBefore
            }
            // The average span per item is multiplied by itemsBefore, then the gap between startAfterPadding
            // and the start of startChild is added.
            return Math.round((itemsBefore * (Math.abs(orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)).toFloat() / (Math.abs(
                layoutManager.getPosition(
                    startChild
                ) - layoutManager.getPosition(endChild)
            ) + 1))) + (orientation.startAfterPadding - orientation.getDecoratedStart(startChild)))
        }

        // Uses the same units as computeScrollRange: items without smoothing, pixels with it. A
        // decorated span of 600 with totalSpace 500 gives 500.
        @JvmStatic
        fun computeScrollExtent(state: RecyclerView.State, orientation: OrientationHelper, startChild: View?, endChild: View?, layoutManager: RecyclerView.LayoutManager, smoothScrollbarEnabled: Boolean): Int {
            if (layoutManager.childCount == 0 || state.itemCount == 0 || startChild == null || endChild == null) {
                return 0
            }
            if (!smoothScrollbarEnabled) {
                // The count is inclusive: positions 3 and 7 give 5.
                return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1
            }
            // Capped at totalSpace.
            return Math.min(orientation.totalSpace, orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild))
        }

        // Picks the definitions to show. Non-blank, de-duplicated dictionaryDefinitions come
        // first. If there are none and the entry counts as AI-generated, the result is empty.
        // Otherwise the definitions from WordJsonParser.parseDefinitionItems are used, and then
        // the plain "definitions" list.
        @JvmStatic
        fun getDefinitions(json: JSONObject): List<String> {
            val dictionaryArray = json.optJSONArray("dictionaryDefinitions")
            var aiGenerated = false
            val definitions: List<String>
            if (dictionaryArray == null) {
                definitions = emptyList()
            } else {
                val cleaned = ArrayList<String>()
                definitions = cleaned
                val length = dictionaryArray.length()
                for (index in 0 until length) {
                    val text = dictionaryArray.optString(index).trim()
                    // Entries are trimmed, and only exact repeats of trimmed text are dropped, so
                    // "Run" and "run" are both kept.
                    if (!text.isBlank() && !cleaned.contains(text)) {
                        cleaned.add(text)
                    }
                }
            }
            if (!definitions.isEmpty()) {
                return definitions
            }
            // An explicit aiGeneratedDefinitions flag decides directly. Entries without it count
            // as AI-generated only when they have non-blank definitions and all three other AI
            // flags are true.
            if (json.has("aiGeneratedDefinitions")) {
                aiGenerated = json.optBoolean("aiGeneratedDefinitions")
            } else {
                val legacyArray = json.optJSONArray("definitions")
                val legacyDefinitions: Collection<String>
                if (legacyArray == null) {
                    legacyDefinitions = emptyList()
                } else {
                    val cleaned = ArrayList<String>()
                    legacyDefinitions = cleaned
                    val length = legacyArray.length()
                    for (index in 0 until length) {
                        val text = legacyArray.optString(index).trim()
                        if (!text.isBlank() && !cleaned.contains(text)) {
                            cleaned.add(text)
                        }
                    }
                }
                if (!legacyDefinitions.isEmpty() && json.optBoolean("aiGeneratedExamples")
                    && json.optBoolean("aiGeneratedSynonyms") && json.optBoolean("aiGeneratedAntonyms")
                ) {
                    aiGenerated = true
                }
            }
            if (aiGenerated) {
                return emptyList()
            }
            val definitionItems = WordJsonParser.parseDefinitionItems(json)
            if (!definitionItems.isEmpty()) {
                return definitionItems.map { it.definition }
            }
            // Reached when the entry is not AI-generated and parseDefinitionItems gives nothing.
            return WordJsonParser.parseStringList(json.optJSONArray("definitions"))
        }

        // Equal chars match at once. With ignoreCase, the second check catches pairs whose
        // upper-case forms differ but whose lower-case forms of those upper-case forms match. For
        // example, 'a' and 'A' match at the upper-case step.
        @JvmStatic
        fun charsEqualIgnoreCase(first: Char, second: Char, ignoreCase: Boolean): Boolean {
            if (first == second) {
                return true
            }
            if (!ignoreCase) {
                return false
            }
            val upperFirst = Character.toUpperCase(first)
            val upperSecond = Character.toUpperCase(second)
            return upperFirst == upperSecond ||
                Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)
        }

        @JvmStatic
        fun equalsNullable(any: Any?, any2: Any?): Boolean =
            any === any2 || (any != null && any == any2)

        // Returns three distinct random picks, or null when fewer than three qualify. Blank
        // entries, str itself (ignoring case) and entries equal (ignoring case) to an
        // earlier pick are skipped. The shuffle works on a copy, so list keeps its order.
        @JvmStatic
        fun pickRandomWords(str: String, list: ArrayList<String>): ArrayList<String>? {
            val arrayList = ArrayList<String>()
            val shuffled = list.toMutableList()
            shuffled.shuffle()
            for (next in shuffled) {
                if (next.isBlank() || next.equals(str, ignoreCase = true)) {
                    continue
                }
                if (arrayList.any { it.equals(next, ignoreCase = true) }) {
                    continue
                }
                arrayList.add(next)
                // The loop stops at the third pick. The null return below is reached only when the
                // whole list gives fewer than three.
                if (arrayList.size == 3) {
                    return arrayList
                }
            }
            if (arrayList.size != 3) {
                return null
            }
            return arrayList
        }

        @JvmStatic
        fun questionText(type: QuizMode, word: CachedQuizEntry, answer: String): String? {
            // label names the word in questions about the word. The reverse questions quote answer
            // instead.
            val label = displayWord(word)
            // The text follows the QuizMode ordinal, so reordering that enum changes which
            // text each type gets.
            return when (type.ordinal) {
                0 -> "What is the definition of $label?"
                1 -> "Which word matches this definition?"
                2 -> "What is a synonym of $label?"
                3 -> "Which word is best represented by the synonym \"$answer\"?"
                4 -> "What is an antonym of $label?"
                5 -> "Which word is best represented by the antonym \"$answer\"?"
                6 -> "What is the Hindi translation of $label?"
                7 -> "Which English word means \"$answer\" in Hindi?"
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun displayWord(word: CachedQuizEntry): String {
            val qualifier = word.partOfSpeech
            val blank = qualifier.isBlank()
            val text = word.word
            // A part of speech of only spaces counts as blank, so the bare word is shown.
            if (blank) {
                return text
            }
            // Example: word "bank" with part of speech "noun" shows as "bank (noun)".
            return "$text ($qualifier)"
        }

        // Rebuilds a WordEntry from the keys toJson writes and accepts older layouts. Missing
        // strings become "" through optString, and missing flags become false. The summary, the
        // provider and the follow-up threads are also rebuilt from older single-summary and
        // single-follow-up fields.
        @JvmStatic
        fun parseWordResult(json: JSONObject): WordEntry {
            val aiSummary = json.optString("aiSummary")
            var aiProvider = json.optString("aiProvider")
            var llamaSummary = json.optString("llamaSummary")
            var geminiSummary = json.optString("geminiSummary")
            // Older entries only stored one summary together with the provider that wrote it
            if (llamaSummary.isBlank()) {
                // Example: aiProvider "gemini ai", aiSummary "S" and no per-provider summaries
                // give geminiSummary "S". The summary below is then "S" and the provider becomes
                // "Gemini AI".
                llamaSummary = if (aiProvider.equals("Llama AI", ignoreCase = true)) aiSummary else ""
            }
            if (geminiSummary.isBlank()) {
                geminiSummary = if (aiProvider.equals("Gemini AI", ignoreCase = true)) aiSummary else ""
            }
            // The summary prefers the Llama one, then the Gemini one, then the stored aiSummary.
            val summary = if (llamaSummary.isBlank()) {
                if (!geminiSummary.isBlank()) geminiSummary else aiSummary
            } else {
                llamaSummary
            }
            // The provider is made to match the summary chosen. When both per-provider summaries
            // are blank, the stored provider is kept.
            if (!llamaSummary.isBlank()) {
                aiProvider = "Llama AI"
            } else if (!geminiSummary.isBlank()) {
                aiProvider = "Gemini AI"
            }
            val word = json.optString("word")
            val phonetic = json.optString("phonetic")
            val dictionaryPhonetic = json.optString("dictionaryPhonetic")
            val hindiPronunciation = json.optString("hindiPronunciation")
            val partOfSpeech = json.optString("partOfSpeech")
            val definitions = WordJsonParser.parseStringList(json.optJSONArray("definitions"))
            val examples = WordJsonParser.parseStringList(json.optJSONArray("examples"))
            val synonyms = WordJsonParser.parseStringList(json.optJSONArray("synonyms"))
            val antonyms = WordJsonParser.parseStringList(json.optJSONArray("antonyms"))
            val relatedWords = WordJsonParser.parseStringList(json.optJSONArray("relatedWords"))
            val simpleExplanation = json.optString("simpleExplanation")
            val hindiTranslation = json.optString("hindiTranslation")
            val dictionaryDefinitions = WordJsonParser.parseStringList(json.optJSONArray("dictionaryDefinitions"))
            val dictionaryExamples = WordJsonParser.parseStringList(json.optJSONArray("dictionaryExamples"))
            val definitionItems = WordJsonParser.parseDefinitionItems(json)
            val dictionarySynonyms = WordJsonParser.parseStringList(json.optJSONArray("dictionarySynonyms"))
            val dictionaryAntonyms = WordJsonParser.parseStringList(json.optJSONArray("dictionaryAntonyms"))
            val dictionaryHindiTranslation = json.optString("dictionaryHindiTranslation")
            val wordFormsArray = json.optJSONArray("dictionaryWordForms")
            val wordForms: List<DictionaryWordForm>
            // Word forms that are not objects, or whose trimmed word is blank, are dropped. Each
            // field is trimmed.
            if (wordFormsArray != null) {
                val forms = ArrayList<DictionaryWordForm>()
                wordForms = forms
                val length = wordFormsArray.length()
                for (index in 0 until length) {
                    val formJson = wordFormsArray.optJSONObject(index)
                    if (formJson != null) {
                        val formWord = formJson.optString("word").trim()
                        if (!formWord.isBlank()) {
                            val formPartOfSpeech = formJson.optString("partOfSpeech").trim()
                            val example = formJson.optString("example").trim()
                            forms.add(DictionaryWordForm(formPartOfSpeech, formWord, example))
                        }
                    }
                }
            } else {
                wordForms = emptyList()
            }
            // Entries without aiGeneratedDefinitions take the synonyms flag instead.
            val aiGeneratedDefinitions = if (json.has("aiGeneratedDefinitions")) {
                json.optBoolean("aiGeneratedDefinitions")
            } else {
                json.optBoolean("aiGeneratedSynonyms")
            }
            val aiGeneratedExamples = json.optBoolean("aiGeneratedExamples")
            val aiGeneratedSynonyms = json.optBoolean("aiGeneratedSynonyms")
            val aiGeneratedAntonyms = json.optBoolean("aiGeneratedAntonyms")
            val aiGeneratedSummary = json.optBoolean("aiGeneratedSummary")
            val aiGeneratedDictionaryHindiTranslation = json.optBoolean("aiGeneratedDictionaryHindiTranslation")
            val aiGeneratedDictionaryWordForms = json.optBoolean("aiGeneratedDictionaryWordForms")
            val followUpQuestion = json.optString("aiFollowUpQuestion")
            val followUpAnswer = json.optString("aiFollowUpAnswer")
            val followUpProvider = json.optString("aiFollowUpProvider")
            val threadsJson = json.optJSONObject("aiFollowUpThreads")
            var threads: Map<String, List<AiFollowUpTurn>>? = null
            if (threadsJson != null && threadsJson.length() > 0) {
                // LinkedHashMap keeps providers in the order keys() returns them.
                val map = LinkedHashMap<String, List<AiFollowUpTurn>>()
                val keys = threadsJson.keys()
                while (keys.hasNext()) {
                    val provider = keys.next()
                    val threadArray = threadsJson.optJSONArray(provider)
                    var followUps: List<AiFollowUpTurn>?
                    if (threadArray != null) {
                        val items = ArrayList<AiFollowUpTurn>()
                        followUps = items
                        val length = threadArray.length()
                        for (index in 0 until length) {
                            val itemJson = threadArray.optJSONObject(index)
                            if (itemJson != null) {
                                val question = itemJson.optString("question").trim()
                                val answer = itemJson.optString("answer").trim()
                                // A turn is kept when either its question or its answer is
                                // non-blank.
                                if (!question.isBlank() || !answer.isBlank()) {
                                    items.add(AiFollowUpTurn(question, answer))
                                }
                            }
                        }
                    } else {
                        followUps = null
                    }
                    if (followUps == null) {
                        followUps = emptyList()
                    }
                    // Providers whose turns are all dropped are left out, and if all of them are
                    // left out, threads stays null and the fallback below runs.
                    if (!followUps.isEmpty()) {
                        map[provider] = followUps
                    }
                }
                if (!map.isEmpty()) {
                    threads = map
                }
            }
            if (threads == null) {
                // Fall back to the single follow-up stored by older versions
                val question = json.optString("aiFollowUpQuestion")
                val answer = json.optString("aiFollowUpAnswer")
                val provider = json.optString("aiFollowUpProvider")
                // A blank provider is filed under "Llama AI".
                val threadProvider = if (provider.isBlank()) "Llama AI" else provider
                // This fallback needs both a question and an answer, unlike thread turns, which
                // need only one.
                threads = if (!question.isBlank() && !answer.isBlank()) {
                    Collections.singletonMap(threadProvider, singletonListOf(AiFollowUpTurn(question, answer)))
                } else {
                    emptyMap()
                }
            }
            return WordEntry(
                word, phonetic, dictionaryPhonetic, hindiPronunciation, partOfSpeech, definitions, examples,
                synonyms, antonyms, relatedWords, simpleExplanation, hindiTranslation, summary, aiProvider,
                llamaSummary, geminiSummary, dictionaryDefinitions, dictionaryExamples, definitionItems,
                dictionarySynonyms, dictionaryAntonyms, dictionaryHindiTranslation, wordForms,
                aiGeneratedDefinitions, aiGeneratedExamples, aiGeneratedSynonyms, aiGeneratedAntonyms,
                aiGeneratedSummary, aiGeneratedDictionaryHindiTranslation, aiGeneratedDictionaryWordForms,
                followUpQuestion, followUpAnswer, followUpProvider, threads
            )
        }

        // A type/subtype pattern that does not match at the start, or a malformed parameter
        // after it, throws IllegalArgumentException. Parameter names and values are
        // stored alternately.
        @JvmStatic
        fun parseContentType(contentTypeString: String): MediaType? {
            val matcher = TYPE_SUBTYPE.matcher(contentTypeString)
            // lookingAt anchors the match at the start only, and the rest of the string is left
            // for the parameter loop.
            if (matcher.lookingAt()) {
                val type = matcher.group(1)
                type.lowercase(Locale.US)
                val subtype = matcher.group(2)
                subtype.lowercase(Locale.US)
                val parameterNamesAndValues = ArrayList<String?>()
                val parameter = PARAMETER.matcher(contentTypeString)
                // Parameters are read from where type/subtype ended, one match at a time, until
                // the string is used up.
                var i = matcher.end()
                while (i < contentTypeString.length) {
                    parameter.region(i, contentTypeString.length)
                    if (!parameter.lookingAt()) {
                        val message = "Parameter is not formatted correctly: \"" +
                            contentTypeString.substring(i) + "\" for: \"" + contentTypeString + "\""
                        throw IllegalArgumentException(message)
                    }
                    val name = parameter.group(1)
                    // The name=value part of the pattern is optional, so a bare ";" with spaces,
                    // such as a trailing one, matches with no name and is skipped.
                    if (name == null) {
                        i = parameter.end()
                        continue
                    }
                    var value: String? = parameter.group(2)
                    // Group 2 is a token value. When it is null, the value was quoted, and group 3
                    // holds the text inside the quotes.
                    if (value == null) {
                        value = parameter.group(3)
                    } else if (value.startsWith("'") && value.endsWith("'") && value.length > 2) {
                        value = value.substring(1, value.length - 1)
                    }
                    parameterNamesAndValues.add(name)
                    parameterNamesAndValues.add(value)
                    i = parameter.end()
                }
                // MediaType's constructor is private: its public factory builds the same value.
                return contentTypeString.toMediaType()
            }
            throw IllegalArgumentException("No subtype found for: \"$contentTypeString\"")
        }

        // okhttp's MediaType keeps these two patterns private.
        private const val TOKEN = "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)"
        // Matches a double-quoted run with no inner double quotes. Escapes are not handled.
        private const val QUOTED = "\"([^\"]*)\""
        // A token, a slash and a token. Groups 1 and 2 give the type and the subtype.
        private val TYPE_SUBTYPE = Pattern.compile("$TOKEN/$TOKEN")
        // Matches ';' and any whitespace, then optionally name=value, where the value is a token
        // or a quoted string.
        private val PARAMETER = Pattern.compile(";\\s*(?:$TOKEN=(?:$TOKEN|$QUOTED))?")
    }
}
