import java.util.Calendar;
import java.util.Date;

/**
 * Base class for a train line: a name plus inbound and outbound station tables. A row holds the
 * station name in column 0; getRoutes reads any further columns as times "HH:mm", with one train
 * per column. getTrainRoute builds a line by name. getRoutes picks the table from the order of the
 * two stations, takes the start row's times later than the given date, and looks up the end
 * station's time in the same column further down.
 */
public abstract class TrainRoute {

	public final static int INBOUND = 0;
	public final static int OUTBOUND = 1;
	private String name;
	/**
	 * These names must equal the strings that getTrainRoute tests, because the menu shows this
	 * list and the chosen entry is passed back to getTrainRoute.
	 */
	private static String[] allRoutes = {"BNSF","Metra/Milwaukee West"};
	private static String[] routeDescriptions = {"Chicago - Aurora"};
	protected String[][] inBoundStations = null;
	protected String[][] outBoundStations = null;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static String[] getAllTrainRoutes() {
		return allRoutes; 
	}
	
	/**
	 * Returns null for a name that matches neither line.
	 */
	public static TrainRoute getTrainRoute(String routeName) {
		TrainRoute newRoute = null;
        if (routeName.equals("BNSF")) {
        	newRoute =  new BNSF();
        } else if (routeName.equals("Metra/Milwaukee West")) {
        	newRoute = new Milw();
        }
        return newRoute;
	}

	/**
	 * Any value other than INBOUND selects the outbound table; the result holds column 0 of each
	 * row, in table order.
	 */
	public String[] getStationNames(int direction) {
		String n[][] = null;
		if (direction == INBOUND) {
			n = this.inBoundStations;
		} else {
			n = this.outBoundStations;
		}

		String names[] = new String[n.length];
		for (int i=0; i< n.length; i++) {
			names[i] = n[i][0]; 
		}
		return names;
	}


	protected void setInboundStations(String[][] stations) {
		this.inBoundStations = stations;
	}

	protected String[][] getInboundStations() {
		return inBoundStations;
	}
	
	protected void setOutboundStations(String[][] stations) {
		this.outBoundStations = stations;
	}

	protected String[][] getOutboundStations() {
		return outBoundStations;
	}

	// Whichever of the two stations comes first in the inbound list decides the direction.
	protected String[][] determineDirection(String start, String end) {
		String[][] direction = null;
		// Stays null when the inbound table is unset or when neither station appears in it. For
		// BNSF, whose inbound table starts at Aurora, the pair Aurora to Chicago Union Sta gives
		// the inbound table.
		if (this.inBoundStations!= null) {
			for (int i=0; i<this.inBoundStations.length; i++) {
				String s = this.inBoundStations[i][0];
				if (s.equals(start)) {
					direction = this.inBoundStations;
					break;
				}
				if (s.equals(end)) {
					direction = this.outBoundStations;
					break;
				}
			}
		}
		
		return direction;
	}
	
	/**
	 * Searches from the start row itself, so a start equal to the end returns the start's own
	 * time; each row searched up to the match must have a column recordNum.
	 */
	public String findEndTime(int startIndex, int recordNum, String[][] stations, String endName) {
		String stopTime = null;
		
		for (int j=startIndex; j<stations.length;j++) {
			if (stations[j][0].equals(endName)) {
				stopTime = stations[j][recordNum];
				break;
			}
	    }
		return stopTime;		
	}

	public static Calendar getCalendarInstance() {
		return Calendar.getInstance();
	}
	
	public Route[] getRoutes(String start, String end, Date date) {
		
		Route[] routes = null;

        // The start or end must appear in the inbound table; otherwise directionStations is null
        // and the loop below throws a NullPointerException.
        String[][] directionStations =  this.determineDirection(start, end);
        TVector v = new TVector();

        // trainTime takes the given date's day, seconds and milliseconds; only hour and minute are
        // replaced below, so the trains are compared on that day.
        Calendar trainTime = this.getCalendarInstance();
        trainTime.setTime(date);
        // A second Calendar holding the unchanged entered instant, used for comparison.
        Calendar timeEntered = this.getCalendarInstance();
        timeEntered.setTime(date);
        for (int i=0; i<directionStations.length; i++) {
        	String[] tdata = directionStations[i];
        	if (start.equals(tdata[0])) {
        		for (int column=1; column<tdata.length; column++ ) {
        		    String s = tdata[column];
        		    int index;
        		    if (s!=null) {
        			   index = s.indexOf(':');
                       // Cells without a colon are skipped, so they produce no trip.
                       if (index>=0) {  //not null departure time
	                       int hh = Integer.parseInt(s.substring(0,index));
	                       int mm = Integer.parseInt(s.substring(index+1,s.length()));
                           trainTime.set(Calendar.HOUR_OF_DAY,hh);
                           trainTime.set(Calendar.MINUTE,mm);
	                       // Strictly later only: for an entry of 8:15 with zero seconds, an 8:15
	                       // train is left out and an 8:20 train is kept.
	                       if (timeEntered.before(trainTime)) {
	                          // The same column holds the same train at the end station.
	                          String endTime = findEndTime(i,column,directionStations,end);
	                          if (endTime!=null) {
	                             Route r = new Route();
	                             r.setStart(start);
	                             r.setStartTime(s);
	                             r.setEnd(end);
	                             r.setEndTime(endTime);
	                             v.addElement(r);
	                          }			
	                       }
                       }
               	    }
        		}
        	}
        }
        // Gives a zero-length array when no trip matched.
        routes = (Route[])Route.toArray(v);

	return routes;
	}
	
	/**
	 * Compares the current time with noon today: 11:59 gives INBOUND, and 12:00:00.000 gives
	 * OUTBOUND because before() is false on equal times.
	 */
	public int guessDirectionType() {
		int direction = OUTBOUND;
	    Calendar hourNow = this.getCalendarInstance();
	    Calendar hourNoon = this.getCalendarInstance();
	    hourNoon.set(Calendar.HOUR_OF_DAY,12);
	    hourNoon.set(Calendar.MINUTE,0);
	    hourNoon.set(Calendar.SECOND,0);
	    hourNoon.set(Calendar.MILLISECOND,0);
	    
	    if (hourNow.before(hourNoon)) {
	    	direction = INBOUND;
	    }
	    return direction;
	}
	
	/**
	 * Only the order of the rows is reversed; the new table holds the same row arrays, not copies
	 * of them.
	 */
	protected String[][] reverseStations(String[][] stations) {
		String[][] newStations = new String[stations.length][];
		int j=0;
		for (int i=(stations.length-1); i>=0; i--) {
			newStations[j++]=stations[i];
		}
		return newStations;
	}
	



}
