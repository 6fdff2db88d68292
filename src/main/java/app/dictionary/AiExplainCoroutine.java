/*
 * Builds a follow-up prompt about one dictionary entry and sends it to the AI back end chosen on
 * the activity. The prompt combines the word, a capped copy of the existing explanation, any
 * earlier conversation turns and the user's question. It then adds extra rules, picked by matching
 * the question against a series of regular expressions. The activity's provider ordinal routes the
 * finished prompt either to its Groq chat call or to its AI client's generate call. The
 * constructor captures every input, and create copies them into a fresh instance, so each start of
 * the coroutine works from the same values.
 */
package app.dictionary;

import com.xr.aidictionary.MainActivity;

import app.dictionary.model.WordEntry;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Coroutine body that builds an AI follow-up prompt about the entry's word and sends it to the
 * selected provider. It returns the reply text, or null when no reply is produced.
 */
public final class AiExplainCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MainActivity activity;
   public final WordEntry entry;
   public final String question;
   public final String explanation;
   /**
    * Earlier turns of the thread; each element is turned into text by the TextFormatter passed to
    * joinToString when the history block is built.
    */
   public final ArrayList history;

   public AiExplainCoroutine(MainActivity activity, WordEntry entry, String question, String explanation, ArrayList history, Continuation continuation) {
      // Arity 2 matches the Function2 contract of a coroutine scope plus a continuation.
      super(2, continuation);
      this.activity = activity;
      this.entry = entry;
      this.question = question;
      this.explanation = explanation;
      this.history = history;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      // The coroutine machinery calls create for each start; the value argument is ignored because
      // every input comes from the captured fields.
      return new AiExplainCoroutine(this.activity, this.entry, this.question, this.explanation, this.history, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // Starts a fresh copy and runs its body at once with Unit as the resumed value; the scope is
      // only cast, never read.
      return ((AiExplainCoroutine) this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows when the coroutine is resumed with a failure, so none of the prompt building runs
      // after a failed start.
      ResultKt.throwOnFailure(result);
      String word = this.entry.getWord();
      // Caps the context at 2000 characters to bound the prompt size; a 5000-character explanation
      // contributes only its first 2000.
      String explanation = StringsKt.take(this.explanation, 2000);
      ArrayList history = this.history;
      String historyBlock;
      // With no history the block is empty. Otherwise it is a header, then the turns one per line
      // with no limit (-1), then a blank line that separates it from the question.
      if (!history.isEmpty()) {
         StringBuilder builder = new StringBuilder("Previous conversation:\n");
         builder.append(CollectionsKt.joinToString(history, "\n", "", "", -1, "...", new TextFormatter(0)));
         builder.append("\n\n");
         historyBlock = builder.toString();
      } else {
         historyBlock = "";
      }

      java.util.List instructions = new ArrayList();
      String question = this.question;
      // A question naming Hindi, Devanagari or Hinglish skips this whole chain, so it never gets
      // the English-only example rule. For any other question the patterns are tried in order, and
      // the first match adds that rule once.
      Pattern pattern = Pattern.compile("(?i)hindi|devanagari|hinglish|देवनागरी|हिंदी");
      if (!pattern.matcher(question).find()) {
         pattern = Pattern.compile("(?i)\\d+\\s+english sentence|english sentence[s]?|sentences in english");
         if (pattern.matcher(question).find()) {
            instructions.add("The user asked for example sentence(s) using the word. Write ALL example sentences in English only. Do NOT write sentences in Hindi, Devanagari, or Hinglish. Any brief explanation is optional; the usage sentences themselves must be English.");
         } else {
            pattern = Pattern.compile("(?i)english sentence|in english|english example");
            if (pattern.matcher(question).find()) {
               instructions.add("The user asked for example sentence(s) using the word. Write ALL example sentences in English only. Do NOT write sentences in Hindi, Devanagari, or Hinglish. Any brief explanation is optional; the usage sentences themselves must be English.");
            } else if (!StringsKt.isBlank(question)) {
               pattern = Pattern.compile("(?i)use.{0,60}(word|it|this).{0,40}senten");
               if (pattern.matcher(question).find()) {
                  instructions.add("The user asked for example sentence(s) using the word. Write ALL example sentences in English only. Do NOT write sentences in Hindi, Devanagari, or Hinglish. Any brief explanation is optional; the usage sentences themselves must be English.");
               } else {
                  pattern = Pattern.compile("(?i)senten.{0,50}(using|with|for)");
                  if (pattern.matcher(question).find()) {
                     instructions.add("The user asked for example sentence(s) using the word. Write ALL example sentences in English only. Do NOT write sentences in Hindi, Devanagari, or Hinglish. Any brief explanation is optional; the usage sentences themselves must be English.");
                  } else {
                     pattern = Pattern.compile("(?i)example senten|usage senten|make a senten|write a senten|in a senten");
                     if (pattern.matcher(question).find()) {
                        instructions.add("The user asked for example sentence(s) using the word. Write ALL example sentences in English only. Do NOT write sentences in Hindi, Devanagari, or Hinglish. Any brief explanation is optional; the usage sentences themselves must be English.");
                     } else {
                        pattern = Pattern.compile("(?i)give (me )?(an? )?senten|provide (an? )?senten|show (me )?(an? )?senten");
                        if (pattern.matcher(question).find()) {
                           instructions.add("The user asked for example sentence(s) using the word. Write ALL example sentences in English only. Do NOT write sentences in Hindi, Devanagari, or Hinglish. Any brief explanation is optional; the usage sentences themselves must be English.");
                        }
                     }
                  }
               }
            }
         }
      }

      // Unlike the chain above, this check and the next two run independently, even for Hindi
      // questions, so one question can add several rules. For "Give me 3 English sentences" the
      // chain adds the example rule, this check adds the numbered-list rule, and the last check
      // adds the explicit-English rule: three lines in all.
      pattern = Pattern.compile("(?i)\\d+\\s+english sentence|english sentence[s]?|sentences in english");
      if (pattern.matcher(question).find()) {
         instructions.add("The user asked for a numbered list of English sentences. Respond with exactly the requested count, each on its own line prefixed 1. 2. 3. etc. Use English only.");
      }

      pattern = Pattern.compile("(?i)story|narrative|tale");
      boolean asksForStory = pattern.matcher(question).find();
      // Hinglish is not in this pattern, so a story request that mentions only Hinglish still gets
      // the English-only story rule.
      pattern = Pattern.compile("(?i)hindi|devanagari|देवनागरी");
      boolean asksForHindi = pattern.matcher(question).find();
      if (asksForStory && !asksForHindi) {
         instructions.add("The user asked for a short story. Write the entire story in English only — no Hindi or Devanagari.");
      }

      pattern = Pattern.compile("(?i)english sentence|in english|english example");
      if (pattern.matcher(question).find()) {
         instructions.add("IMPORTANT: The user explicitly asked for English. Respond entirely in English.");
      }

      instructions = CollectionsKt.toList(instructions);
      // The rules are joined one per line with a final newline; with no rules this is an empty
      // string and nothing is inserted into the template.
      String extraRules = !instructions.isEmpty() ? CollectionsKt.joinToString(instructions, "\n", "", "", -1, "...", null).concat("\n") : "";

      // trimIndent removes the smallest indent shared by the non-blank lines, plus a blank first
      // and last line. Inserted text whose lines start without indentation, such as the turns
      // after the history header, brings that shared indent to zero. In that case the template
      // lines keep their leading spaces.
      String prompt = StringsKt.trimIndent(new StringBuilder("\n            The user is learning the word or phrase \"").append(word).append("\".\n            Existing explanation for context (do not repeat in full):\n            ").append(explanation).append("\n\n            ").append(historyBlock).append(" User question: ").append(question).append("\n\n            PRIMARY RULE: Answer exactly what the user asked — match their count and format.\n            - If they ask to use the word in a sentence, for examples, or for usage: write sentences in English unless they explicitly asked for Hindi/Devanagari.\n            - If they ask for English sentences or examples in English, respond in English only with clear numbering.\n            - If they ask for Hindi or Devanagari, use Devanagari script.\n            - Otherwise respond in the same language the user used in their question, but never use Hindi/Devanagari for example sentences unless explicitly requested.\n            - Use clear structure (numbered lists, short paragraphs). Plain text only.\n            - Be concise and helpful. No section labels.\n            ").append(extraRules).append("\n        ").toString());

      MainActivity activity = this.activity;
      // Ordinal 0 is LLAMA and goes to the Groq chat call; ordinal 1 is GEMINI and goes to the AI
      // client. AiProvider has only these two constants, so the exception covers any other value.
      int ordinal = activity.aiProvider.ordinal();
      if (ordinal != 0) {
         if (ordinal != 1) {
            throw new kotlin.NoWhenBranchMatchedException();
         }
         // The key literal is trimmed; if it is blank, no request is made and the method falls
         // through to return null.
         String apiKey = StringsKt.trim((CharSequence) "YOUR_GEMINI_API_KEY").toString();
         if (!StringsKt.isBlank(apiKey)) {
            String reply = activity.getAiClient().generate(prompt, apiKey, false);
            if (reply != null) {
               // Only the Gemini reply is trimmed; a null reply also ends in the final null.
               return StringsKt.trim((CharSequence) reply).toString();
            }
         }
      } else {
         String apiKey = StringsKt.trim((CharSequence) "YOUR_GROQ_API_KEY").toString();
         if (!StringsKt.isBlank(apiKey)) {
            // The Groq result is returned as given, without trimming.
            return activity.callGroqChat(prompt, apiKey, false, null);
         }
      }
      return null;
   }
}
