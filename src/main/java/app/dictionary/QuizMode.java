/*
 * Eight quiz directions in pairs; each pair links a word and one related item, asked in either
 * direction, and category names that item.
 */
package app.dictionary;

public enum QuizMode {
   WordToDefinition,
   DefinitionToWord,
   WordToSynonym,
   SynonymToWord,
   WordToAntonym,
   AntonymToWord,
   WordToHindi,
   HindiToWord;

   public final String category() {
      switch(this.ordinal()) {
         case 0:
         case 1:
            return "Definition";
         case 2:
         case 3:
            return "Synonym";
         case 4:
         case 5:
            return "Antonym";
         case 6:
         case 7:
            return "Hindi";
         // Unreachable for the eight constants, whose ordinals are 0 to 7.
         default:
            throw new kotlin.NoWhenBranchMatchedException();
      }
   }
}
