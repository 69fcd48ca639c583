/*
 * Prints a sheet of traceability labels, one for each Trace in the list, each with text lines and
 * a QR code of the trace's qr() string. The constructor opens the toolkit print dialog at once. If
 * the user accepts, PrintCommand takes the page Graphics, hagati lays the labels out on it, page
 * after page, and the job is ended. kataNeza gives the word-boundary split for long names;
 * set4Virgule1 and inverse are standalone string helpers.
 */
package traceability;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class Print_QR extends JFrame  {

    private final Properties properties = new Properties();
    LinkedList<Trace> lotList;
    int pageNum;
    int margin = 0;
    /**
     * True once a print job was obtained and run; false when getPrintJob returned null, as when
     * the dialog is cancelled.
     */
    boolean byempurimwe = false;
    int pageW = 0;
    Image rraLogo;
    Graphics pg;
    PrintJob pjob;
    int negatif = 1;
    boolean duplicate;

    public Print_QR(LinkedList<Trace> req) {
        this.lotList = req;
        byempurimwe = PrintCommand();
    }

    private boolean PrintCommand() {
        Toolkit TK = getToolkit();
        System.out.println(" getToolkit() " + TK);
        // getFirst() throws NoSuchElementException on an empty list, so at least one trace is
        // required; its DOC_ID titles the job.
        pjob = TK.getPrintJob(this, "ISHYIGA TRACABILITE " + lotList.getFirst().DOC_ID, properties);
        if (pjob != null) {
            pg = pjob.getGraphics();
            pageW = pjob.getPageDimension().width - margin;
            System.out.println("pageW.TIN " + pageW);
            if (pg != null) {
                hagati();
                // Disposing the page graphics sends the page to the printer before pjob.end()
                // closes the job.
                pg.dispose();
            }
            pjob.end();
            return true;
        }
        return false;
    }

    void printQR(Graphics pg, String data, int x, int y) throws WriterException {// draws the QR code image of data at (x, y)
        int dim = 120;
        QRCodeWriter qrCode = new QRCodeWriter();
        // The matrix is encoded at 110x110 (dim minus 10) and drawn at that size. A
        // WriterException from encoding reaches the caller, while drawing failures are caught
        // below.
        BitMatrix bitMatrix = qrCode.encode(data, BarcodeFormat.QR_CODE, dim - 10, dim - 10);

        try {
            pg.drawImage(MatrixToImageWriter.toBufferedImage(bitMatrix), x, y, dim - 10, dim - 10, rootPane);
        } catch (Exception ex) {
            Logger.getLogger("" + ex);
        }
    }

    private void hagati() {
        Font dataFont = new Font("Helvetica", Font.PLAIN, 8);
        pg.setFont(dataFont);

        int w = 10, curHeightLigne = 10;

        pageNum++;
        for (int j = 0; j < lotList.size(); j++) {
            Trace ci = lotList.get(j);
            try {

                // vv is the baseline offset inside the current label; each text line adds saut (10
                // px) to it.
                int vv = 10;
                int saut = 10;
                int leg = ci.NAME_TRACE.length();
                // long names are split on a word boundary over two lines
                int kata = kataNeza(ci.NAME_TRACE, 25);
                if (leg > 25) {
                    pg.drawString(ci.NAME_TRACE.substring(0, kata), w, curHeightLigne + vv);
                    vv += saut;
                    pg.drawString(ci.NAME_TRACE.substring(kata, leg), w, curHeightLigne + vv);
                    vv += saut;
                } else {
                    pg.drawString(ci.NAME_TRACE, w, curHeightLigne + vv);
                    vv += saut;
                }

                pg.drawString(ci.CODE_ITEM, w, curHeightLigne + vv);
                vv += saut;
                pg.drawString( ci.ID_LOTS + " " + ci.DATE_EXP, w, curHeightLigne + vv);
                vv += saut;
                pg.drawString( ci.TIER_ID, w, curHeightLigne + vv);
                vv += saut;
                pg.drawString(ci.DOC_ID + "  QTY: " + ci.QUANTITY, w, curHeightLigne + vv);
                vv += saut;
                pg.drawString("IN:        DECO:", w, curHeightLigne + vv);
                vv += saut;
                // The QR code sits 120 px right of the text column and 20 px above the row's top
                // offset.
                printQR(pg, ci.qr(), (w + 120), curHeightLigne - 20);

                // Two labels a row, at x = 10 and 260: after each odd index x returns to 10 and
                // the row drops 100 px. A row that would pass the page's foot starts a new page.
                if (j % 2 == 1) {
                    w = 10;
                    curHeightLigne += 100;
                    if (curHeightLigne + 90 > pjob.getPageDimension().height) {
                        pg.dispose();
                        pg = pjob.getGraphics();
                        pg.setFont(dataFont);
                        curHeightLigne = 10;
                        pageNum++;
                    }
                } else {
                    w += 250;
                }
            } catch (WriterException e) {
                System.out.println(ci + " WriterException  " + e);
            }
        }
    }

    // returns the length of the leading whole words of m that fit within l characters
    public static int kataNeza(String m, int l) {
        // Every word but the last gets its space back, so the summed lengths match positions in m.
        // For "PARACETAMOL 500MG TABLETS BOX" with l = 25, the sums are 12, 18, then 26 > 25, so
        // 18 is returned. A first word longer than l returns 0.
        int i, s;
        String[] espaces = m.split(" ");
        s = espaces.length;
        int index = 0;
        for (i = 0; i < s - 1; i++) {
            espaces[i] += " ";
        }
        for (i = 0; i < s; i++) {
            index += espaces[i].length();
            if (index > l) {
                index -= espaces[i].length();
                break;
            }
        }
        return index;
    }

    /**
     * Inserts '-' before every fourth character after the first, so "ABCDEFGHIJ" becomes
     * "ABCD-EFGH-IJ"; an empty string gives "".
     */
    public static String set4Virgule1(String frw) {
        String set4Virgule1 = "";
        int k = 0;
        for (int i = 0; i <= frw.length() - 1; i++) {
            k++;
            if ((k - 1) % 4 == 0 && k - 1 != 0) {
                set4Virgule1 = set4Virgule1 + '-';
            }
            set4Virgule1 = set4Virgule1 + frw.charAt(i);

        }

        return set4Virgule1;
    }

    /**
     * Returns frw reversed, e.g. "abc" gives "cba".
     */
    static String inverse(String frw) {
        String l = "";
        for (int i = frw.length() - 1; i >= 0; i--) {
            l = l + frw.charAt(i);
        }
        return l;
    }

}
