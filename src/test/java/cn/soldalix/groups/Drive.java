package cn.soldalix.groups;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.ui.NormalActivity;

import com.baidu.location.LocationClient;

/**
 * Drives the app by hand: the server replacement starts (AppTest), the app starts from its
 * launcher activity under MGApp, and the steps of a file run one a line, each printing the texts
 * on screen and writing a screenshot to target/drive/. The host's part only: it starts the
 * activities the app starts, hands results back to their callers and drops finished ones.
 * <pre>
 * mvn -B -q test -Dtest=Drive -Dsteps=FILE      (default: src/test/resources/drive/example.steps)
 * mvn -B -q test -Dtest=Drive -Dsteps=FILE -Ddata=FOLDER   (the server starts from a school's data)
 * </pre>
 * With -Ddata, the folder (store.json, files/) is copied to target/drive-data, which the server
 * replacement keeps its data in, so the run leaves the folder as it was.
 * Steps: {@code start CLASS [key=value | key:b=true | key:i=1 | key:l=1]...} (an activity, or a
 * fragment hosted by NormalActivity), {@code type ID TEXT} (into the view, or the first text
 * field inside it; a slider takes a number), {@code click ID}, {@code click "TEXT"}, {@code back},
 * {@code wait SECONDS}, {@code location LAT LNG CITY} (the phone's place, its location allowed).
 * In a TEXT, {@code {sms NUMBER}} is the last code the SMS stand-in sent.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Drive extends AppTest {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request that started each activity of the stack (null for the first). */
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    private String lastToast;
    private Activity last;
    private final File shots = new File("target/drive");

    @Override
    protected File dataFolder() throws Exception {
        String data = System.getProperty("data");
        return data == null || data.isEmpty() ? null : copyData(new File(data), new File("target/drive-data"));
    }

    @Test
    public void steps() throws Exception {
        File file = new File(System.getProperty("steps", "src/test/resources/drive/example.steps"));
        shots.mkdirs();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        requests.add(null);
        open(launcher);
        follow();
        show(0, "launch");
        int n = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            step(line);
            show(++n, line);
        }
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        Activity top = top();
        switch (w[0]) {
            case "start":
                Class<?> c = Class.forName(w[1]);
                Intent intent = Fragment.class.isAssignableFrom(c)
                        ? NormalActivity.createFragmentIntent(top, c.asSubclass(Fragment.class))
                        : new Intent(top, c);
                for (String extra : line.split("\\s+")) {
                    Matcher m = Pattern.compile("([^=:]+)(?::([bil]))?=(.*)").matcher(extra);
                    if (m.matches()) {
                        String k = m.group(1), t = m.group(2), v = m.group(3);
                        if (t == null) intent.putExtra(k, v);
                        else if (t.equals("b")) intent.putExtra(k, Boolean.parseBoolean(v));
                        else if (t.equals("i")) intent.putExtra(k, Integer.parseInt(v));
                        else intent.putExtra(k, Long.parseLong(v));
                    }
                }
                top.startActivity(intent);
                break;
            case "type":
                View v = view(w[1]);
                String text = sms(w.length > 2 ? w[2] : "");
                if (v instanceof ProgressBar) {
                    ((ProgressBar) v).setProgress(Integer.parseInt(text));
                } else {
                    v = v instanceof EditText ? v : first(v, EditText.class);
                    ((EditText) v).setText(text);
                }
                break;
            case "click":
                View target = w[1].startsWith("\"") ? find(root(), 0, line.substring(line.indexOf('"') + 1,
                        line.lastIndexOf('"'))) : view(w[1]);
                if (target == null) {
                    throw new IllegalStateException("nothing on screen shows " + line.substring(6));
                }
                while (!target.isClickable() && target.getParent() instanceof View
                        && !(target.getParent() instanceof AdapterView)) {
                    target = (View) target.getParent();
                }
                if (!target.isClickable() && target.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                } else {
                    target.performClick();
                }
                break;
            case "back":
                Dialog d = dialog();
                if (d != null) d.onBackPressed();
                else top.onBackPressed();
                break;
            case "wait":
                for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000);
                     System.currentTimeMillis() < end; ) {
                    pass();
                    follow();
                }
                break;
            case "location":
                // The phone is at LAT LNG in CITY, its location on and allowed to the app (as set
                // in its settings before), and the location service names the city.
                String[] at = line.split("\\s+", 4);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
                shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
                Location here = new Location(LocationManager.NETWORK_PROVIDER);
                here.setLatitude(Double.parseDouble(at[1]));
                here.setLongitude(Double.parseDouble(at[2]));
                here.setTime(System.currentTimeMillis());
                shadowOf(locations).simulateLocation(here);
                LocationClient.locateIn(null, at[3], null);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        pass();
        follow();
    }

    /** About a second passes, on the app's clock too, while replies arrive. */
    private static void pass() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * Starts what the app started (CLEAR_TOP and CLEAR_TASK close what they close), drops what
     * finished and hands its result to its caller; the activity on top is the resumed one.
     */
    private void follow() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            // The started activities are kept by the instrumentation, which any activity's shadow reads.
            ShadowActivity.IntentForResult next = shadowOf(last).getNextStartedActivityForResult();
            if (next != null) {
                changed = true;
                if (next.intent.getComponent() == null) {
                    System.out.println("[drive] outside the app: " + next.intent);
                } else {
                    int flags = next.intent.getFlags();
                    for (int i = stack.size() - 1; i >= 0; i--) {
                        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                                && stack.subList(0, i + 1).stream().anyMatch(c -> c.get().getComponentName()
                                .equals(next.intent.getComponent()))) {
                            stack.get(i).get().finish();
                            requests.set(i, null);
                        }
                    }
                    drop();
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).pause().stop();
                    }
                    requests.add(next);
                    open(next.intent);
                }
            }
            changed |= drop();
            if (changed) {
                pass();
            }
        }
        if (stack.isEmpty()) {
            throw new IllegalStateException("the app has closed");
        }
    }

    /** Drops the finished activities, handing each one's result to the activity below it. */
    private boolean drop() {
        boolean dropped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                ShadowActivity.IntentForResult r = requests.remove(i);
                if (wasTop) c.pause().stop();
                c.destroy();
                System.out.println("[drive] finished " + c.get().getClass().getSimpleName());
                if (r != null && r.requestCode >= 0 && i > 0) {
                    shadowOf(stack.get(i - 1).get()).receiveResult(r.intent,
                            shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                if (wasTop && i > 0) {
                    stack.get(i - 1).start().resume();
                }
                dropped = true;
            }
        }
        return dropped;
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, intent);
        stack.add(ac);
        last = ac.get();
        ac.setup().visible();
        System.out.println("[drive] started " + c.getSimpleName());
        pass();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The dialog on top, else the top activity's window. */
    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The shown view with the id that is drawn last (on top), in the dialog or else the activity. */
    private View view(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        View v = id == 0 ? null : find(root(), id, null);
        if (v == null && id != 0) {
            v = find(top().getWindow().getDecorView(), id, null);
        }
        if (v == null) {
            throw new IllegalStateException("no view with id " + idName + " on screen");
        }
        return v;
    }

    /** The last shown view with the id, or else showing the text. */
    private static View find(View v, int id, String text) {
        if (!v.isShown()) return null;
        View found = (text == null ? v.getId() == id
                : v instanceof TextView && text.contentEquals(((TextView) v).getText())) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View inner = find(((ViewGroup) v).getChildAt(i), id, text);
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    private String sms(String text) {
        Matcher m = Pattern.compile("\\{sms (\\S+)}").matcher(text);
        return m.find() ? m.replaceAll(server.lastSmsCode(m.group(1))) : text;
    }

    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" | ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Prints the texts on screen and saves the screen (with a dialog on top) as a PNG. */
    private void show(int n, String step) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        StringBuilder out = new StringBuilder();
        texts(root(), out);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            out.append(" | toast: ").append(toast);
        }
        lastToast = toast;
        System.out.println("[drive] " + n + " " + step + " -> " + top().getClass().getSimpleName() + out);
        try (FileOutputStream f = new FileOutputStream(new File(shots, String.format("%02d-%s.png", n,
                step.split("\\s+")[0])))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
    }
}
