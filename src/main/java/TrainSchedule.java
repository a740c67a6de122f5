import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

/**
 * Lets the user pick a train line, a start station and an end station, then either the next train
 * or a train at an entered date and time. Times come from a servlet request that runs on a
 * separate thread, and the response lines fill a list. current holds the screen on display.
 * commandAction dispatches on it by identity: a choice stores a value and shows the next screen,
 * and Back shows an earlier screen. direction is guessed from the time of day when a line is
 * chosen. The end-station list uses the opposite direction, so its stations appear in the reverse
 * order.
 */
public class TrainSchedule extends MIDlet implements CommandListener {

  private Display display;
  private List trainRouteMenu;
  private List actionMenu;
  private List startStationMenu;
  private List endStationMenu;
  private List timesMenu;
  /**
   * Set by every build method and by Back; commandAction compares screens against it by identity.
   */
  private Screen current;
  private Command exitCommand;
  private Command backCommand;
  private Command okCommand;
  /**
   * Created when a line is chosen; the station menus and the route parameter read it, so it must
   * be set before they are built.
   */
  private TrainRoute currentRoute;
  private String startStation;
  private String endStation;
  private Form dateForm;

  private DateField dateField;
  
  /**
   * Shared by buildTimesMenu, getTimes and getData, and each of them clears it before use; getData
   * runs inside the synchronized getTimes.
   */
  StringBuffer buf = new StringBuffer();
  /**
   * Orders the start-station list; guessDirectionType resets it each time a line is chosen.
   */
  int direction = TrainRoute.INBOUND;

  /**
   * getTimes appends method=nextTrain, route, from and to, and a date in epoch milliseconds only
   * when one was entered.
   */
  String trainURL = "http://app.citytimes.example/chicago/servlet/TrainServlet";

  private Ticker ticker = new Ticker("www.citytimes.example");
  
  /**
   * timesMenu, dateForm and dateField are created on first use rather than here.
   */
  public TrainSchedule() {
    trainRouteMenu = new List("Train Routes",List.IMPLICIT);
    actionMenu = new List("Actions",List.IMPLICIT);
    startStationMenu = new List("From what station?", List.IMPLICIT);
    endStationMenu = new List("To what station?", List.IMPLICIT);
    backCommand = new Command("Back", Command.BACK, 1);
    exitCommand = new Command("Exit", Command.EXIT, 2);
    okCommand = new Command("Ok",Command.OK,2);

  }

  public void destroyApp(boolean unconditional) {
    releaseResources();
  }

  public void pauseApp() {
  }

  /**
   * Called on destroy only, as startApp shows the same lists again after a pause.
   */
  private void releaseResources() {
    // dateForm, currentRoute and the chosen station names keep their references.
    trainRouteMenu = null;
	actionMenu = null;
	exitCommand = null;
	backCommand = null;
	okCommand = null;
	startStationMenu = null;
	endStationMenu = null;
	timesMenu = null;
	dateField = null;
    buf = null;
    ticker = null;  
  }

  public void startApp() {
    // After a pause, buildTrainRouteMenu finds the list already filled and only shows it again.
    display = Display.getDisplay(this);
    buildTrainRouteMenu();
  }

  /**
   * Deletes index 0 once for each entry, because each delete shifts the remaining entries down;
   * the size is read before the loop begins.
   */
  private void clearList(List aList) {
	int size =  aList.size();
    for (int i=0; i<size; i++) {
      aList.delete(0);
    }    
  }
  
  private void buildTrainRouteMenu() {
     // Filled only while empty, so showing this menu again adds nothing.
     if (trainRouteMenu.size()==0) {
       String[] routes = TrainRoute.getAllTrainRoutes();
       for (int i=0; i<routes.length; i++) {
         trainRouteMenu.append(routes[i],null);
       }

       // Back here matches none of the Back cases in commandAction, so the MIDlet ends.
       trainRouteMenu.addCommand(backCommand);
       trainRouteMenu.addCommand(exitCommand);
       trainRouteMenu.setCommandListener(this);
       trainRouteMenu.setTicker(ticker);
     }

     display.setCurrent(trainRouteMenu);
     current = trainRouteMenu;    
  }


