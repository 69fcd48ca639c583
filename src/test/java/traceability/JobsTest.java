/*
 * Drives the Traceability window end to end on an in-memory Derby database. The tests run in a
 * fixed order because each relies on rows earlier ones left: purchases and invoices are pulled,
 * labels printed, inventory taken, traces scanned and then served to a scanner client. The last
 * tests push pulls past gaps and failures. Each click is preceded by Fixture.answer calls for the
 * dialogs it raises, and results are checked by counting rows or by comparing decoded QR texts
 * with those built from stored traces.
 */
package traceability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.time.Duration;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// The window's buttons on an embedded bridge, in the order a person would use them.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {

    /**
     * Start times typed when a pull finds no earlier trace: with LATE the invoice pull finds
     * nothing, with EARLY it takes the sample rows.
     */
    static final String EARLY = "2026-01-01 00:00:00.000", LATE = "2030-01-01 00:00:00.000";
    static Connection conn;
    static Traceability app;

    @BeforeAll
    static void open() throws Exception {
        // The in-memory database is created by this connection and lasts as long as the JVM.
        conn = Fixture.bridge("jdbc:derby:memory:bridge;create=true");
        // Set before the window is built, so a prompt raised while it starts is answered too.
        Fixture.answer("LAST TRACE IS EMPTY", LATE);
        // The same connection and one of its statements are handed to the window, so the tests'
        // queries see what its buttons write.
        app = new Traceability(Integer.MAX_VALUE, conn, conn.createStatement(), "bridge");
        while (!Traceability.textArea.getText().contains("INVOICE  PULL WAITING")) Thread.sleep(100);
    }

    static String log() {
        return Traceability.textArea.getText();
    }

    @Test
    @Order(1)
    void purchaseButtonPullsDocumentsAndSetsAsideThoseOffTotal() throws Exception {
        // The purchase pull stores the three unscanned rows of BLA022387 and puts BLA022388 only
        // in the checksum-failed table, not in the main one.
        Fixture.answer("LAST TRACE IS EMPTY", EARLY);
        app.purchaseButton.doClick();
        assertEquals(3, Fixture.count(conn, "select count(*) from TRACEABILITY.BON_LIVRAISON where DOC_ID = 'BLA022387' and SCANNED = 'NO'"));
        assertEquals(1, Fixture.count(conn, "select count(*) from TRACEABILITY.BON_LIVRAISON_CHECKSUM_FAILED where DOC_ID = 'BLA022388'"));
        assertEquals(0, Fixture.count(conn, "select count(*) from TRACEABILITY.BON_LIVRAISON where DOC_ID = 'BLA022388'"));
    }

    @Test
    @Order(2)
    void invoicePullWithNothingAfterTheChosenTimeIsEmpty() throws Exception {
        // With the later time, the log must end with the empty-trace line and nothing may be
        // stored.
        Fixture.answer("LAST TRACE IS EMPTY", LATE);
        app.invoiceButton.doClick();
        assertTrue(log().endsWith("INVOICE trace is EMPTY"), log());
        assertEquals(0, Fixture.count(conn, "select count(*) from TRACEABILITY.INVOICE"));
    }

    @Test
    @Order(3)
    void invoiceButtonPullsFromTheFirstInvoiceWithoutCancelledLines() throws Exception {
        Fixture.answer("LAST TRACE IS EMPTY", EARLY);
        app.invoiceButton.doClick();
        // The first click stores invoice 1, with its quantity of 2, and invoice 2; a second click
        // adds nothing, leaving 2 rows in all.
        assertEquals(1, Fixture.count(conn, "select count(*) from TRACEABILITY.INVOICE where DOC_ID = '1' and QUANTITY = 2"));
        assertEquals(1, Fixture.count(conn, "select count(*) from TRACEABILITY.INVOICE where DOC_ID = '2'"));
        app.invoiceButton.doClick();
        assertEquals(2, Fixture.count(conn, "select count(*) from TRACEABILITY.INVOICE"));
    }

    /**
     * The where text starts with a space and the WHERE keyword and is passed as it stands; the set
     * of qr() texts is what the printed labels must decode to.
     */
    static Set<String> qr(String where) {
        Set<String> codes = new TreeSet<>();
        for (Trace t : TraceDb.fataTraceBL("BON_LIVRAISON", where, app.state, conn)) codes.add(t.qr());
        return codes;
    }

    @Test
    @Order(4)
    void printQrDocumentPrintsTheDocumentsLabels() throws Exception {
        // One answer picks the print mode, the other names what to print.
        Fixture.answer("OPTIONS", "DOCUMENT");
        Fixture.answer("PURCHASE TO PRINT QR", "BLA022387");
        // The click is passed in, not made here, so that it happens after printedQrCodes has
        // listed the existing PDFs.
        assertEquals(qr(" WHERE DOC_ID ='BLA022387'"), Fixture.printedQrCodes(app.printQRButton::doClick));
    }

    @Test
    @Order(5)
    void printQrLiveStockItemPrintsTheItemsLabels() throws Exception {
        Fixture.answer("OPTIONS", "LIVE STOCK ITEM");
        Fixture.answer("PURCHASE TO PRINT QR", "AMOX02");
        Set<String> expected = qr(" WHERE CODE_ITEM ='AMOX02'");
        // Checks that the item has two traces, so the comparison covers more than one label.
        assertEquals(2, expected.size());
        assertEquals(expected, Fixture.printedQrCodes(app.printQRButton::doClick));
    }

    // Two label rows past the foot of the first page go onto a second one.
    @Test
    @Order(6)
    void printQrPrintsTheLabelsOfAPageFootOnTheNextPage() throws Exception {
        LinkedList<Trace> labels = new LinkedList<>();
        Set<String> expected = new TreeSet<>();
        // Twenty labels are built for one item and document; only their lot numbers differ, so
        // each QR text is distinct.
        for (int i = 0; i < 20; i++) {
            Trace t = new Trace("bridge", "SUPPLIER A", "BLA022387", "PAIDO01", "L" + i, "2027-06-30", "BON_LIVRAISON", EARLY, "M", "BLA022387", "NO", 1, 50.0);
            t.NAME_TRACE = "PARACETAMOL";
            labels.add(t);
            expected.add(t.qr());
        }
        // Constructing Print_QR prints the labels; matching the set decoded from every page shows
        // that none went missing at the page break.
        assertEquals(expected, Fixture.printedQrCodes(() -> new Print_QR(labels)));
    }

    @Test
    @Order(7)
    void inventoryRecordsTheConfirmedLiveStockAndPrintsTheItem() throws Exception {
        Fixture.answer("INVENTORY OF", "PAIDO01");
        // Answering none to the stock question records nothing and the log ends with the empty
        // inventaire trace line.
        Fixture.answer("CONFIRM LIVE STOCK", "none");
        app.inventoryButton.doClick();
        assertTrue(log().endsWith("INVENTAIRE trace is EMPTY"), log());
        Fixture.answer("CONFIRM LIVE STOCK", "7");
        // Answering 7 then records the stock and prints the item's labels, giving two PAIDO01 rows
        // with quantity 7.
        Set<String> printed = Fixture.printedQrCodes(app.inventoryButton::doClick);
        assertEquals(2, Fixture.count(conn, "select count(*) from TRACEABILITY.BON_LIVRAISON where CODE_ITEM = 'PAIDO01' and QUANTITY = 7"));
        assertEquals(qr(" WHERE CODE_ITEM ='PAIDO01'"), printed);
    }

    @Test
    @Order(8)
    void scanUpdateAnswersWhatIsWrongWithTheTrace() {
        // Fields are separated by ;; and each call below changes one thing: the quantity 3 becomes
        // 4, the document becomes unknown, or only four fields are left; the unchanged line
        // succeeds.
        String line = "CLIENT B;;2;;PAIDO01;;L001;;2027-06-30;;3;;2026-12-11 11:00:00.000;;BLA022387;;NAME;;SCAN;;3";
        assertEquals("TRACE NOT FOUND", TraceDb.updateScannedTrace(line.replace(";;3;;", ";;4;;"), "INVOICE", app.state));
        assertEquals("PURCHASE NOT FOUND", TraceDb.updateScannedTrace(line.replace("BLA022387", "BLA000000"), "INVOICE", app.state));
        assertEquals("WRONG FORMAT", TraceDb.updateScannedTrace("CLIENT B;;2;;PAIDO01", "INVOICE", app.state));
        // This success is what leaves invoice 2 scanned for the next test.
        assertEquals("SUCCESS", TraceDb.updateScannedTrace(line, "INVOICE", app.state));
    }

    // Invoice 2 is scanned by now; the server answers one request after another at once.
    @Test
    @Order(9)
    void scannerClientGetsTheOpenInvoiceTraces() {
        // The same request is sent twice to show that the server answers a second request on the
        // same client with the same open trace.
        jaldaLia.Test_Client client = new jaldaLia.Test_Client("localhost", "alex");
        // Preemptive, so a stalled server fails the test after ten seconds instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            for (int i = 0; i < 2; i++) {
                assertEquals("CLIENT A;;1;;PAIDO01;;L001;;2027-06-30;;2;;2026-12-10 10:00:00.000;;BLA022387;;PARACETAMOL 500MG TABLETS BOX>>>", client.sendRequest("GETOPEN##INVOICE##NA"));
            }
        });
    }

    // Invoice 3 was deleted, and invoice 103 lies beyond the first pull of 100 after invoice 2.
    @Test
    @Order(10)
    void invoicePullGoesOnPastDeletedInvoices() throws Exception {
        try (Statement st = conn.createStatement()) {
            // Each new invoice gets one PAIDO01 line.
            st.execute("INSERT INTO APP.INVOICE VALUES (4, 'CLIENT C', '2026-12-12 10:00:00.000', 'REF4', 'MRC01'), (103, 'CLIENT D', '2026-12-13 10:00:00.000', 'REF103', 'MRC01')");
            st.execute("INSERT INTO APP.LIST VALUES (4, 'PAIDO01', 'L001', '2027-06-30', 'BLA022387', 1, 50.0), (103, 'PAIDO01', 'L001', '2027-06-30', 'BLA022387', 1, 50.0)");
        }
        app.invoiceButton.doClick();
        // Two clicks, since invoice 103 lies beyond what the first pull takes.
        app.invoiceButton.doClick();
        assertEquals(2, Fixture.count(conn, "select count(*) from TRACEABILITY.INVOICE where DOC_ID in ('4', '103')"));
    }

    // A DATE_EXP too long for its column fails the second document's insert.
    @Test
    @Order(11)
    void failedInsertLeavesThePullMarkerAtTheLastDocumentStored() {
        LinkedList<TraceRoot> docs = new LinkedList<>();
        for (int doc = 5; doc <= 6; doc++) {
            // Document 6 gets a DATE_EXP four times the normal length, 40 characters instead of
            // 10.
            TraceRoot root = new TraceRoot(doc, "CLIENT C", "" + doc, EARLY, "REF", "INVOICE", 0.0);
            root.addTrace(new Trace("bridge", "CLIENT C", "" + doc, "PAIDO01", "L001", doc == 5 ? "2027-06-30" : "2027-06-30".repeat(4), "INVOICE", EARLY, "MRC01", "BLA022387", "NO", 1, 50.0));
            docs.add(root);
        }
        // The returned ID_MAX is 5: the marker stops at the last document stored before the
        // failing insert.
        assertEquals(5, TraceDb.injizaTrace(docs, "BON_LIVRAISON_CHECKSUM_FAILED", app.state, conn).ID_MAX);
    }
}
