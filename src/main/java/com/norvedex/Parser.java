package com.norvedex;

import com.directions.route.Route;

/**
 * Interface to be implemented by Parsers
 * 
 */
public interface Parser {
	/**
	 * Produces a Route; where its input comes from is up to each implementation.
	 */
	public Route parse();
}
