/*
 * Holds one document's header fields and declared total, and collects its Trace lines through
 * addTrace so that checkSum can compare the total with the lines' summed value; check returns both
 * totals and DOC_ID as text.
 */
package traceability;

import java.util.LinkedList;

public class TraceRoot {

    int doc_id;
    double total;
    String  NUM_CLIENT, DOC_ID, DOC_TIME, DOC_ID_ORIG,TABLE_ID;
    String MRC;

    LinkedList<Trace> laListe;
    double lotTotal = 0;

    public TraceRoot(int doc_id, String NUM_CLIENT, String DOC_ID, String DOC_TIME, String DOC_ID_ORIG, String TABLE_ID , double total) {
        this.doc_id = doc_id;
        this.NUM_CLIENT = NUM_CLIENT;
        this.DOC_ID = DOC_ID;
        this.DOC_TIME = DOC_TIME;
        this.DOC_ID_ORIG = DOC_ID_ORIG;
        this.TABLE_ID = TABLE_ID;
        this.total = total;
        laListe = new LinkedList<Trace>();
    }

    public void addTrace(Trace tr) {
        laListe.add(tr);
    }

    public String check() {
        return total + " " + lotTotal + " " + DOC_ID;
    }

    /**
     * Adds QUANTITY × PRICE of each trace onto lotTotal without resetting it first. The result is
     * true when the sum is within 100 of total, for example total 1000 and lines summing to 950
     * (difference 50).
     */
    public boolean checkSum() {
        for (int i = 0; i < laListe.size(); i++) {
            Trace t = laListe.get(i);
            lotTotal += t.QUANTITY * t.PRICE;
        }
        return (Math.abs(lotTotal - total) < 100);
    }

}
