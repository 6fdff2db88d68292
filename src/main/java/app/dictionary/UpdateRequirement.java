/*
 * Three possible results of a version check, from CONTINUE to FORCE_UPDATE.
 */
package app.dictionary;

public enum UpdateRequirement {
    CONTINUE,
    OPTIONAL_UPDATE,
    FORCE_UPDATE
}