  private void buildActionMenu() {
      if (actionMenu.size()==0) {
        // commandAction relies on this order: index 0 fetches from now, and index 1 opens the date
        // form.
        actionMenu.append("Find Next Train",null);
        actionMenu.append("Find by Time",null);

        actionMenu.addCommand(backCommand);
        actionMenu.addCommand(exitCommand);
        actionMenu.setCommandListener(this);
      }

      display.setCurrent(actionMenu);
      current = actionMenu;    
  }

  private void  buildStations(List aList, int direction) {
	// A list that is still empty gets its commands and listener once. A filled list is cleared,
	// because the line or the direction may have changed since it was built.
	if (aList.size()==0) {
		aList.addCommand(backCommand);
		aList.addCommand(exitCommand);
		aList.setCommandListener(this);
    } else {
	   clearList(aList);
    }

     String[] stations = currentRoute.getStationNames(direction);
     for (int i=0; i<stations.length; i++) {
       aList.append(stations[i],null);
     }

     display.setCurrent(aList);

     current = aList;
  }

  private void buildStartStationMenu() {
      buildStations(startStationMenu, this.direction);
  }


  private void buildEndStationMenu() {
	  int dir;
	  // With BNSF before noon, the start list is inbound (Aurora first), and this list is outbound
	  // (Chicago Union Sta first).
	  if (this.direction==TrainRoute.INBOUND) {
		  dir = TrainRoute.OUTBOUND;
       } else {
    	  dir = TrainRoute.INBOUND; 
       }
	  
	  buildStations(endStationMenu,dir);
  }

  /**
   * Runs on the fetch thread; synchronized with getTimes so that both never use buf at the same
   * moment.
   */
  private synchronized void buildTimesMenu(String times) {
	  
    if (timesMenu==null) {
       timesMenu = new List("Trains", List.IMPLICIT);
       timesMenu.addCommand(backCommand);
       timesMenu.addCommand(exitCommand);
       timesMenu.setCommandListener(this);
    } else {
       clearList(timesMenu);
    }
    
    buf.delete(0,buf.length());
    buf.append(startStation);
    buf.append("->");
    buf.append(endStation);
    // The title reads, for example, "Aurora->Chicago Union Sta".
    timesMenu.setTitle(buf.toString());
    
    buf.delete(0,buf.length());
    
    // one list entry per newline-terminated line
    int startIndex=0;
    int endIndex=0;
    // Ends when no further '\n' is found. "8:05\n8:40\n" gives two entries, text after the last
    // '\n' is dropped, and an empty line becomes an empty entry.
    while (endIndex>=0) {
    	endIndex = times.indexOf('\n', startIndex);
    	if (endIndex>=0) {
           timesMenu.append(times.substring(startIndex,endIndex),null);
           startIndex = endIndex + 1;
    	}
    }        

    current = timesMenu;
    display.setCurrent(timesMenu);
}

  private void buildDateForm () {

      if (dateField==null) {
        // Preset to the current time only when first created; later visits show the last date
        // entered.
        dateField = new DateField("",DateField.DATE_TIME);
        Calendar cal = TrainRoute.getCalendarInstance();
        dateField.setDate(cal.getTime());
      }

      if ( dateForm==null) {
        dateForm = new Form("Please enter Date & Time");
        dateForm.append(dateField);
        dateForm.addCommand(backCommand);
        dateForm.addCommand(okCommand);
        dateForm.setCommandListener(this);
      }

      current = dateForm;
      display.setCurrent(dateForm);
   }
  
  private String encoded(String aString) {
	 // Only spaces are replaced, e.g. "Route 59" becomes "Route+59"; other characters are sent as
	 // they are.
	 return aString.replace(' ','+');
  }
  
  
  /**
   * The fetch runs on its own thread, so commandAction returns at once.
   */
  private void fetchTimes(final Date date) {
      new Thread() {
        public void run() {
          // Reads startStation and endStation when the thread runs, not when fetchTimes is called.
          String times = getTimes(startStation, endStation, date);
          buildTimesMenu(times);
        }
      }.start();
  }

