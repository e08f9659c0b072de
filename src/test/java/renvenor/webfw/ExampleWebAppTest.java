/*
 * Starts one embedded Jetty server on a temporary copy of the example web app, with a free local
 * port, and sends plain HTTP requests to it. Each test checks the status code and parts of the
 * response body for the controller, screen templates and view pages. Some tests rewrite files
 * under the temporary app through write, whose future timestamp lets cached configurations and
 * pages be seen as changed. Other tests start their own server on the same directory or on a
 * packed war, and stop it in a finally block.
 */
package renvenor.webfw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renvenor.webfw.controller.Command;
import renvenor.webfw.controller.CommandSupport;
import renvenor.webfw.controller.ControllerServlet;

/**
 * Requests to the example web app, copied from example/ and served by an embedded Jetty. Beside
 * web.xml's servlets, a second ControllerServlet on "*.test" reads WEB-INF/test-controller.xml,
 * and one on "/no-config" has no 'config' parameter.
 */
public class ExampleWebAppTest {

    /**
     * Opening tag used for view pages written by the tests; 'b' is declared as a prefix of
     * component elements.
     */
    static final String VIEW_ROOT =
            "<v:view xmlns:v=\"http://soft0.upc.es:8080/web/NS/webfw/view\" xmlns:b=\"/base.xml\""
            + " component-element-prefixes=\"b\">";

    /**
     * JUnit creates and later deletes this directory once for the whole class, because the field
     * is static.
     */
    @TempDir
    static Path webapp;
    static Server server;

    /** Counts how often it is destroyed. */
    public static class CountingCommand extends Command {
        /**
         * The count is static, so it adds up across every server started in this JVM.
         */
        static int destroyed;

        public void destroy() {
            destroyed++;
        }
    }

    /** Returns the 'label' parameter, or null when it is absent. */
    public static class LabelCommand extends CommandSupport {
        /**
         * If the request has no label parameter, this returns null, which the controller rejects.
         */
        public String execute(HttpServletRequest request) {
            return request.getParameter("label");
        }
    }

