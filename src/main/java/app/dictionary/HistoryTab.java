/*
 * Enumerates the two history tabs: recent entries and favorites.
 */
package app.dictionary;

public enum HistoryTab {
    RECENT,
    FAVORITES
}
