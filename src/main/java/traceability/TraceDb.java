/*
 * Copies traceability data over JDBC from the application's delivery-note, invoice and lot tables
 * into the TRACEABILITY schema, and checks and marks scanned traces there. A pull starts with
 * fataTraceLocallot, which finds the stored resume position for a table in TRACE_LOCAL_BUILD or
 * asks the user for a start time. gukoraTraceLocal or gukoraTraceLocalInvoice then builds
 * TraceRoot documents, each holding its lot Trace rows, past that position. injizaTrace writes
 * those rows and returns the last one, which TraceLocal(Trace) can turn into a new position for
 * injizaTraceLocal. Each method that touches the database catches SQLException and reports it
 * instead of throwing.
 */
package traceability;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * All members are static and run on the Statement and Connection passed in by the caller, which no
 * method here closes.
 */
public class TraceDb {
    /**
     * Writes every Trace of every non-null TraceRoot as one row of TRACEABILITY.<TABLE>, reusing
     * one prepared insert with one executeUpdate per row. It returns the row held in one when the
     * last non-null root finished, so it returns null if no row was bound before that. An
     * SQLException ends the loop; this method does not undo rows already sent, and the result is
     * then the last row of the last root that finished.
     */
    public static Trace injizaTrace(LinkedList<TraceRoot> laListeRt,String TABLE,Statement state,Connection conn){
    Trace one = null, stored = null;

    	try {
		String insertSql="insert into TRACEABILITY."+TABLE+" (COMPANY_ID,TIER_ID,DOC_ID, CODE_ITEM,ID_LOTS,DATE_EXP,DOC_TIME,MRC,DOC_ID_ORIGINE,SCANNED,QUANTITY,PRICE)  values (?,?,?,?,?,?,?,?,?,?,?,?)";
                PreparedStatement psInsert = conn.prepareStatement(insertSql);

                for (int j = 0; j < laListeRt.size(); j++) 
                {
                    TraceRoot laroute = laListeRt.get(j);
                    if( laroute!=null){
                        LinkedList<Trace> laListe=laroute.laListe;

                        for (int i = 0; i < laListe.size(); i++) {
                            one= laListe.get(i);
                            psInsert.setString(1,one.COMPANY_ID);
                            psInsert.setString(2,one.TIER_ID);
                            psInsert.setString(3,one.DOC_ID);
                            psInsert.setString(4,one.CODE_ITEM);
                            psInsert.setString(5,one.ID_LOTS);
                            psInsert.setString(6,one.DATE_EXP);
                            psInsert.setString(7,one.DOC_TIME);
                            psInsert.setString(8,one.MRC);
                            psInsert.setString(9,one.DOC_ID_ORIGINE);
                            psInsert.setString(10,one.SCANNED);
                            psInsert.setInt(11,one.QUANTITY);
                            psInsert.setDouble(12,one.PRICE);
                            // Stamps each row with its root's doc_id, so the returned row carries
                            // the document reached, and TraceLocal(Trace) copies that value into
                            // DOC_ID_MAX.
                            one.ID_MAX=laroute.doc_id;
                            psInsert.executeUpdate();
                        }
                        // Set only after the inner loop. For a root with an empty list, this keeps
                        // the previous root's last row.
                        stored = one;
                        }
                    else System.out.println("  i m null  "+j);
                }
                psInsert.close();
	} catch (SQLException e) {
            System.out.println(" SQLException "+e);
        }

       return stored;
    }


        /**
         * Stores one resume position in TRACE_LOCAL_BUILD. fataTraceLocallot later reads these
         * rows by TABLE_ID, newest DOC_TIME first. A failure is only printed.
         */
        public static void injizaTraceLocal(TraceLocal one,Statement state,Connection conn){


    	try {
		String insertSql="insert into TRACEABILITY.TRACE_LOCAL_BUILD (DOC_ID_MAX,COMPANY_ID,TIER_ID,DOC_ID, CODE_ITEM,ID_LOTS,DATE_EXP,TABLE_ID,DOC_TIME)  values (?,?,?,?,?,?,?,?,?)";
                PreparedStatement psInsert = conn.prepareStatement(insertSql);
                            psInsert.setInt(1,one.DOC_ID_MAX);
                            psInsert.setString(2,one.COMPANY_ID);
                            psInsert.setString(3,one.TIER_ID);
                            psInsert.setString(4,one.DOC_ID);
                            psInsert.setString(5,one.CODE_ITEM);
                            psInsert.setString(6,one.ID_LOTS);
                            psInsert.setString(7,one.DATE_EXP);
                            psInsert.setString(8,one.TABLE_ID);
                            psInsert.setString(9,one.DOC_TIME);
                            psInsert.executeUpdate();
                            psInsert.close();
	} catch (SQLException e) {
            System.out.println(" SQLExceptionLocal "+e);
        }
	
    }


