/*
 * Turns plain-text AI answers into titled sections and styled text for display. extractSections
 * finds each label's body with extractSectionBody, which tries a line-anchored regex and then a
 * looser whole-text one, and merges fine-grained labels into the two SECTION_TITLES headings.
 * buildSections regroups such subsections, numbering example lines with formatNumberedList.
 * parseWordDifference runs stripMarkdown first, then cuts comparison answers into fields with
 * extractField. appendHighlighted and colorBullets add colour and italic spans to the result. The
 * object holds only constant lists, so calls share no mutable state.
 */
package app.dictionary

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import androidx.core.content.ContextCompat
import app.dictionary.model.ComparisonQuery
import com.xr.aidictionary.MainActivity
import com.xr.aidictionary.R
import java.util.regex.Pattern

object SectionParser {
    /**
     * Callers rely on first() for the meaning heading and last() for the real-life heading, so the
     * order of this list matters.
     */
    val SECTION_TITLES = listOf(
        "Meaning & Easy Explanation",
        "Real Life Analogy & Examples",
    )

    /**
     * buildSections looks these titles up by exact text, and extractSections skips them when the
     * answer already uses the merged headings.
     */
    val SECTION_HEADERS = listOf(
        "Meaning",
        "Easy Explanation",
        "Real-Life Understanding",
        "Example",
    )

    val EXTENDED_HEADERS = listOf(
        "Hindi Meaning",
        "English Explanation",
        "Hindi Explanation",
        "English Analogy",
        "Hindi Analogy",
        "Hinglish Explanation",
        "Example",
    )

    fun extractSections(text: String, labels: List<String>): ArrayList<AiSubsection> {
        val normalizedText = text
        // The match ignores case, so "meaning & easy explanation" also counts, and any label in
        // SECTION_HEADERS is then skipped.
        val hasMainHeaders = normalizedText.contains("Meaning & Easy Explanation", ignoreCase = true) ||
            normalizedText.contains("Real Life Analogy & Examples", ignoreCase = true) ||
            normalizedText.contains("Real Life & Examples", ignoreCase = true)
        val sections = ArrayList<AiSubsection>()
        labels.forEachIndexed { index, label ->
            if (hasMainHeaders && label in SECTION_HEADERS) return@forEachIndexed
            // Only later labels act as stop words. For labels [Meaning, Example], the Meaning body
            // ends at "Example" or at any of the fixed headings, but the Example body ends only at
            // the fixed headings.
            val subsequentLabels = labels.drop(index + 1)
            val body = extractSectionBody(
                normalizedText,
                label,
                listOf(
                    "Real Life Analogy & Examples",
                    "Real Life & Examples",
                    "Hinglish Explanation",
                    "Hindi Meaning",
                    "English Explanation",
                    "Hindi Explanation"
                ) + subsequentLabels
            )
            if (body.isNotBlank()) {
                // Real-life bodies keep their inner blank lines; all other bodies are flattened so
                // that no empty lines remain.
                val cleaned = if (isRealLifeSection(label)) body.trim() else collapseBlankLines(body)
                // "Hindi Meaning" keeps its own title because isMeaningSection also needs "Easy
                // Explanation"; "Real Life Analogy & Examples" maps to the last title.
                val title = when {
                    isMeaningSection(label) -> SECTION_TITLES.first()
                    isRealLifeSection(label) -> SECTION_TITLES.last()
                    else -> label
                }
                sections.add(AiSubsection(title, cleaned))
            }
        }
        return sections
    }

