package cn.soldalix.groups;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.services.MGJobServer;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.google.gson.JsonObject;
import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenCommAgent;

import stubserver.VboxStandIn;
import stubserver.WeChatClient;

/**
 * Drives the app by hand: the server replacement starts (AppTest), the app starts from its
 * launcher activity under MGApp, and the steps of a file run one a line, each printing the texts
 * on screen and writing a screenshot to target/drive/. The host's part only: it starts the
 * activities the app starts, hands results back to their callers and drops finished ones, answers
 * permission requests as a user tapping Allow, binds the app's services (Robolectric's real bound
 * services), and is the device: storage mounted, location on, a media store, a microphone and a
 * media player.
 * <pre>
 * mvn -B -q test -Dtest=Drive -Dsteps=FILE      (default: src/test/resources/drive/example.steps)
 * mvn -B -q test -Dtest=Drive -Dsteps=FILE -Ddata=FOLDER   (the server starts from a school's data)
 * </pre>
 * With -Ddata, the folder (store.json, files/) is copied to target/drive-data, which the server
 * replacement keeps its data in, so the run leaves the folder as it was.
 * With -Dpush=true, Debian's MQTT broker runs on this machine and the server hands its address to
 * the app at login (as PushTest does), and the host runs the push line's services that the app
 * starts (its job service and the core service).
 * Steps: {@code start CLASS [key=value | key="a value" | key:b=true | key:i=1 | key:l=1]...} (an
 * activity, or a fragment hosted by NormalActivity), {@code type ID TEXT} (into the view, or the
 * first text field inside it; a slider takes a number, a star bar its stars, tapped), {@code enter ID} (the
 * keyboard's action key pressed in that text field), {@code click ID [N]}
 * (the last drawn, or the N-th from the top), {@code click "TEXT"},
 * {@code turn ID ROWS} (a wheel dragged by that many rows), {@code file FILE} (onto the device,
 * listed by its media store), {@code back}, {@code wait SECONDS}, {@code location LAT LNG CITY}
 * (the phone's place, its location allowed), {@code pen on MAC} (a smart pen switched on near the phone),
 * {@code pen write PAGE X,Y X,Y...} (a stroke written with the connected pen, in paper units),
 * {@code band MAC NAME} (a band held to the phone, heard by the running scans),
 * {@code phone MOBILE PASSWORD METHOD PATH [JSON]} (another member, on their own phone, signs in and
 * sends that request to the server), {@code home} (the user leaves the app for the home screen),
 * {@code notification "TEXT"} (the user taps the posted notification showing TEXT). In a TEXT, {@code {sms NUMBER}} is the last code the
 * SMS stand-in sent, {@code {picture}} the last picture code the server drew.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Drive.Microphone.class)
public class Drive extends AppTest {

    /** The clips the microphone recorded, by their file; any other source plays for a second. */
    private static final Map<DataSource, ShadowMediaPlayer.MediaInfo> CLIPS = new HashMap<>();

    /**
     * The device's microphone, which Robolectric's recorder lacks: a voice recording (AMR-NB) is
     * written to its file as silence, a header at the start and one empty frame each 20 ms when
     * it ends (stop, reset or release); the media player then knows the clip's length.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long started = -1;

        private void write(byte[] bytes, boolean append) {
            try (FileOutputStream out = new FileOutputStream(getOutputPath(), append)) {
                out.write(bytes);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB && getOutputPath() != null) {
                write("#!AMR\n".getBytes(StandardCharsets.US_ASCII), false);
                started = SystemClock.uptimeMillis();
            }
        }

        private void end() {
            if (started >= 0) {
                int length = (int) (SystemClock.uptimeMillis() - started);
                byte[] frames = new byte[length / 20];
                Arrays.fill(frames, (byte) 0x7C);
                write(frames, true);
                CLIPS.put(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo(length, 0));
                started = -1;
            }
        }

        @Implementation
        @Override
        protected void stop() {
            end();
            super.stop();
        }

        @Implementation
        @Override
        protected void reset() {
            end();
            super.reset();
        }

        @Implementation
        @Override
        protected void release() {
            end();
            super.release();
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request that started each activity of the stack (null for the first). */
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    private String lastToast;
    private Activity last;
    private final File shots = new File("target/drive");
    private DeviceMediaStore media;
    /** The steps file's folder, which a step's FILE is relative to. */
    private File dir;
    private VboxStandIn box;
    /** The services the host runs for the app, by class (a -Dpush run). */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** True while the user is away from the app (home screen): its top activity is stopped. */
    private boolean away;

    /** Robolectric's switch for binding services as Android does: created, bound, destroyed. */
    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    @After
    public void leaveDevice() throws Exception {
        System.clearProperty(REAL_SERVICES);
        CLIPS.clear();
        if (box != null) {
            box.stop();
        }
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        if (broker != null) {
            broker.destroy();
        }
    }

    @Override
    protected File dataFolder() throws Exception {
        String data = System.getProperty("data");
        return data == null || data.isEmpty() ? null : copyData(new File(data), new File("target/drive-data"));
    }

    @Test
    public void steps() throws Exception {
        File file = new File(System.getProperty("steps", "src/test/resources/drive/example.steps"));
        dir = file.getAbsoluteFile().getParentFile();
        shots.mkdirs();
        // The device: storage mounted, location on, its media store, a media player that plays
        // what it is given (a recorded clip, a raw resource, a file); services bound as on Android.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        locationOn(RuntimeEnvironment.getApplication());
        media = DeviceMediaStore.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> CLIPS.getOrDefault(source, new ShadowMediaPlayer.MediaInfo()));
        System.setProperty(REAL_SERVICES, "true");
        // The app bound its Bluetooth service as it started, before the device bound services for
        // real: the service is created now and handed to that connection, as Android does.
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            if (c instanceof MGApp.BleServiceConnection) {
                Intent bind = new Intent(RuntimeEnvironment.getApplication(), BLEServices.class);
                IBinder binder = Robolectric.buildService(BLEServices.class, bind).create().get().onBind(bind);
                c.onServiceConnected(bind.getComponent(), binder);
            }
        }
        // The WeChat client (its billing stand-in), which answers a pay request unpaid.
        WeChatClient.install(RuntimeEnvironment.getApplication());
        // A place's recording box (a device on the school's network): a stand-in on this machine,
        // at the address of each place that names it {vbox}.
        for (JsonObject place : server.getStore().list("visionPlaces")) {
            if (place.has("centralControlAddress") && "{vbox}".equals(place.get("centralControlAddress").getAsString())) {
                box = box != null ? box : VboxStandIn.start();
                place.addProperty("centralControlAddress", box.url());
                server.getStore().put("visionPlaces", place.get("id").getAsString(), place);
            }
        }
        if (Boolean.getBoolean("push")) {
            startBroker(System.getProperty("data", "").isEmpty() ? null : new File("target/drive-data"));
        }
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
                Matcher m = Pattern.compile("\\s([^\\s=:]+)(?::([bil]))?=(?:\"([^\"]*)\"|(\\S*))").matcher(line);
                while (m.find()) {
                    String k = m.group(1), t = m.group(2), v = m.group(3) != null ? m.group(3) : m.group(4);
                    if (t == null) intent.putExtra(k, v);
                    else if (t.equals("b")) intent.putExtra(k, Boolean.parseBoolean(v));
                    else if (t.equals("i")) intent.putExtra(k, Integer.parseInt(v));
                    else intent.putExtra(k, Long.parseLong(v));
                }
                top.startActivity(intent);
                break;
            case "type":
                View v = scrollToId(w[1]);
                String text = fill(w.length > 2 ? w[2] : "");
                if (v instanceof RatingBar) {
                    // a finger taps the bar in the last step of that many stars (0: left of it, clearing them)
                    RatingBar bar = (RatingBar) v;
                    float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
                    float stars = Float.parseFloat(text);
                    float x = stars <= 0 ? -1f : bar.getPaddingLeft() + width * stars / bar.getNumStars()
                            - width / (2f * bar.getMax());
                    long at = SystemClock.uptimeMillis();
                    bar.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
                    bar.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
                } else if (v instanceof ProgressBar) {
                    ((ProgressBar) v).setProgress(Integer.parseInt(text));
                } else {
                    EditText empty = firstEmpty(root(), v.getId());
                    v = empty != null ? empty : v instanceof EditText ? v : first(v, EditText.class);
                    ((EditText) v).setText(text);
                }
                break;
            case "enter":
                // the keyboard's action key (search, done...) pressed in that text field
                View f = scrollToId(w[1]);
                TextView field = f instanceof EditText ? (EditText) f : first(f, EditText.class);
                int imeAction = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                field.onEditorAction(imeAction == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : imeAction);
                break;
            case "click":
                // A link in a text (a number, an address) is tapped where it stands, as a finger does.
                if (w[1].startsWith("\"") && tapLink(root(), line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')))) {
                    break;
                }
                View target = w[1].startsWith("\"") ? scrollTo(line.substring(line.indexOf('"') + 1,
                        line.lastIndexOf('"')).replace("\\n", "\n")) : w.length > 2 ? nth(w[1], Integer.parseInt(w[2])) : view(w[1]);
                if (target == null) {
                    throw new IllegalStateException("nothing on screen shows " + line.substring(6));
                }
                while (!target.isClickable() && target.getParent() instanceof View
                        && !(target.getParent() instanceof AdapterView)) {
                    // A finger on the text lands on a clickable view laid over it, if one is.
                    View over = over(target);
                    target = over != null ? over : (View) target.getParent();
                }
                if (!target.isClickable() && target.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                } else {
                    target.performClick();
                }
                break;
            case "turn":
                View wheel = view(w[1]);
                if (!(wheel instanceof WheelNumTextView)) {
                    throw new IllegalStateException(w[1] + " is no wheel");
                }
                turn((WheelNumTextView) wheel, Integer.parseInt(w[2]));
                break;
            case "draw":
                // a finger draws one stroke across the view (a signature pad): down, a zigzag, up
                View pad = view(w[1]);
                long t0 = SystemClock.uptimeMillis();
                float pw = pad.getWidth(), ph = pad.getHeight();
                float[][] pts = {{.2f, .6f}, {.35f, .3f}, {.5f, .7f}, {.65f, .3f}, {.8f, .6f}};
                for (int i = 0; i < pts.length; i++) {
                    int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pts.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                    pad.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20 * i, action, pw * pts[i][0], ph * pts[i][1], 0));
                }
                break;
            case "file":
                File from = dir.toPath().resolve(line.substring(5).trim()).toFile();
                String mime = URLConnection.guessContentTypeFromName(from.getName());
                // A picture or a video goes into the camera roll, any other file into the downloads.
                File folder = mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))
                        ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                        : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                folder.mkdirs();
                File to = new File(folder, from.getName());
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                media.add(to);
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
            case "place":
                // The map knows a place NAME at LAT LNG in CITY (what a map service holds around a
                // school); the map's nearby search finds it.
                String[] place = line.split("\\s+", 5);
                Places.add(place[4], place[3], new LatLng(Double.parseDouble(place[1]), Double.parseDouble(place[2])));
                break;
            case "pen":
                // The user switches the smart pen with that address on, near the phone (pen on MAC),
                // or writes a stroke with the connected pen on a page (pen write PAGE X,Y X,Y...; paper units).
                if ("on".equals(w[1])) {
                    PenCommAgent.switchOn(w[2]);
                    break;
                }
                String[] p = line.split("\\s+");
                if (!"write".equals(w[1]) || p.length < 5) throw new IllegalArgumentException("unknown step: " + line);
                Dot[] dots = new Dot[p.length - 3];
                for (int i = 0; i < dots.length; i++) {
                    String[] xy = p[i + 3].split(",");
                    Dot dot = new Dot();
                    dot.PageID = Integer.parseInt(p[2]);
                    dot.x = Integer.parseInt(xy[0]);
                    dot.y = Integer.parseInt(xy[1]);
                    dot.type = i == 0 ? Dot.DotType.PEN_DOWN : i == dots.length - 1 ? Dot.DotType.PEN_UP : Dot.DotType.PEN_MOVE;
                    dot.force = i == dots.length - 1 ? 0 : 90;
                    dot.timelong = System.currentTimeMillis() + 10L * i;
                    dots[i] = dot;
                }
                PenCommAgent.GetInstance(top).write(dots);
                break;
            case "band":
                // A band with that address and advertised name is held to the phone: the Bluetooth
                // scans running hear its advertisement.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice band = adapter.getRemoteDevice(w[1]);
                shadowOf(band).setName(w[2]);
                for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(band, null, -40, 0L));
                }
                break;
            case "phone":
                // Another member, on their own phone: signs in and sends the request with their session.
                String[] r = line.split("\\s+", 6);
                String token = call("POST", "/base/aas/auth.json", "application/x-www-form-urlencoded",
                        "accountName=" + r[1] + "&password=" + r[2], null)
                        .getAsJsonObject("userData").get("tokenId").getAsString();
                System.out.println("[drive] " + r[1] + "'s phone: " + call(r[3], r[4], "application/json",
                        r.length > 5 ? r[5] : null, token));
                break;
            case "home":
                // The user leaves the app for the home screen: the page on top pauses and stops.
                stack.get(stack.size() - 1).pause().stop();
                away = true;
                break;
            case "notification":
                // The user taps the posted notification that shows the text: its content intent is sent.
                String shown = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
                Notification tapped = null;
                for (Notification n : shadowOf(RuntimeEnvironment.getApplication()
                        .getSystemService(NotificationManager.class)).getAllNotifications()) {
                    if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains(shown)
                            || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(shown)) {
                        tapped = n;
                    }
                }
                if (tapped == null || tapped.contentIntent == null) {
                    throw new IllegalStateException("no notification shows " + shown);
                }
                System.out.println("[drive] tapped the notification " + tapped.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + tapped.extras.getCharSequence(Notification.EXTRA_TEXT));
                tapped.contentIntent.send();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        pass();
        follow();
    }


    /** Runs the push line's services the app started (its job service, the core service), as Android does. */
    private void runServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = started.getComponent() == null ? null : started.getComponent().getClassName();
            Class<? extends Service> c = MGJobServer.class.getName().equals(name) ? MGJobServer.class
                    : CoreService.class.getName().equals(name) ? CoreService.class : null;
            if (broker == null || c == null) {
                continue;
            }
            ServiceController<? extends Service> service = services.get(c);
            if (service == null) {
                service = Robolectric.buildService(c, started).create();
                services.put(c, service);
                System.out.println("[drive] started " + c.getSimpleName());
            }
            service.withIntent(started).startCommand(0, services.size());
        }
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
            runServices();
            // The started activities are kept by the instrumentation, which any activity's shadow reads.
            ShadowActivity.IntentForResult next = shadowOf(last).getNextStartedActivityForResult();
            if (next != null) {
                changed = true;
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    allow(next);
                } else if (WeChatClient.isPayRequest(next.intent) && next.intent.getIntExtra("_wxapi_command_type", 0) == 5) {
                    // The WeChat client answers a pay request by starting the app's pay entry with its result.
                    stack.get(stack.size() - 1).pause().stop();
                    requests.add(null);
                    open(WeChatClient.answer(next.intent, server));
                } else if (next.intent.getComponent() == null) {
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
                    if (!stack.isEmpty() && !away) {
                        stack.get(stack.size() - 1).pause().stop();
                    }
                    away = false;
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

    /**
     * Answers a permission request as a user tapping Allow on Android's permission dialog: the
     * activity on top, which asked, pauses under the dialog, the permissions are granted, and it
     * gets the answer and resumes, its window laid out again as the dialog uncovers it.
     */
    private void allow(ShadowActivity.IntentForResult request) {
        ActivityController<? extends Activity> asking = stack.get(stack.size() - 1);
        asking.pause();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] granted = new int[names.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        System.out.println("[drive] allowed " + String.join(", ", names));
        shadowOf(asking.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
        asking.resume();
        asking.get().getWindow().getDecorView().requestLayout();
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
                    // By the request's own code: the instrumentation's lookup by intent finds the code of
                    // the latest request of an equal intent (another page of NormalActivity), not this one.
                    shadowOf(stack.get(i - 1).get()).callOnActivityResult(r.requestCode,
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
        locationOn(ac.create().get());
        ac.start().postCreate(null).resume().visible().topActivityResumed(true);
        System.out.println("[drive] started " + c.getSimpleName());
        pass();
    }

    /** The device's location is on, as the context's location manager (one a context) tells. */
    private static void locationOn(Context context) {
        LocationManager location = context.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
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

    /**
     * The view showing the text; while none does, the lists and scroll views on screen are dragged
     * on by half their height, as a finger scrolls to the rows below, until they end (or 100 drags).
     */
    private View scrollTo(String text) {
        View found = find(root(), 0, text);
        for (int drags = 0; found == null && drags < 100 && scrollDown(root()); drags++) {
            found = find(root(), 0, text);
        }
        if (found != null && !found.getGlobalVisibleRect(new android.graphics.Rect())) {
            // Laid out below the screen's edge: the finger scrolls it into sight first.
            found.requestRectangleOnScreen(new android.graphics.Rect(0, 0, found.getWidth(), found.getHeight()), true);
        }
        return found;
    }

    /** The view with the id; while none shows, the lists on screen are dragged on as in scrollTo. */
    private View scrollToId(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        for (int drags = 0; id != 0 && find(root(), id, null) == null && drags < 100 && scrollDown(root()); drags++) {
        }
        return view(idName);
    }

    /** Scrolls each shown list or scroll view that has more below; false when none has. */
    private static boolean scrollDown(View v) {
        if (!v.isShown()) return false;
        boolean moved = v.canScrollVertically(1);
        if (moved && v instanceof AbsListView) {
            ((AbsListView) v).scrollListBy(v.getHeight() / 2);
        } else if (moved) {
            v.scrollBy(0, v.getHeight() / 2);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                moved |= scrollDown(((ViewGroup) v).getChildAt(i));
            }
        }
        return moved;
    }

    /** The n-th shown view with the id (1: the first, as the screen is read from the top). */
    private View nth(String idName, int n) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        List<View> found = new ArrayList<>();
        all(root(), id, found);
        if (found.size() < n) {
            throw new IllegalStateException("no view " + n + " with id " + idName + " on screen");
        }
        return found.get(n - 1);
    }

    private static void all(View v, int id, List<View> found) {
        if (!v.isShown()) return;
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** The last shown view with the id, or else showing the text (an empty field its hint). */
    private static View find(View v, int id, String text) {
        if (!v.isShown()) return null;
        View found = (text == null ? v.getId() == id
                : v instanceof TextView && (text.contentEquals(((TextView) v).getText())
                        || ((TextView) v).length() == 0 && text.equals(String.valueOf(((TextView) v).getHint())))) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View inner = find(((ViewGroup) v).getChildAt(i), id, text);
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    /** Taps the link (a ClickableSpan) reading text in a shown text view under v; false when none does. */
    private static boolean tapLink(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned) {
            android.text.Spanned t = (android.text.Spanned) ((TextView) v).getText();
            for (android.text.style.ClickableSpan span : t.getSpans(0, t.length(), android.text.style.ClickableSpan.class)) {
                if (text.contentEquals(t.subSequence(t.getSpanStart(span), t.getSpanEnd(span)))) {
                    span.onClick(v);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapLink(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A shown, clickable sibling drawn after v whose bounds hold v's: the view a finger on v touches. */
    private static View over(View v) {
        ViewGroup parent = (ViewGroup) v.getParent();
        for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
            View s = parent.getChildAt(i);
            if (s.isShown() && s.isClickable() && s.getLeft() <= v.getLeft() && s.getTop() <= v.getTop()
                    && s.getRight() >= v.getRight() && s.getBottom() >= v.getBottom()) {
                return s;
            }
        }
        return null;
    }

    /** The text with {sms NUMBER} and {picture} filled in from the server replacement. */
    private String fill(String text) {
        Matcher m = Pattern.compile("\\{sms (\\S+)}").matcher(text);
        text = m.find() ? m.replaceAll(server.lastSmsCode(m.group(1))) : text;
        return text.contains("{picture}") ? text.replace("{picture}", server.lastPictureCode()) : text;
    }

    /**
     * Turns the wheel as a finger does: pressed in its middle, dragged up (to later rows) or down
     * until that many rows have passed the middle or the wheel ends, then let go.
     */
    private static void turn(WheelNumTextView wheel, int rows) {
        int target = wheel.getCurrentItem() + rows;
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, end = y - rows * (float) wheel.getHeight();
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        while (wheel.getCurrentItem() != target && y != end) {
            y = rows > 0 ? Math.max(end, y - 2) : Math.min(end, y + 2);
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger reaches a field only where at least half of it shows (not clipped by its row). */
    private static boolean mostlyShown(View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        return v.getGlobalVisibleRect(r) && r.height() * 2 >= v.getHeight();
    }

    /** Of the shown views with the id (a list's rows), the first whose text field is empty, as a finger fills the rows in turn. */
    private static EditText firstEmpty(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) {
            EditText e = v instanceof EditText ? (EditText) v : first(v, EditText.class);
            if (e != null && e.length() == 0 && mostlyShown(e)) return e;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = firstEmpty(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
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