     /**
      * Reads TRACEABILITY.<TABLE> rows as Trace objects and fills in each product name. The where
      * text is appended right after the table name, so it must start with a space, or be empty to
      * read every row. For example, TABLE "INVOICE" and where " WHERE SCANNED='YES'" give SELECT *
      * FROM TRACEABILITY.INVOICE WHERE SCANNED='YES'.
      */
     public static LinkedList<Trace> fataTraceBL(String TABLE,String where,Statement state,Connection conn) {
      LinkedList<Trace> latraceOpen =new LinkedList();
         try {

           String sql = "SELECT * FROM TRACEABILITY."+TABLE+where;
            System.err.println(" "+sql);
            ResultSet ot =state.executeQuery(sql);
            // A second Statement is needed because running the name lookup on state would close
            // the ResultSet that the loop is still reading.
            Statement stato=conn.createStatement();


            while (ot.next()) {
              Trace TR =new  Trace(ot.getString("COMPANY_ID"), ot.getString("TIER_ID"),
                                          ot.getString("DOC_ID"), ot.getString("CODE_ITEM"),
                                          ot.getString("ID_LOTS"),
                                          ot.getString("DATE_EXP"),TABLE,
                                          ot.getString("DOC_TIME"),ot.getString("MRC"),ot.getString("DOC_ID_ORIGINE"),ot.getString("SCANNED"),ot.getInt("QUANTITY"),ot.getDouble("PRICE"));
                String sql2="SELECT NAME_PRODUCT FROM APP.PRODUCT WHERE CODE ='"+TR.CODE_ITEM+"'";
            ResultSet ot2 =stato.executeQuery(sql2);

              // If several products share the code, the last name read wins. With no match,
              // NAME_TRACE is left as the constructor set it.
              while (ot2.next()) {
                 TR.NAME_TRACE=ot2.getString("NAME_PRODUCT");
              }
                       latraceOpen.add(TR);
           }
         } catch ( SQLException e ) {
             // After an error, the rows collected so far are still returned.
             System.out.println(".......fataTraceLocallot: "+e);
         }

      return latraceOpen;
   }

         /**
          * Works the same as fataTraceBL with the condition fixed to SCANNED = 'NO', including the
          * product-name lookup on its own Statement.
          */
         public static LinkedList<Trace> fataTraceNOTscanned(String TABLE,Statement state,Connection conn) {
      LinkedList<Trace> latraceOpen =new LinkedList();
         try {

           String sql = "SELECT * FROM TRACEABILITY."+TABLE+" WHERE SCANNED ='NO'";
            System.err.println(" "+sql);
            ResultSet ot =state.executeQuery(sql);
            Statement stato=conn.createStatement();

              
            while (ot.next()) {
              Trace TR =new  Trace(ot.getString("COMPANY_ID"), ot.getString("TIER_ID"),
                                          ot.getString("DOC_ID"), ot.getString("CODE_ITEM"),
                                          ot.getString("ID_LOTS"),
                                          ot.getString("DATE_EXP"),TABLE,
                                          ot.getString("DOC_TIME"),ot.getString("MRC"),ot.getString("DOC_ID_ORIGINE"),ot.getString("SCANNED"),ot.getInt("QUANTITY"),ot.getDouble("PRICE"));
                String sql2="SELECT NAME_PRODUCT FROM APP.PRODUCT WHERE CODE ='"+TR.CODE_ITEM+"'";
            ResultSet ot2 =stato.executeQuery(sql2);

              while (ot2.next()) {
                 TR.NAME_TRACE=ot2.getString("NAME_PRODUCT");
              }
                       latraceOpen.add(TR);
           }
         } catch ( SQLException e ) {
             System.out.println(".......fataTraceLocallot: "+e);
         }

      return latraceOpen;
   }
         /**
          * Fixes the text form of the start time proposed in getToday. fataTraceLocallot puts the
          * text the user returns straight into a comparison with HEURE.
          */
         static final DateFormat DATEFORMAT =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");





/**
 * Proposes the current time and returns whatever the user types. JOptionPane returns null if the
 * dialog is cancelled.
 */
public static String getToday( ) 
         {
             String startdate = DATEFORMAT.format( (new Date()).getTime());
             String date =JOptionPane.showInputDialog("LAST TRACE IS EMPTY WHEN DO YOU WANT TO START ", startdate);
        
                      return date;
          } 

