/*
 * Touch handler for three uses, picked by mode. Modes 0 and 1 pass the event to the activity's
 * swipe handling with the flag false or true. Any other mode treats each finger lift as a tap on a
 * double-tap detector.
 */
package app.dictionary;

import android.view.MotionEvent;
import android.view.View;

import com.xr.aidictionary.MainActivity;
import gesture.DoubleTapDetector;

public final class TouchListener implements View.OnTouchListener {
   public final int mode;
   public final Object target;

   public TouchListener(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      switch(this.mode) {
         case 0:
            MainActivity activity = (MainActivity)this.target;
            return activity.handleSwipeTouch(event, false);
         case 1:
            MainActivity otherActivity = (MainActivity)this.target;
            return otherActivity.handleSwipeTouch(event, true);
         default:
            DoubleTapDetector detector = (DoubleTapDetector)this.target;
            // Only ACTION_UP counts, and the handler returns false, so the event is not consumed
            // here.
            if (event.getAction() == MotionEvent.ACTION_UP) {
               long elapsed = System.currentTimeMillis() - detector.lastTapTime;
               // A lift more than 300 ms after the previous one, or a clock that moved backwards,
               // disarms first. dispatchTap therefore sees armed true only for a lift within 300
               // ms of the last one: lifts at 1000 and 1200 ms are 200 ms apart and stay armed.
               if (elapsed < 0L || elapsed > 300L) {
                  detector.armed = false;
               }

               detector.dispatchTap();
               detector.armed = true;
               detector.lastTapTime = System.currentTimeMillis();
            }

            return false;
      }
   }
}
