/*
 * The two directions the translator panel can translate in.
 */
package app.translate

enum class LanguagePair {
    EN_TO_HI,
    HI_TO_EN
}