    /**
     * Finds where the next pull of TABLE should start. It walks the stored positions newest first
     * and returns the first whose DOC_TIME equals, as text, the latest DOC_TIME now in
     * TRACEABILITY.<TABLE>. If none matches, it asks for a start time and returns the smallest
     * document id after that time minus one, because the gukora methods take ids strictly greater
     * than DOC_ID_MAX.
     */
    public static TraceLocal fataTraceLocallot(String TABLE,Statement state,Connection conn) {

       try {
           String sql = "select DOC_ID_MAX,COMPANY_ID,TIER_ID,DOC_ID, CODE_ITEM,ID_LOTS,DATE_EXP,TABLE_ID,DOC_TIME from TRACEABILITY.TRACE_LOCAL_BUILD WHERE TABLE_ID='"+TABLE+"' order by DOC_TIME DESC ";
            // A separate Statement, so that the MAX query does not close the ResultSet of stored
            // positions.
            Statement state2 =conn.createStatement();

            System.err.println(" "+sql);
            String maxTime="";
            ResultSet ot =state.executeQuery(sql);
           while (ot.next()) {
              TraceLocal TR =new  TraceLocal(ot.getInt("DOC_ID_MAX"), ot.getString("COMPANY_ID"), ot.getString("TIER_ID"), ot.getString("DOC_ID"), ot.getString("CODE_ITEM"), ot.getString("ID_LOTS"),
                                          ot.getString("DATE_EXP"),ot.getString("TABLE_ID"),ot.getString("DOC_TIME"));
                      // This query does not depend on the current row, so every stored row is
                      // compared with the same maximum.
                      sql = "select MAX(DOC_TIME) from TRACEABILITY."+TABLE+"  ";
                     ResultSet ott =state2.executeQuery(sql);
                    System.err.println("INSIDE ... "+sql);
                     while (ott.next()) {
                        maxTime=ott.getString(1);
                        if(maxTime.equals(TR.DOC_TIME)) { state2.close(); return TR; }
                         else System.err.println(maxTime+" INSIDE ... "+TR.DOC_TIME);
                        }

           } state2.close();
           // Reached when no stored position exists for the table or none matches the latest
           // traceability time.
           maxTime=getToday();

            // no matching local build: start from the first document after the chosen time
            if(TABLE.equals("INVOICE"))
            sql = "select min(ID_INVOICE) from  "+TABLE+" WHERE HEURE> '"+maxTime+"'  ";
           else
            sql = "select min(ID_BON_LIVRAISON) from  "+TABLE+" WHERE HEURE> '"+maxTime+"'  ";

            System.err.println(" "+sql);
            ot =state.executeQuery(sql);
           while (ot.next()) {
               // Example: if the smallest ID_INVOICE after the chosen time is 120, the position is
               // 119, and the next pull starts at 120. MIN over no rows is SQL NULL, which getInt
               // reads as 0. That gives Integer.MAX_VALUE, a position past every id.
               int now=ot.getInt(1);
             if(now>0) return  new  TraceLocal(now-1,"","","","","","",TABLE,maxTime);
               else return  new  TraceLocal(Integer.MAX_VALUE,"","","","","","",TABLE,maxTime);
                    
           }
         } catch ( SQLException e ) {
             System.out.println(".......fataTraceLocallot: "+e);
         }
       // Fallback after an SQLException: start after id 0 and ask for the time again.
       return  new  TraceLocal(0,"","","","","","",TABLE,getToday());
   }



