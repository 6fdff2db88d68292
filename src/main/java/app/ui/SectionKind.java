package app.ui;

/** The four sections that {@link SectionSwitcher} can show. */
public enum SectionKind {
    /**
     * Each constant keys one view in the SectionSwitcher map; a missing key reveals an empty
     * panel.
     */
    VOCAB,
    PHRASAL,
    MISSPELT,
    TRANSLATOR
}
