/*
 * Drives the app by hand from standard input inside a Robolectric run, with a StandInServer open
 * for the whole session. run picks the start activity from system properties and launches it. It
 * then loops: it lets the main looper run, prints the screen and reads one command, until quit,
 * the end of input, or no activity being left. Activities sit in a stack of controllers whose top
 * is the one in front. After each command, followActivities pushes activities the app starts by
 * class and pops finishing ones. view resolves a command's target by resource id name or by shown
 * text, inside the dialog that dialogOf finds when one shows. printScreen uses toastsSeen and
 * engine to report each new toast and spoken text only once.
 */
package com.xr.aidictionary;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.speech.tts.TextToSpeech;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/**
 * Not a test (surefire leaves it out): the host's part of the start command, a user's fingers.
 * Commands on stdin: type ID TEXT | tap ID-or-text | hold ID-or-text | ime ID | rotate | back | wait N | show | shot FILE |
 * restart | quit. After each, prints the screen's visible texts, the dialog over it (which alone takes the commands
 * while it shows) and new toasts. restart closes the app and starts it again in the same install (its stored
 * preferences stay).
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveSession {
    /**
     * Top is the activity in front; an empty stack ends the session.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * How many toasts were already reported, so printScreen reports only when that count grows.
     */
    private int toastsSeen;
    /**
     * The speech engine already made ready, so launch does not fire onInit on it a second time.
     */
    private TextToSpeech engine;
    /**
     * Kept for restart, which launches the same class with a copy of startIntent.
     */
    private Class<? extends Activity> startClass;
    private Intent startIntent;

    @Test
    public void run() throws Exception {
        try (StandInServer ignored = StandInServer.start()) {
            Intent intent = new Intent();
            Class<? extends Activity> start = MainActivity.class;
            // Only the property value ProcessTextActivity changes the start: that activity gets a
            // plain-text ACTION_PROCESS_TEXT intent carrying app.text, while any other value
            // starts MainActivity with an empty intent.
            if (System.getProperty("app.activity").equals("ProcessTextActivity")) {
                start = ProcessTextActivity.class;
                intent.setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                        .putExtra(Intent.EXTRA_PROCESS_TEXT, System.getProperty("app.text"));
            }
            startClass = start;
            startIntent = intent.setClass(RuntimeEnvironment.getApplication(), start);
            // A copy is passed, so startIntent stays as built for later restarts.
            launch(start, new Intent(startIntent));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            // Each pass lets queued work run for 3 seconds, prints the screen, prompts and reads a
            // line; the end of input or quit leaves the loop, and so does the stack emptying after
            // a command.
            for (String line; !stack.isEmpty(); ) {
                settle(3000);
                printScreen();
                System.out.print("> ");
                System.out.flush();
                if ((line = in.readLine()) == null || line.trim().equals("quit")) break;
                command(line.trim());
            }
        }
    }

    private void command(String line) throws Exception {
        // At most three parts, so the text given to type keeps its spaces: type inputWord ice
        // cream gives ID inputWord and TEXT ice cream. tap and hold take the whole rest of the
        // line instead, so their label may hold spaces.
        String[] parts = line.split("\\s+", 3);
        Activity activity = stack.peek().get();
        switch (parts[0]) {
            case "type":
                View field = view(parts[1]);
                // type with no text clears the field.
                if (field != null) ((TextView) field).setText(parts.length > 2 ? parts[2] : "");
                break;
            case "tap":
                View target = view(line.substring(4));
                // A list row is clicked through its list, with the row's position, so the list's
                // item listener runs rather than the row's own click.
                if (target != null && target.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                } else if (target != null) target.performClick();
                break;
            case "hold":
                View held = view(line.substring(5));
                if (held != null && held.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) held.getParent();
                    int position = list.getPositionForView(held);
                    // Holding a row whose list has no long-click listener does nothing.
                    if (list.getOnItemLongClickListener() != null) {
                        list.getOnItemLongClickListener().onItemLongClick(list, held, position, list.getItemIdAtPosition(position));
                    }
                } else if (held != null) held.performLongClick();
                break;
            case "ime":
                View input = view(parts[1]);
                if (input != null) ((TextView) input).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                break;
            case "rotate":
                // Recreates the activity as a configuration change would, which is how a rotation
                // reaches it.
                stack.peek().recreate();
                break;
            case "back":
                // Back goes to a showing dialog first; otherwise it goes through the activity's
                // OnBackPressedDispatcher, so registered callbacks get it.
                if (dialogOf(activity) != null) dialogOf(activity).onBackPressed();
                else ((androidx.activity.ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
                break;
            case "wait":
                // N is in seconds.
                settle(Long.parseLong(parts[1]) * 1000);
                break;
            case "shot":
                shot(activity, parts[1]);
                break;
            case "restart":
                // Closes every activity from the top, dismissing its dialog first, then starts the
                // start class again; stored preferences stay because the same application runs on.
                while (!stack.isEmpty()) {
                    Dialog dialog = dialogOf(stack.peek().get());
                    if (dialog != null) dialog.dismiss();
                    stack.pop().pause().stop().destroy();
                }
                launch(startClass, new Intent(startIntent));
                break;
            case "show":
            case "":
                break;
            default:
                System.out.println("(commands: type ID TEXT | tap ID-or-text | hold ID-or-text | ime ID | rotate | back | wait N | show | shot FILE | restart | quit)");
        }
        // Every command ends by letting work run for 300 ms and then following any activity
        // started or finished.
        settle(300);
        followActivities();
    }

    private void launch(Class<? extends Activity> type, Intent intent) {
        stack.push(Robolectric.buildActivity(type, intent).setup());
        // The device's speech engine: US English installed, ready once the activity made its engine.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine != null && Shadows.shadowOf(engine).getOnInitListener() != null && engine != this.engine) {
            this.engine = engine;
            ShadowTextToSpeech.addLanguageAvailability(Locale.US);
            Shadows.shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
    }

    /** What the Android host does with the app's own start requests, and with a finished activity. */
    @SuppressWarnings("unchecked")
    private void followActivities() throws Exception {
        // getNextStartedActivity takes the next start request off the queue. A request with a
        // component is launched and pushed; one without, such as a link view, is only printed.
        Intent next = Shadows.shadowOf(stack.peek().get()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("(started " + next.getComponent().getShortClassName() + ")");
            launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
        } else if (next != null) {
            System.out.println("(opened " + next.getAction() + " " + next.getDataString() + ")");
        }
        // Finishing activities are popped from the top until one still running is in front.
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            System.out.println("(" + stack.peek().get().getClass().getSimpleName() + " closed)");
            stack.pop().destroy();
        }
    }

    private View view(String idOrText) {
        Dialog dialog = dialogOf(stack.peek().get());
        // While a dialog shows, lookups search only its window, so views of the activity behind
        // cannot be reached.
        View root = (dialog != null ? dialog.getWindow() : stack.peek().get().getWindow()).getDecorView();
        // getIdentifier returns 0 when the package has no id of that name, and only then is the
        // argument matched as a shown text: tap btnMenu finds by id, tap Delete by label, and a
        // label that equals an id name goes by id.
        int id = root.getResources().getIdentifier(idOrText, "id", root.getContext().getPackageName());
        View found = id != 0 ? root.findViewById(id) : byText(root, idOrText);
        if (found == null) System.out.println("(no view '" + idOrText + "')");
        return found;
    }

    private static View byText(View v, String label) {
        // Depth first, in child order; the first shown TextView whose text equals the label,
        // ignoring case, wins, so a repeated label always resolves to the earliest one, Buttons
        // included.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equalsIgnoreCase(label)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Alternates 20 ms of looper time with 20 ms of real sleep, so work posted from other
        // threads runs as it arrives; settle(300) makes about 15 rounds.
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private void shot(Activity activity, String file) throws Exception {
        // Drawing needs Robolectric's native graphics mode; otherwise only a note is printed.
        if (GraphicsMode.Mode.valueOf(System.getProperty("robolectric.graphicsMode")) != GraphicsMode.Mode.NATIVE) {
            System.out.println("(no screenshot: Robolectric has no native graphics for this machine)");
            return;
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + file + ")");
    }

    private void printScreen() {
        if (stack.isEmpty()) return;
        Activity activity = stack.peek().get();
        StringBuilder sb = new StringBuilder("----- " + activity.getClass().getSimpleName() + " -----\n");
        dump(activity.getWindow().getDecorView(), sb);
        Dialog dialog = dialogOf(activity);
        if (dialog != null) {
            sb.append("----- dialog -----\n");
            dump(dialog.getWindow().getDecorView(), sb);
        }
        // When several toasts appeared since the last print, only the latest text is shown, and
        // only once.
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        // The spoken text is cleared after printing, so each utterance is reported once.
        if (engine != null && Shadows.shadowOf(engine).getLastSpokenText() != null) {
            sb.append("[spoken] ").append(Shadows.shadowOf(engine).getLastSpokenText()).append('\n');
            Shadows.shadowOf(engine).clearLastSpokenText();
        }
        System.out.print(sb);
        System.out.flush();
    }

    /** The dialog showing over the activity (the last shown), or null: it takes the taps while it shows. */
    private static Dialog dialogOf(Activity activity) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            android.content.Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) context = ((ContextWrapper) context).getBaseContext();
            if (dialog.isShowing() && context == activity) found = dialog;
        }
        return found;
    }

    private static void dump(View v, StringBuilder sb) {
        // A view that is not shown is skipped together with its children.
        if (!v.isShown()) return;
        // Resource ids of the app package have 0x7f in their top byte; only those get a name, and
        // any other id prints empty.
        String id = (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // EditText is checked before Button, and both are TextViews; inputs and buttons are
            // printed even when empty, other texts only when they hold text.
            String kind = v instanceof EditText ? "[input " + id + "] " : v instanceof Button ? "[button " + id + "] " : "";
            if (!kind.isEmpty() || t.length() > 0) sb.append(kind).append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