    /**
     * Gives lots still marked ID_DOC_LOT = -1 the number of their delivery note. For example,
     * "BLA1234" becomes 1234 and "MVTE56" becomes 56. The note names are collected first, because
     * running the updates on state while its ResultSet is open would close that ResultSet.
     */
    public static void updateLotToTraceable(Statement state) {

       try {
           String sql = "select distinct BON_LIVRAISON  from APP.LOT WHERE ID_DOC_LOT =-1 ";

            System.out.println(" "+sql);
          LinkedList<String> liste=new LinkedList();

            ResultSet ot =state.executeQuery(sql);
           while (ot.next()) {
              liste.add(ot.getString("BON_LIVRAISON"));
                   
           } 
                 if(!liste.isEmpty()){
                     System.err.println(".......updating LOT ID: "+liste.size());

                     for (int i = 0; i <liste.size(); i++) {
                        String bonLivraison=liste.get(i);  
                        // the document id is the delivery note number without its prefix
                        String digits=bonLivraison.replaceAll("MVTE", "");
                        digits=digits.replaceAll("BLA", "");
                        // Any text left beyond digits after removing both prefixes makes parseInt
                        // throw NumberFormatException, which this method does not catch.
                        int umubare=Integer.parseInt(digits);
                        
                        String update=" UPDATE APP.LOT SET ID_DOC_LOT = "+umubare+"  WHERE BON_LIVRAISON ='"+bonLivraison+"' ";
                        state.execute(update);
                        System.out.println(" "+update);
                     }
                 }
         } catch ( SQLException e ) {
             System.err.println(".......gukoraTraceLocal: "+e);
         }
  
   }



     /**
      * Looks up the TRACEABILITY.<TABLE> row that a scanned trace text refers to.
      * Trace.updateTrace(trace) supplies the condition used after WHERE; a null condition means
      * the text is unusable. Only the first matching row is returned; no match or an SQL error
      * gives null.
      */
     public static Trace fataTraceImwe(String TABLE,String trace,Statement state) {
         String update=Trace.updateTrace(trace);
          System.out.println(" update "+update) ;

         if(update==null) return null;

       try {
           String sql = "select * from TRACEABILITY."+TABLE+"   WHERE "+update;
           System.out.println(sql);

            ResultSet ot =state.executeQuery(sql);
          if(ot.next()) {

              Trace TR =new  Trace(ot.getString("COMPANY_ID"), ot.getString("TIER_ID"),
                                          ot.getString("DOC_ID"), ot.getString("CODE_ITEM"),
                                          ot.getString("ID_LOTS"),
                                          ot.getString("DATE_EXP"),TABLE,
                                          ot.getString("DOC_TIME"),ot.getString("MRC"),ot.getString("DOC_ID_ORIGINE"),ot.getString("SCANNED"),ot.getInt("QUANTITY"),ot.getDouble("PRICE"));

            return TR;
          } else          return null;


         } catch ( SQLException e ) {
             System.out.println(".......fataTraceimwe "+e);
             return null;
         }

   }

