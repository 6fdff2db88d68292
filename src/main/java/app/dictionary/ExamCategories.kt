/*
 * Finds which known exam names a text mentions and formats them as one "Relevant for:" line.
 * buildRelevanceText upper-cases the text and detects board-exam phrasing and whole-word matches
 * of the other names. It then passes the list through normalizeCategories, which folds board
 * variants into one label, drops unknown names and removes repeats. examRelevanceForLevel builds
 * the same line from a fixed mapping of difficulty words.
 */
package app.dictionary

object ExamCategories {
    val examCategories = listOf(
        "BOARD EXAMS",
        "SSC",
        "BANK",
        "UPSC",
        "NDA",
        "CDS",
        "GRE",
        "CAT",
        "CLAT",
        "IELTS",
        "TOEFL",
        "RAILWAYS"
    )

    /**
     * Board exams are left out because they are matched by phrase, not by the word-boundary regex
     * below.
     */
    val nonBoardCategories: List<String> = examCategories
        .filterNot { it == "BOARD EXAMS" }

    val categoryLookup = examCategories.toSet()

    /**
     * Expects upper-case text, and the "STATE BOARDS" check adds nothing because "STATE BOARD"
     * already matches it.
     */
    fun mentionsBoardExam(text: String): Boolean {
        return text.contains("BOARD EXAMS") ||
            text.contains("BOARD EXAM") ||
            text.contains("STATE BOARD") ||
            text.contains("STATE BOARDS")
    }

    fun buildRelevanceText(rawText: String): String {
        val categories = mutableListOf<String>()

        if (rawText.isBlank()) {
            return ""
        }

        val text = rawText.uppercase()

        if (mentionsBoardExam(text)) {
            categories += "BOARD EXAMS"
        }

        // Each name must match as a whole word, so "CATCH" does not count as CAT, while "CAT-2"
        // does because the hyphen is a word boundary.
        nonBoardCategories.forEach { category ->
            if (Regex("\\b$category\\b").containsMatchIn(text)) {
                categories += category
            }
        }
        // For example, "ssc and bank" gives [SSC, BANK]. It gains BOARD EXAMS below and ends as
        // "Relevant for: SSC · BANK · BOARD EXAMS".
        val distinctCategories = categories.distinct().toMutableList()

        // Board exam relevance is also implied by SSC and BANK mentions.
        if ((mentionsBoardExam(text) || "SSC" in distinctCategories || "BANK" in distinctCategories) &&
            !distinctCategories.contains("BOARD EXAMS")
        ) {
            distinctCategories += "BOARD EXAMS"
        }

        val normalized = normalizeCategories(distinctCategories)

        if (normalized.isEmpty()) {
            return ""
        }

        return "Relevant for: ${normalized.joinToString(" · ")}"
    }

    /**
     * Trims and upper-cases each entry, folds every board variant into "BOARD EXAMS", keeps only
     * names in categoryLookup, and keeps the first of any repeats in input order. For example, ["
     * state board ", "GMAT", "SSC", "ssc"] gives [BOARD EXAMS, SSC].
     */
    fun normalizeCategories(categories: List<String>): List<String> {
        return categories
            .mapNotNull { c ->
                val clean = c.trim().uppercase()
                if (clean.isBlank()) return@mapNotNull null
                val normalized = when (clean) {
                    "BOARD",
                    "BOARD EXAM",
                    "BOARD EXAMS",
                    "STATE BOARD",
                    "STATE BOARDS",
                    "STATE BOARD EXAMS" -> "BOARD EXAMS"
                    else -> clean
                }
                normalized.takeIf { categoryLookup.contains(it) }
            }
            .distinct()
    }
}

/**
 * Exam relevance for a vocabulary seed "level", in the form buildRelevanceText gives: school-level
 * words suit board and entry-level exams, "advanced" ones the competitive exams, and the hardest the
 * graduate and English tests. A blank or unknown level returns "".
 */
internal fun examRelevanceForLevel(level: String): String {
    // The level is trimmed and lower-cased first, so " Advanced " selects the SSC to CLAT list.
    val categories = when (level.trim().lowercase()) {
        "basic", "beginner", "easy", "elementary", "intermediate", "moderate" ->
            listOf("BOARD EXAMS", "SSC", "BANK", "RAILWAYS")
        "upper intermediate", "upper-intermediate", "advanced" ->
            listOf("SSC", "BANK", "UPSC", "NDA", "CDS", "CLAT")
        "expert", "proficient", "proficiency", "very advanced", "very-advanced" ->
            listOf("UPSC", "GRE", "CAT", "IELTS", "TOEFL")
        else -> emptyList()
    }
    // Every listed name is known, so normalizing leaves the lists unchanged, and only the else
    // branch reaches the empty return.
    val normalized = ExamCategories.normalizeCategories(categories)
    if (normalized.isEmpty()) {
        return ""
    }
    return "Relevant for: ${normalized.joinToString(" · ")}"
}
