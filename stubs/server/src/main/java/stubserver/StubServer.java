// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server: a small working replacement, written from the app's own
 * Retrofit interfaces, request and reply classes. One port serves every base URL of the app
 * (ApiUrls.baseUrl, authBaseUrl, openApiBaseUrl and the file host). It starts empty; what the app
 * posts is kept in a {@link Store} (in memory, or in a folder given at start).
 *
 * Each area registers its paths in {@link #routes()}: add a handler class per area and one line
 * there.
 */
public class StubServer {

    /** One request handler; null passes the request on to the next matching route. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            this.names = new ArrayList<String>();
            StringBuilder regex = new StringBuilder();
            Matcher m = Pattern.compile("\\{([a-zA-Z_]+)\\}").matcher(path);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start())));
                regex.append("([^/]+?)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    private final List<Route> routes = new ArrayList<Route>();
    private final Store store;
    private HttpServer http;
    private ExecutorService executor;
    private String mqttUri;
    private Pusher pusher;

    public StubServer(Store store) {
        this.store = store;
    }

    /** Starts a server with an in-memory store on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        return start(port, null, null);
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port    0 picks a free port
     * @param dataDir folder to keep the data in, or null to keep it in memory
     * @param mqttUri broker address handed to the app at login (channelServer), e.g.
     *                tcp://127.0.0.1:1883, or null
     */
    public static StubServer start(int port, File dataDir, String mqttUri) throws IOException {
        StubServer server = new StubServer(new Store(dataDir));
        server.mqttUri = mqttUri;
        server.pusher = new Pusher(mqttUri, "stub-server-" + port);
        server.routes();
        server.listen(port);
        return server;
    }

    /** Registers every area's paths. */
    protected void routes() {
        new CaptchaHandler(this).register();
        new AuthHandler(this).register();
        new CommonHandler(this).register();
        new GroupHandler(this).register();
        new VisionHandler(this).register();
        new CrmAccountHandler(this).register();
        new MaintenanceOrderHandler(this).register();
        new BookScanHandler(this).register();
        new MeetingReportHandler(this).register();
        new MeetingQrHandler(this).register();
        new CourseSwapHandler(this).register();
        new ClockHandler(this).register();
        new MessageHandler(this).register();
        new FileHandler(this).register();
        new PasswordHandler(this).register();
        new PasswordCheckHandler(this).register();
        new PraxisMistakeHandler(this).register();
        new PeriodicalCycleHandler(this).register();
        new PeriodicalRecordHandler(this).register();
        new TopicHandler(this).register();
        new ReadTaskRankHandler(this).register();
        new PublishHandler(this).register();
        new MemberHandler(this).register();
        new VersionHandler(this).register();
        new CrmHandler(this).register();
        new CategoryHandler(this).register();
        new LeaveHandler(this).register();
        new MediaHandler(this).register();
        new TradeHandler(this).register();
        new ApprovalHandler(this).register();
        new AssetsHandler(this).register();
        new ScanHandler(this).register();
        new ScanCodeHandler(this).register();
        new ScanResultHandler(this).register();
        new ThirdLoginHandler(this).register();
        new WeeklyReviewHandler(this).register();
        new SchoolAffairsHandler(this).register();
        new ClassRatingHandler(this).register();
        new UserBaseInfoHandler(this).register();
        new ViotHandler(this).register();
        new BookHandler(this).register();
        new BookReportHandler(this).register();
        new JumpRopeHandler(this).register();
        new VCardHandler(this).register();
        new HardwareVScreenHandler(this).register();
        new HardwarePenHandler(this).register();
        new HardwareBandHandler(this).register();
        new HardwareTerminalHandler(this).register();
        new SchoolHandler(this).register();
        new ReadingHandler(this).register();
        new QuestionnaireHandler(this).register();
        new BookEditHandler(this).register();
        new ModelEssayHandler(this).register();
        new TeacherAppraisalHandler(this).register();
        new HomeworkHandler(this).register();
        new PraxisHandler(this).register();
        new InClassPraxisHandler(this).register();
        new EnrollHandler(this).register();
        new WelcomeHandler(this).register();
        new ShopHandler(this).register();
        new ClassroomHandler(this).register();
        new CookBookHandler(this).register();
        new CourseHandler(this).register();
        new BroadcastHandler(this).register();
        new ClassAuditHandler(this).register();
        new CourseGroupHandler(this).register();
        new CrmSchemeHandler(this).register();
        new CrmWorkOrderHandler(this).register();
        new NoticeHandler(this).register();
        new PaymentHandler(this).register();
        new CardEvaluateHandler(this).register();
        new AppPayHandler(this).register();
        new GroupAppHandler(this).register();
        new PushDetailHandler(this).register();
        new ExamHandler(this).register();
        new ExamReportHandler(this).register();
        new EvaluateHandler(this).register();
        new WorkHandler(this).register();
        new SportHandler(this).register();
        new DutyHandler(this).register();
        new FontHandler(this).register();
        new TeacherArchiveHandler(this).register();
        new DefaultApproverHandler(this).register();
        new ApprovalPersonHandler(this).register();
        new SchoolChildGroupHandler(this).register();
        new ArchiveHandler(this).register();
        new VcLibHandler(this).register();
        new EvaTemplateHandler(this).register();
        new ResourceLibHandler(this).register();
        new DiscoverCourseHandler(this).register();
        new LiveRoomHandler(this).register();
        new UserSelectHandler(this).register();
        new SchoolSmsReportHandler(this).register();
        new SmsReportHandler(this).register();
        new CourseTagHandler(this).register();
        new CourseInfoHandler(this).register();
        new DormitoryHandler(this).register();
        new DormRatingHandler(this).register();
        new ReplyHandler(this).register();
        new FaceHandler(this).register();
        new AttendanceHandler(this).register();
        new FamilyHandler(this).register();
        new PraxisLibHandler(this).register();
        new AttendancePeriodHandler(this).register();
        new SubscriberHandler(this).register();
        new CategoryLevelHandler(this).register();
        new SchoolColumnHandler(this).register();
        new ExamGradeHandler(this).register();
        new GroupManagersHandler(this).register();
        new RemindHandler(this).register();
        new SignHandler(this).register();
        new GroupSwitchHandler(this).register();
        new EvaluationApproveHandler(this).register();
        new ExamGradeDetailHandler(this).register();
        new ShopCartHandler(this).register();
        new ThirdPartAppHandler(this).register();
        new DutyStudentsHandler(this).register();
        new ReciteScoreHandler(this).register();
        new AssetsInventoryHandler(this).register();
        new ReportTabsHandler(this).register();
        new AppGroupHandler(this).register();
        new GroupInfoHandler(this).register();
        new AttendanceAppealHandler(this).register();
        new AppCategoryHandler(this).register();
        new ForwardHandler(this).register();
        new AppManagerHandler(this).register();
        new ReadTaskHandler(this).register();
        new TemplateHandler(this).register();
        new PositionHandler(this).register();
        new AdmissionHandler(this).register();
        new AttendanceRemarkHandler(this).register();
        new MetaDataHandler(this).register();
        new SubstitutionHandler(this).register();
        new AppealHandler(this).register();
        new TimetableHandler(this).register();
        new HomeworkReportHandler(this).register();
        new SchoolTimetableHandler(this).register();
        new ReplyListHandler(this).register();
        new TempletReportHandler(this).register();
        new SummaryHandler(this).register();
        new PeriodicalHandler(this).register();
        new GroupUserInfoHandler(this).register();
        new PraxisRankHandler(this).register();
        new SchoolNoticeReportHandler(this).register();
        new ScreenDeviceHandler(this).register();
        new SportMeasureHandler(this).register();
        new WorkWifiHandler(this).register();
        new VShowHandler(this).register();
        new MeetingRoomHandler(this).register();
        new SubscribeHandler(this).register();
        new YearBookHandler(this).register();
        new DocumentHandler(this).register();
        new DormitoryPeopleHandler(this).register();
        new DormitoryAttendanceHandler(this).register();
        new AppUsersHandler(this).register();
        new AdmissionNoticeHandler(this).register();
        new PersonInfoHandler(this).register();
        new TeacherDevHandler(this).register();
        new SchoolAppHandler(this).register();
        new CrmCategoryHandler(this).register();
        new CrmProjectHandler(this).register();
        new AccompanimentHandler(this).register();
        new FaqHandler(this).register();
        new RegionHandler(this).register();
        new GroupPickerHandler(this).register();
    }

    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        http.start();
        log("listening on " + getUrl() + (mqttUri != null ? ", mqtt " + mqttUri : ""));
    }

    public void stop() {
        pusher.close();
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Base URL of the server, e.g. http://127.0.0.1:PORT (no trailing slash). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public Store getStore() {
        return store;
    }

    public String getMqttUri() {
        return mqttUri;
    }

    /** The push channel to the broker at the MQTT address (pushes nothing without one). */
    Pusher pusher() {
        return pusher;
    }

    /** The stand-in's SMS outbox: the last code "sent" to this mobile number, or null. */
    public String lastSmsCode(String mobile) {
        return store.lastSmsCode(mobile);
    }

    /** The picture code drawn last (GET /base/aas/verifycode.json), or null. */
    public String lastPictureCode() {
        com.google.gson.JsonObject kept = store.get("captchas", "last");
        return kept != null ? kept.get("code").getAsString() : null;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = new Req(exchange);
            reply = null;
            boolean otherMethod = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(req.path);
                if (!m.matches()) {
                    continue;
                }
                if (!route.method.equals(req.method)
                        && !("HEAD".equals(req.method) && "GET".equals(route.method))) {
                    otherMethod = true;
                    continue;
                }
                req.pathVars.clear();
                for (int i = 0; i < route.names.size(); i++) {
                    req.pathVars.put(route.names.get(i), java.net.URLDecoder.decode(m.group(i + 1), "UTF-8"));
                }
                // A handler returns null to pass the request on to the routes after it.
                // Handlers run one at a time, so a read-modify-write of the store is never
                // interleaved; bodies are read before and replies sent after.
                synchronized (store) {
                    reply = route.handler.handle(req);
                }
                if (reply != null) {
                    break;
                }
            }
            if (reply == null) {
                reply = otherMethod ? Reply.status(405, "method not allowed") : Reply.status(404, "no such path");
            }
        } catch (Exception e) {
            log("error on " + (req != null ? req.method + " " + req.path : "?") + ": " + e);
            reply = Reply.status(500, String.valueOf(e));
        }
        log((req != null ? req.method + " " + req.path : "?") + " -> " + reply.status);
        reply.send(exchange, req != null && "HEAD".equals(req.method));
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /** Usage: StubServer PORT [DATA_FOLDER] [MQTT_URI] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = args.length > 1 && !args[1].isEmpty() ? new File(args[1]) : null;
        String mqtt = args.length > 2 ? args[2] : null;
        StubServer server = start(port, dir, mqtt);
        System.out.println(server.getUrl());
        Thread.currentThread().join();
    }
}