  private synchronized String getTimes(String start, String end, Date date) {
	  
     buf.delete(0,buf.length());
     buf.append(trainURL);
	    
     // Example result: trainURL?method=nextTrain&route=BNSF&from=Aurora&to=Hinsdale.
     buf.append("?method=nextTrain");
     buf.append("&route=").append(encoded(currentRoute.getName()));
     buf.append("&from=").append(encoded(start));
     buf.append("&to=").append(encoded(end));
	    
      if (date!=null) {
	    buf.append("&date=").append(date.getTime());
	    TrainRoute.getCalendarInstance().setTime(date);
      }
      
      return this.getData(buf.toString());
  }
  
 /**
  * Must run under the lock that getTimes holds, since it clears and fills buf. It returns the
  * whole response, or "Error: " with the message and a '\n' after an IOException. That '\n' lets
  * buildTimesMenu show the error as one entry.
  */
 private String getData(String url) {
   StreamConnection conn = null;
   InputStream in = null;
   buf.delete(0,buf.length());
   try {
     conn = (StreamConnection)Connector.open(url);
     in = conn.openInputStream();
     int numBytes;
  	 byte[] buffer = new byte[100];
  	 // Reads up to 100 bytes at a time until read returns -1; a read of 0 bytes does not end the
  	 // loop.
  	 while ((numBytes = in.read(buffer))>=0) {
  		  buf.append(new String(buffer,0,numBytes));
  	  }

   } catch (IOException e) {
     // After an IOException the error is returned in place of the text read so far.
     e.printStackTrace();
     buf.delete(0,buf.length()).append("Error: ").append(e.getMessage()).append('\n');
   } finally {
     // Errors while closing are ignored, so they cannot replace the text already built.
     try {
		if (in!=null) in.close();
        if (conn!=null) conn.close();
     } catch (IOException ioe) {}
   }
   
   // Copied out before buf is cleared for its next user.
   String sReturnString = buf.toString();
   buf.delete(0,buf.length());
   
   return sReturnString;
 }

 public void commandAction(Command command, Displayable s) {
  if (command == exitCommand) {
      destroyApp(false);
      notifyDestroyed();
  } else {
     if (command == backCommand) {
        // Back goes from the actions to the end list, then to the start list, then to the lines;
        // the times list and the date form return to the actions.
        if (current == actionMenu)
           current = endStationMenu;
        else if (current == startStationMenu)
           current = trainRouteMenu;
        else if (current == endStationMenu)
           current = startStationMenu;
        else if (current == timesMenu)
           current = actionMenu;
        else if (current == dateForm) 
           current = actionMenu;
        else
        {
           destroyApp(false);
           notifyDestroyed();
        }

        // The earlier list is shown as it stands, with its entries and selection kept, and is not
        // rebuilt.
        display.setCurrent(current);
     } else if (current == trainRouteMenu) {
         int selectedIndex = trainRouteMenu.getSelectedIndex();
         currentRoute = TrainRoute.getTrainRoute(
             trainRouteMenu.getString(selectedIndex));
         // The direction is guessed again on each line choice, so the start list follows the
         // current time of day.
         this.direction = currentRoute.guessDirectionType();
         buildStartStationMenu();
     } else if (current == startStationMenu) {
          int selectedIndex = startStationMenu.getSelectedIndex();
          startStation = startStationMenu.getString(selectedIndex);
         buildEndStationMenu();
     } else if (current == endStationMenu) {
          int selectedIndex = endStationMenu.getSelectedIndex();
          endStation = endStationMenu.getString(selectedIndex);
          buildActionMenu();
     } else if (current == actionMenu) {
          int selectedIndex = actionMenu.getSelectedIndex();
          if (selectedIndex ==0) {
              fetchTimes(null);
          } else if (selectedIndex == 1) {
        	  buildDateForm();
          }
     } else  if (current == dateForm && command==okCommand) {
          Date dateEntered = dateField.getDate();
          fetchTimes(dateEntered);
    }
  }
 }
}