    fun extractSectionBody(text: String, label: String, nextLabels: List<String>): String {
        // With no next labels the lookahead alternative is "$", so the body runs to the end of the
        // text.
        val stopLabels = if (nextLabels.isNotEmpty()) nextLabels.joinToString("|") { Pattern.quote(it) } else "$"
        val quotedLabel = Pattern.quote(label)
        // First try a label that starts its own line
        val lineBasedPattern = "(?is)(?:^|\\n)\\s*$quotedLabel\\s*:?\\s*\\n?(.*?)(?=(?:^|\\n)\\s*(?:$stopLabels)\\s*:?\\s*\\n?|$)"
        // find returns only the first match, and the lazy group yields the shortest body before a
        // stop label that starts a line.
        val lineBasedMatcher = Pattern.compile(lineBasedPattern).toRegex().find(text)
        val lineBasedResult = lineBasedMatcher?.groups?.get(1)?.value?.trim().orEmpty()
        
        // A label found with an empty body also falls through to the whole-text search.
        if (lineBasedResult.isNotBlank()) return lineBasedResult

        // Fall back to a label anywhere in the text
        val stopPattern = if (nextLabels.isNotEmpty()) nextLabels.joinToString("|") { Pattern.quote(it) } else "$"
        // The lookbehind keeps "Hindi Meaning" from being taken as the Meaning label; every other
        // label only needs word boundaries.
        val labelPattern = if (label == "Meaning") {
            "(?<!Hindi )\\bMeaning\\b"
        } else {
            "\\b${Pattern.quote(label)}\\b"
        }
        // The body stops at a stop label on a word boundary with an optional colon, at whitespace
        // followed by a stop label and a colon, or at the end of the text.
        val sectionPattern = "(?is)$labelPattern\\s*:?\\s*\\n?(.*?)(?=\\s*\\b(?:$stopPattern)\\b\\s*:?|\\s+(?:$stopPattern)\\s*:|$)"
        val flexible = Pattern.compile(sectionPattern)
        // Runs of spaces and tabs become one space while newlines stay, so "Easy   Explanation"
        // still matches the quoted label.
        val flexibleText = Pattern.compile("[ \\t]+").matcher(text).replaceAll(" ").trim()
        val flexMatcher = flexible.toRegex().find(flexibleText)
        val flexResult = flexMatcher?.groups?.get(1)?.value?.trim().orEmpty()
        return flexResult
    }

    fun buildSections(subsections: List<AiSubsection>): List<AiSubsection> {
        val hasMainHeaders = subsections.any { isMeaningSection(it.title) || isRealLifeSection(it.title) }
        // If any merged heading exists, titles are normalised in place: real-life bodies become
        // numbered lists, and other subsections pass through unchanged.
        if (hasMainHeaders) {
            return subsections.map { subsection ->
                when {
                    isRealLifeSection(subsection.title) -> subsection.copy(
                        title = SECTION_TITLES.last(),
                        body = formatNumberedList(subsection.body)
                    )
                    isMeaningSection(subsection.title) -> subsection.copy(title = SECTION_TITLES.first())
                    else -> subsection
                }
            }
        }

        // Lookups use exact, case-sensitive titles; when a title repeats, only its first
        // subsection is used.
        val meaning = subsections.firstOrNull { it.title == "Meaning" }?.body.orEmpty()
        val easy = subsections.firstOrNull { it.title == "Easy Explanation" }?.body.orEmpty()
        val realLife = subsections.firstOrNull { it.title == "Real-Life Understanding" }?.body
        val example = subsections.firstOrNull { it.title == "Example" }?.body.orEmpty()

        // The two bodies are joined with a blank line, and blank parts are dropped, so one present
        // part stands alone.
        val meaningBlock = listOfNotNull(
            meaning.takeIf { it.isNotBlank() },
            easy.takeIf { it.isNotBlank() },
        ).joinToString("\n\n")

        val exampleFormatted = formatNumberedList(example)
        val analogyBlock = listOfNotNull(
            realLife.takeIf { !it.isNullOrBlank() },
            exampleFormatted.takeIf { it.isNotBlank() },
        ).joinToString("\n\n")

        // Returns at most two sections, and an empty list when both blocks are blank.
        return listOfNotNull(
            meaningBlock.takeIf { it.isNotBlank() }?.let {
                AiSubsection(SECTION_TITLES.first(), it)
            },
            analogyBlock.takeIf { it.isNotBlank() }?.let {
                AiSubsection(SECTION_TITLES.last(), it)
            },
        )
    }

    fun formatNumberedList(text: String): String {
        val trimmed = text.trim()
        // Text that already has a line starting with "1. " style numbering is returned trimmed and
        // otherwise untouched.
        if (trimmed.isBlank() || Pattern.compile("(?m)^\\s*\\d+\\.\\s").matcher(trimmed).find()) {
            return trimmed
        }

        val flatLines = trimmed
            .lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }

        if (flatLines.isEmpty()) return trimmed