    /**
     * Compares the stock left for a scanned trace with the quantity the trace carries. Sold =
     * SUM(QUANTITY) in TRACEABILITY.INVOICE and bought = the same sum in
     * TRACEABILITY.BON_LIVRAISON, each filtered by a condition built from the trace. Example:
     * bought 100 and sold 60 leave 40. A trace quantity of 30 gives "GOOD", 40 gives
     * "DECOMISSIONALISATION", and 50 gives "OPERATION IMPOSSIBLE < ".
     */
    public static String checkQuantite(String trace,Statement state) {
        String updatesorite=Trace.updateTraceIN(trace);
        if(updatesorite==null) return "TRACE WRONG FORMAT";


        String updateentre=Trace.updateTraceOr(trace);


        // SUM over no rows is SQL NULL, which getInt reads as 0. So no matching purchase leaves
        // entre at 0, and the check stops at "PURCHASE NOT FOUND".
        int entre=0;int sortie=0;
       try {
           String sql = "select SUM(QUANTITY) from TRACEABILITY.INVOICE  WHERE "+updatesorite;
            System.out.println(sql);

            ResultSet ot =state.executeQuery(sql);
           while (ot.next()) {
               sortie =ot.getInt(1);

           }
              sql = "select SUM(QUANTITY) from TRACEABILITY.BON_LIVRAISON  WHERE "+updateentre;
           System.out.println(sql);

            ot =state.executeQuery(sql);
           while (ot.next()) {
              entre =ot.getInt(1);
          }


       } catch ( SQLException e ) {
                System.out.println(".......checkQuantite "+e);
                return "SQL ERROR";

         }

        if(entre==0) return "PURCHASE NOT FOUND";

     
        int reste=entre-sortie;
        int iyi=Trace.mpaQty(trace);
      System.out.println(".......reste "+reste);
 System.out.println(".......iyi "+iyi);
 System.out.println(".......(reste>iyi) "+(reste>iyi));
     
        if (reste>iyi) return "GOOD";
        else if (reste<iyi) return"OPERATION IMPOSSIBLE < ";
        else if (reste==iyi)  return "DECOMISSIONALISATION";
 
        return "ERROR IN CHECK QUANTITY";

   }
    /**
     * Marks a scanned trace in TRACEABILITY.<TABLE>. The order is: look up the row, check the
     * format, check the quantity, require the row, then update it. Any quantity status other than
     * "GOOD", including "DECOMISSIONALISATION", is returned without marking the row.
     */
    public static String updateScannedTrace(String trace,String TABLE,Statement state) {
 System.out.println(" ndinjiye ");
       try {

            // The tenth and eleventh ";;"-separated fields, sp[9] and sp[10], become SCANNED and
            // SCANNED_QTY.
            String[] sp=trace.split(";;");
             System.out.println(" ndinjiye 2 ");
           Trace la=fataTraceImwe(TABLE,trace,state);
             System.out.println(" ndinjiye "+la);

           String updates=Trace.updateTrace(trace);
          if(updates==null) return"WRONG FORMAT";
            System.out.println(" updates "+updates);

           String checkQuantite=checkQuantite(trace,state);
            System.out.println(" checkQuantite "+checkQuantite);

           if(checkQuantite!=null&&!checkQuantite.equals("GOOD")) return checkQuantite;


           if(la==null) return"TRACE NOT FOUND";
           String update=" UPDATE TRACEABILITY."+TABLE+" SET SCANNED = ?,  SCANNED_QTY=?  WHERE "+updates;

           // The update is prepared on the Connection behind state, so it runs on the same
           // connection as the queries above.
           PreparedStatement psUpdate = state.getConnection().prepareStatement(update);
           psUpdate.setString(1,sp[9]);
           psUpdate.setString(2,sp[10]);
           psUpdate.execute();
           psUpdate.close();
            System.out.println(" "+update);
          return"SUCCESS";
         } catch ( SQLException e ) {

              System.err.println(".......update trace: "+e);
         return "SQL ERROR";
         }
  
   }

