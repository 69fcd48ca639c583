/*
 * Holds one traceability record and converts between it and ";;"-separated strings. qr() and
 * respondCMDANDROID() serialise chosen fields. The static methods split such a string and either
 * read its quantity or build SQL WHERE fragments, quoting text through esc and numbers through
 * num. The three fragment builders read fields 0 to 7 in the order respondCMDANDROID writes them.
 */
package traceability;

import javax.swing.JOptionPane;

public class Trace {

    String COMPANY_ID, TIER_ID, DOC_ID, CODE_ITEM, ID_LOTS;
    String DATE_EXP, TABLE, DOC_TIME, MRC, DOC_ID_ORIGINE, SCANNED,NAME_TRACE;
    int QUANTITY,ID_MAX,SCANNED_QTY;double PRICE;

    /**
     * NAME_TRACE, ID_MAX and SCANNED_QTY are not set here. NAME_TRACE stays null until assigned,
     * and Print_QR calls its length().
     */
    public Trace(String COMPANY_ID, String TIER_ID, String DOC_ID, String CODE_ITEM,
            String ID_LOTS, String DATE_EXP, String TABLE, String DOC_TIME,
            String MRC, String DOC_ID_ORIGINE, String SCANNED,
            int QUANTITY, double PRICE) {
        this.COMPANY_ID = COMPANY_ID;
        this.TIER_ID = TIER_ID;
        this.DOC_ID = DOC_ID;
        this.CODE_ITEM = CODE_ITEM;
        this.ID_LOTS = ID_LOTS;
        this.DATE_EXP = DATE_EXP;
        this.TABLE = TABLE;
        this.DOC_TIME = DOC_TIME;
        this.MRC = MRC;
        this.DOC_ID_ORIGINE = DOC_ID_ORIGINE;
        this.SCANNED = SCANNED;
        this.QUANTITY = QUANTITY;
        this.PRICE = PRICE;
    }

    String qr() {// content of the printed QR code
        return TIER_ID+";;"+DOC_ID+";;"+CODE_ITEM+";;"+ID_LOTS+";;"+DATE_EXP+";;"+QUANTITY+";;"+DOC_ID_ORIGINE;
    }
    
    String respondCMDANDROID() {
        return TIER_ID+";;"+DOC_ID+";;"+CODE_ITEM+";;"+ID_LOTS+";;"+DATE_EXP+";;"+QUANTITY+";;"+DOC_TIME+";;"+DOC_ID_ORIGINE+";;"+NAME_TRACE;
    }
    
    public static int mpaQty(String trace) {// quantity field of a scanned or typed trace
        String sp[]=trace.split(";;");
        // split never returns null. A string of exactly 11 fields yields -1, and any other count
        // parses field 5: "T;;D;;C;;L;;E;;5;;O" gives 5, while fewer than 6 fields throws
        // ArrayIndexOutOfBoundsException.
        if(sp!=null && sp.length!=11){
            return Integer.parseInt(sp[5]);
        }else {
            
            return -1;
        }
    }

    // escapes single quotes of a value placed inside an SQL string literal
    private static String esc(String value) {
        // e.g. O'Neil becomes O''Neil.
        return value.replace("'", "''");
    }

    // keeps only the characters of a number placed unquoted in SQL
    private static String num(String value) {
        // e.g. "12 pcs" becomes "12"; a minus sign is kept.
        return value.replaceAll("[^0-9-]", "");
    }

    public static String updateTrace(String trace) {// SQL condition matching a scanned or typed trace
        String sp[]=trace.split(";;");
        // Needs more than 10 fields, and String.split drops trailing empty fields, so empty values
        // at the end lower the count. Otherwise a dialog is shown and null is returned, which
        // callers must check.
        if(sp!=null && sp.length>10){
        String sql = " TIER_ID = '"+esc(sp[0])+"' and  DOC_ID = '"+esc(sp[1])+"' and  CODE_ITEM = '"+esc(sp[2])+"' and  ID_LOTS = '"+esc(sp[3])+"' and "
                + " DATE_EXP = '"+esc(sp[4])+"' and  QUANTITY = "+num(sp[5])+" and  DOC_TIME = '"+esc(sp[6])+"' and  DOC_ID_ORIGINE = '"+esc(sp[7])+"'  ";
        return sql;
        }else {
            JOptionPane.showMessageDialog(null, " WRONG FORMAT TRACE FOR UPDATE STRING");
            return null;
        }
    }
    
        public static String updateTraceIN(String trace) {// SQL condition matching earlier traces of the same lot
        String sp[]=trace.split(";;");
        if(sp!=null && sp.length>10){
        String sql = " CODE_ITEM = '"+esc(sp[2])+"' and  ID_LOTS = '"+esc(sp[3])+"' and "
                + " DATE_EXP = '"+esc(sp[4])+"' and  DOC_ID_ORIGINE = '"+esc(sp[7])+"' and  DOC_TIME < '"+esc(sp[6])+"' ";
        return sql;
        }else {
            JOptionPane.showMessageDialog(null, " WRONG FORMAT TRACE FOR UPDATE STRING");
            return null;
        }
    }
    
        public static String updateTraceOr(String trace) {// SQL condition matching the original document of a trace
        String sp[]=trace.split(";;");
        if(sp!=null && sp.length>10){
        // Field 7, the trace's original document, is matched against DOC_ID, selecting the rows of
        // that originating document.
        String sql = " DOC_ID = '"+esc(sp[7])+"' and  CODE_ITEM = '"+esc(sp[2])+"' and  ID_LOTS = '"+esc(sp[3])+"' and "
                + " DATE_EXP = '"+esc(sp[4])+"' ";
        return sql;
        }else {
            JOptionPane.showMessageDialog(null, " WRONG FORMAT TRACE FOR UPDATE STRING");
            return null;
        }
    }

}
