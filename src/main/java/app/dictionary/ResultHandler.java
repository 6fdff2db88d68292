/*
 * One Function1 that does either of two jobs, chosen by mode. Mode 0 takes a Firestore snapshot of
 * version settings and caches a complete set in shared preferences. It falls back to the cached
 * set when the snapshot lacks one, then either applies the settings or shows the consent dialog.
 * Any other mode turns an Etymology into a vertical list of text views for the enrichment panel
 * and returns that layout. The meaning of state and context depends on the mode, so the
 * constructor arguments must match that mode's casts.
 */
package app.dictionary;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.firestore.DocumentSnapshot;
import com.xr.aidictionary.MainActivity;
import com.xr.aidictionary.R;

import app.dailywords.VersionChecker;
import app.dictionary.model.Etymology;
import app.dictionary.model.Morpheme;
import app.ui.EnrichmentPanel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import widget.StatusLabel;

import java.util.List;

public final class ResultHandler implements Function1 {
   public final int mode;
   public final Object state;
   public final Object context;

   /**
    * Mode 0 expects a VersionChecker and an ActivityHolder; every other mode expects a StatusLabel
    * and an EnrichmentPanel.
    */
   public ResultHandler(int mode, Object state, Object context) {
      this.mode = mode;
      this.state = state;
      this.context = context;
   }

   @Override
   public final Object invoke(Object value) {
      int mode = this.mode;
      Object context = this.context;
      Object state = this.state;
      switch (mode) {
         case 0: {
            VersionChecker checker = (VersionChecker) state;
            ActivityHolder callback = (ActivityHolder) context;
            DocumentSnapshot snapshot = (DocumentSnapshot) value;
            boolean exists = snapshot.exists();
            VersionConfig config = null;
            // A config is built only when the document exists and both version codes are present.
            // The four strings may be missing, and VersionConfig fills in defaults for them.
            if (exists) {
               Long minimum = snapshot.getLong("minimum_version_code");
               if (minimum != null) {
                  long minimumValue = minimum;
                  Long latest = snapshot.getLong("latest_version_code");
                  if (latest != null) {
                     long latestValue = latest;
                     config = new VersionConfig(minimumValue, latestValue, snapshot.getString("status"),
                           snapshot.getString("discontinue_message"), snapshot.getString("update_message"),
                           snapshot.getString("play_store_url"));
                  }
               }
            }

            // Only a freshly fetched config is written, and what is stored are its defaulted
            // strings rather than nulls.
            if (config != null) {
               ((SharedPreferences) checker.prefs).edit().putLong("minimum_version_code", config.minimumVersionCode)
                     .putLong("latest_version_code", config.latestVersionCode).putString("status", config.status)
                     .putString("discontinue_message", config.discontinueMessage).putString("update_message", config.updateMessage)
                     .putString("play_store_url", config.playStoreUrl).apply();
            }

            // When the document is missing or incomplete, the last cached values are used, so
            // settings from an earlier fetch still apply.
            if (config == null) {
               config = checker.loadCachedConfig();
            }

            // With neither fresh nor cached settings, the consent dialog is shown and no version
            // settings are applied.
            if (config == null) {
               MainActivity activity = callback.activity;
               activity.showConsentDialog();
            } else {
               checker.applyConfig(callback, config, true);
            }

            return Unit.INSTANCE;
         }
         default: {
            StatusLabel label = (StatusLabel) state;
            EnrichmentPanel panel = (EnrichmentPanel) context;
            Etymology etymology = (Etymology) value;
            List relatedWords = etymology.getRelatedWords();
            String modernMeaning = etymology.getModernMeaning();
            String originalMeaning = etymology.getOriginalMeaning();
            String rootLanguage = etymology.getRootLanguage();
            boolean aiGenerated = etymology.getAiGenerated();
            // The label shows only for AI-generated etymologies and is hidden for all others.
            label.textView.setVisibility(aiGenerated ? View.VISIBLE : View.GONE);
            // The panel's loadingView holds the activity here and is cast to serve as the context
            // for the new views.
            LinearLayout layout = new LinearLayout((MainActivity) panel.loadingView);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Each line appears only when its source text is non-blank, so an etymology with only
            // blank fields and no related words yields an empty layout. The order is root
            // language, morphemes, original meaning, modern meaning, then related words.
            if (!kotlin.text.StringsKt.isBlank(rootLanguage)) {
               layout.addView(panel.createBodyText("Root language: ".concat(rootLanguage)));
            }

            // Morphemes whose root is blank are skipped. A blank meaning is shown as a dash.
            for (Morpheme morpheme : (List<Morpheme>) etymology.getMorphemes()) {
               if (!kotlin.text.StringsKt.isBlank(morpheme.getRoot())) {
                  String meaning = morpheme.getMeaning();
                  if (kotlin.text.StringsKt.isBlank(meaning)) {
                     meaning = "—";
                  }
                  // Example: the root "bene" with a blank meaning is shown as "bene → —".
                  layout.addView(panel.createBodyText(morpheme.getRoot() + " → " + meaning));
               }
            }

            if (!kotlin.text.StringsKt.isBlank(originalMeaning)) {
               layout.addView(panel.createBodyText("Originally: ".concat(originalMeaning)));
            }

            if (!kotlin.text.StringsKt.isBlank(modernMeaning)) {
               layout.addView(panel.createBodyText("Now means: ".concat(modernMeaning)));
            }

            // The heading appears only when there is at least one related word. Each word is
            // tappable through ClickAction kind 10.
            if (!relatedWords.isEmpty()) {
               TextView heading = new TextView((MainActivity) panel.loadingView);
               heading.setText("Related words");
               heading.setTextColor(ContextCompat.getColor(heading.getContext(), R.color.card_heading));
               heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
               heading.setTypeface(heading.getTypeface(), Typeface.BOLD);
               heading.setPadding(0, 0, 0, (int) panel.dpToPx(6.0F));
               layout.addView(heading);

               for (String relatedWord : (List<String>) relatedWords) {
                  TextView wordView = new TextView(layout.getContext());
                  wordView.setText(relatedWord);
                  wordView.setTextColor(ContextCompat.getColor(wordView.getContext(), R.color.chip_dict_text));
                  // setTextSize with a single float uses sp, the same unit the heading sets
                  // explicitly.
                  wordView.setTextSize(14.0F);
                  wordView.setPadding(0, (int) panel.dpToPx(4.0F), 0, (int) panel.dpToPx(4.0F));
                  wordView.setOnClickListener(new ClickAction(10, panel, relatedWord));
                  layout.addView(wordView);
               }
            }

            // The layout is the result handed back to the caller, whereas mode 0 returns Unit.
            return layout;
         }
      }
   }
}