    /**
     * Builds delivery-note documents with ids above tlocal.DOC_ID_MAX, at most 5000 of them. Each
     * document gets its lots from APP.LOT and then from APP.USED_LOT, matched on the root's
     * DOC_ID, with QTY_START as quantity, REVIENT as price, and SCANNED set to "NO". Roots that
     * pass checkSum are returned. The others are written to <TABLE>_CHECKSUM_FAILED.
     */
    public static LinkedList<TraceRoot> gukoraTraceLocal(TraceLocal tlocal,String TABLE,String COMPANY_ID,String MRC,Statement state,Connection conn) {

        LinkedList<TraceRoot> latrace =new LinkedList();
         LinkedList<TraceRoot> laTraceFailed =new LinkedList(); 
       try {
           // The lot queries run on this second Statement so that the ResultSet of delivery notes
           // stays open.
           Statement state2 =conn.createStatement();
           String sql = "select ID_BON_LIVRAISON,NUM_CLIENT,BON_LIVRAISON,HEURE,RAISON,TOTAL from "+TABLE+" WHERE ID_BON_LIVRAISON >"+tlocal.DOC_ID_MAX+ " FETCH FIRST 5000 ROWS ONLY";
            System.err.println(" "+sql);
            ResultSet ot =state.executeQuery(sql);

            while (ot.next()) {
                        int DOC_ID=ot.getInt("ID_BON_LIVRAISON") ;
                        TraceRoot tr =  new TraceRoot(DOC_ID, ot.getString("NUM_CLIENT"), ot.getString("BON_LIVRAISON"),
                                                    ot.getString("HEURE"),  ot.getString("RAISON"),TABLE,ot.getDouble("TOTAL"));
                       

                       String sqlLot = "select  CODE_LOT,ID_LOTS,DATE_EXP, QTY_START,REVIENT  from APP.LOT  WHERE BON_LIVRAISON= '"+tr.DOC_ID+"' ";
                         ResultSet otLot =state2.executeQuery(sqlLot);
                         
                         while (otLot.next()) {
                                tr.addTrace(new  Trace(COMPANY_ID,tr.NUM_CLIENT, tr.DOC_ID,  otLot.getString("CODE_LOT"), otLot.getString("ID_LOTS"),
                                          otLot.getString("DATE_EXP"),TABLE,tr.DOC_TIME,MRC,tr.DOC_ID_ORIG,"NO",otLot.getInt("QTY_START"),otLot.getDouble("REVIENT")) );
                             }
                           sqlLot = "select  CODE_LOT,ID_LOTS,DATE_EXP, QTY_START,REVIENT  from APP.USED_LOT  WHERE BON_LIVRAISON= '"+tr.DOC_ID+"' ";
                         otLot =state2.executeQuery(sqlLot);
                         while (otLot.next()) {
                                tr.addTrace(new  Trace(COMPANY_ID,tr.NUM_CLIENT, tr.DOC_ID,  otLot.getString("CODE_LOT"), otLot.getString("ID_LOTS"),
                                          otLot.getString("DATE_EXP"),TABLE,tr.DOC_TIME,MRC,tr.DOC_ID_ORIG,"NO",otLot.getInt("QTY_START"),otLot.getDouble("REVIENT")) );
                             }
                     // documents whose lot totals don't match are stored apart
                     if(tr.checkSum())   latrace.add(tr);
                     else{
                      System.err.println(tr.check());
                      laTraceFailed.add(tr);
                     }
                   
           }
           state2.close();
         } catch ( SQLException e ) {
             System.out.println(".......gukoraTraceLocal: "+e);
         }

         // Runs even after an SQLException, so the failed roots gathered up to the error are still
         // stored.
         injizaTrace(laTraceFailed, TABLE+"_CHECKSUM_FAILED",state,conn);
      return latrace;
   }


    
    /**
     * Builds one single-lot TraceRoot per delivery-note row for one product CODE, asking the user
     * to confirm each lot's live quantity, proposed from QTY_LIVE. The join names
     * APP.BON_LIVRAISON explicitly, so TABLE has to be that table for the query to run.
     */
    public static LinkedList<TraceRoot> gukoraTraceLocalInventory(String CODE,String TABLE,String COMPANY_ID,String MRC,Statement state,Connection conn) {

        LinkedList<TraceRoot> latrace =new LinkedList();
       try {
           String sql = "select ID_BON_LIVRAISON,NUM_CLIENT,APP.LOT.BON_LIVRAISON,HEURE,RAISON,TOTAL, CODE_LOT,ID_LOTS,DATE_EXP, QTY_LIVE,REVIENT from "+TABLE+",APP.LOT WHERE APP.LOT.BON_LIVRAISON=APP.BON_LIVRAISON.BON_LIVRAISON AND CODE_LOT =? ";
            System.err.println(" "+sql);

            PreparedStatement psSelect = conn.prepareStatement(sql);
            psSelect.setString(1,CODE);
            ResultSet ot =psSelect.executeQuery();


           
            while (ot.next()) {
                        int DOC_ID=ot.getInt("ID_BON_LIVRAISON") ;
                        // Column 3 is read by position because the name BON_LIVRAISON exists in
                        // both joined tables.
                        TraceRoot tr =  new TraceRoot(DOC_ID, ot.getString("NUM_CLIENT"), ot.getString(3),
                                                    ot.getString("HEURE"),  ot.getString("RAISON"),TABLE,ot.getDouble("TOTAL"));
                         Trace lot=new  Trace(COMPANY_ID,tr.NUM_CLIENT, tr.DOC_ID,  ot.getString("CODE_LOT"), ot.getString("ID_LOTS"),
                                          ot.getString("DATE_EXP"),TABLE,tr.DOC_TIME,MRC,tr.DOC_ID_ORIG,"NO",0,ot.getDouble("REVIENT"));
                        String confirmed = JOptionPane.showInputDialog("CONFIRM LIVE STOCK "+lot.ID_LOTS+"\n "+lot.DATE_EXP+"\n "+lot.DOC_ID,""+ot.getInt("QTY_LIVE"));
                        int qtyLive;
                        // a lot left unconfirmed (cancelled or not a number) is left out
                        try { qtyLive=Integer.parseInt(confirmed); } catch (NumberFormatException e) { continue; }
                        lot.QUANTITY=qtyLive;
                        tr.addTrace(lot);
                        latrace.add(tr);

                       
                             
                   
           }
         } catch ( SQLException e ) {
             System.out.println(".......gukoraTraceLocal: "+e);
         }

      return latrace;
   }



