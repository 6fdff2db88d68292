/*
 * Click handler for the quiz screen, with mode picking the action. Modes 0, 1 and 4 and unknown
 * modes close the screen; 2 moves to the next question or to the results; 3 opens the review; 5
 * returns to the results. Mode 2 changes the activity's shared quiz state before asking it to
 * redraw.
 */
package app.dictionary;

import android.view.View;

import com.xr.aidictionary.QuizActivity;
import quiz.QuizPhase;

public final class QuizClickListener implements View.OnClickListener {
    public final int mode;
    public final QuizActivity activity;

    public QuizClickListener(QuizActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        final QuizActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.finish();
                return;
            case 2:
                // Once the index reaches the last index of the question list, the quiz ends.
                // Otherwise it advances, clearing the answered flag before the next question is
                // drawn.
                if (activity.getQuizState().currentIndex >= kotlin.collections.CollectionsKt.getLastIndex(activity.getQuizState().questions)) {
                    // Example: with 10 questions the last index is 9, so a press at index 9 shows
                    // the results. An empty list gives -1, so any index goes straight to the
                    // results.
                    activity.getQuizState().phase = QuizPhase.RESULTS;
                    activity.showResults();
                } else {
                    // The index, the answered flag and the phase are all updated before
                    // showQuestion redraws the screen.
                    activity.getQuizState().currentIndex++;
                    activity.getQuizState().answered = false;
                    activity.getQuizState().phase = QuizPhase.QUESTION;
                    activity.showQuestion(false);
                }
                return;
            case 3:
                activity.showReview();
                return;
            case 4:
                activity.finish();
                return;
            case 5:
                activity.showResults();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
