/*
 * Holds one resume position for a traceability pull: DOC_ID_MAX is the id after which the next
 * pull starts, together with the table and time it belongs to, as stored in TRACE_LOCAL_BUILD. It
 * is built either field by field or from a written Trace, whose ID_MAX becomes DOC_ID_MAX.
 */
package traceability;

public class TraceLocal {
    /**
     * The fields have package access, and TraceDb reads and sets them directly.
     */
    int DOC_ID_MAX;
    String COMPANY_ID;
    String TIER_ID;          
    String DOC_ID;          
    String CODE_ITEM;       
    String ID_LOTS;          
    String DATE_EXP;
    String TABLE_ID;
    String DOC_TIME;

    public TraceLocal(int DOC_ID_MAX,String COMPANY_ID, String TIER_ID, String DOC_ID, String CODE_ITEM, String ID_LOTS, String DATE_EXP,String TABLE_ID,String DOC_TIME) {
        this.DOC_ID_MAX = DOC_ID_MAX;
        this.COMPANY_ID = COMPANY_ID;
        this.TIER_ID = TIER_ID;
        this.DOC_ID = DOC_ID;
        this.CODE_ITEM = CODE_ITEM;
        this.ID_LOTS = ID_LOTS;
        this.DATE_EXP = DATE_EXP;
        this.TABLE_ID = TABLE_ID;
        this.DOC_TIME = DOC_TIME;
    }
public TraceLocal(Trace trace) {
        this.DOC_ID_MAX =   trace.ID_MAX;
        this.COMPANY_ID =  trace.COMPANY_ID;
        this.TIER_ID = trace.TIER_ID;
        this.DOC_ID = trace.DOC_ID;
        this.CODE_ITEM =  trace.CODE_ITEM;
        this.ID_LOTS =  trace.ID_LOTS;
        this.DATE_EXP =  trace.DATE_EXP;
        this.TABLE_ID = trace.TABLE;
        this.DOC_TIME =  trace.DOC_TIME;
    }
}
