/*
 * Holds one record parsed from a ;;-separated line and checks whether a scanned entry matches it.
 */
package jaldaLia;

public class TraceLeger {
     String TIER_ID,
    DOC_ID,
    CODE_ITEM,
    ID_LOTS,
    DATE_EXP,TABLE,DOC_TIME,DOC_ID_ORIGINE,SCANNED,NAME_PRODUCT;
     int QUANTITY,SCANNED_QTY;
     double PRICE;
    public TraceLeger(String data){
          System.out.println(" data "+data);
          // Needs at least nine fields; fewer throw, and a non-integer sixth field throws
          // NumberFormatException.
          String[]sp=data.split(";;");
          this.TIER_ID=sp[0];
          this.DOC_ID=sp[1];
          this.CODE_ITEM=sp[2];
          this.ID_LOTS=sp[3];
          this.DATE_EXP=sp[4];
          this.QUANTITY=Integer.parseInt(sp[5]);
          this.DOC_TIME=sp[6];
          this.DOC_ID_ORIGINE=sp[7];
          this.NAME_PRODUCT=sp[8];
         
    }
    boolean rebaBatch(String scanned){
        String[]scannedTask=scanned.split(";;");
        String CODE=scannedTask[0];
        String BATCH=scannedTask[1];
        String EXP=scannedTask[2];
        String ORIGINAL=scannedTask[3];
        String QUANTITE=scannedTask[4];
       // Quantity is compared as text, so "2" matches 2 but "02" does not.
       return(  CODE.equals(this.CODE_ITEM)  && BATCH.equals(this.ID_LOTS) && EXP.equals(this.DATE_EXP) && ORIGINAL.equals(this.DOC_ID_ORIGINE)&&QUANTITE.equals(""+this.QUANTITY));
    }
     public String toString(){
        return(this.NAME_PRODUCT+"  "+this.ID_LOTS);
    }
    
}
