/**
 * Defines the Milwaukee West line as a TrainRoute whose table runs from Big Timber Road to Chicago
 * Union, the opposite order to BNSF's table.
 */
public class Milw extends TrainRoute {
	static String[][] stations  = { 
		{"Big Timber Road"},  
		{"Elgin"}, 
		{"National St."},
		{"Bartlett"},
		{"Hanover Park"},
		{"Schaumburg"},
		{"Roselle"},
		{"Medinah"}, 
		{"Itasca"},
		{"Wood Dale"},
		{"Bensenville"},
		{"Mannheim"},
		{"Franklin Park"},
		{"River Grove"},
		{"Elmwood Park"},
		{"Mont Clare"}, 
		{"Mars"},
		{"Galewood"},
		{"Hanson Park"},
		{"Cragin"},
		{"Hermosa"},
		{"Western Ave"}, 
		{"Chicago Union"},
	};





	public Milw( ) {
		this.setName("Metra/Milwaukee West");
		this.setInboundStations(stations);
		// Outbound is the table reversed, so it starts at Chicago Union.
		this.setOutboundStations(this.reverseStations(stations));
	}

}
