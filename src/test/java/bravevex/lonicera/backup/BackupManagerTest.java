/*
 * Runs BackupManager against a real WebDAV server process that each test starts on a free port, so
 * assertions can read the server's side as plain files under remote and the app's side under
 * local. startServer writes the connection settings into the "backup" preferences before any
 * manager exists. manager() builds a fresh BackupManager on each call, so every call reads the
 * preferences as they stand then, and a changed password or a stopped server affects the next
 * call. stopServer ends the process and deletes the server's directory after each test.
 */
package bravevex.lonicera.backup;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bravevex.android.sdk.webdav.WebDavFileSystem;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.model.UserInfo;
import bravevex.lonicera.util.FileUtils;
import bravevex.lonicera.util.TextFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Against `rclone serve webdav` on a free port, which keeps its files in serverDir.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    private final LoniceraApplication app = LoniceraApplication.getInstance();
    /**
     * Changes the tests make here, and through signIn, are what the manager reads when deciding
     * credentials and whether to trim.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("backup", 0);
    private File serverDir;
    private File remote;
    private File local;
    private Process server;

    @Before
    public void startServer() throws Exception {
        serverDir = Files.createTempDirectory("dav").toFile();
        // The server-side folder behind the configured remote directory "backups/lonicera". It
        // isn't created here; backup() or ensureRemoteDirectory creates it when a test needs it.
        remote = new File(serverDir, "backups/lonicera");
        int port;
        // Binding port 0 lets the OS choose a free port. The socket closes before the server
        // starts, which leaves the port for the server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Output is merged and discarded so the child process never blocks on a full output pipe
        // that nobody reads.
        server = new ProcessBuilder("rclone", "serve", "webdav", serverDir.getPath(), "--addr", "127.0.0.1:" + port,
                "--user", "ann", "--pass", "secret").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls up to 100 times at 50 ms, about 5 seconds, until a connection succeeds. If it
        // never does, setup carries on and the first WebDAV call in the test fails instead.
        for (int i = 0; !isOpen(port) && i < 100; i++) {
            Thread.sleep(50);
        }
        // commit writes synchronously, so the settings are in place before any BackupSettings
        // reads them below.
        prefs.edit().putString("serverUrl", "http://localhost:" + port + "/").putString("username", "ann")
                .putString("password", "secret").putString("remoteDirectory", "backups/lonicera").commit();
        // The book's local backup folder as BackupSettings derives it from the current book's id;
        // tests check it against the server folder.
        local = new File(new BackupSettings(prefs).getLocalDirectory(app, app.getBook().id));
    }

    @After
    public void stopServer() throws Exception {
        // waitFor makes sure the process has exited before its directory is deleted. The download
        // test also calls this mid-test to make the server unreachable, so it runs twice there.
        server.destroy();
        server.waitFor();
        FileUtils.deleteRecursively(serverDir);
    }

    /**
     * True as soon as something accepts a TCP connection on the port; it is used only to wait for
     * the server to start.
     */
    private static boolean isOpen(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private BackupManager manager() {
        return new BackupManager(app, new BackupSettings(prefs));
    }

    /**
     * Writes the smallest body BackupInfo.parse accepts, the groupKey and time fields. For
     * example, ("a", 1000) writes {"groupKey":"a","time":1000}. mkdirs also creates the server
     * folder when dir is remote.
     */
    private static File backup(File dir, String name, String group, long time) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        TextFiles.writeFile(file, "{\"groupKey\":\"" + group + "\",\"time\":" + time + "}", "UTF-8");
        return file;
    }

    /**
     * The user id selects the per-user preference autoClean_<id> that trimOldBackups checks.
     */
    private void signIn(String userId) {
        UserInfo user = new UserInfo();
        user.userId = userId;
        app.getDataRepository().setUserInfo(user);
    }

    /**
     * Sorting keeps assertions independent of File.list order. A missing dir makes list return
     * null, and the sort then throws.
     */
    private static List<String> names(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void uploadPutsTheFileOnTheServerThenInTheBooksFolder() throws Exception {
        // The remote folder has to exist before upload can put a file into it.
        manager().ensureRemoteDirectory();
        File file = backup(app.getCacheDir(), "a1.ab", "a", 1000);
        manager().upload(file);
        String text = TextFiles.readFile(file, "UTF-8");
        assertEquals(text, TextFiles.readFile(new File(remote, "a1.ab"), "UTF-8"));
        assertEquals(text, TextFiles.readFile(new File(local, "a1.ab"), "UTF-8"));

        // With a wrong password the upload must throw and leave the local folder as it was. This
        // shows the local copy is made only after the server accepts the file.
        prefs.edit().putString("password", "wrong").commit();
        try {
            manager().upload(backup(app.getCacheDir(), "a2.ab", "a", 2000));
            fail();
        } catch (IOException expected) {
            assertEquals(Arrays.asList("a1.ab"), names(local));
        }
    }

    @Test
    public void listsTheLocalBackupsNewestFirst() throws Exception {
        // By time the order is a1 (1000) < b1 (2000) < a2 (3000) < note (4000). note.txt lacks the
        // .ab extension, and bad.ab isn't JSON.
        backup(local, "a1.ab", "a", 1000);
        backup(local, "a2.ab", "a", 3000);
        backup(local, "b1.ab", "b", 2000);
        backup(local, "note.txt", "a", 4000);
        TextFiles.writeFile(new File(local, "bad.ab"), "not a backup", "UTF-8");

        List<String> all = new ArrayList<>();
        for (BackupFile file : manager().listBackups()) {
            all.add(file.file.getName() + (file.info.valid ? "" : " invalid"));
        }
        // Only .ab files are listed, newest first. The unparsable file is kept but comes last,
        // marked invalid.
        assertEquals(Arrays.asList("a2.ab", "b1.ab", "a1.ab", "bad.ab invalid"), all);
        // Group "a" yields a2 then a1; b1 and the invalid file are left out.
        List<BackupInfo> group = manager().listBackupsFor("a");
        assertEquals(2, group.size());
        assertEquals("a2.ab", group.get(0).file.getName());
        assertEquals(1000, group.get(1).time);
    }

    @Test
    public void parseNeedsAGroupKeyAndATime() {
        assertTrue(BackupInfo.parse("{\"groupKey\":\"a\",\"time\":5}").valid);
        assertFalse(BackupInfo.parse("{\"time\":5}").valid);
        assertFalse(BackupInfo.parse("{\"groupKey\":\"a\"}").valid);
        assertFalse(BackupInfo.parse("not a backup").valid);
    }

    @Test
    public void downloadAllReplacesTheBooksFolderAndKeepsItWhenTheDownloadFails() throws Exception {
        // y.txt isn't a .ab file and old.ab exists only locally. After downloadAll the folder
        // holds just x.ab, so the local folder is replaced rather than merged.
        backup(remote, "x.ab", "a", 1000);
        backup(remote, "y.txt", "a", 2000);
        backup(local, "old.ab", "a", 500);
        final List<String> progress = new ArrayList<>();
        manager().downloadAll(new WebDavFileSystem.ProgressListener() {
            @Override
            public void onProgress(int done, int total) {
                progress.add(done + "/" + total);
            }
        });
        assertEquals(Arrays.asList("x.ab"), names(local));
        // Only one file counts, so progress is reported once, as 1/1.
        assertEquals(Arrays.asList("1/1"), progress);

        // With the server stopped the download must throw, and the folder from the first download
        // must survive.
        stopServer();
        try {
            manager().downloadAll(null);
            fail();
        } catch (IOException expected) {
            assertEquals(Arrays.asList("x.ab"), names(local));
        }
    }

    @Test
    public void trimKeepsEachGroupBelowTheMaximumOnTheServerAndLocally() throws Exception {
        signIn("u1");
        // Auto-clean is on for u1, with a maximum of 3 backups per group.
        prefs.edit().putBoolean("autoClean_u1", true).putInt("maxBackupCount", 3).commit();
        for (int i = 1; i <= 4; i++) {
            backup(remote, "a" + i + ".ab", "a", i * 1000);
            backup(local, "a" + i + ".ab", "a", i * 1000);
        }
        backup(remote, "b1.ab", "b", 500);
        backup(local, "b1.ab", "b", 500);
        TextFiles.writeFile(new File(local, "bad.ab"), "not a backup", "UTF-8");
        manager().trimOldBackups();
        // Group a had 4 backups with a maximum of 3 and keeps only the newest 2, a3 and a4, so
        // each group ends strictly below the maximum. b1 is alone in its group and stays.
        assertEquals(Arrays.asList("a3.ab", "a4.ab", "b1.ab"), names(remote));
        // bad.ab has no group, so trimming leaves it in the local folder.
        assertEquals(Arrays.asList("a3.ab", "a4.ab", "b1.ab", "bad.ab"), names(local));
    }

    @Test
    public void trimDoesNothingWhenOffForTheUserOrTheMaximumIsZeroOrNoFolder() throws Exception {
        signIn("u1");
        prefs.edit().putBoolean("autoClean_u1", true).putInt("maxBackupCount", 1).commit();
        // Trimming before any local folder exists must not create it.
        manager().trimOldBackups();
        assertFalse(local.exists());

        backup(local, "a1.ab", "a", 1000);
        // A maximum of 0 turns trimming off, and u2 has no autoClean_u2 flag, so neither call
        // removes a1.ab.
        prefs.edit().putInt("maxBackupCount", 0).commit();
        manager().trimOldBackups();
        prefs.edit().putInt("maxBackupCount", 1).commit();
        signIn("u2");
        manager().trimOldBackups();
        assertEquals(Arrays.asList("a1.ab"), names(local));
    }

    @Test
    public void deleteBackupDeletesOnTheServerThenLocallyAndThrowsWhenTheLocalDeleteFails() throws Exception {
        backup(remote, "a1.ab", "a", 1000);
        manager().deleteBackup(backup(local, "a1.ab", "a", 1000));
        assertEquals(0, remote.list().length);
        assertEquals(0, local.list().length);

        // upload puts a2 on both sides. Deleting the local copy by hand makes the local delete
        // inside deleteBackup fail.
        manager().upload(backup(app.getCacheDir(), "a2.ab", "a", 2000));
        File copy = new File(local, "a2.ab");
        assertTrue(copy.delete());
        try {
            manager().deleteBackup(copy);
            fail();
        } catch (IOException expected) {
            // The server copy is already gone when the exception arrives, which shows the server
            // delete runs first.
            assertEquals(0, remote.list().length);
        }
    }
}
