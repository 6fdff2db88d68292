/*
 * Applies one conversion chosen by kind. The conversions format question-and-answer pairs, AI
 * sections and bullet lines, split prose into lines, quote text as a regex literal, lower-case
 * dictionary items, build MisspeltWordItem and PhrasalVerbItem from JSON, or produce a random
 * number. Every case calls getClass() on its input first, so a null argument throws
 * NullPointerException.
 */
package app.dictionary;

import com.xr.aidictionary.MainActivity;

import app.dictionary.model.MisspeltWordItem;
import app.dictionary.model.PhrasalVerbItem;

import kotlin.Pair;

import kotlin.jvm.functions.Function1;

import kotlin.random.Random;

import kotlin.text.StringsKt;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class TextFormatter implements Function1 {
    public TextFormatter(int kind) {
        this.kind = kind;
    }

    public final Object invoke(Object obj) {
        String text;
        switch (this.kind) {
            case 0:
                Pair pair = (Pair) obj;
                pair.getClass();
                // The pair ("Hi?", "Yes") becomes "Q: Hi?", a line break, then "A: Yes".
                return "Q: " + ((String) pair.getFirst()) + "\nA: " + ((String) pair.getSecond());
            case 1:
                text = (String) obj;
                text.getClass();
                Pattern numberedItemPattern = Pattern.compile("^\\s*\\d+\\.\\s");
                numberedItemPattern.getClass();
                // Without a multiline flag, ^ matches only at the start of the text, so text
                // opening with a numbered item such as "  1. Go" is only trimmed and is not split
                // again.
                if (numberedItemPattern.matcher(text).find()) {
                    text = StringsKt.trim((CharSequence) text).toString();
                } else {
                    // Break lines after sentence-ending periods that don't follow a digit.
                    Pattern sentenceEndPattern = Pattern.compile("(?<!\\d)\\.\\s+");
                    sentenceEndPattern.getClass();
                    // "Go. Stop. Step 2. Now" becomes "Go.", "Stop." and "Step 2. Now" on separate
                    // lines, because the period after 2 fails the lookbehind.
                    text = sentenceEndPattern.matcher(text).replaceAll(".\n");
                    text.getClass();
                }
                return text;
            case 2:
                text = (String) obj;
                text.getClass();
                // Pattern.quote makes regex metacharacters match literally, so "a.b" no longer
                // matches "axb"; cases 2 to 5 behave identically.
                text = Pattern.quote(text);
                text.getClass();
                return text;
            case 3:
                text = (String) obj;
                text.getClass();
                text = Pattern.quote(text);
                text.getClass();
                return text;
            case 4:
                text = (String) obj;
                text.getClass();
                text = Pattern.quote(text);
                text.getClass();
                return text;
            case 5:
                text = (String) obj;
                text.getClass();
                text = Pattern.quote(text);
                text.getClass();
                return text;
            case 6:
                AiSection aiSection = (AiSection) obj;
                aiSection.getClass();
                return aiSection.title + "\n" + aiSection.body;
            case 7:
                text = (String) obj;
                int bulletMarker = MainActivity.initMarker;
                text.getClass();
                return "\u2022 ".concat(text);
            case 8:
                text = (String) obj;
                int dashMarker = MainActivity.initMarker;
                text.getClass();
                return "- ".concat(text);
            case 9:
                text = (String) obj;
                int listMarker = MainActivity.initMarker;
                text.getClass();
                Pattern linePattern = Pattern.compile("(?m)^([^\\n]+)$");
                linePattern.getClass();
                text = linePattern.matcher(text).replaceAll("$1");
                text.getClass();
                Pattern dashBulletPattern = Pattern.compile("(?m)^- ");
                dashBulletPattern.getClass();
                // Only a dash followed by a space at the start of a line becomes a bullet, so "-
                // item" turns into "• item" while "a - b" is left alone.
                text = dashBulletPattern.matcher(text).replaceAll("\u2022 ");
                text.getClass();
                return StringsKt.trim((CharSequence) text).toString();
            case 10:
                MisspeltWordItem misspeltWordItem = (MisspeltWordItem) obj;
                misspeltWordItem.getClass();
                String str = misspeltWordItem.getCorrect();
                Locale locale = Locale.ROOT;
                locale.getClass();
                // Locale.ROOT keeps lower-casing independent of the device language, so the same
                // word gives the same result on every device.
                text = str.toLowerCase(locale);
                text.getClass();
                return text;
            case 11:
                PhrasalVerbItem phrasalVerbItem = (PhrasalVerbItem) obj;
                phrasalVerbItem.getClass();
                String str2 = phrasalVerbItem.getPhrase();
                Locale locale2 = Locale.ROOT;
                locale2.getClass();
                text = str2.toLowerCase(locale2);
                text.getClass();
                return text;
            case 12:
                JSONObject misspeltWordJson = (JSONObject) obj;
                misspeltWordJson.getClass();
                String wrong = misspeltWordJson.optString("wrong");
                // optString returns an empty string for a missing key, so absent fields become
                // empty values instead of throwing.
                return new MisspeltWordItem(wrong, misspeltWordJson.optString("correct"), misspeltWordJson.optString("hint"), misspeltWordJson.optString("example"));
            case 13:
                JSONObject phrasalVerbJson = (JSONObject) obj;
                phrasalVerbJson.getClass();
                String phrase = phrasalVerbJson.optString("phrase");
                return new PhrasalVerbItem(phrase, phrasalVerbJson.optString("meaning"), Objects.requireNonNull(phrasalVerbJson.optString("example")));
            default:
                obj.getClass();
                // nextInt's bound is exclusive, so results run from 65536 up to 2147418111 + 65536
                // = 2147483647, which is Integer.MAX_VALUE, with no overflow.
                return Random.Default.nextInt(2147418112) + 65536;
        }
    }

    public final int kind;
}
