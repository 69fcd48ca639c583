/*
 * Acts as a line-based socket client: sendRequest writes one request line and returns one reply
 * line, or an empty string if any exception occurs. main sends a GETOPEN request and turns each
 * reply record holding field separators into a TraceLeger, printing them. It then builds an UPDATE
 * request from the second raw record, a scanned string and a quantity.
 */
package jaldaLia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;

public class Test_Client {

    static final int PORT=5555;
    String employe="";
    String serverName="";
    public Test_Client(String serverName,String employe){
          this.employe=employe;
          this.serverName=serverName;
    }
    /**
     * Requests take the form COMMAND##TABLE##payload, as built in main; readLine returns null if
     * the stream ends before a full line arrives.
     */
    public  String sendRequest(String dataTosend){
         try{  
           System.err.println("dataTosend "+dataTosend+" ");
           InetAddress serveur=InetAddress.getByName(serverName);
           System.err.println("  serveur "+serveur+" PORT "+PORT);
           try (Socket socket = new Socket(serveur,PORT)) {
           PrintStream out = new PrintStream(socket.getOutputStream()); 
           BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
           out.println(dataTosend); 
           String ans = in.readLine(); 
           return ans; 
           }

         }catch(Exception e){
             System.err.println(dataTosend+e);

         }
         return"";
    }
    public static void main(String[] args) {
          Test_Client gt=new Test_Client("127.0.0.1","alex");
          String datta=gt.sendRequest("GETOPEN##INVOICE##NA"); 
          System.out.println(datta);
          // records are separated by ">>>", fields by ";;"
          String[]sp=datta.split(">>>");
          java.util.LinkedList<TraceLeger>list=new java.util.LinkedList<>();
          System.out.println("len  "+sp.length);
          for(int i=0;i<sp.length;i++)  {
              // Pieces without ;; are skipped so TraceLeger is never asked to parse them.
              if(sp[i]!=null&&sp[i].contains(";;"))
              list.add(new TraceLeger(sp[i]));
          }
          
          for(int i=0;i<list.size();i++)
          System.out.println(list.get(i));
           
          
          // The reply must split into at least two pieces, or this index throws.
          String iNCom=sp[1];
          String scanned="2019-06-03 00:00:00MRC12345678ALEXANDER";
          String quantity="2";
          String msg=iNCom+";;"+scanned+";;"+quantity;
          System.out.println(msg);
          String toSend="UPDATE##INVOICE##"+msg;
          System.out.println( gt.sendRequest(toSend));
          
  
    }
}
