/*
 * Maps a numeric public identifier index to its SyncML or DevInf public id string, using two int
 * codes and two string constants that the parser's header check also reads.
 */
package com.vallevel.sync.client.engine.parser;

/**
 * Public identifiers used for WBXML encoding/decoding.
 */
public class SYNCMLENUM$SyncMLParam {


	/**
	 * Retrieves the public id string for the given index.
	 *  
	 * @param index  public id index to search for
	 * @return the public id string or null, if the index is unknown
	 */
	public static String getPublicId(int index){
		// Any index other than the two codes falls to the default branch and yields null.
		switch(index){
		
		
		case SYNCML :
			return PUBLIC_ID_SYNCML;
		
		
		case DEVINF :
			return PUBLIC_ID_DEVINF;

		default : 
			return null;
		}
		
	}
	
	public final static int SYNCML=0x1201;
	public final static int DEVINF=0x1203;
	
	public final static String PUBLIC_ID_SYNCML="-//SYNCML//DTD SyncML 1.2//EN";
	public final static String PUBLIC_ID_DEVINF="-//SYNCML//DTD DevInf 1.2//EN";
	
	
	
};
