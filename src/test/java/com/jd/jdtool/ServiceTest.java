/*
 * Tests UserService and VersionService against the ToolServer program, run as its own java process
 * on a free port whose address goes into the jdtool.server property when the class loads. Before
 * each test the server is started if it isn't running, the Android ID is set to device-1, and
 * Manage is launched so that AppUtils has a context.
 */
package com.jd.jdtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.jd.jdtool.data.Member;
import com.jd.jdtool.data.UserService;
import com.jd.jdtool.data.VersionInfo;
import com.jd.jdtool.data.VersionService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The service calls against the server stand-in, java stubs/ToolServer.java, started here on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Chosen once when the class loads, so every test and any restarted server use the same port.
     */
    private static final int PORT = freePort();
    private static Process server;

    static {
        // This static block runs after PORT is assigned, because static fields and blocks run in
        // the order they are written.
        System.setProperty("jdtool.server", "http://127.0.0.1:" + PORT);
    }

    private static int freePort() {
        // Port 0 asks the system for any free port. The socket closes right after, so the server
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startServerAndManage() throws Exception {
        // Starts the server again if an earlier test, such as everyCallFailsWhenServerIsStopped,
        // stopped it.
        if (server == null || !server.isAlive()) {
            // Runs the source file directly with this JVM's java launcher. The path is relative to
            // the working directory.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ToolServer.java",
                    String.valueOf(PORT)).redirectErrorStream(true).start();
            // Blocks until the server prints its first line, so no call is made before it is
            // listening.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            assertEquals("listening on " + PORT, line);
        }
        // Gives the device a known Android ID, which AppUtils.getDeviceId returns and
        // getDefaultMember uses as both uid and imei.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.buildActivity(Manage.class).setup();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static Date day(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date);
    }

    @Test
    public void registersThisDeviceAndDetailedUsers() throws Exception {
        // The test expects 1 on success, and expects lookup by this device's imei to find the
        // registered default member.
        assertEquals(1, UserService.createUser());
        Member device = UserService.getUserByImei();
        assertEquals("device-1", device.uid);
        assertEquals("device-1", device.imei);
        assertEquals("123", device.pwd);
        // Formats and parses back to get midnight today, the same way getDefaultMember builds its
        // dates.
        Date today = day(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertEquals(today, device.createDate);
        assertEquals(today, device.trialDate);

        assertEquals(1, UserService.createUserDetailed("u-6", "pw6", "2026-01-02", "2027-01-02", "imei-6", "2026-01-09"));
        Member user = UserService.getUserById("u-6");
        assertEquals("pw6", user.pwd);
        assertEquals("imei-6", user.imei);
        assertEquals(day("2026-01-02"), user.createDate);
        assertEquals(day("2027-01-02"), user.expireDate);
        assertEquals(day("2026-01-09"), user.trialDate);
    }

    @Test
    public void logsInAndOut() {
        assertEquals(1, UserService.login("device-1", "u-7"));
        assertEquals(1, UserService.logout("u-7"));
    }

    @Test
    public void updatesChangeWhatIsFetched() throws Exception {
        UserService.createUserDetailed("u-8", "pw", "2026-01-01", "2026-01-01", "imei-8", "2026-01-01");

        assertEquals(1, UserService.updateUser("u-8", "pw2", "2026-02-01", "2026-03-01"));
        Member user = UserService.getUserById("u-8");
        assertEquals("pw2", user.pwd);
        assertEquals(day("2026-03-01"), user.expireDate);
        // updateUser keeps the imei, while updateUserNew below also changes the imei and the trial
        // date.
        assertEquals("imei-8", user.imei);

        assertEquals(1, UserService.updateUserNew("u-8", "pw3", "2026-02-01", "2026-04-01", "imei-8b", "2026-02-08"));
        user = UserService.getUserById("u-8");
        assertEquals("pw3", user.pwd);
        assertEquals("imei-8b", user.imei);
        assertEquals(day("2026-04-01"), user.expireDate);
        assertEquals(day("2026-02-08"), user.trialDate);
    }

    @Test
    public void unknownUserIsNullAndFaultIsDefaultMember() {
        assertNull(UserService.getUserById("nobody"));
        // Unlike an unknown id, which gives null, an empty id is expected to end in the device's
        // default member.
        Member fallback = UserService.getUserById("");
        assertEquals("device-1", fallback.uid);
        assertEquals("123", fallback.pwd);
    }

    @Test
    public void requestsSignForItsParameters() {
        String sign = UserService.requestSign("u-10", 5, "会员", "http://localhost/notify");
        // Only the start and the end are checked. Whatever follows "uid=u-10-" is not.
        assertTrue(sign, sign.startsWith("uid=u-10-"));
        assertTrue(sign, sign.endsWith("&money=5&subject=会员&notify_url=http://localhost/notify"));
    }

    @Test
    public void fetchesNewestVersion() throws Exception {
        VersionInfo version = VersionService.getNewVersion();
        assertEquals("1.1.0", version.version);
        assertEquals("文件多选与缩略图", version.description);
        assertEquals(day("2026-12-01"), version.publishDate);
    }

    @Test
    public void everyCallFailsWhenServerIsStopped() throws Exception {
        // Waits for the process to end so that later calls can't reach it.
        server.destroy();
        server.waitFor();

        assertEquals(0, UserService.createUser());
        assertEquals(0, UserService.createUserDetailed("u", "p", "2026-01-01", "2026-01-01", "i", "2026-01-01"));
        assertEquals(0, UserService.login("a", "b"));
        assertEquals(0, UserService.logout("b"));
        assertEquals(0, UserService.updateUser("u", "p", "2026-01-01", "2026-01-01"));
        assertEquals(0, UserService.updateUserNew("u", "p", "2026-01-01", "2026-01-01", "i", "2026-01-01"));
        // With no server, the lookups give the default member, the sign and the version give null,
        // and the other calls give 0.
        assertEquals("device-1", UserService.getUserById("u").uid);
        assertEquals("device-1", UserService.getUserByImei().uid);
        assertNull(UserService.requestSign("u", 1, "s", "http://localhost/notify"));
        assertNull(VersionService.getNewVersion());
    }
}
