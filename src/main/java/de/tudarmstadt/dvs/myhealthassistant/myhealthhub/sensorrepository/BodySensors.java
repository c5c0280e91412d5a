package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensorrepository;

/**
 * Base of the body sensor contracts (see MSensorContract).
 */
public class BodySensors {
}
