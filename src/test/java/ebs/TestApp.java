/*
 * Boots the real application once per test JVM and hands tests its View. The first start points
 * user.home at a new temp folder, seeds the program's storage folder with two upload-settings
 * files so startup need not ask, and then runs main. Later calls only wait for the frame. onEdt
 * lets test threads run Swing code on the event thread and block for its result.
 */
package ebs;

import ebs.persistence.LocalFolderDataManager;
import ebs.util.vfs.FtpSettings;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Starts the program once per test run, as its main method does, with its local storage in a
 * fresh home folder that already holds upload settings (so no first-start warning blocks).
 */
public final class TestApp {
    /**
     * Null until the first start; it also marks that main has already run, so main never runs
     * twice.
     */
    private static File home;

    private TestApp() {
    }

    public static synchronized View start() throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("ebs-home").toFile();
            System.setProperty("user.home", home.getPath());
            File storage = new File(home, ".ElectronicBoardServer");
            storage.mkdirs();
            saveUploadSettings(new File(storage, "dambolite2.xml"), "ROUND/GAMENR.pdn");
            saveUploadSettings(new File(storage, "tournamentclient.xml"), "ROUND/GAMENR.pos");
            ElectronicBoardServer.main(new String[0]);
        }
        // Waits up to 30 s (300 × 100 ms) for the frame to show; a frame still hidden after that
        // is not reported here.
        for (int i = 0; i < 300 && (View.getInstance() == null || !View.getInstance().getFrame().isShowing()); i++) {
            Thread.sleep(100);
        }
        // An empty task queued behind startup's event-thread work, so its return means that work
        // has run.
        onEdt(() -> null);
        return View.getInstance();
    }

    public static File home() {
        return home;
    }

    private static void saveUploadSettings(File file, String template) {
        ebs.plugins.output.upload.LocalData data = new ebs.plugins.output.upload.LocalData(template);
        FtpSettings ftp = new FtpSettings();
        ftp.setProtocol("tmp://");
        ftp.setFolder("/ebs-test");
        data.setFtpSettings(ftp);
        new LocalFolderDataManager<Object>(new SystemFolder()).save(file.getPath(), data);
    }

    /** Runs the call on the event thread and returns its result. */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        EventQueue.invokeLater(task);
        // Must not be called on the event thread itself: get would wait for a task queued behind
        // the caller.
        return task.get();
    }
}
