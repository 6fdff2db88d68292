/*
 * Enumerates the two content modes, AI overview and explore.
 */
package app.dictionary;

public enum ContentMode {
    AI_OVERVIEW,
    EXPLORE
}
