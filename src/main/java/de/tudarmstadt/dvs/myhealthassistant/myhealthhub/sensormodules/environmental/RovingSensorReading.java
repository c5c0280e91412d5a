/*
 * Plain holder posted from the HTTP server to the module's Handler: sender MAC, Referer header as
 * producer, Date header, and the boolean reading.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensormodules.environmental;

public class RovingSensorReading{

	public String macAddress;
    public String producer;
	public boolean reading;
    public String date;
	
	public RovingSensorReading(String producer, String macAddress, boolean reading, String date){
        this.producer = producer;
		this.macAddress = macAddress;
		this.reading = reading;
        this.date = date;
		
	}
}