        // Split lines with several sentences into one item per sentence
        val expanded = flatLines.flatMap { line ->
            if (Pattern.compile("[.!?]\\s+").matcher(line).find()) {
                // The lookbehind keeps the punctuation with its sentence, so "Use it daily. Be
                // calm!" splits into "Use it daily." and "Be calm!".
                val sentenceMatcher = Pattern.compile("(?<=[.!?])\\s+").matcher(line)
                val split = if (sentenceMatcher.find()) {
                    val parts = mutableListOf<String>()
                    var start = 0
                    // Each piece runs from the end of the previous gap to the start of the next
                    // gap; the tail after the last gap is added after the loop.
                    do {
                        parts.add(line.subSequence(start, sentenceMatcher.start()).toString())
                        start = sentenceMatcher.end()
                    } while (sentenceMatcher.find())
                    parts.add(line.subSequence(start, line.length).toString())
                    parts
                } else {
                    listOf(line)
                }
                split.map { it.trim() }.filter { it.isNotBlank() }
            } else {
                listOf(line)
            }
        }

        // removePrefix drops an item's own matching number without a space: "2.Go" at index 1
        // becomes "2. Go", not "2. 2.Go".
        return expanded.mapIndexed { index, item ->
            val number = index + 1
            val clean = item.trim()
                .removePrefix("$number.")
                .trim()
            "$number. $clean"
        }.joinToString("\n")
    }

    /**
     * The two exact phrases are case-sensitive, but the fallback ignores case and needs both
     * "Meaning" and "Easy Explanation" somewhere in the title.
     */
    fun isMeaningSection(title: String): Boolean {
        return title.contains("Meaning & Easy Explanation") ||
            title.contains("Meaning and Easy Explanation") ||
            (title.contains("Meaning", ignoreCase = true) && title.contains("Easy Explanation", ignoreCase = true))
    }

    /**
     * The hyphen in "Real-Life Understanding" fails both the phrases and the "Real Life" test, so
     * that title is not treated as a real-life section.
     */
    fun isRealLifeSection(title: String): Boolean {
        return title.contains("Real Life Analogy & Examples") ||
            title.contains("Real Life & Examples") ||
            (title.contains("Real Life", ignoreCase = true) && title.contains("Example", ignoreCase = true))
    }

    /**
     * Each line is trimmed, then every run of newlines becomes one, so "a\n\n  b" turns into
     * "a\nb".
     */
    fun collapseBlankLines(text: String): String {
        val collapsedLines = text.lines().joinToString("\n") { it.trim() }
        return Pattern.compile("\\n{2,}").matcher(collapsedLines).replaceAll("\n").trim()
    }

    /**
     * Line endings become "\n". Bold markers around short runs of words are removed while their
     * text is kept, and any "**" left over is deleted.
     */
    fun stripMarkdown(text: String): String {
        val normalized = text
            .replace("\r\n", "\n")
            .replace("\r", "\n")
        return Pattern.compile("\\*\\*([A-Za-z' -&]+)\\*\\*")
            .matcher(normalized)
            .replaceAll("$1")
            .replace("**", "")
            .replace("TeacherÃ¢â‚¬â„¢s", "Teacher's")
            .replace("Teacherâ€™s", "Teacher's")
            .trim()
    }

    /**
     * Without a ComparisonQuery, the example labels fall back to "First Word Example" and "Second
     * Word Example".
     */
    fun parseWordDifference(text: String, labels: ComparisonQuery?): List<AiSection> {
        val firstWord = labels?.left ?: "First Word"
        val secondWord = labels?.right ?: "Second Word"
        // The replacements are case-sensitive. Only a "Tip" heading (before a colon or at a line's
        // end) becomes "Easy Tip"; an existing "Easy Tip" and a "Tip" in the text stay as they are.
        val normalized = stripMarkdown(text)
            .replace("Difference in Hindi", "Hindi Difference")
            .replace("Difference in English", "English Difference")
            .replace("Hindi explanation", "Hindi Difference")
            .replace("English explanation", "English Difference")
            .replace(Regex("(?m)(?<!Easy )\\bTip\\b(?=\\s*:|\\s*$)"), "Easy Tip")
        // All whitespace, newlines included, becomes single spaces, so every extracted field comes
        // back as one line.
        val clean = Pattern.compile("\\s+").matcher(normalized).replaceAll(" ").trim()
        // Each field stops at every other label, so the headings can appear in any order in the
        // answer.
        val hindi = extractField(clean, "Hindi Difference", "English Difference", "$firstWord Example", "$secondWord Example", "Easy Tip")
        val english = extractField(clean, "English Difference", "$firstWord Example", "$secondWord Example", "Easy Tip", "Hindi Difference")
        val firstExample = extractField(clean, "$firstWord Example", "$secondWord Example", "Easy Tip", "Hindi Difference", "English Difference")
        val secondExample = extractField(clean, "$secondWord Example", "Easy Tip", "Hindi Difference", "English Difference", "$firstWord Example")
        val tip = extractField(clean, "Easy Tip", "Hindi Difference", "English Difference", "$firstWord Example", "$secondWord Example")
        val sections = mutableListOf<AiSection>()

        if (hindi.isNotBlank()) {
            sections.add(AiSection("Hindi Difference", collapseBlankLines(hindi), emptyList()))
        }

        if (english.isNotBlank()) {
            sections.add(AiSection("English Difference", collapseBlankLines(english), emptyList()))
        }

        if (firstExample.isNotBlank() || secondExample.isNotBlank()) {
            // Examples become "- word: text" lines, the bullet form that colorBullets recolours.
            val examples = buildList {
                if (firstExample.isNotBlank()) add("- $firstWord: $firstExample")
                if (secondExample.isNotBlank()) add("- $secondWord: $secondExample")
            }.joinToString("\n")
            sections.add(AiSection("Examples", examples, emptyList()))
        }

        if (tip.isNotBlank()) {
            sections.add(AiSection("Easy Tip", tip, emptyList()))
        }

        // If no field is found, the whole normalised text is returned as a single "Difference"
        // section. Whitespace in that text is not collapsed, but its blank lines are removed.
        return when {
            sections.isNotEmpty() -> sections
            normalized.isNotBlank() -> listOf(AiSection("Difference", collapseBlankLines(normalized), emptyList()))
            else -> emptyList()
        }
    }

    fun extractField(text: String, label: String, vararg nextLabels: String): String {
        val stopLabels = if (nextLabels.isEmpty()) "$" else nextLabels.joinToString("|") { Pattern.quote(it) }
        val quotedLabel = Pattern.quote(label)
        // The match ignores case, takes the first occurrence of the label and ends lazily at the
        // next stop label or at the end of the text.
        val pattern = "(?is)\\b$quotedLabel\\b\\s*:?\\s*(.*?)(?=\\s*\\b(?:$stopLabels)\\b\\s*:?\\s*|$)"
        val matcher = Pattern.compile(pattern).toRegex().find(text)
        return matcher?.groups?.get(1)?.value?.trim().orEmpty()
    }

    fun appendHighlighted(
        builder: SpannableStringBuilder,
        text: String,
        color: Int,
        highlight: String?,
        colorStart: Int
    ) {
        val start = builder.length
        builder.append(text)
        // The colour span starts at the caller's colorStart, which may come before this append,
        // and runs to the builder's current end.
        builder.setSpan(ForegroundColorSpan(color), colorStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val needle = highlight?.trim().orEmpty()
        if (needle.isBlank()) return
        
        // The search ignores case, and the offsets it finds are applied relative to where this
        // text was appended.
        val lower = text.lowercase()
        val lowerNeedle = needle.lowercase()
        var index = 0
        while (index < lower.length) {
            val hit = lower.indexOf(lowerNeedle, index)
            if (hit < 0) return
            builder.setSpan(StyleSpan(Typeface.ITALIC), start + hit, start + hit + needle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Hits do not overlap: with "ana" in "banana", the hit at 1 moves the search to 4, so
            // only one span is added.
            index = hit + needle.length
        }
    }

    fun colorBullets(activity: MainActivity, text: String, textColor: Int): CharSequence {
        if (text.isBlank()) return text
        val bulletColor = ContextCompat.getColor(activity, R.color.card_accent)
        val spannable = SpannableStringBuilder(text)
        // The whole text gets the base colour first; bullet spans added afterwards cover single
        // characters on top of it.
        spannable.setSpan(
            ForegroundColorSpan(textColor),
            0,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        var lineStart = 0
        text.split('\n').forEach { line ->
            val trimmedLine = line.trim()
            if (trimmedLine.isNotEmpty() && trimmedLine.startsWith("-")) {
                // Only the first '-' on a line is coloured, found in the untrimmed line so that
                // its offset matches the spannable.
                val bulletIndex = line.indexOf('-')
                val bulletStart = lineStart + bulletIndex
                spannable.setSpan(
                    ForegroundColorSpan(bulletColor),
                    bulletStart,
                    bulletStart + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            // The extra 1 counts the '\n' that split removed, which keeps lineStart aligned with
            // positions in the spannable.
            lineStart += line.length + 1
        }
        return spannable
    }

    fun dpToPx(activity: MainActivity, dp: Float): Float {
        // The conversion uses the screen density; at a density of 2.0, 8 dp gives 16 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.resources.displayMetrics)
    }
}
