package traceability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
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

    static final String EARLY = "2026-01-01 00:00:00.000", LATE = "2030-01-01 00:00:00.000";
    static Connection conn;
    static Traceability app;

    @BeforeAll
    static void open() throws Exception {
        conn = Fixture.bridge("jdbc:derby:memory:bridge;create=true");
        Fixture.answer("LAST TRACE IS EMPTY", LATE);
        app = new Traceability(Integer.MAX_VALUE, conn, conn.createStatement(), "bridge");
        while (!Traceability.textArea.getText().contains("INVOICE  PULL WAITING")) Thread.sleep(100);
    }

    static String log() {
        return Traceability.textArea.getText();
    }

    @Test
    @Order(1)
    void purchaseButtonPullsDocumentsAndSetsAsideThoseOffTotal() throws Exception {
        Fixture.answer("LAST TRACE IS EMPTY", EARLY);
        app.purchaseButton.doClick();
        assertEquals(3, Fixture.count(conn, "select count(*) from TRACEABILITY.BON_LIVRAISON where DOC_ID = 'BLA022387' and SCANNED = 'NO'"));
        assertEquals(1, Fixture.count(conn, "select count(*) from TRACEABILITY.BON_LIVRAISON_CHECKSUM_FAILED where DOC_ID = 'BLA022388'"));
        assertEquals(0, Fixture.count(conn, "select count(*) from TRACEABILITY.BON_LIVRAISON where DOC_ID = 'BLA022388'"));
    }

    @Test
    @Order(2)
    void invoicePullWithNothingAfterTheChosenTimeIsEmpty() throws Exception {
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
        assertEquals(1, Fixture.count(conn, "select count(*) from TRACEABILITY.INVOICE where DOC_ID = '1' and QUANTITY = 2"));
        assertEquals(1, Fixture.count(conn, "select count(*) from TRACEABILITY.INVOICE where DOC_ID = '2'"));
        app.invoiceButton.doClick();
        assertEquals(2, Fixture.count(conn, "select count(*) from TRACEABILITY.INVOICE"));
    }

    static Set<String> qr(String where) {
        Set<String> codes = new TreeSet<>();
        for (Trace t : TraceDb.fataTraceBL("BON_LIVRAISON", where, app.state, conn)) codes.add(t.qr());
        return codes;
    }

    @Test
    @Order(4)
    void printQrDocumentPrintsTheDocumentsLabels() throws Exception {
        Fixture.answer("OPTIONS", "DOCUMENT");
        Fixture.answer("PURCHASE TO PRINT QR", "BLA022387");
        assertEquals(qr(" WHERE DOC_ID ='BLA022387'"), Fixture.printedQrCodes(app.printQRButton::doClick));
    }

    @Test
    @Order(5)
    void printQrLiveStockItemPrintsTheItemsLabels() throws Exception {
        Fixture.answer("OPTIONS", "LIVE STOCK ITEM");
        Fixture.answer("PURCHASE TO PRINT QR", "AMOX02");
        Set<String> expected = qr(" WHERE CODE_ITEM ='AMOX02'");
        assertEquals(2, expected.size());
        assertEquals(expected, Fixture.printedQrCodes(app.printQRButton::doClick));
    }

    @Test
    @Order(6)
    void inventoryRecordsTheConfirmedLiveStockAndPrintsTheItem() throws Exception {
        Fixture.answer("INVENTORY OF", "PAIDO01");
        Fixture.answer("CONFIRM LIVE STOCK", "7");
        Set<String> printed = Fixture.printedQrCodes(app.inventoryButton::doClick);
        assertEquals(2, Fixture.count(conn, "select count(*) from TRACEABILITY.BON_LIVRAISON where CODE_ITEM = 'PAIDO01' and QUANTITY = 7"));
        assertEquals(qr(" WHERE CODE_ITEM ='PAIDO01'"), printed);
    }

    @Test
    @Order(7)
    void scanUpdateAnswersWhatIsWrongWithTheTrace() {
        String line = "CLIENT B;;2;;PAIDO01;;L001;;2027-06-30;;3;;2026-12-11 11:00:00.000;;BLA022387;;NAME;;SCAN;;3";
        assertEquals("TRACE NOT FOUND", TraceDb.updateScannedTrace(line.replace(";;3;;", ";;4;;"), "INVOICE", app.state));
        assertEquals("PURCHASE NOT FOUND", TraceDb.updateScannedTrace(line.replace("BLA022387", "BLA000000"), "INVOICE", app.state));
        assertEquals("WRONG FORMAT", TraceDb.updateScannedTrace("CLIENT B;;2;;PAIDO01", "INVOICE", app.state));
        assertEquals("SUCCESS", TraceDb.updateScannedTrace(line, "INVOICE", app.state));
    }

    // The server takes a connection 80 s after it starts; by then invoice 2 is scanned.
    @Test
    @Order(8)
    void scannerClientGetsTheOpenInvoiceTraces() {
        String reply = new jaldaLia.Test_Client("localhost", "alex").sendRequest("GETOPEN##INVOICE##NA");
        assertEquals("CLIENT A;;1;;PAIDO01;;L001;;2027-06-30;;2;;2026-12-10 10:00:00.000;;BLA022387;;PARACETAMOL 500MG TABLETS BOX>>>", reply);
    }
}
