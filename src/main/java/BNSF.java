/**
 * Defines the BNSF line as a TrainRoute whose station table runs from Chicago Union Sta to Aurora,
 * and whose constructor names it and derives both directions from that one table.
 */
public class BNSF extends TrainRoute {
	
	static String[][] stations  = { 
		{"Chicago Union Sta"},  
		{"Halsted St."}, 
		{"Western Av"},
		{"Cicero"},
		{"Clyde"},
		{"LaVergne"},
		{"Berwyn"},
		{"Harlem Av"}, 
		{"Riverside"},
		{"Hollywood (Zoo Stop)"},
		{"Brookfield"},
		{"Congress Park"},
		{"LaGrange Rd"},
		{"LaGrange, Stone Ave"},
		{"Western Springs"},
		{"Highlands"}, 
		{"Hinsdale"},
		{"West Hinsdale"},
		{"Clarendon Hills"},
		{"Westmont"},
		{"Downers Grove, Fairview"},
		{"Downers Grove, Main"},
		{"Belmont"}, 
		{"Lisle"},
		{"Naperville"},
		{"Route 59"}, 
		{"Aurora"}
	};
	
	public BNSF( ) {
		this.setName("BNSF");
		// Inbound is the table reversed, so the inbound list starts at Aurora.
		this.setInboundStations(this.reverseStations(stations));
		this.setOutboundStations(stations);

	}
	


}
