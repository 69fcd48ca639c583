/*
 * Shows a Swing window and starts two background workers. One is a TCP server on PORT that answers
 * one-line requests. The other is a loop that pulls purchase and then invoice traces through
 * TraceDb; the INVOICE and PURCHASE buttons start the same pulls by hand. Each pull reads a
 * TraceLocal for the table, gathers TraceRoot documents, passes them to injizaTrace and stores any
 * returned Trace as a new TraceLocal. The server worker, the pull worker and the button handlers
 * on the event thread all share one Connection, one Statement and the static textArea log.
 */
package traceability;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

public class Traceability extends JFrame {

    public static int PORT = 5555;
    JButton invoiceButton, purchaseButton, inventoryButton, printQRButton;
    public static int connNBR = 0;
    /**
     * westPane assigns a new JTextArea to this field and shows it, so text appended before draw
     * calls westPane goes to an area that is never displayed.
     */
    public static JTextArea textArea = new JTextArea("");
    Connection conn;
    Statement state;
    String COMPANY_ID;

    /**
     * sleeping is the pause in milliseconds that the pull loop waits after each pull.
     */
    public Traceability(int sleeping, Connection conn, Statement stat, String COMPANY_ID) {
        this.conn = conn;
        this.state = stat;
        this.COMPANY_ID = COMPANY_ID;
        System.out.println(PORT + "   ,Lancement SDC QUEU  SIZE :");
        draw(sleeping);

        System.out.println("Lancement SDC QUEU  SIZE :");
    }

 /**
  * westPane must run before invoice, purchase, printQR and inventory, because those methods attach
  * listeners to buttons that westPane creates. Calling them earlier would throw a
  * NullPointerException. rebaNet and sunikaData each start a worker and return at once.
  */
 private void draw(int sleeping) {
        setTitle("Ishyiga TRACEABILTY");
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        Container content = getContentPane();
        westPane(content);
        setSize(500, 500);
        setVisible(true);
        rebaNet();
        invoice();
        purchase();
         printQR();
        inventory();
        sunikaData(sleeping);

    }

