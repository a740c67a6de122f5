import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

/**
 * Shows Chicago expressway travel times in three screens: a street list, then an Inbound/Outbound
 * list, then a list filled from a servlet response. currentMenu names the screen on display.
 * commandAction reads it to store the chosen street or direction, to step back one screen, or to
 * exit. Choosing a direction starts a thread that runs buildTimes. That thread builds the query
 * URL, clears the times list, appends one entry per response line, and then shows the list.
 */
public class Traffic extends MIDlet implements CommandListener {

  /**
   * Base query; buildTimes appends the street and direction parameters, e.g.
   * "&street=Dan+Ryan&direction=Inbound".
   */
  String timesURL = "http://app.citytimes.example/chicago/servlet/TrafficServlet?method=listTimes";

  private Display display;

  private Command exitCommand;
  private Command backCommand;
  private List streetMenu;
  private List directionMenu;
  private List travelTimes = null;
  /**
   * Holds "streets", "direction" or "times"; each build method sets it, and commandAction compares
   * it to choose what a command does.
   */
  private String currentMenu = null;
  /**
   * street and direction hold the text of the chosen list entries; buildTimes sends them as query
   * values.
   */
  private String street = null;
  private String direction = null;
  private Ticker ticker = new Ticker("www.citytimes.example");

  /**
   * The three lists start empty; each build method fills its list the first time it is shown.
   */
  public Traffic() {
       exitCommand = new Command("Exit", Command.EXIT, 2);
       backCommand = new Command("Back", Command.BACK, 1);
       directionMenu = new List("Direction?",List.IMPLICIT);
       streetMenu = new List("Chicago Roads",List.IMPLICIT);
       travelTimes = new List("Travel Times",List.IMPLICIT);
  }

  public void pauseApp() {}

 /**
  * Drops the lists, commands and selections and requests garbage collection; both exit paths in
  * commandAction call this before notifyDestroyed.
  */
 public void destroyApp(boolean unconditional) {
   currentMenu=null;
   street = null;
   direction = null;
   display = null;
   exitCommand = null;
   streetMenu = null;
   directionMenu = null;
   travelTimes = null;
   backCommand = null;
   System.gc();
 }

 public void startApp() {

    try {
       // The Display must be fetched before buildStreetsMenu, which calls display.setCurrent;
       // after a pause the filled menu is only shown again.
       display = Display.getDisplay(this);
       buildStreetsMenu();
    } catch (IOException ioe) {
       ioe.printStackTrace();
    }
 }


 private void buildDirectionMenu() {
   // Filled only while empty, so going Back to this screen does not add the entries and commands a
   // second time.
   if (directionMenu.size()==0) {
     directionMenu.append("Inbound",null);
     directionMenu.append("Outbound",null);
     directionMenu.addCommand(exitCommand);
     directionMenu.addCommand(backCommand);
     directionMenu.setCommandListener(this);
   }
   display.setCurrent(directionMenu);
   currentMenu = "direction";
 }

 private void buildStreetsMenu() throws IOException {

     if (streetMenu.size()==0) {
       streetMenu.setTicker(ticker);
       // A chosen name goes into the URL with spaces turned into '+', e.g. "Lakeshore Drive N."
       // becomes "Lakeshore+Drive+N.".
       String [] streets = {"Kennedy",
                            "Edens",
                            "Dan Ryan",
                            "Stevenson",
                            "Eisenhower",
                            "Lakeshore Drive N.",
                            "LakeShore Drive S.",
                            "I-57",
                            "Bishop Ford",
                            "Kingery"};

        for (int i=0; i<streets.length; i++) {
          streetMenu.append(streets[i],null);
        }

       streetMenu.addCommand(exitCommand);
       // Back here falls to the last branch of commandAction, because currentMenu is "streets",
       // and ends the MIDlet.
       streetMenu.addCommand(backCommand);
       streetMenu.setCommandListener(this);
     }
     display.setCurrent(streetMenu);
     currentMenu = "streets";
 }

 /**
  * Synchronized, so that threads from two quick direction choices do not interleave their clearing
  * and appending on the shared times list.
  */
 private synchronized void buildTimes() throws IOException {
   StringBuffer buf = new StringBuffer();
   buf.append(timesURL);
   buf.append("&street=");
   buf.append(street.replace(' ','+'));
   buf.append("&direction=");
   buf.append(direction);
   
   // clear the list of old data...
   int size = travelTimes.size();
   // Deletes index 0 once for each old entry, because each delete shifts the remaining entries
   // down; the size is read before the loop begins.
   for (int i=0; i<size;i++) travelTimes.delete(0);
   
   // The fetch blocks the thread that commandAction starts until the stream ends.
   getData(buf.toString(), travelTimes);
   
   travelTimes.addCommand(exitCommand);
   travelTimes.addCommand(backCommand);
   travelTimes.setCommandListener(this);
   
   // Set only after the list is filled, so Back from this screen leads to the direction list.
   currentMenu = "times";
   display.setCurrent(travelTimes);
 }
 
 // Appends each non-empty line of the response to the list.
 private void getData(String url, List m) throws IOException {
   StreamConnection conn = null;
   InputStream in = null;
   StringBuffer buf = new StringBuffer();
   try {
     conn = (StreamConnection)Connector.open(url);

     in = conn.openInputStream();
     
     int data;
     // Reads one byte at a time, and each byte becomes one char.
     while ((data=in.read())!=-1 ) {
      // A '\n' ends a line. Empty lines are skipped, and a last line with no '\n' after it stays
      // in buf and is never appended.
      if (data!='\n') {
        buf.append((char)data);
      }
      else {
        if (buf.length()>0) {
          m.append(buf.toString(),null);
          // Emptied so that the next line starts from nothing.
          buf.delete(0,buf.length());
        }
      }
    }
   } finally {
     // The stream is closed before its connection; an IOException still reaches the caller.
     if (in!=null) in.close();
     if (conn!=null) conn.close();
   }
 }

 /**
  * Exit always ends the MIDlet. Back goes from times to direction, then to streets, and from
  * streets it exits. Any other command acts on the selection of the current list.
  */
 public void commandAction(Command command, Displayable s) {
        try {
         if (command == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
         } else {
            if (command == backCommand) {
                if (currentMenu.equals("direction")) {
                   buildStreetsMenu();
                }
                else if (currentMenu.equals("times")) {
                   buildDirectionMenu();
                } else {
                   destroyApp(false);
                   notifyDestroyed();
                }                
            }
            else if (currentMenu.equals("streets")) {
              // On an IMPLICIT list, the selected index is the entry the user just chose.
              int i = streetMenu.getSelectedIndex();
              street = streetMenu.getString(i);                
              buildDirectionMenu();
            }
            else if (currentMenu.equals("direction")) {
              int i = directionMenu.getSelectedIndex();
              direction = directionMenu.getString(i);
              
              // The fetch runs on its own thread, so commandAction returns at once.
              new Thread() {
                public void run() {
                  try {
                    buildTimes();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }.start();
            }
         }
       } catch (Exception e) {
         // Any failure is only printed and the display keeps its previous screen; the fetch's thread
         // does the same.
         e.printStackTrace();
       }
 }
}