    @BeforeAll
    static void start() throws Exception {
        Path example = Paths.get("example");
        try (Stream<Path> files = Files.walk(example)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path is turned into a string so it can be resolved against a path
                // on a different file system.
                Path target = webapp.resolve(example.relativize(file).toString());
                // Files.walk lists each directory before its contents. Copying a directory creates
                // an empty one, so parents exist before their files are copied. The root directory
                // maps to webapp itself, which already exists, and is skipped.
                if (!Files.isDirectory(target)) {
                    Files.copy(file, target);
                }
            }
        }
        // The initial config has only the three fixed actions, with no extra ones.
        write("WEB-INF/test-controller.xml", testController(""));
        server = start(webapp);
    }

    /** Serves a directory, or a war file without unpacking it. */
    static Server start(Path dir) throws Exception {
        // Port 0 lets the operating system pick a free port. open reads the chosen port back from
        // the connector.
        Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext context = new WebAppContext(dir.toString(), "/");
        // With extraction off, a war is served in place, which the packed-war test relies on.
        context.setExtractWAR(false);
        context.addServlet(ControllerServlet.class, "*.test")
                .setInitParameter("config", "/WEB-INF/test-controller.xml");
        // No 'config' init parameter is set here, so requests to this path check the controller's
        // error for a missing config.
        context.addServlet(ControllerServlet.class, "/no-config");
        jetty.setHandler(context);
        jetty.start();
        return jetty;
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static String testController(String more) {
        return "<controller>"
                + "<action path='/label.test' class='" + LabelCommand.class.getName() + "'>"
                + "<transition label='shown' path='/greet.view'/></action>"
                + "<action path='/bad-redirect.test' class='renvenor.webfw.controller.Command'"
                + " transition='redirect:index.html'/>"
                + "<action path='/counted.test' class='" + CountingCommand.class.getName() + "'"
                + " transition='/greet.view'/>"
                + more + "</controller>";
    }

    /** Writes a file of the web app, dated ahead so that a reader that loaded it sees a change. */
    static void write(String path, String content) throws IOException {
        Path file = webapp.resolve(path);
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        // The file is dated two seconds ahead, so it counts as newer even when it replaces a
        // version written moments before.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 2000));
    }

    static HttpURLConnection open(Server jetty, String path) throws IOException {
        int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection =
                (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // Redirects are not followed, so tests can see the 302 status and its Location header.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /** Checks the status and returns the body, with Jetty's error page quotes unescaped. */
    static String body(HttpURLConnection connection, int status) throws IOException {
        assertEquals(status, connection.getResponseCode());
        // HttpURLConnection throws on getInputStream for error statuses, so error bodies are read
        // from the error stream.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // ISO-8859-1 maps each byte to one character, so decoding never fails whatever the page
        // encoding.
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1).replace("&apos;", "'");
    }

    static String get(String path, int status) throws IOException {
        return body(open(server, path), status);
    }

    static void assertContains(String expected, String actual) {
        assertTrue(actual.contains(expected), () -> "expected '" + expected + "' in:\n" + actual);
    }

    // Controller

    @Test
    void labelTransitionShowsItsView() throws Exception {
        // The name parameter should reach the greeting view through the transition chosen by the
        // command's result.
        assertContains("Hello, Ada, from greet.view.", get("/greet.do?name=Ada", 200));
    }

    @Test
    void labelTransitionRedirects() throws Exception {
        // Without a name, the expected result is a redirect to index.html rather than a page.
        HttpURLConnection connection = open(server, "/greet.do");
        assertEquals(302, connection.getResponseCode());
        assertTrue(connection.getHeaderField("Location").endsWith("/index.html"));
    }

    @Test
    void fixedTransitionReachesTheScreen() throws Exception {
        assertContains("<h1>Home screen</h1>", get("/home.do", 200));
    }

    @Test
    void uploadHandsFieldAndFileToTheCommand() throws Exception {
        HttpURLConnection connection = open(server, "/upload.do?source=test");
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        String multipart = "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"title\"\r\n\r\nMy notes\r\n"
                + "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nfirst line\nsecond line\r\n"
                + "--XyZ--\r\n";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(multipart.getBytes(StandardCharsets.UTF_8));
        }
        String page = body(connection, 200);
        // The 22 bytes are "first line" (10), the newline (1) and "second line" (11). The CRLF
        // before the boundary belongs to the boundary and is not counted.
        assertContains("My notes: notes.txt, 22 bytes of text/plain", page);
        assertContains("<pre>first line\nsecond line</pre>", page);
    }

    @Test
    void controllerErrorsFailTheRequest() throws Exception {
        // There is no action mapped to this path.
        assertContains("No request map for path '/nothing.do'", get("/nothing.do", 500));
        // The only label declared for /label.test is 'shown', so 'other' is refused.
        assertContains("Invalid result 'other'", get("/label.test?label=other", 500));
        // Without a label parameter, LabelCommand returns null.
        assertContains("Expected result (not null)", get("/label.test", 500));
        // A redirect target without a leading '/' is rejected.
        assertContains("Invalid redirect path 'index.html'", get("/bad-redirect.test", 500));
        assertContains("Controller parameter 'config' not defined.", get("/no-config", 500));
    }

    @Test
    void stoppingTheServerDestroysTheCreatedCommands() throws Exception {
        // A second server on the same directory creates its own command instances. Stopping it
        // must destroy the one created for /counted.test.
        Server second = start(webapp);
        try {
            body(open(second, "/counted.test"), 200);
        } finally {
            second.stop();
        }
        // The expected count is exactly 1 because the shared server never serves /counted.test.
        assertEquals(1, CountingCommand.destroyed);
    }

    @Test
    void controllerRunsFromAWarThatIsNotUnpacked(@TempDir Path dir) throws Exception {
        Path war = dir.resolve("example.war");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(war));
                Stream<Path> files = Files.walk(webapp).skip(1)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                boolean directory = Files.isDirectory(file);
                // Zip directory entries are marked by a trailing '/'.
                zip.putNextEntry(new ZipEntry(webapp.relativize(file) + (directory ? "/" : "")));
                if (!directory) {
                    Files.copy(file, zip);
                }
            }
        }
        Server packed = start(war);
        try {
            // The 302 answer shows the controller read its configuration from inside the unpacked
            // war.
            assertEquals(302, open(packed, "/greet.do").getResponseCode());
        } finally {
            packed.stop();
        }
    }

    @Test
    void changedControllerConfigurationIsReadAgain() throws Exception {
        get("/added.test", 500);
        // Before this rewrite /added.test has no action, and the first request fails with 500. The
        // later 200 can only come from a reread configuration.
        write("WEB-INF/test-controller.xml", testController(
                "<action path='/added.test' class='renvenor.webfw.controller.Command'"
                + " transition='/greet.view'/>"));
        assertContains("from greet.view", get("/added.test", 200));
    }

    // Templates

    @Test
    void screenRendersThroughItsTemplate() throws Exception {
        String page = get("/home.scr", 200);
        assertContains("<title>Home screen</title>", page);
        assertContains("<h1>Home screen</h1>", page);
        assertContains("<a href=\"index.html\">All examples</a>", page);
        // The body parameter names a page, so the page's output is inserted instead of its name
        // being printed.
        assertContains("this body is the page welcome.view", page);
        assertContains("<p>Footer from its own definition</p>", page);
    }

    @Test
    void unknownScreenFails() throws Exception {
        assertContains("Screen 'nothing' is not defined", get("/nothing.scr", 500));
    }

    @Test
    void changedScreenDefinitionsAreReadAgain() throws Exception {
        get("/home.scr", 200);
        String defs = new String(Files.readAllBytes(webapp.resolve("WEB-INF/screen-defs.xml")),
                StandardCharsets.UTF_8);
        // The new screen is inserted just before the closing tag, so the rest of the definitions
        // stay as they were.
        write("WEB-INF/screen-defs.xml", defs.replace("</screen-defs>",
                "<screen name='added' inherits='base'>"
                + "<parameter key='title' value='Added screen' direct='true'/></screen>"
                + "</screen-defs>"));
        // The direct title parameter is printed as text in the inherited template's heading.
        assertContains("<h1>Added screen</h1>", get("/added.scr", 200));
    }

    // Views

    @Test
    void viewPageRunsExpressionsAndBaseComponents() throws Exception {
        String page = get("/page.view?name=Ada", 200);
        assertContains("<h1>Hello, Ada!</h1>", page);
        // The quotes around Ada come out escaped. 7 / 2.0 uses floating division, which gives 3.5.
        assertContains("6 * 7 = 42; 7 / 2.0 = 3.5; &quot;Ada&quot; has 3 letters.", page);
        // The loop from -1 to 2 includes both ends. Only 0 and 2 are marked even.
        assertContains("<li>-1 squared is 1</li><li>0 squared is 0 (even)</li>"
                + "<li>1 squared is 1</li><li>2 squared is 4 (even)</li>\n</ul>", page);
        assertContains("<li>red</li><li>green</li><li>blue</li>", page);
        assertContains("Inserted from part.view, which sees who = Ada.", page);
        assertContains("<h1>Hello, world!</h1>", get("/page.view", 200));
        write("cdata.view", VIEW_ROOT + "a<![CDATA[<b>]]>c</v:view>");
        // assertEquals compares the whole body. The CDATA text "<b>" is output escaped, and the
        // view root adds nothing else.
        assertEquals("a&lt;b&gt;c", get("/cdata.view", 200));
    }

    @Test
    void transformOverChildrenWithAnInsertAndOverDocref() throws Exception {
        String page = get("/transform.view", 200);
        assertContains("From the children</h2>\n<ol><li>child 1</li><li>child 2</li>"
                + "<li>from item.view</li></ol>", page);
        assertContains("From items.xml</h2>\n<ol><li>alpha</li><li>beta</li></ol>", page);
    }

    @Test
    void showModePrintsThePageTree() throws Exception {
        // This request parameter switches the response from the rendered page to a plain-text
        // listing of the parsed page.
        HttpURLConnection connection = open(server, "/page.view?renvenor.webfw.view.mode=show");
        String tree = body(connection, 200);
        assertTrue(connection.getContentType().startsWith("text/plain"));
        assertContains("Expression: (6*7)", tree);
        assertContains("Call: renvenor.webfw.view.components.base.ForEachComponent", tree);
        // The begin value -1 is listed as the negation of 1, which matches how the expression
        // parser reads a leading minus.
        assertContains("(begin=-(1), end=2, var=\"i\")", tree);
    }

    @Test
    void viewsThatCannotBeReadFail() throws Exception {
        // Each broken page is written just before it is requested, and each must fail with its own
        // reading error.
        write("undeclared.view", VIEW_ROOT + "<b:set var='x' colour='red'/></v:view>");
        assertContains("Invalid attribute 'colour'", get("/undeclared.view", 500));
        write("required.view", VIEW_ROOT + "<b:set value='x'/></v:view>");
        assertContains("Expected required attribute 'var'", get("/required.view", 500));
        write("unknown.view", VIEW_ROOT + "<b:loop/></v:view>");
        assertContains("Undefined component 'loop'", get("/unknown.view", 500));
        write("root.view", "<html><body/></html>");
        assertContains("Invalid document element 'html'", get("/root.view", 500));
    }

    @Test
    void changedViewPageIsReadAgain() throws Exception {
        write("changing.view", VIEW_ROOT + "first</v:view>");
        assertEquals("first", get("/changing.view", 200));
        // The second write gets a later timestamp than the first, so the cached page is replaced.
        write("changing.view", VIEW_ROOT + "second</v:view>");
        assertEquals("second", get("/changing.view", 200));
    }
}
