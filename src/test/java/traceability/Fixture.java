/*
 * Support for end-to-end tests: it loads a database from two SQL resources, answers Swing dialogs
 * from a shared key-to-answer map, and reads back printed labels. Answering runs on one daemon
 * thread that polls every 200 ms and handles each showing dialog on the event dispatch thread.
 * Label capture snapshots the PDF folder, runs a job, waits for a new file that stops growing,
 * renders it with pdftoppm and decodes the pages' QR codes with ZXing. Answers must be set before
 * the code under test opens its dialog.
 */
package traceability;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// Test helpers: a bridge database with the sample ERP rows, dialogs answered as a person would,
// and the QR codes of the label sheet that the CUPS PDF printer writes to ~/PDF.
final class Fixture {

    static final Path PDF_DIR = Path.of(System.getProperty("user.home"), "PDF");
    /**
     * Keys are substrings of dialog messages; putting a key again replaces its answer, so each
     * test sets what it needs before clicking.
     */
    private static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    /**
     * Started by the first answer call and never restarted; access is guarded by answer being
     * synchronized.
     */
    private static Thread answering;

    /**
     * The scripts run in this order on one connection, so the sample rows go into tables the first
     * script creates.
     */
    static Connection bridge(String url) throws Exception {
        Connection conn = DriverManager.getConnection(url);
        for (String file : new String[]{"/bridge.sql", "/erp-sample.sql"}) {
            // Whole-line comments are removed before splitting on semicolons, so a semicolon
            // inside a comment cannot cut a statement in two.
            String sql = new String(Fixture.class.getResourceAsStream(file).readAllBytes()).replaceAll("(?m)^--.*$", "");
            try (Statement st = conn.createStatement()) {
                for (String one : sql.split(";")) {
                    // Blank pieces, such as whitespace after the last semicolon, are skipped.
                    if (!one.isBlank()) st.execute(one);
                }
            }
        }
        return conn;
    }

    /**
     * Meant for count(*) queries; the query must return at least one row, since the result of
     * next() is not checked.
     */
    static int count(Connection conn, String sql) throws Exception {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    // Every dialog whose message holds key is answered with value, any other is closed with OK,
    // and the print dialog is confirmed with Print.
    static synchronized void answer(String key, String value) {
        ANSWERS.put(key, value);
        // Later calls only update the map, which the running thread reads on its next pass.
        if (answering == null) {
            answering = new Thread(() -> {
                while (true) {
                    try {
                        // Swing components are inspected and changed on the event dispatch thread;
                        // any exception, including an interrupt during the sleep, ends the thread
                        // for good.
                        SwingUtilities.invokeAndWait(Fixture::answerShownDialogs);
                        Thread.sleep(200);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // Daemon, so the endless loop does not keep the JVM alive after the tests end.
            answering.setDaemon(true);
            answering.start();
        }
    }

    private static void answerShownDialogs() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing()) continue;
            JOptionPane pane = find(w, JOptionPane.class, null);
            // A showing dialog with no option pane is taken as the print dialog; its first button
            // labelled Print is clicked, and if it has none nothing is done.
            if (pane == null) {
                AbstractButton print = find(w, AbstractButton.class, "Print");
                if (print != null) print.doClick();
                continue;
            }
            String message = String.valueOf(pane.getMessage());
            ANSWERS.forEach((key, value) -> {
                // Every key found in the message sets the input value, so when several keys match,
                // the last one visited wins.
                if (message.contains(key)) pane.setInputValue(value);
            });
            // Setting the value closes the pane's dialog as if OK were pressed, so dialogs with no
            // matching key are simply confirmed.
            pane.setValue(JOptionPane.OK_OPTION);
        }
    }

    /**
     * Depth-first search returning the first match in component order; a text is cast to
     * AbstractButton, so it may only be given when type is a button type.
     */
    private static <T extends Component> T find(Component c, Class<T> type, String text) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Runs job, waits for the PDF that it prints, and returns the texts of its QR codes.
    static Set<String> printedQrCodes(Runnable job) throws Exception {
        // Created up front so listing works before anything has been printed.
        Files.createDirectories(PDF_DIR);
        // Files already present are remembered so that an older PDF is not taken as this job's
        // output.
        Set<Path> before = Set.copyOf(list());
        job.run();
        Path pdf = null;
        // Polls every 100 ms for up to 600 rounds, about a minute; if several new files appear,
        // the last in sorted order is used.
        for (int i = 0; i < 600 && pdf == null; i++) {
            Thread.sleep(100);
            for (Path p : list()) if (!before.contains(p)) pdf = p;
        }
        if (pdf == null) throw new AssertionError("no PDF in " + PDF_DIR);
        long size = -1;
        // The file is taken as complete once two reads one second apart give the same size, so
        // this waits at least one second.
        while (size != Files.size(pdf)) {
            size = Files.size(pdf);
            Thread.sleep(1000);
        }
        Path png = Files.createTempDirectory("labels");
        // Pages become 200 dpi PNGs under the temporary folder; waitFor blocks until the
        // conversion ends.
        new ProcessBuilder("pdftoppm", "-r", "200", "-png", pdf.toString(), png.resolve("page").toString()).inheritIO().start().waitFor();
        // A sorted set drops codes repeated across pages and compares directly with the tests'
        // expected sets.
        Set<String> codes = new TreeSet<>();
        for (File page : png.toFile().listFiles()) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(page))));
            // TRY_HARDER spends more effort so every code on a page is found; a page with no code
            // at all makes decodeMultiple throw.
            for (Result r : new QRCodeMultiReader().decodeMultiple(bitmap, Map.of(DecodeHintType.TRY_HARDER, true))) codes.add(r.getText());
        }
        return codes;
    }

    private static Set<Path> list() throws Exception {
        try (var s = Files.list(PDF_DIR)) {
            return new TreeSet<>(s.toList());
        }
    }
}