  /**
   * Pulls invoices with ids in the open range (DOC_ID_MAX, DOC_ID_MAX + fetch) together with their
   * lines from APP.LIST. Example: with DOC_ID_MAX 119 and fetch 500, the array has 620 slots,
   * invoices 120 to 618 are kept, and 619 waits for the next pull. The result is in ascending id
   * order.
   */
  public static LinkedList<TraceRoot> gukoraTraceLocalInvoice(TraceLocal tlocal,String TABLE,String COMPANY_ID,int fetch,Statement state,Connection conn) {

          // nothing lies after the chosen time: an empty pull, as for purchases
          if(tlocal.DOC_ID_MAX==Integer.MAX_VALUE) return new LinkedList();
          // indexed directly by invoice id
          TraceRoot []tr=new TraceRoot[tlocal.DOC_ID_MAX+fetch+1];
       
       try {

           String sql = "select ID_INVOICE,NUM_CLIENT,HEURE,REFERENCE,MRC from "+TABLE+" WHERE ID_INVOICE >"+tlocal.DOC_ID_MAX+ " FETCH FIRST "+fetch+" ROWS ONLY";
            System.err.println(" "+sql);
            ResultSet ot =state.executeQuery(sql);
            while (ot.next()) {
                int DOC_ID=ot.getInt("ID_INVOICE") ;
                // past a gap of deleted invoices an id can lie beyond this pull; the next pull takes it
                if(DOC_ID>=tlocal.DOC_ID_MAX+fetch) continue;
                 // The invoice id doubles as the document text, and the total is set to 0.0.
                 tr[DOC_ID]= new TraceRoot(DOC_ID, ot.getString("NUM_CLIENT"), ""+DOC_ID,ot.getString("HEURE"),  ot.getString("REFERENCE"),TABLE,0.0);
                tr[DOC_ID].MRC=ot.getString("MRC"); 

          }sql = "select *  from APP.LIST  WHERE ID_INVOICE >"+tlocal.DOC_ID_MAX+" AND ID_INVOICE <"+(tlocal.DOC_ID_MAX+fetch) +"";
                System.out.println(" "+sql);
            ot =state.executeQuery(sql);
             while (ot.next()) {
                 int DOC_ID=ot.getInt("ID_INVOICE") ;
                 // A line whose invoice was not loaded shows a dialog and ends the whole program.
                 if(tr[DOC_ID]==null){
                       JOptionPane.showMessageDialog(null,DOC_ID+"  HOW COME IS NULL!!" );
                       System.exit(1);
                 }
                else if(!ot.getString("BON_LIVRAISON").equals("ANNULE"))
                tr[DOC_ID].addTrace( new  Trace(COMPANY_ID,tr[DOC_ID].NUM_CLIENT, tr[DOC_ID].DOC_ID,  ot.getString("CODE_UNI"), ot.getString("NUM_LOT"),
                                          ot.getString("DATE_EXP"),TABLE,tr[DOC_ID].DOC_TIME,tr[DOC_ID].MRC,ot.getString("BON_LIVRAISON"),"NO",ot.getInt("QUANTITE"),ot.getDouble("PRIX_REVIENT")) );
                            
           }
         } catch ( SQLException e ) {
             System.out.println("....INVOICE...gukoraTraceLocal: "+e);
         }

      LinkedList<TraceRoot> latrace=new LinkedList();
        // Walking the slots in order gives a list sorted by invoice id, whatever order the query
        // returned. The slot at DOC_ID_MAX itself is never filled.
        for (int i = tlocal.DOC_ID_MAX; i <tlocal.DOC_ID_MAX+fetch; i++)
            if(tr[i]!=null) latrace.add(tr[i]);
      return latrace;
   }


  /**
   * Returns null after showing a dialog if the connection fails, so callers must check the result
   * before using it.
   */
  public static Connection connecting(String connectionURL){
         Connection conn=null;
          try{
              conn = DriverManager.getConnection(connectionURL);
            System.out.println(" connected ");
          }catch(SQLException ex){

                JOptionPane.showMessageDialog(null,"CONNECTION FAIL TO "+ex );
        }
         return conn;
  }
}
