/**
 * Holds one train trip built by TrainRoute.getRoutes: the start and end station names, and their
 * times as "HH:mm" strings. Getters show those times in 12-hour form, and a static helper copies a
 * TVector of trips into a Route array.
 */
public class Route {
	String startName;
	String endName;
	String startTime;
	String endTime;
	
	public void setStart(String startName) {
		this.startName = startName;
	}
	
	public String getStart() {
		return this.startName;
	}

	public void setEnd(String endName) {
		this.endName = endName;
	}
	
	public String getEnd() {
		return this.endName;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public String getStartTime() {
		return this.startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndTime() {
		return this.endTime;
	}
	
	public String getDisplayEndTime() {
		return this.convertTime(endTime);
	
	}
	
	public String getDisplayStartTime() {
		return this.convertTime(startTime);
	
	}
	


	// Converts "HH:mm" (24h) into a 12h string with an am/pm suffix.
	private String convertTime(String time) {
		// Stays null when the time has no colon, so the display getters then return null.
		String converted = null;
	    int index = time.indexOf(':');

	    if (index>=0) {
		   String hh = time.substring(0,index);
		   String mm = time.substring(index+1,time.length());
		   int hour = Integer.parseInt(hh);
		   // Only hours past 12 are reduced: "14:05" gives "2:05 pm", "12:30" gives "12:30 pm",
		   // and "09:15" keeps its leading zero as "09:15 am".
		   if (hour>12) {
		      hour = hour-12;
		      converted = hour + ":" + mm + " pm";
		   } else {
			   if (hour==12) {
				   converted = time + " pm";
			   } else {
				   converted = time + " am";
			   }
		   }		   
	    }
	    
	    return converted;
	}
	
	public static Object[] toArray(TVector v) {
		// Allocated as Route[] so that getRoutes can cast the result to Route[]; every element
		// must therefore be a Route.
		Object[] array = new Route[v.size()];
		for (int i=0; i<v.size(); i++) {
			array[i]=v.elementAt(i);
		}
		
		return array;
	}
	
	
			
}
