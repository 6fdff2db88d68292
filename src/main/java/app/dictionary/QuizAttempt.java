/*
 * An immutable record of one answered quiz question: the question, the chosen option index and
 * whether it was right, with value equality, hashing and a text form.
 */
package app.dictionary;

public final class QuizAttempt {
   public final QuizQuestion question;
   public final int selectedIndex;
   public final boolean wasCorrect;

   public QuizAttempt(QuizQuestion question, int selectedIndex, boolean wasCorrect) {
      this.question = question;
      this.selectedIndex = selectedIndex;
      this.wasCorrect = wasCorrect;
   }

   @Override
   public final boolean equals(Object other) {
      // The same reference is equal at once; otherwise all three fields must match, with the
      // question compared through its own equals.
      if (this != other) {
         if (!(other instanceof QuizAttempt)) {
            return false;
         }

         QuizAttempt attempt = (QuizAttempt)other;
         if (!this.question.equals(attempt.question) || this.selectedIndex != attempt.selectedIndex || this.wasCorrect != attempt.wasCorrect) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // A standard 31-multiplier mix: (question hash × 31 + selectedIndex) × 31 + the Boolean
      // hash. That hash is 1231 for true and 1237 for false, so two attempts that differ only in
      // correctness hash differently.
      int result = this.question.hashCode() * 31;
      result = (Integer.hashCode(this.selectedIndex) + result) * 31;
      return Boolean.hashCode(this.wasCorrect) + result;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("QuizAttempt(question=");
      builder.append(this.question);
      builder.append(", selectedIndex=");
      builder.append(this.selectedIndex);
      builder.append(", wasCorrect=");
      builder.append(this.wasCorrect);
      builder.append(")");
      return builder.toString();
   }
}