    // escapes single quotes so a value can sit inside an SQL string literal
    private static String sqlText(String value) {
        // Doubling each quote keeps a value inside its literal, so O'Neil becomes O''Neil. A null
        // value stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Pulls INVOICE documents starting from the table's TraceLocal, passing COMPANY_ID and 100 to
     * the gathering query. A null result from injizaTrace means nothing is stored, and it is only
     * logged.
     */
    void kururaInvoice() {
        String TABLE = "INVOICE";
        TraceLocal tl = TraceDb.fataTraceLocallot(TABLE, state, conn);
        LinkedList<TraceRoot> laListe = TraceDb.gukoraTraceLocalInvoice(tl, TABLE, COMPANY_ID, 100, state, conn);
        Trace trace = TraceDb.injizaTrace(laListe, TABLE, state, conn);
        if (trace != null) {
            TraceDb.injizaTraceLocal(new TraceLocal(trace), state, conn);
        } else {
            textArea.append("\n INVOICE trace is EMPTY");
            System.err.println(" trace is null ");
        }
    }
      /**
       * Runs the same steps as kururaInvoice on BON_LIVRAISON, passing a fixed MRC instead of a
       * count.
       */
      void kururaPurchase() {
        String TABLE = "BON_LIVRAISON";
        String MRC = "VALG01SSS";
        TraceLocal tl = TraceDb.fataTraceLocallot(TABLE, state, conn);
        LinkedList<TraceRoot> laListe = TraceDb.gukoraTraceLocal(tl, TABLE, COMPANY_ID, MRC, state, conn);
        Trace trace = TraceDb.injizaTrace(laListe, TABLE, state, conn);
        if (trace != null) {
            TraceDb.injizaTraceLocal(new TraceLocal(trace), state, conn);
        } else {
            textArea.append("\n PURCHASE trace is EMPTY");
            System.err.println(" trace is null ");
        }
    }
         /**
          * Gathers documents by item code instead of by a TraceLocal and stores no TraceLocal
          * afterwards. On success it loads every BON_LIVRAISON row for that CODE_ITEM and opens a
          * Print_QR for them.
          */
         void kururaInventaire(String Code) {
        String TABLE = "BON_LIVRAISON";
        String MRC = "VALG01SSS";

        LinkedList<TraceRoot> laListe = TraceDb.gukoraTraceLocalInventory(Code, TABLE, COMPANY_ID, MRC, state, conn);
        Trace trace = TraceDb.injizaTrace(laListe, TABLE, state, conn);
        if (trace == null) {
            textArea.append("\n INVENTAIRE trace is EMPTY");
            System.err.println(" trace is null ");
        } else {
            textArea.append("\n INVENTAIRE PRINTING");
            LinkedList<Trace> lotList = TraceDb.fataTraceBL("BON_LIVRAISON", " WHERE CODE_ITEM ='" + sqlText(Code) + "'", state, conn);
            new Print_QR(lotList);
        }
    }


    /**
     * Each cycle pulls purchases, sleeps, pulls invoices and sleeps again. With time = 60000,
     * invoices are pulled about a minute after purchases, and the next purchase pull follows about
     * a minute later, plus the time the pulls take. Only an InterruptedException is caught in the
     * loop. Any other exception ends doInBackground, and done then reports it through get as PULL
     * STOPPED.
     */
    void sunikaData(int time) {
        SwingWorker<String, String> worker = new SwingWorker<String, String>() { // construction d'un SwingWorker   

            @Override
            protected String doInBackground() throws Exception {
                try {

                    while (true) {
                        textArea.append("\n  PURCHASE PULL WAITING " + time);
                        kururaPurchase();
                        textArea.append("\n INVOICE  PULL WAITING " + time);
                        Thread.sleep(time);
                        kururaInvoice();

                        Thread.sleep(time);
                    }
                } catch (InterruptedException e) {
                    textArea.append("SERVER SOCKET " + e);
                    return " ";
                }
            }

            @Override
            protected void done() {
                try {
                    get();
                } catch (Exception e) {
                    textArea.append("\n PULL STOPPED " + e);
                }
            }

            @Override
            protected void process(List<String> chunks) {
                String latestResult = chunks.get(chunks.size() - 1);
            }
        };
        worker.execute();

        worker.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if (evt.getPropertyName().equals("progress")) {
            }
        });
    }

    /**
     * Serves one request per connection. It reads a single line, answers at most once, and closes
     * the socket when the try-with-resources block exits. The expected form is CMD##TABLE##DATA.
     */
    public void traitements(Socket socket) {
        try (socket) {

            System.out.println("Connexion avec le client : " + socket.getInetAddress());
            String currentCommunication = "\n Connexion avec le client : " + socket.getInetAddress();
            textArea.append(currentCommunication);

            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            String message = in.readLine();
            // A null line (the client closed the stream) or a line without ## gets the WRONG
            // FORMAT reply.
            if (message == null || !message.contains("##")) {
                textArea.append("\n WRONG FORMAT ");
                PrintStream out = new PrintStream(socket.getOutputStream());
                out.println(" WRONG FORMAT ");
            } else {
                // The -1 limit keeps trailing empty fields, so UPDATE##INVOICE## gives data "". A
                // line with only one ## yields two fields, so reading sp[2] throws; the outer
                // catch prints the exception and the client gets no reply.
                String[] sp = message.split("##", -1);
                textArea.append("\n message : " + message);
                String cmd = sp[0], TABLE = sp[1], data = sp[2];
                textArea.append("\n CMD : " + cmd);
                textArea.append("\n DATA : " + data);
                System.err.println(cmd + "  \n " + data);
                // GETOPEN is answered only for INVOICE and BON_LIVRAISON. The reply is one line
                // made of each unscanned trace's respondCMDANDROID text followed by >>>, and it is
                // empty when no traces are found.
                if (cmd != null && cmd.equals("GETOPEN") && TABLE != null && (TABLE.equals("INVOICE") || TABLE.equals("BON_LIVRAISON"))) {
                    LinkedList<Trace> laliste = TraceDb.fataTraceNOTscanned(TABLE, state, conn);
                    String res = "";
                    for (int i = 0; i < laliste.size(); i++) {
                        res += laliste.get(i).respondCMDANDROID() + ">>>";
                    }
                    PrintStream out = new PrintStream(socket.getOutputStream());
                    out.println(res);

                } else if (cmd != null && cmd.equals("UPDATE")) {
                    String res = TraceDb.updateScannedTrace(data, TABLE, state);
                    PrintStream out = new PrintStream(socket.getOutputStream());
                    out.println(res);
                }
            }
        } catch (Exception e) {
            System.out.println(e + " Exception ");
        }
    }

    /**
     * Runs the accept loop on a worker thread and handles each client inline, so one slow or
     * silent client holds up every later connection. If the port cannot be bound, the exception is
     * logged and the worker ends without serving.
     */
    void rebaNet() {
        textArea.append("Lancement SDC Controler  ");
        SwingWorker<String, String> worker = new SwingWorker<String, String>() { // construction d'un SwingWorker   

            @Override
            protected String doInBackground() throws Exception {
                try {
                    // The ServerSocket stays open for as long as the loop runs, and the loop only
                    // ends through an exception.
                    ServerSocket socketServeur = new ServerSocket(PORT);
                    System.out.println("Lancement du serveur");
                    textArea.append("\n PORT ISHYIGA : " + PORT);

                    while (true) {
                        Socket socketClient = socketServeur.accept();
                        traitements(socketClient);
                    }
                } catch (Exception e) {
                    textArea.append("SERVER SOCKET " + e);
                    return " ";
                }
            }

            @Override
            protected void done() {
                textArea.append("  \n Result is...");

            }

            @Override
            protected void process(List<String> chunks) {
                String latestResult = chunks.get(chunks.size() - 1);
                textArea.append("  \n Result is..." + latestResult);
            }
        };
        worker.execute();

        textArea.append("  Running...");
        worker.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if (evt.getPropertyName().equals("progress")) {
            }
        });
    }

    /**
     * Lays the four buttons in a single row of a 1×4 grid below a scrollable log area. This method
     * is also where the static textArea is replaced by the one on screen.
     */
    public void westPane(Container content) {

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 4));
        panel.setPreferredSize(new Dimension(450, 50));
        invoiceButton = new JButton("INVOICE");
        invoiceButton.setBackground(new Color(102, 255, 153));
        purchaseButton = new JButton("PURCHASE");
        purchaseButton.setBackground(new Color(255, 255, 153));
        inventoryButton = new JButton("INVENTORY ");
        inventoryButton.setBackground(new Color(51, 204, 255));
        printQRButton = new JButton("PRINT QR");
        printQRButton.setBackground(new Color(255, 204, 102));
        textArea = new JTextArea(20, 5);
        panel.add(invoiceButton);
        panel.add(purchaseButton);
        panel.add(inventoryButton);
        panel.add(printQRButton);
        JPanel MAIN = new JPanel();
        MAIN.setPreferredSize(new Dimension(450, 450));
        JScrollPane jt = new JScrollPane(textArea);
        jt.setPreferredSize(new Dimension(450, 350));
        MAIN.add(jt);
        MAIN.add(panel);
        content.add(MAIN);
    }

    public void invoice() {
        invoiceButton.addActionListener(ac -> {
            if (ac.getSource() == invoiceButton) {
                kururaInvoice();
            }
        });
    }

    /**
     * Cancelling the first dialog returns without printing. DOCUMENT selects BON_LIVRAISON rows by
     * DOC_ID; the other option selects them by CODE_ITEM. Both input dialogs start with an example
     * value already filled in.
     */
    public void printQR() {
        printQRButton.addActionListener(ac -> {
            if (ac.getSource() == printQRButton) {
                String choix = (String) JOptionPane.showInputDialog(null, "OPTIONS", "PRINT QR CODE", JOptionPane.QUESTION_MESSAGE, null,
                        new String[]{"DOCUMENT", "LIVE STOCK ITEM"}, "DOCUMENT");
                if (choix == null) {
                    return;
                }
                if (choix.contains("DOCUMENT")) {
                    String BL = JOptionPane.showInputDialog("PURCHASE TO PRINT QR ", "BLA022387");
                    LinkedList<Trace> lotList = TraceDb.fataTraceBL("BON_LIVRAISON", " WHERE DOC_ID ='" + sqlText(BL) + "'", state, conn);

                    new Print_QR(lotList);

                } else {
                    String CODE = JOptionPane.showInputDialog("PURCHASE TO PRINT QR ", "PAIDO01");
                    LinkedList<Trace> lotList = TraceDb.fataTraceBL("BON_LIVRAISON", " WHERE CODE_ITEM ='" + sqlText(CODE) + "'", state, conn);
                    new Print_QR(lotList);
                }
            }
        });
    }

    public void purchase() {
        purchaseButton.addActionListener(ac -> {
            if (ac.getSource() == purchaseButton) {
                kururaPurchase();
            }
        });
    }

    public void inventory() {
        inventoryButton.addActionListener(ac -> {
            if (ac.getSource() == inventoryButton) {
                // Cancelling this dialog gives a null CODE, which is passed on to kururaInventaire
                // unchanged.
                String CODE = JOptionPane.showInputDialog("INVENTORY OF  ", "PAIDO01");
                kururaInventaire(CODE);
            }
        });
    }

    /**
     * Connects to a Derby network server on the local host at port 1527, using the database named
     * by COMPANY_ID, and pulls once a minute (60 × 1000 ms). An SQLException from connecting or
     * from creating the Statement is printed, and no window opens.
     */
    public static void main(String args[]) {
        try {
            String COMPANY_ID = "bridge";
            String connectionURL = "jdbc:derby://127.0.0.1:1527/" + COMPANY_ID;

            Connection conn = TraceDb.connecting(connectionURL);
            Statement stat = conn.createStatement();
            new Traceability(60 * 1000, conn, stat, COMPANY_ID);
        } catch (SQLException ex) {
            System.err.println(" errror " + ex);
        }

    }
}
